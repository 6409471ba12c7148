/*
 * Holds stateless display helpers plus one piece of shared state: the activity that error dialogs
 * are shown on. startMonitoring and stopMonitoring must bracket the time an activity is in front.
 * That lets showError choose a dialog when one can be shown and a toast otherwise. The number
 * formats and the expiry date are shared constants for the other screens.
 */
package hp.jhin.braum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jhin.braum.R;

/**
 * Static helpers shared by the level screen, the ruler view and the sensor listener.
 */
final class ViewUtils {

    /** This build's date. SmartLevel shows the expiry notice from a year after it. */
    static final Calendar expiryDate = new GregorianCalendar(2026, Calendar.AUGUST, 1);

    /**
     * Degrees get one decimal and radians get four: 10 degrees prints as 10.0 and 0.174533 rad
     * prints as 0.1745. The decimal sign follows the default locale.
     */
    static final NumberFormat degreeFormat = new DecimalFormat("0.0");
    static final NumberFormat radianFormat = new DecimalFormat("0.0000");

    /** The resumed activity, which error dialogs are shown on; null while none is resumed. */
    private static Activity monitoredActivity;

    private ViewUtils() {
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and the lack of an active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * Shows the message as an error dialog on the resumed activity, or as a long toast when no
     * activity is resumed.
     */
    static void showError(Context context, String message) {
        // context is used only on the toast path; the dialog is always built on the monitored
        // activity.
        if (monitoredActivity != null) {
            new AlertDialog.Builder(monitoredActivity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new NoOpClickListener())
                    .show();
        } else {
            showToast(context, message, Toast.LENGTH_LONG);
        }
    }

    static void startMonitoring(Activity activity) {
        monitoredActivity = activity;
    }

    /**
     * Must be called when the activity leaves the front. Otherwise showError would build dialogs
     * on an activity that is no longer shown.
     */
    static void stopMonitoring() {
        monitoredActivity = null;
    }

    static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /** The navigation bar's thickness: its width beside a landscape screen, else its height. */
    static int getSystemBarInset(Context context, boolean landscape) {
        return getSystemDimension(context,
                landscape ? "navigation_bar_width" : "navigation_bar_height");
    }

    /** A dimension of the system's own resources in pixels, 0 where the system has none. */
    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the system defines no dimension by that name, so a missing
        // bar size becomes 0 rather than a failed lookup.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
