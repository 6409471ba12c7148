/*
 * Turns sensor events into roll and pitch angles for the parent OrientationSensor's rulerView. In
 * magnetic mode 2 or 3 it pairs the latest accelerometer and magnetometer readings into a rotation
 * matrix and orientation, and watches for a magnetometer that never reports. Otherwise each event
 * is used alone: either as orientation-sensor angles minus offsets, or as gravity components
 * converted to angles with acos. Every path reads the parent's fields on each event, so changing
 * them takes effect from the next event.
 */
package hp.jhin.braum;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import jhin.braum.R;

final class OrientationListener implements SensorEventListener {

    private float rollAngle;
    private float pitchAngle;

    private float rotationMatrix[];
    private float outRMatrix[];
    private float inclineMatrix[];
    private float[] gravity;
    private float[] geomagnetic;
    /**
     * Two 15-sample filters for the acos paths; which index feeds which angle differs between mode
     * 4 and the other modes.
     */
    private SmoothingFilter[] aSmoothingFilter;

    /**
     * Counts accelerometer events since the last magnetometer event; startCheckingTime is set once
     * at construction, so the 3000 ms grace period runs from then and is never restarted.
     */
    private int magneticCount;
    private boolean isMagneticOk;
    private long startCheckingTime;
    private boolean magneticError;

    private OrientationSensor parentSensor;

    OrientationListener(OrientationSensor parent) {
        rotationMatrix = new float[9];
        outRMatrix = new float[9];
        inclineMatrix = new float[9];
        gravity = new float[3];
        geomagnetic = new float[3];
        isMagneticOk = false;
        aSmoothingFilter = new SmoothingFilter[]{new SmoothingFilter('\0'), new SmoothingFilter('\0')};
        // Three 5-sample filters, one for each getOrientation output.
        aOrientSmoothingFilter = new SmoothingFilter[]{new SmoothingFilter((short) 0),
                new SmoothingFilter((short) 0), new SmoothingFilter((short) 0)};
        orientRealValue = new float[3];
        rollAngle = 0;
        pitchAngle = 0;
        magneticCount = 0;
        startCheckingTime = System.currentTimeMillis();
        magneticError = false;
        parentSensor = parent;
    }

    private SmoothingFilter[] aOrientSmoothingFilter;
    private float[] orientRealValue;

    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public final void onSensorChanged(SensorEvent event) {
        if (parentSensor.magneticEnabled && (parentSensor.sensorMode == 2 || parentSensor.sensorMode == 3)) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                gravity = event.values.clone();
                magneticCount++;
                // More than 200 accelerometer events with no magnetometer event between them, at
                // least 3 s after construction, counts as a failed magnetometer. The error shows
                // only once because magneticError is set, and every registration of the parent's
                // listener is dropped.
                if (magneticCount > 200 &&
                        !magneticError && System.currentTimeMillis() - startCheckingTime >= 3000) {
                    ViewUtils.showError(parentSensor.context,
                            parentSensor.context.getString(R.string.magnetic_sensor_error));
                    if (parentSensor.sensorManager != null && parentSensor.listener != null) {
                        if (parentSensor.accelerometer != null) {
                            parentSensor.sensorManager
                                    .unregisterListener(parentSensor.listener,
                                            parentSensor.accelerometer);
                        }
                        if (parentSensor.magnetometer != null) {
                            parentSensor.sensorManager.unregisterListener(parentSensor.listener,
                                    parentSensor.magnetometer);
                        }
                        if (parentSensor.rotationSensor != null) {
                            parentSensor.sensorManager.unregisterListener(parentSensor.listener,
                                    parentSensor.rotationSensor);
                        }
                        parentSensor.sensorManager.unregisterListener(parentSensor.listener);
                    }
                    magneticError = true;
                }
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = event.values.clone();
                // A fresh magnetometer reading resets the watchdog count and allows one
                // orientation update.
                isMagneticOk = true;
                magneticCount = 0;
            }

            if (geomagnetic != null && gravity != null) {
                // Orientation is computed once per magnetometer event, because isMagneticOk is
                // cleared after use; accelerometer-only events just refresh gravity.
                if (isMagneticOk) {
                    SensorManager.getRotationMatrix(rotationMatrix, inclineMatrix, gravity,
                            geomagnetic);
                    // Maps the device's Y axis to world Z, the remapping used for a screen held
                    // upright rather than lying flat.
                    SensorManager.remapCoordinateSystem(rotationMatrix,
                            SensorManager.AXIS_X, SensorManager.AXIS_Z, outRMatrix);
                    SensorManager.getOrientation(outRMatrix, orientRealValue);

                    Math.toDegrees(aOrientSmoothingFilter[0].smooth(orientRealValue[0]));
                    // getOrientation gives radians, pitch in [1] and roll in [2]. For example, a
                    // smoothed pitch of 0 gives rollAngle 90, which mapAngle turns into (90 -
                    // 89.5) * 90 / 90.5 + 90, about 90.50.
                    rollAngle = 90.0f -
                            (float) Math.toDegrees(
                                    aOrientSmoothingFilter[1].smooth(orientRealValue[1]));
                    pitchAngle = (float) Math.toDegrees(
                            aOrientSmoothingFilter[2].smooth(orientRealValue[2])) + 90.0f;

                    rollAngle = parentSensor.mapAngle(rollAngle);
                    parentSensor.rulerView.postInvalidate();
                    isMagneticOk = false;
                }
            }
        } else {
            // Here the event comes from the single sensor chosen by startListening: the
            // orientation sensor when magneticEnabled, else the accelerometer.
            gravity = event.values.clone();
            if (parentSensor.magneticEnabled) {
                // Orientation-sensor values [1] and [2] are angles in degrees and are used
                // directly after subtracting offsets; rollAngle takes pitchOffset and pitchAngle
                // takes rollOffset.
                rollAngle = gravity[1] - parentSensor.pitchOffset;
                pitchAngle = gravity[2] - parentSensor.rollOffset;

                // Readings within ±0.08 of zero snap to exactly 0, so the display settles at level
                // instead of flickering around it.
                if (rollAngle > -0.08f && rollAngle < 0.08f) {
                    rollAngle = 0;
                }
                if (pitchAngle > -0.08f && pitchAngle < 0.08f) {
                    pitchAngle = 0;
                }
                parentSensor.rulerView.setTilt(rollAngle, pitchAngle);
            } else {
                // Clamping to just under STANDARD_GRAVITY keeps the ratio passed to acos within
                // [-1, 1], since a trimmed mean never exceeds its largest sample, so acos never
                // returns NaN. gravity[2] is not clamped and is not used below.
                if (gravity[0] <= -SensorManager.STANDARD_GRAVITY) {
                    gravity[0] = -9.806641f;
                } else if (gravity[0] >= SensorManager.STANDARD_GRAVITY) {
                    gravity[0] = 9.806641f;
                }
                if (gravity[1] <= -SensorManager.STANDARD_GRAVITY) {
                    gravity[1] = -9.806641f;
                } else if (gravity[1] >= SensorManager.STANDARD_GRAVITY) {
                    gravity[1] = 9.806641f;
                }
                // Mode 4, the default, takes roll from y and pitch from x. For example, gravity[1]
                // = 0 gives acos(0) = 90°, so rollAngle = -pitchOffset; a steady gravity[1] = -4.9
                // gives acos(0.4997), about 60°, so rollAngle is about 30 minus the offset.
                if (parentSensor.sensorMode == 4) {
                    rollAngle = 90.0f -
                            (float) (Math.acos(-aSmoothingFilter[1].smooth(gravity[1])
                                    / SensorManager.STANDARD_GRAVITY) / Math.PI *
                                    180.0D) - parentSensor.pitchOffset;
                    pitchAngle = 90.0f -
                            (float) (Math.acos(aSmoothingFilter[0].smooth(gravity[0])
                                    / SensorManager.STANDARD_GRAVITY) / Math.PI *
                                    180.0D) - parentSensor.rollOffset;

                    if (rollAngle > -0.08f && rollAngle < 0.08f) {
                        rollAngle = 0;
                    }
                    if (pitchAngle > -0.08f && pitchAngle < 0.08f) {
                        pitchAngle = 0;
                    }
                    parentSensor.rulerView.setTilt(rollAngle, pitchAngle);
                } else {
                    // Other modes swap the axes. For example, a steady x = 4.9 gives
                    // acos(-0.4997), about 120°, so roll is about 30, and mapAngle(30) = 30 * 90 /
                    // 89.5, about 30.17; x = 0 gives roll 0.
                    rollAngle = (float) (Math.acos(-aSmoothingFilter[0].smooth(gravity[0])
                            / SensorManager.STANDARD_GRAVITY) / Math.PI * 180.0D) - 90.0f;
                    pitchAngle = 90.0f - (float) (Math
                            .acos(aSmoothingFilter[1].smooth(gravity[1])
                                    / SensorManager.STANDARD_GRAVITY) / Math.PI * 180.0D);
                    rollAngle = parentSensor.mapAngle(rollAngle);

                    if (rollAngle > -0.08f && rollAngle < 0.08f) {
                        rollAngle = 0;
                    }
                    if (pitchAngle > -0.08f && pitchAngle < 0.08f) {
                        pitchAngle = 0;
                    }
                }
            }
            // postInvalidate can be called from any thread; it asks rulerView to redraw after
            // every event in this branch.
            parentSensor.rulerView.postInvalidate();
        }
    }
}
