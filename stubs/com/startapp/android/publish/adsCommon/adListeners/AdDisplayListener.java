/*
 * Stand-in for the StartApp SDK's AdDisplayListener: the callbacks of a shown ad.
 */
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

public interface AdDisplayListener {

    /** The ad was displayed. */
    void a(Ad ad);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);
}
