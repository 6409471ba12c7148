/*
 * Opens the activity's managed dialog with id 0 on click, and returns true to mark the click
 * handled.
 */
package hp.jhin.braum;

import android.preference.Preference;

final class PrefClickListener implements Preference.OnPreferenceClickListener {

    private PrefActivity aPrefsActivity;

    PrefClickListener(PrefActivity activity) {
        this.aPrefsActivity = activity;
    }

    public final boolean onPreferenceClick(Preference preference) {
        aPrefsActivity.showDialog(0);
        return true;
    }
}
