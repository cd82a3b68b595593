/*
 * Stand-in for the StartApp SDK's Ad: the ad a listener callback is about.
 */
package com.startapp.android.publish.adsCommon;

public class Ad {
}
