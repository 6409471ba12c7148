/*
 * Robolectric tests of the drawer rows, of settings flowing back into the level, and of the reset
 * dialog. Each test starts from LevelHost's sensors and the default shared preferences, and drives
 * the UI as a user would. It runs the main looper after each step so posted work and started
 * activities can be checked.
 */
package hp.jhin.braum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import jhin.braum.R;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndSettingsTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so these preferences start empty.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        LevelHost.addSensors();
    }

    /** Opens the drawer, clicks the row and returns the intent it started. */
    private static Intent clickRow(SmartLevel level, int position) {
        // The drawer is opened here and checked as closed afterwards, which shows that the click
        // closed it.
        level.drawerLayout.openDrawer(level.drawerInclude);
        shadowOf(Looper.getMainLooper()).idle();
        // A null view is enough because the listener reads only the position.
        level.drawerList.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(level.drawerLayout.isDrawerOpen(level.drawerInclude));
        // getNextStartedActivity removes the intent it returns, so each call sees only the
        // activity started by this click.
        return shadowOf(level).getNextStartedActivity();
    }

    @Test
    public void drawerRowsStartTheirIntentsAndClose() {
        SmartLevel level = LevelHost.launch().get();
        assertEquals("ver 1.0", ((TextView) level.findViewById(R.id.drawer_text)).getText());
        assertEquals(7, level.drawerList.getCount());

        Intent video = clickRow(level, 0);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(level.getString(R.string.url_video), video.getDataString());

        Intent share = clickRow(level, 4);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser carries the share intent inside EXTRA_INTENT, so the real ACTION_SEND intent
        // is unpacked from there.
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=jhin.braum"));

        assertEquals(PrefActivity.class.getName(), clickRow(level, 5).getComponent().getClassName());

        Intent email = clickRow(level, 6);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:" + level.getString(R.string.feedback_address), email.getDataString());
        // The subject is the app name, a space and the version 1.0, the same version that the
        // drawer header shows.
        assertEquals("Bubble Level 1.0", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void settingsApplyOnReturnToTheLevel() {
        ActivityController<SmartLevel> levelController = LevelHost.launch();
        SmartLevel level = levelController.get();
        Intent settings = clickRow(level, 5);
        // The level is paused, as it would be while the settings screen covers it, so that the
        // later resume rereads the settings.
        levelController.pause();

        PrefActivity prefActivity = Robolectric.buildActivity(PrefActivity.class, settings)
                .setup().get();
        assertEquals("Degrees", prefActivity.listPreference.getSummary());
        // Calling the listener directly skips the preference's own saving. The stored 2 and the
        // Radians summary therefore show that the listener writes both.
        prefActivity.listPreference.getOnPreferenceChangeListener()
                .onPreferenceChange(prefActivity.listPreference, "2");
        assertEquals("Radians", prefActivity.listPreference.getSummary());
        assertEquals("2", prefs.getString("tiltunit", "0"));

        ListView list = prefActivity.getListView();
        // The last adapter item is the Close footer button, and clicking it must finish the
        // screen.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        assertTrue(prefActivity.isFinishing());

        levelController.resume();
        // A 10 degree tilt, 1.70289 and 9.6575 m/s², reads as 0.1745 rad once the unit chosen in
        // settings applies.
        LevelHost.feed(LevelHost.accelerometer, 1.70289f, 0, 9.6575f);
        assertTrue(LevelHost.drawnTexts(level.rulerView).contains("X = 0.1745 rad"));
    }

    @Test
    public void resetKeepsOnlyTheLaunchCountAndPromptState() {
        // A calibration offset and a chosen unit stand for ordinary settings. smartcount and
        // smartcomment hold the launch count and the rating-prompt state, which reset must keep.
        prefs.edit().putString("roll0", "3.0").putString("tiltunit", "2")
                .putInt("smartcount", 7).putBoolean("smartcomment", false).commit();

        PrefActivity cancelled = Robolectric.buildActivity(PrefActivity.class).setup().get();
        // Cancel comes first: the offset remains and the settings screen stays open.
        answerReset(cancelled, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("3.0", prefs.getString("roll0", null));
        assertFalse(cancelled.isFinishing());

        PrefActivity confirmed = Robolectric.buildActivity(PrefActivity.class).setup().get();
        answerReset(confirmed, DialogInterface.BUTTON_POSITIVE);
        Set<String> kept = new HashSet<>();
        kept.add("smartcount");
        kept.add("smartcomment");
        // Exactly the two kept keys remain, and the count keeps its value of 7.
        assertEquals(kept, prefs.getAll().keySet());
        assertEquals(7, prefs.getInt("smartcount", 0));
        assertEquals(confirmed.getString(R.string.reset_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(confirmed.isFinishing());
    }

    private static void answerReset(PrefActivity activity, int button) {
        // Clearing earlier dialogs makes getLatestAlertDialog return the one that this click
        // opens.
        ShadowAlertDialog.reset();
        activity.findPreference("reset").getOnPreferenceClickListener()
                .onPreferenceClick(activity.findPreference("reset"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Runs the button's posted work, such as the toast and the finish, before the caller
        // checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
