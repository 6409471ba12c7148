/*
 * When the banner ad opens, schedules AdDestroyRunnable 1000 ms later on a Handler bound to the
 * thread that receives the callback.
 */
package hp.jhin.braum;

import android.os.Handler;

import com.google.android.gms.ads.AdListener;

final class AdOpenedListener extends AdListener {
    private SmartLevel activity;

    AdOpenedListener(SmartLevel activity) {
        this.activity = activity;
    }

    public final void onAdOpened() {
        new Handler().postDelayed(new AdDestroyRunnable(activity), 1000L);
    }
}
