/*
 * Stand-in for Google Mobile Ads' banner listener, which is not served here. AdView calls
 * onAdOpened when its placeholder is clicked.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * Only this callback exists here, unlike the real AdListener, which also has onAdLoaded,
     * onAdFailedToLoad and onAdClosed.
     */
    public void onAdOpened() {
    }
}
