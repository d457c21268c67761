/*
 * Singleton that runs the barometric pressure sensor through the SensorLifecycle contract. init
 * stores the context, takes the enabled flag from LocationConstants.enableGeofence and checks
 * whether any pressure sensor exists. start then registers the single PressureSensorListener for
 * the default pressure sensor, and stop unregisters it. init must run before start, because start
 * reads the stored context and flags. Lifecycle methods return 0 when they act and 1 when they do
 * nothing.
 */
package com.velsanix.navigation.location.services.sensors.pressure;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.velsanix.navigation.location.services.LocationConstants;
import com.velsanix.navigation.location.services.sensors.base.SensorLifecycle;

import java.util.List;

/**
 * 气压传感器管理
 */
public class PressureSensorManager implements SensorLifecycle {
    private static PressureSensorManager pressureSensorManager; // 气压传感器 管理器 单例
    private Context context = null;
    /**
     * The same listener object is kept for this instance, so stop unregisters exactly the object
     * that start registered.
     */
    private SensorEventListener listener = new PressureSensorListener(this);
    private SensorManager sensorManager = null;
    private boolean enabled = false; // 启用 气压传感器
    private boolean available = false;

    public static PressureSensorManager getInstance() {
        if (pressureSensorManager == null)
            pressureSensorManager = new PressureSensorManager();
        return pressureSensorManager;
    }

    @Override
    public boolean isAvailable(Context context_new) {
        //获取传感器管理
        SensorManager tmpSensorManager = (SensorManager) context_new.getSystemService(Context.SENSOR_SERVICE);
        //获得传感器数组，参数TYPE_ALL表示所有的传感器
        List<Sensor> sensorList = tmpSensorManager.getSensorList(Sensor.TYPE_ALL);
        boolean PressureSensorAvailable = false;
        // Walks the full sensor list and stops at the first pressure sensor; an empty list leaves
        // the result false.
        for (int i = 0; i < sensorList.size(); i++) {
            //判断气压传感器是否存在
            if (Sensor.TYPE_PRESSURE == sensorList.get(i).getType()) {
                PressureSensorAvailable = true;
                break;
            }
        }
        return PressureSensorAvailable;
    }

    @Override
    public int init(Context context_new) {
        this.context = context_new;
        this.enabled = LocationConstants.enableGeofence;
        this.available = isAvailable(context_new);
        if (enabled && available) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            return 0;
        } else
            return 1;
    }

    @Override
    public boolean isConfigEnabled() {
        return LocationConstants.enableGeofence;
    }

    @Override
    public String getName() {
        return "PressureManager";
    }

    @Override
    public int start() { // 启动 气压
        if (false == enabled || false == available) {
            return 1;
        }

        // The SensorManager is fetched again, so start still works after release cleared the
        // field, as long as init stored a context; LocationConstants.filterOrder is passed as the
        // rate argument.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        //注册传感器
        sensorManager.registerListener(
                listener, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE),
                LocationConstants.filterOrder
        );
        return 0;
    }

    @Override
    public int stop() {
        // Returns 1 when init never set the manager (disabled or no sensor) or when release has
        // run.
        if (sensorManager != null) { // 注销监听器
            sensorManager.unregisterListener(listener);
            return 0;
        }
        return 1;
    }

    /**
     * Only drops the SensorManager reference and does not unregister the listener, so stop must be
     * called first.
     */
    public void release() {
        if (sensorManager != null) {
            sensorManager = null;
        }
    }
}
