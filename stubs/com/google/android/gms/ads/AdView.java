/*
 * Stand-in for Google Mobile Ads' banner view, which is not served here. It serves no ads: it is a
 * grey placeholder, and a click on it counts as the user opening the ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * This stub extends TextView to show its label, whereas the real AdView is a ViewGroup.
 */
public class AdView extends TextView {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad banner (stand-in)");
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFE0E0E0);
        setTextColor(0xFF424242);
        setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }
        });
    }

    /** No ad is requested: the placeholder stays as it is. */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Does nothing here; the real banner pauses its ad refresh.
     */
    public void pause() {
    }

    public void resume() {
    }

    /** A destroyed banner shows nothing and takes no room. */
    public void destroy() {
        adListener = null;
        setVisibility(GONE);
    }
}
