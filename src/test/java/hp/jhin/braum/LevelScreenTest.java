/*
 * Robolectric tests of the level screen, from the first start through sensor readings to what the
 * ruler draws. Readings go in through LevelHost.feed and come out as the labels that drawnTexts
 * captures, so each check names an exact label such as X = 10.0˚. The tests also drive touch, long
 * press, the alarm menu item and the banner. They change SmartLevel's static fields, such as
 * tiltUnit, directly.
 */
package hp.jhin.braum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.List;

import jhin.braum.R;

@RunWith(RobolectricTestRunner.class)
public class LevelScreenTest {
    /** 10 degrees of tilt on one axis, in m/s². */
    private static final float TILT_10 = 1.70289f;
    /**
     * Standard gravity: a reading of 0, 0, G is a device lying flat, which shows 0.0.
     */
    private static final float G = 9.80665f;

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        LevelHost.addSensors();
    }

    @Test
    public void firstStartProbesTheDeviceOnceAndCountsTheLaunch() {
        // This launch is the first start, so the device probe runs and stores its answers.
        SmartLevel first = LevelHost.launch().get();
        // 470 px at 160 dpi is 74.6 mm: a phone, kept in portrait.
        assertEquals(74.6f, Float.parseFloat(prefs.getString("devicewidth", "0")), 0.1f);
        // Robolectric's default display is portrait while unrotated, so issensor30 is stored as
        // false.
        assertFalse(prefs.getBoolean("issensor30", true));
        assertTrue(prefs.getBoolean("ismagnetic", false));
        assertEquals(1, prefs.getInt("smartcount", 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, first.getRequestedOrientation());

        // A stored tablet width is read back, not probed again, and locks landscape.
        prefs.edit().putString("devicewidth", "200.0").commit();
        // A second start with devicewidth already stored reads it back and skips the probe; the
        // stored 200 mm leads to landscape.
        SmartLevel second = Robolectric.buildActivity(SmartLevel.class).setup().get();
        assertEquals("200.0", prefs.getString("devicewidth", "0"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, second.getRequestedOrientation());
    }

    @Test
    public void accelerometerReadingBecomesTheTiltOnScreen() {
        SmartLevel level = LevelHost.launch().get();
        // TILT_10 and 9.6575 are G times sin and cos of 10 degrees, so their ratio gives 10.0 on
        // X. With nothing on the Y axis, Y shows 0.0.
        LevelHost.feed(LevelHost.accelerometer, TILT_10, 0, 9.6575f);
        List<String> texts = LevelHost.drawnTexts(level.rulerView);
        assertTrue(texts.toString(), texts.contains("X = 10.0˚"));
        assertTrue(texts.toString(), texts.contains("Y = 0.0˚"));

        // Lying flat again, a full 15-sample feed brings X back to 0.0, so no earlier sample stays
        // in the window.
        LevelHost.feed(LevelHost.accelerometer, 0, 0, G);
        assertTrue(LevelHost.drawnTexts(level.rulerView).contains("X = 0.0˚"));
    }

    @Test
    public void orientationSettingReadsTheOrientationSensor() {
        // The setting and the extra sensor are in place before launch, which reads both.
        prefs.edit().putBoolean("isorient", true).commit();
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(LevelHost.sensorManager()).addSensor(orientation);
        SmartLevel level = LevelHost.launch().get();
        // Orientation values are azimuth, pitch and roll in degrees.
        LevelHost.feed(orientation, 0, -5, 20);
        List<String> texts = LevelHost.drawnTexts(level.rulerView);
        assertTrue(texts.toString(), texts.contains("X = 20.0˚"));
        assertTrue(texts.toString(), texts.contains("Y = 5.0˚"));
    }

    @Test
    public void standingOnAnEdgeShowsOneAxis() {
        SmartLevel level = LevelHost.launch().get();
        // Upright on the bottom edge, 3 degrees to the side: only the top track's X shows.
        LevelHost.feed(LevelHost.accelerometer, 0.51323f, G - 0.01344f, 0);
        List<String> texts = LevelHost.drawnTexts(level.rulerView);
        assertTrue(texts.toString(), texts.contains("X = 3.0˚"));
        // The check searches the joined text, so any Y label at all fails the test.
        assertFalse(texts.toString(), texts.toString().contains("Y ="));
    }

    @Test
    public void tiltUnitsFormatTheReading() {
        SmartLevel level = LevelHost.launch().get();
        LevelHost.feed(LevelHost.accelerometer, TILT_10, 0, 9.6575f);
        // tiltUnit is read when drawing, so changing it alters the next frame without any new
        // readings.
        SmartLevel.tiltUnit = 1;
        List<String> texts = LevelHost.drawnTexts(level.rulerView);
        // Percent is 100 times tan 10 degrees, 17.63, and shows as 17, so the fraction is dropped
        // rather than rounded.
        assertTrue(texts.toString(), texts.contains("X = 17 %"));
        // The arrow's label in percent.
        assertTrue(texts.toString(), texts.contains("17 %"));
        SmartLevel.tiltUnit = 2;
        // Radians use four decimals: 10 degrees is 0.174533 rad, shown as 0.1745.
        assertTrue(LevelHost.drawnTexts(level.rulerView).contains("X = 0.1745 rad"));
        SmartLevel.tiltUnit = 3;
        texts = LevelHost.drawnTexts(level.rulerView);
        // Inches are the rise over 12: 12 times tan 10 degrees is 2.116, which to the nearest
        // eighth is 17/8, shown as 2⅛.
        assertTrue(texts.toString(), texts.contains("X = 2⅛"));
        assertTrue(texts.toString(), texts.contains("2⅛"));
    }

    @Test
    public void inchUnitRoundsToEighthsAndShowsInfinityWhenUpright() {
        SmartLevel level = LevelHost.launch().get();
        SmartLevel.tiltUnit = 3;
        // 45 degrees rises 11.99.. inches, which rounds up to 12; 90 degrees is ∞.
        LevelHost.feed(LevelHost.accelerometer, 6.93433f, 0, 6.93433f);
        assertTrue(LevelHost.drawnTexts(level.rulerView).contains("X = 12"));
        // All of G on X is a 90 degree tilt, where the rise has no finite value.
        LevelHost.feed(LevelHost.accelerometer, G, 0, 0);
        assertTrue(LevelHost.drawnTexts(level.rulerView).contains("X = ∞"));
    }

    @Test
    public void touchHoldsTheReadingUntilReleased() {
        SmartLevel level = LevelHost.launch().get();
        LevelHost.feed(LevelHost.accelerometer, TILT_10, 0, 9.6575f);
        // A touch down freezes the shown value, so the flat readings fed while it is held must not
        // replace 10.0.
        touch(level.rulerView, MotionEvent.ACTION_DOWN, 100, 100);
        LevelHost.feed(LevelHost.accelerometer, 0, 0, G);
        assertTrue(LevelHost.drawnTexts(level.rulerView).contains("X = 10.0˚"));

        // After the release, the next feed shows live values again.
        touch(level.rulerView, MotionEvent.ACTION_UP, 100, 100);
        LevelHost.feed(LevelHost.accelerometer, 0, 0, G);
        assertTrue(LevelHost.drawnTexts(level.rulerView).contains("X = 0.0˚"));
    }

    @Test
    public void longPressOnZeroIconCalibratesUnlessSteep() {
        SmartLevel level = LevelHost.launch().get();
        // 70 degrees of tilt is refused.
        LevelHost.feed(LevelHost.accelerometer, 9.21521f, 0, 3.35403f);
        longPressZeroIcon(level.rulerView);
        assertEquals(level.getString(R.string.nolie_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("roll0"));

        LevelHost.feed(LevelHost.accelerometer, TILT_10, 0, 9.6575f);
        // At 10 degrees, the long press stores the current roll and pitch as the zero offsets,
        // 10.0 and 0.0.
        longPressZeroIcon(level.rulerView);
        assertEquals(10.0f, Float.parseFloat(prefs.getString("roll0", "0")), 0.05f);
        assertEquals(0.0f, Float.parseFloat(prefs.getString("pitch0", "1")), 0.05f);
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().startsWith(level.getString(R.string.ok_roll_zero)));
        // The next reading is corrected by the stored offset.
        LevelHost.feed(LevelHost.accelerometer, TILT_10, 0, 9.6575f);
        // With the 10 degree offset stored, the same 10 degree reading shows 0.0.
        assertTrue(LevelHost.drawnTexts(level.rulerView).contains("X = 0.0˚"));
    }

    @Test
    public void calibrateSettingHidesTheZeroIcon() {
        prefs.edit().putBoolean("iscalibratetext", false).commit();
        SmartLevel level = LevelHost.launch().get();
        // With iscalibratetext false, the zero icon's label is not drawn, and a long press where
        // the icon would be stores nothing.
        assertFalse(LevelHost.drawnTexts(level.rulerView).contains(level.getString(R.string.set_roll_zero)));
        LevelHost.feed(LevelHost.accelerometer, TILT_10, 0, 9.6575f);
        longPressZeroIcon(level.rulerView);
        assertFalse(prefs.contains("roll0"));
    }

    @Test
    public void alarmItemTogglesTheBeepAndTheSettingHidesIt() {
        ActivityController<SmartLevel> controller = LevelHost.launch();
        SmartLevel level = controller.get();
        // The alarm is the action item with id 1, found by walking the window's view tree.
        ActionMenuItemView alarm = findAlarmItem(level.getWindow().getDecorView());
        // One tap turns the sound on and swaps in the icon for sound on.
        alarm.performClick();
        assertTrue(SmartLevel.soundOn);
        assertEquals(R.drawable.action_sound2_on,
                shadowOf(alarm.getItemData().getIcon()).getCreatedFromResId());

        // Level with the sound on beeps once, and a beep still sounding is not restarted.
        LevelHost.feed(LevelHost.accelerometer, 0, 0, G);
        LevelHost.drawnTexts(level.rulerView);
        LevelHost.drawnTexts(level.rulerView);
        // Both frames are drawn at the same clock time, inside one 150 ms beep, so only one tone
        // plays.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        // Turning the alarm setting off silences it and hides the item.
        prefs.edit().putBoolean("alarm_level", false).commit();
        // pause and then resume make the screen reread alarm_level; with the setting off, soundOn
        // is cleared and the item is removed.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SmartLevel.soundOn);
        assertNull(findAlarmItem(level.getWindow().getDecorView()));

        // Turned back on, the item shows the sound off, and one tap makes it beep again.
        prefs.edit().putBoolean("alarm_level", true).commit();
        controller.pause().resume();
        // Advancing 200 ms also moves the uptime clock past the 150 ms end of the earlier beep, so
        // the next level frame can beep again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        alarm = findAlarmItem(level.getWindow().getDecorView());
        assertEquals(R.drawable.action_sound2_off,
                shadowOf(alarm.getItemData().getIcon()).getCreatedFromResId());
        // The sound was cleared while the setting was off, so this tap turns it on from off.
        alarm.performClick();
        LevelHost.feed(LevelHost.accelerometer, 0, 0, G);
        LevelHost.drawnTexts(level.rulerView);
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void openedBannerIsDestroyedASecondLater() {
        SmartLevel level = LevelHost.launch().get();
        View banner = level.adView;
        banner.performClick();
        // The banner click sets a one-second delay: at 999 ms the banner still exists, and at 1000
        // ms the screen has dropped it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNotNull(level.adView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNull(level.adView);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer event whose down time and event time are both now, with no meta
        // keys held.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Holds a touch on the zero icon, drawn in the view's bottom-right corner, past the long-press delay. */
    private static void longPressZeroIcon(View ruler) {
        float x = ruler.getWidth() - 20;
        float y = ruler.getHeight() - 55;
        touch(ruler, MotionEvent.ACTION_DOWN, x, y);
        // Waiting 10 ms past the long-press timeout lets the view's posted long-press check fire
        // before the touch is released.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
        touch(ruler, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the view tree depth-first for the action item with id 1. A null result means the
     * item is not shown, as when the alarm setting is off.
     */
    private static ActionMenuItemView findAlarmItem(View view) {
        if (view instanceof ActionMenuItemView
                && ((ActionMenuItemView) view).getItemData().getItemId() == 1) {
            return (ActionMenuItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionMenuItemView found = findAlarmItem(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
