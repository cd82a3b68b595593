/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest: the request an ad load is given.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    /** Builds an AdRequest. */
    public static class Builder {

        /** Nothing to do here. */
        public Builder addTestDevice(String deviceId) {
            // The device ID is ignored.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
