/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd: with no network nothing loads, so it
 * is never loaded and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The listener is dropped, so onAdLoaded never comes.
     */
    public void setAdListener(AdListener listener) {
    }

    /** Nothing loads. */
    public void loadAd(AdRequest request) {
    }

    /** Always false. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows nothing. */
    public void show() {
    }
}
