/*
 * Destroys the activity's banner ad and clears the reference so later lifecycle calls skip it,
 * then has rulerView reduce its bar height if the view exists.
 */
package hp.jhin.braum;

final class AdDestroyRunnable implements Runnable {
    private SmartLevel activity;

    AdDestroyRunnable(SmartLevel activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.adView != null) {
            activity.adView.destroy();
            activity.adView = null;
        }
        if (activity.rulerView != null) {
            activity.rulerView.reduceBarHeight();
        }
    }
}
