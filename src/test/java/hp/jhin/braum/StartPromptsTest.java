/*
 * Checks the two dialogs the level screen may show when it starts: the rate prompt and the expiry
 * notice. Each check seeds the stored launch count, launches the screen and takes the newest alert
 * dialog. It then clicks a button and asserts on the stored rate flag and on the store page opened
 * through the activity's shadow. Within one test, every launch shares the same default
 * preferences, so answers given earlier carry over to later launches.
 */
package hp.jhin.braum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StartPromptsTest {
    private SharedPreferences prefs;
    private SmartLevel level;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        LevelHost.addSensors();
    }

    /** Starts the level screen as launch number count and returns the dialog it shows. */
    private AlertDialog startAt(int count) {
        // The screen counts this launch itself, so startAt(5) stores 4.
        prefs.edit().putInt("smartcount", count - 1).commit();
        // Clearing the dialog record means a null result means no dialog appeared on this launch,
        // not on an earlier one.
        ShadowAlertDialog.reset();
        level = LevelHost.launch().get();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted, such as dismissing and starting
        // the store page, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertStorePageOpened() {
        // If no activity was started this returns null, and the next line fails with a
        // NullPointerException.
        Intent store = shadowOf(level).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=jhin.braum", store.getDataString());
    }

    @Test
    public void ratePromptAtLaunchesFiveNineThirteen() {
        // Launch 6 is not one of the prompt launches, so no dialog appears.
        assertNull(startAt(6));
        // Later asks again at the next qualifying launch; No thanks stops asking.
        press(startAt(5), DialogInterface.BUTTON_NEGATIVE);
        press(startAt(9), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(prefs.getBoolean("smartcomment", true));
        // Launch 13 would qualify, but the cleared flag suppresses the prompt.
        assertNull(startAt(13));

        // Setting the flag again re-enables the prompt so the positive button can be tested; that
        // answer also clears the flag.
        prefs.edit().putBoolean("smartcomment", true).commit();
        press(startAt(13), DialogInterface.BUTTON_POSITIVE);
        assertStorePageOpened();
        assertFalse(prefs.getBoolean("smartcomment", true));
    }

    @Test
    public void expiryNoticeAYearAfterTheBuildDate() {
        // With the build date unshifted, launch 1 shows neither dialog.
        assertNull(startAt(1));
        // expiryDate is static and shared by all tests; moving it two years back makes the notice
        // due, and the finally block restores it even if an assertion fails.
        ViewUtils.expiryDate.add(Calendar.YEAR, -2);
        try {
            press(startAt(2), DialogInterface.BUTTON_POSITIVE);
            assertStorePageOpened();
        } finally {
            ViewUtils.expiryDate.add(Calendar.YEAR, 2);
        }
    }
}
