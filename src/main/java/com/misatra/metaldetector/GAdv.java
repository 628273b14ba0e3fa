/*
 * Sets up Google Mobile Ads for the given activity. An interstitial loads at once and reloads each
 * time it is closed, and a banner loads into the activity's adv_bottom view. Both requests
 * register every id in the devices_id array as a test device. showAD displays the interstitial now
 * or after a delay, but only if one has finished loading.
 */
package com.misatra.metaldetector;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GAdv {

    private static String TAG = "GAdv";
    private Context myActivity;
    Activity activity;

    public InterstitialAd interstitial;

    public GAdv(Context a) {
        myActivity = a;
        // The context must be an Activity whose layout already contains adv_bottom, since the
        // banner is looked up through it below.
        activity = (Activity) myActivity;

        /** Interstitial **/
        interstitial = new InterstitialAd(myActivity);
        interstitial.setAdUnitId(myActivity.getString(R.string.adv_inter));

        // Create ad request.
        AdRequest.Builder adRequest = new AdRequest.Builder();
        String deviceIDs[] = myActivity.getResources().getStringArray(R.array.devices_id);
        for (int i = 0; i < deviceIDs.length; i++) {
            adRequest.addTestDevice(deviceIDs[i]);
        }
        final AdRequest adRequestF = adRequest.build();

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Loading a fresh ad on close keeps one ready for the next showAD call.
                interstitial.loadAd(adRequestF);
            }
        });

        // Begin loading your interstitial.
        interstitial.loadAd(adRequestF);

        AdView adView = activity.findViewById(R.id.adv_bottom);
        // Create ad request.
        AdRequest.Builder adRequest2 = new AdRequest.Builder();
        for (int i = 0; i < deviceIDs.length; i++) {
            adRequest2.addTestDevice(deviceIDs[i]);
        }
        // Begin loading the banner.
        adView.loadAd(adRequest2.build());
    }

    public void showAD(int delay) {
        if (delay == 0) {
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            }
        } else {
            // The new Handler posts to the calling thread's looper, and the load state is checked
            // when the delay ends, not when it is scheduled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (interstitial != null && interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }
            }, delay);
        }
    }

}
