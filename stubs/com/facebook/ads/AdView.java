/*
 * Stand-in for the Facebook Audience Network SDK's banner AdView: with no network nothing
 * loads, so it stays an empty view.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        // It is hidden from the start, unlike the SDK's view.
        setVisibility(GONE);
    }

    /** Nothing loads, nothing is shown. */
    public void loadAd() {
    }
}
