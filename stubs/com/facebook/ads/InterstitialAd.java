/*
 * Stand-in for the Facebook Audience Network SDK's InterstitialAd: with no network nothing
 * loads, so it is never loaded and shows nothing.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    /** Nothing loads. */
    public void loadAd() {
    }

    /** Always false. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Shows nothing. */
    public void show() {
    }

    /**
     * The listener is dropped and never called.
     */
    public void setAdListener(InterstitialAdListener listener) {
    }
}
