package com.misatra.metaldetector;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the game's values as strings in SharedPreferences, so they survive a restart.
 */
public class SFun {
    private SharedPreferences preferences;

    public SFun(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the value was never set.
     */
    public String getVar(String name) {
        return preferences.getString(name, "");
    }

    public void setVar(String name, String value) {
        preferences.edit().putString(name, value).apply();
    }

    /**
     * Turns a 0..100 progress into progress percent of max, kept within min..max.
     */
    public static int range(int progress, int min, int max) {
        return Math.max(min, Math.min(max, progress * max / 100));
    }
}
