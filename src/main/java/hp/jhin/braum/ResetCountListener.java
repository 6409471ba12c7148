/*
 * Wipes every stored preference except the launch counter and the rating-prompt flag, then
 * confirms with a toast and closes the settings screen.
 */
package hp.jhin.braum;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import jhin.braum.R;

final class ResetCountListener implements DialogInterface.OnClickListener {
    private PrefActivity activity;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    ResetCountListener(PrefActivity activity, SharedPreferences prefs,
            SharedPreferences.Editor prefsEditor) {
        this.activity = activity;
        this.prefs = prefs;
        this.prefsEditor = prefsEditor;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        // Both values are read before clear() so they can be written back; the defaults 0 and true
        // match the ones SmartLevel uses.
        int smartCount = prefs.getInt("smartcount", 0);
        boolean smartComment = prefs.getBoolean("smartcomment", true);
        prefsEditor.clear();
        prefsEditor.putInt("smartcount", smartCount);
        prefsEditor.putBoolean("smartcomment", smartComment);
        // On commit, clear() is applied before the puts, so the two kept keys survive while all
        // others, including roll0 and pitch0, are removed.
        prefsEditor.commit();
        Toast.makeText(activity, activity.getString(R.string.reset_ok), Toast.LENGTH_SHORT)
                .show();
        activity.finish();
    }

}
