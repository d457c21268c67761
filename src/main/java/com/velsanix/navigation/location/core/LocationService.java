package com.velsanix.navigation.location.core;

/**
 * Entry point of the sensor data of the locating service.
 */
public class LocationService {
    private static LocationService instance;

    public final SensorDispatcher dispatcher = new SensorDispatcher();

    public static synchronized LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }
}
