package com.velsanix.navigation.location.services.sensors.base;

import android.content.Context;

/**
 * Life cycle of a sensor source: init and start return 0 on success.
 */
public interface SensorLifecycle {
    boolean isAvailable(Context context);

    int init(Context context);

    boolean isConfigEnabled();

    String getName();

    int start();

    int stop();
}
