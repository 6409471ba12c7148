/*
 * Handles the button of the expiry notice by sending the user to this app's listing in the store
 * app. The listing is built from the running package name, not from a fixed id.
 */
package hp.jhin.braum;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class ExpireOkListener implements DialogInterface.OnClickListener {
    private SmartLevel activity;

    ExpireOkListener(SmartLevel activity) {
        this.activity = activity;
    }

    /**
     * Opens this app's store page, where the user can update it.
     */
    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
