/*
 * Stand-in for the StartApp SDK's StartAppAd: shows nothing and tells its listener at once that
 * the ad was displayed.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

public class StartAppAd extends Ad {

    public StartAppAd(Context context) {
    }

    /** Shows nothing; the listener hears at once that the ad was displayed. */
    public void showAd(AdDisplayListener listener) {
        listener.adDisplayed(this);
    }
}
