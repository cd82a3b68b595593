/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest: the request an ad load is given.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    /** Builds an AdRequest. */
    public static class Builder {

        /** Adds a test device; nothing else to do here. */
        public Builder b(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
