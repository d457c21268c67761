/*
 * Holds shared settings as public static fields; none of them is final, so any code can change
 * them while the program runs.
 */
package com.velsanix.navigation.location.services;

public class LocationConstants {
    public static int sampleIntervalMs = 500;
    /**
     * LocationEvaluator's static initializer reads this to name the native library it loads, so a
     * change made after that class has loaded has no effect.
     */
    public static String libraryName = "indoorLocation";
    public static int maxRecords = 100;
    public static int scanBufferSize = 100;
    public static int sensorRateHz = 30;
    public static int wifiRateHz = 30;
    public static int logLevel = 1;
    public static int threadCount = 1;
    public static int retryCount = 1;
    public static int filterOrder = 3;

    public static int minLevel = 1;
    public static int modeFlag = 1;
    public static boolean enableWifi = true;
    public static boolean enableBeacon = true;
    public static boolean enableGeofence = true;

    public static String defaultDeviceId = "NULL";
    public static String defaultBuildingId = "NULL";
    public static String defaultFloorId = "NULL";

    public static int sequenceCounter = 0;
    public static int errorNotFound = 404;
    public static int pollIntervalMs = 50;
}
