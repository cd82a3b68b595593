/*
 * Stand-in for the Facebook Audience Network SDK's AdSize: banner sizes (a = the standard banner).
 */
package com.facebook.ads;

public class AdSize {

    public static final AdSize a = new AdSize();
}
