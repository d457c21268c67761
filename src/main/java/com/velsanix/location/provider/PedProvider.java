/*
 * Feeds accelerometer and magnetometer events into the native pedestrian dead reckoning and
 * reports each new step count with a heading. startLocationUpdates starts the engine and registers
 * both sensors at game rate, and stop reverses that. onSensorChanged keeps the latest magnetic
 * vector and a low-pass gravity estimate, pushes each sample to the engine and then polls its step
 * counter. heading combines those two vectors, and lastStep holds the last reported count so that
 * each count is sent once.
 */
package com.velsanix.location.provider;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.velsanix.foundation.utils.DebugLog;
import com.velsanix.location.entity.BearingEvent;
import com.velsanix.location.locator.JNIWrapper;
import com.velsanix.location.util.HandlerUtils;

/**
 * Steps and heading ("ped"): the accelerometer and the magnetic field go to the engine's pedestrian
 * dead reckoning (JNIWrapper PDR); each new step goes to the listeners as 101 with a BearingEvent
 * (its time, the running step number and the heading in degrees from north, taken from gravity and
 * the magnetic field).
 */
public class PedProvider extends LocationProvider implements SensorEventListener {

    private static volatile PedProvider instance;

    private SensorManager sensorManager;
    private final float[] gravity = new float[3];
    private float[] magnetic = null;
    private int lastStep = 0;

    protected PedProvider() {
    }

    public static PedProvider getInstance() {
        if (instance == null) {
            synchronized (PedProvider.class) {
                if (instance == null) {
                    instance = new PedProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized int initialize(Context context) {
        this.initialized = true;
        if (this.context == null) {
            this.context = context;
            this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        return 0;
    }

    @Override
    public int startLocationUpdates() {
        if (context == null || updating || sensorManager == null) {
            return 0;
        }
        JNIWrapper.jniStartPDR();
        // Reset along with the engine start, so the first step of this run is reported.
        lastStep = 0;
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
        updating = true;
        DebugLog.log("pedestrian dead reckoning started");
        return 0;
    }

    @Override
    public boolean stop() {
        if (updating) {
            updating = false;
            sensorManager.unregisterListener(this);
            JNIWrapper.jniStopPDR();
        }
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // Copied because the platform may reuse the event's values array, and heading reads
            // this array later.
            magnetic = v.clone();
            JNIWrapper.jniUpdateMagnetic(event.timestamp, v[0], v[1], v[2]);
            return;
        }
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        // Gravity is the slow part of the acceleration (low-pass filter).
        for (int i = 0; i < 3; i++) {
            // A component still at 0 takes the raw value, which seeds the filter; after that, an
            // old 9.0 and a new 10.0 give 0.8*9.0 + 0.2*10.0 = 9.2.
            gravity[i] = gravity[i] == 0 ? v[i] : 0.8f * gravity[i] + 0.2f * v[i];
        }
        JNIWrapper.jniUpdateAcceleration(event.timestamp, v[0], v[1], v[2], 0, 0, 0);
        int step = JNIWrapper.jniGetStepNum();
        // Only a higher count is sent; if the engine jumps from 3 to 5, one message with step 5
        // goes out.
        if (step > lastStep) {
            lastStep = step;
            HandlerUtils.sendMessage(listeners, 101, new BearingEvent(System.currentTimeMillis(), step, heading()));
        }
    }

    /** Degrees clockwise from magnetic north, 0 to 360; 0 before any magnetic reading. */
    private double heading() {
        float[] rotation = new float[9];
        // getRotationMatrix returns false when gravity and the magnetic field give no usable
        // frame, for example in free fall; the heading is then 0.
        if (magnetic == null || !SensorManager.getRotationMatrix(rotation, null, gravity, magnetic)) {
            return 0;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        // orientation[0] is the azimuth in radians from -π to π; adding 360 and taking % 360 maps,
        // for example, -90° to 270°.
        return (Math.toDegrees(orientation[0]) + 360) % 360;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
