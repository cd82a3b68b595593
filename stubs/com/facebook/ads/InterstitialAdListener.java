/*
 * Stand-in for the Facebook Audience Network SDK's InterstitialAdListener: the interstitial's
 * callbacks.
 */
package com.facebook.ads;

public interface InterstitialAdListener {

    void a(Ad ad);

    void b(Ad ad);

    /** The ad failed to load. */
    void a(Ad ad, AdError error);

    void c(Ad ad);

    void d(Ad ad);

    /** The ad was dismissed. */
    void e(Ad ad);
}
