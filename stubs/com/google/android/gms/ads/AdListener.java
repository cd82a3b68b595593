/*
 * Stand-in for the Google Mobile Ads SDK's AdListener: ad callbacks, all empty by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
