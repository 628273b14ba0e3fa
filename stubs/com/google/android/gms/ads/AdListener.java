/*
 * Stand-in for the ad service's AdListener (the real library is not served here): only the
 * members that the app calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
