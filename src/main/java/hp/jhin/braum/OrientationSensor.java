/*
 * Holds the settings and sensor handles for one tilt-tracking session, plus a single
 * OrientationListener that reads them on every event. Callers set the ruler, the magnetic flag and
 * the offsets, then call startListening. That registers the accelerometer and magnetometer when
 * magneticEnabled is set and sensorMode is 2 or 3. Otherwise it registers one sensor: the
 * orientation sensor if magneticEnabled, else the accelerometer. stopListening unregisters and
 * drops the manager, but the listener and its filters survive, so a restart on the same instance
 * reuses their history.
 */
package hp.jhin.braum;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public final class OrientationSensor {

    SensorManager sensorManager;
    int sensorMode = 4;
    Sensor accelerometer;
    Sensor magnetometer;
    Sensor rotationSensor;
    Context context;
    RulerView rulerView;
    boolean magneticEnabled = false;
    float rollOffset = 0;
    float pitchOffset = 0;
    /**
     * With 89.5, mapAngle stretches angles below it and compresses those above so that the
     * threshold lands on 90. For example, 44.75 maps to 45, 89.5 to 90 and 180 to 180.
     */
    float threshold = 89.5f;
    /**
     * Built with this during field initialisation. rulerView must be set through setRuler before
     * startListening, since every event handler reaches rulerView.
     */
    final SensorEventListener listener = new OrientationListener(this);

    public OrientationSensor(Context context) {
        this.context = context;
    }

    float mapAngle(float angle) {
        if (angle < threshold) {
            return angle * 90f / threshold;
        } else {
            return (angle - threshold) * 90f / (180 - threshold) + 90;
        }
    }

    public final void startListening() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (magneticEnabled && (sensorMode == 2 || sensorMode == 3)) {

            List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensorList.size() > 0) {
                accelerometer = sensorList.get(0);
            }
            sensorList = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
            if (sensorList.size() > 0) {
                magnetometer = sensorList.get(0);
            }
            sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(listener, magnetometer, SensorManager.SENSOR_DELAY_UI);

        } else {

            List<Sensor> sensorList = sensorManager
                    .getSensorList(magneticEnabled ? Sensor.TYPE_ORIENTATION : Sensor.TYPE_ACCELEROMETER);
            if (sensorList.size() > 0) {
                rotationSensor = sensorList.get(0);
            }
            sensorManager.registerListener(listener, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public final void setRuler(RulerView view) {
        rulerView = view;
    }

    public final void setMagneticEnabled(boolean enabled) {
        magneticEnabled = enabled;
    }

    public final void setRollOffset(float offset) {
        rollOffset = offset;
    }

    public final void stopListening() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
        sensorManager = null;
    }

    public final void setPitchOffset(float offset) {
        pitchOffset = offset;
    }
}
