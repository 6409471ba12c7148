/*
 * Hosts the level screen under Robolectric. addSensors installs sensors on the shadow sensor
 * manager and launch builds the activity. feed pushes readings in, and drawnTexts reads the drawn
 * labels back out. Sensors must be added before launch because the first start probes for the
 * magnetometer. launch lays out the ruler so drawnTexts has a size to draw at.
 */
package hp.jhin.braum;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part under Robolectric: a device with an accelerometer and a magnetometer, the level
 * screen started on it, and sensor readings delivered as a device at rest delivers them.
 */
final class LevelHost {
    /**
     * Set again by every addSensors call, so each test's setUp gives it the accelerometer of that
     * test's sensor manager.
     */
    static Sensor accelerometer;

    private LevelHost() {
    }

    static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
    }

    /** Gives the device an accelerometer and a magnetometer. */
    static void addSensors() {
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager()).addSensor(accelerometer);
        shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /** Creates, starts, resumes and shows the level screen, and draws its first frame. */
    static ActivityController<SmartLevel> launch() {
        ActivityController<SmartLevel> controller =
                Robolectric.buildActivity(SmartLevel.class).setup();
        // Runs the work still posted after setup, so layout and startup tasks finish before the
        // first draw.
        shadowOf(Looper.getMainLooper()).idle();
        // Draws one frame and discards its texts, so the ruler has drawn at least once before a
        // test reads it.
        drawnTexts(controller.get().rulerView);
        return controller;
    }

    /** Delivers one reading, sample after sample, until the 15-sample smoothing window is full. */
    static void feed(Sensor sensor, float... values) {
        for (int i = 0; i < 15; i++) {
            // values.clone gives each event its own array, so a listener that keeps or changes one
            // sample leaves the next intact. Timestamps 20,000,000 ns apart put the samples 20 ms
            // apart, 50 per second.
            shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(values.clone())
                    .setTimestamp(i * 20_000_000L).build(), sensor);
            // Idling after each sample lets whatever the listener posts run before the next sample
            // arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Draws the view once and returns the texts it drew, in order. */
    static List<String> drawnTexts(RulerView view) {
        final List<String> texts = new ArrayList<>();
        // createBitmap throws for a width or height of 0, so the view must be laid out first, as
        // launch ensures.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only drawText calls are recorded; text drawn through other Canvas methods is
                // missed.
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        };
        view.draw(canvas);
        return texts;
    }
}
