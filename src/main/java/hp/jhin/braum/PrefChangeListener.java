/*
 * When the list preference changes, parses the new value as an index, selects that entry and shows
 * it as the summary; returning true lets the change be stored.
 */
package hp.jhin.braum;

import android.preference.Preference;

final class PrefChangeListener implements Preference.OnPreferenceChangeListener {

    private PrefActivity aPrefsActivity;

    PrefChangeListener(PrefActivity activity) {
        this.aPrefsActivity = activity;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Entry values must be decimal integers equal to their positions; for example, "2" selects
        // the third entry. A non-numeric value throws NumberFormatException.
        aPrefsActivity.listPreference.setValueIndex(Integer.valueOf(newValue.toString()));
        aPrefsActivity.listPreference.setSummary(aPrefsActivity.listPreference.getEntry());
        return true;
    }
}
