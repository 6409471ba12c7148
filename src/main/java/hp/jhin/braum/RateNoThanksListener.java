/*
 * Stores smartcomment as false with a synchronous commit; SmartLevel.onCreate reads that flag and
 * stops showing the rating prompt.
 */
package hp.jhin.braum;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class RateNoThanksListener implements DialogInterface.OnClickListener {
    private SharedPreferences.Editor editor;

    RateNoThanksListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        editor.putBoolean("smartcomment", false);
        editor.commit();
    }
}
