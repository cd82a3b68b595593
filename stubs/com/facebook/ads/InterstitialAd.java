/*
 * Stand-in for the Facebook Audience Network SDK's InterstitialAd: with no network nothing
 * loads, so it is never loaded and shows nothing.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    /** Load: nothing loads. */
    public void a() {
    }

    /** isLoaded: always false. */
    public boolean b() {
        return false;
    }

    /** Show: shows nothing. */
    public void c() {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }
}
