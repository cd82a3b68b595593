/*
 * Stand-in for the Google Mobile Ads SDK's AdListener: ad callbacks, all empty by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad was closed. */
    public void c() {
    }

    /** The ad was loaded. */
    public void b() {
    }
}
