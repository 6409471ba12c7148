/*
 * Answers three questions about the hardware through the activity it holds: how long the display's
 * long side is in millimetres, whether the natural orientation is landscape, and whether a
 * magnetometer exists. Each call asks the system again and keeps no result. The tests show the
 * level screen saving the answers as devicewidth, issensor30 and ismagnetic, and reading them back
 * later instead of probing again.
 */
package hp.jhin.braum;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

/**
 * Probes the device once on first start: the display's size, its natural orientation and whether
 * it has a magnetometer.
 */
final class DeviceChecker {
    private SmartLevel activity;

    DeviceChecker(SmartLevel activity) {
        this.activity = activity;
    }

    /**
     * The display's long side in millimetres, from its full size in pixels and its pixel
     * density. A 470 px side at 160 dpi gives 74.6 mm.
     */
    float getDeviceWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics measures the whole panel with the system bars included, so the size does
        // not shrink with the bars. Each side is divided by its own axis density, which allows for
        // pixels that are not square.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return Math.max(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi)
                * 25.4f;
    }

    /**
     * True when the device's natural orientation is landscape: the screen is landscape while
     * unrotated, or portrait while turned by a quarter.
     */
    boolean hasSensor30() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        boolean quarterTurned = rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270;
        boolean landscape = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        // Examples: a portrait phone, unrotated, gives false != false, so false. The same phone
        // turned into landscape gives true != true, still false. A landscape tablet, unrotated,
        // gives true != false, so true.
        return landscape != quarterTurned;
    }

    boolean hasMagnetic() {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        return manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }
}
