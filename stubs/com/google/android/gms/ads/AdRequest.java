/*
 * Stand-in for the ad service's AdRequest (the real library is not served here): only the
 * members that the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
