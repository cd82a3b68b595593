/*
 * Stand-in for the Google Mobile Ads SDK's banner AdView: with no network nothing loads, so it
 * stays an empty view.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
        // It is hidden from the start, unlike the SDK's view.
        setVisibility(GONE);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Nothing loads, nothing is shown. */
    public void loadAd(AdRequest request) {
    }
}
