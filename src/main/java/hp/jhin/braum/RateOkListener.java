/*
 * Handles the OK button of the rating prompt. Through the editor it was given, it records that the
 * prompt is done, then it opens the app's store listing.
 */
package hp.jhin.braum;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

final class RateOkListener implements DialogInterface.OnClickListener {
    private SmartLevel activity;
    private SharedPreferences.Editor editor;

    RateOkListener(SmartLevel activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    /**
     * Opens this app's store page to rate it, and writes "smartcomment" as false so the prompt
     * does not return.
     */
    public final void onClick(DialogInterface dialogInterface, int which) {
        editor.putBoolean("smartcomment", false);
        // commit writes synchronously, so the flag is stored before the store app takes the
        // screen.
        editor.commit();
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
