package com.velsanix.navigation.location.services.sensors.pressure;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.velsanix.location.locator.JNIWrapper;

/**
 * Passes each air-pressure reading (hPa) to the locating engine, which uses it for the floor.
 */
class PressureSensorListener implements SensorEventListener {
    final PressureSensorManager manager;

    PressureSensorListener(PressureSensorManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            JNIWrapper.jniLocUpdatePress(event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
