/*
 * Stand-in for the StartApp SDK's StartAppSDK: SDK set-up, nothing to set up here.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {

    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
