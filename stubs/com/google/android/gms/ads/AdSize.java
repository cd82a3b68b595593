/*
 * Stand-in for the Google Mobile Ads SDK's AdSize: banner sizes (g = the smart banner).
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize g = new AdSize();
}
