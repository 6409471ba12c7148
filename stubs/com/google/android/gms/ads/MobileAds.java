/*
 * Stand-in for Google Mobile Ads' start-up call, which is not served here. There is no ad service
 * to start.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    /**
     * Does nothing here, while the real call starts the Mobile Ads SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
