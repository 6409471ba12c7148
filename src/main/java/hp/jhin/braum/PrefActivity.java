/*
 * Builds the settings screen from the prefs XML, with a Close footer button and a managed dialog
 * that confirms the reset. The unit list's summary and changes go to PrefChangeListener and the
 * reset row's click goes to PrefClickListener. The dialog's buttons go to ResetCountListener and
 * DismissDialogListener, so this class mostly wires listeners together.
 */
package hp.jhin.braum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Button;

import jhin.braum.R;

/**
 * Settings screen. SmartLevel rereads every setting in onResume, so changes apply on return.
 */
public class PrefActivity extends PreferenceActivity {

    /** The tilt unit list; its summary shows the chosen unit. */
    ListPreference listPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);

        listPreference = (ListPreference) findPreference("tiltunit");
        // getEntry gives the label shown for the stored value, such as Radians for the stored
        // value 2, rather than the value itself.
        listPreference.setSummary(listPreference.getEntry());
        listPreference.setOnPreferenceChangeListener(new PrefChangeListener(this));
        findPreference("reset").setOnPreferenceClickListener(new PrefClickListener(this));

        Button close = new Button(this);
        close.setText(R.string.close);
        close.setOnClickListener(new FinishClickListener(this));
        // Added as the list's last row, after every preference.
        getListView().addFooterView(close);
    }

    /**
     * Dialog 0 confirms the reset: OK clears the settings, Cancel only closes the dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != 0) {
            return super.onCreateDialog(id);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Managed dialogs are built once per id and then reused, so this one editor serves every
        // later showing of the dialog.
        return new AlertDialog.Builder(this)
                .setTitle(R.string.pref_reset)
                .setMessage(R.string.reset_confirm)
                .setPositiveButton(R.string.ok, new ResetCountListener(this, prefs, prefs.edit()))
                .setNegativeButton(android.R.string.cancel, new DismissDialogListener())
                .create();
    }
}
