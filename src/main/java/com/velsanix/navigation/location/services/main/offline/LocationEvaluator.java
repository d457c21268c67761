/*
 * Wraps a native location engine behind static methods. A static initializer loads the native
 * library, and most public methods pass their arguments to one matching native method and return
 * its result unchanged. The exception is getLocalizationResultFlatBuffer: it builds a placeholder
 * result buffer, has the native side fill it, parses it into a PositionResult, and filters
 * geofence enter and exit events. That filter state and the debug counter are plain static fields
 * shared by every call.
 */
package com.velsanix.navigation.location.services.main.offline;

import android.content.res.AssetManager;
import android.os.SystemClock;
import android.util.Log;

import com.velsanix.location.api.LocationConfig;
import com.velsanix.location.buffer.LocalizationResultTable;
import com.velsanix.location.buffer.ResultBufferBuilder;
import com.velsanix.location.entity.JniWorldPoint;
import com.velsanix.navigation.location.common.PositionResult;
import com.velsanix.navigation.location.services.LocationConstants;

import java.nio.ByteBuffer;

public class LocationEvaluator {

    public static final String TAG = "LocationEvaluator";
    static {
        try {
            // This runs once, when the class is first used, and every native method declared below
            // needs the library it loads.
            System.loadLibrary(LocationConstants.libraryName);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * mCount numbers each debugInfo string. mIsEnterGeofence and mLastGeofenceName remember the
     * geofence last reported as entered, so repeated enter events for it are not reported again.
     */
    static int mCount = 0;
    static boolean mIsEnterGeofence = false;
    static String mLastGeofenceName = "";

    /**
     * SimulationHandler passes itself as obj. This method only forwards obj to the native side.
     */
    public static int initialize(Object obj, String configPath) {
        return initializeJni(obj, configPath);

    }

    public static int start() {
        return startJni();
    }

    public static int stop() {
        return stopJni();
    }

    public static int relocation() {
        return relocationJni();
    }

    public static int startRouteMatch(String configPath) {
        return startRouteMatchJni(configPath);
    }

    public static int stopRouteMatch() {
        return stopRouteMatchJni();
    }

    public static void putBeaconScan(int beaconType, byte[] data, int length) {
        putBeaconScanJni(beaconType, data, length);
    }

    public static void putSensorData(int sensorType, int trackId, byte[] data) {
        putSensorDataJni(sensorType, trackId, data);
    }

    public static void putLocalizationRequest(String request) {
        putLocalizationRequestJni(request);
    }

    public static int updateLocalizationResult() { return updateLocalizationResultJni(); }

    public static PositionResult getLocalizationResultFlatBuffer(int trackId) {
        PositionResult locationData = new PositionResult();
        // Build a buffer filled with default values; the native call overwrites it with the current result.
        ResultBufferBuilder fbb = new ResultBufferBuilder(1);
        long now = SystemClock.uptimeMillis();
        // Forcing defaults makes the builder write each field even when its value equals the
        // default, so every field has space in the bytes handed to the native call.
        fbb.setForceDefaults(true);
        // The 300 zeros reserve room for the coordinates vector. The byte array given to the
        // native side has a fixed size, so the result cannot hold more than this.
        double elements[] = new double[300];
        int coordinates_offset = LocalizationResultTable.createCoordinatesVector(fbb, elements);
        // These arguments only shape the layout of the buffer. Their values are not read back
        // here.
        LocalizationResultTable.finishLocalizationResultBuffer(fbb, LocalizationResultTable.createLocalizationResult(fbb, now, 128.0, 0.0, 128.0f, 0, 128, 0, 128.0f, 0.0f, 128, 0, 128, 0, 128.0, 0.0, 128.0, 0.0, 128, 0, 128.0, coordinates_offset, 0, fbb.createByteVector(ByteBuffer.allocate(256))));

        ByteBuffer buf = fbb.dataBuffer();
        // The native method takes a byte[], so the builder's finished bytes are copied out into an
        // array of exactly dataSize() bytes.
        byte[] byteBuffer = new byte[fbb.dataSize()];
        buf.get(byteBuffer, 0, fbb.dataSize());
        // The native side writes into byteBuffer in place. Its int return value is not checked.
        getLocalizationResultFlatBufferJni(1, byteBuffer);
        // The buffer is wrapped again so parsing reads the bytes the native call wrote, not the
        // builder's own copy.
        buf = ByteBuffer.wrap(byteBuffer);
        // parsing
        LocalizationResultTable root = LocalizationResultTable.getRootAsLocalizationResult(buf);

        locationData.x = root.x();
        locationData.y = root.y();
        locationData.z = root.z();
        locationData.heading = root.heading();
        locationData.radius = root.radius();
        locationData.accuracy = root.accuracy();
        locationData.weight = root.weight();
        locationData.layer = root.floor();
        locationData.locationType = root.locationType();
        locationData.timestamp = root.timestamp();
        locationData.matchedX = root.matchedX();
        locationData.matchedY = root.matchedY();
        locationData.rawX = root.rawX();
        locationData.rawY = root.rawY();
        locationData.locationState = root.locationState();

        // Example of the enter filter: entering "A" while outside any fence is reported and
        // remembers "A". A second enter for "A" is dropped. An enter for "B" while inside "A" is
        // reported and remembers "B". An enter with an empty name is never reported.
        if (root.geofenceEvent() == 4) { // Enter geofence
            boolean bValid = false;
            if (false == mIsEnterGeofence) {
                if ("".equals(root.geofenceName()) == false) {
                    bValid = true;
                }
            } else {
                if ("".equals(root.geofenceName()) || (root.geofenceName().equals(mLastGeofenceName))) {
                    bValid = false;
                } else {
                    bValid = true;
                }
            }

            if (bValid) {
                locationData.geofenceEvent = 4;
                locationData.geofenceName = root.geofenceName();
                mLastGeofenceName = root.geofenceName();
                mIsEnterGeofence = true;
            }
        } else if (root.geofenceEvent() == 5) { // Exit geofence
            // An exit is reported only if an entered name was remembered, and it carries that
            // remembered name rather than the name in the buffer. The state is cleared either way,
            // so a second exit in a row is not reported. Any other event code leaves
            // locationData's geofence fields untouched.
            if ("".equals(mLastGeofenceName) == false ) {
                locationData.geofenceEvent = 5;
                locationData.geofenceName = mLastGeofenceName;
            }
            mLastGeofenceName = "";
            mIsEnterGeofence = false;
        }

        locationData.quality = root.quality();
        locationData.mapId = root.mapId();

        // The checkpoint result comes from a separate native call and is not part of the buffer.
        locationData.checkPointResult = getCheckPointResultJni();
        // Reads coordinatesLength() * 3 entries. For example, a length of 4 reads indices 0 to 11.
        int coordinates_length = root.coordinatesLength() * 3;
        for (int i = 0; i < coordinates_length; i ++)
        {
            locationData.coordinates.add(root.coordinates(i));
        }

        // mCount++ is a post-increment, so the first result is numbered 0.
        locationData.debugInfo = String.format("%d <%f %f %f> <%f %f> ac %d w %d <%f %f> <%f %f> <%d %d>", mCount++, locationData.x, locationData.y, locationData.z, locationData.heading, locationData.radius, locationData.accuracy, locationData.weight, locationData.matchedX, locationData.matchedY, locationData.rawX, locationData.rawY, locationData.locationState,  locationData.geofenceEvent);
        // The string is always built, but it is logged only when the shared config's reservedFlag2
        // is set.
        if (LocationConfig.getInstance().reservedFlag2 == true) {
            Log.d("onScanResult", locationData.debugInfo);
        }
        return locationData;
    }

    /**
     * Uses the Ex native variant, which returns a JniWorldPoint, and not matchLocationPointJni,
     * which returns an int.
     */
    public static JniWorldPoint matchLocationPoint(double latitude, double longitude, double altitude, double heading, double confidence, long timestamp) {
        return matchLocationPointExJni(latitude, longitude, altitude, heading, confidence, timestamp);
    }

    public static String getLocalizationResultString(int trackId) { return getLocalizationResultStringJni(trackId); }

    public static int setDeviceConfig(String key, String value) {
        return setDeviceConfigJni(key, value);
    }

    public static void setConfigFilePath(String path) { setConfigFilePathJni(path); }

    public static int shutdown() { return shutdownJni(); }

    /**
     * Releases the engine through finalizeJni. SimulationHandler calls this while tearing down its
     * thread.
     */
    public static int destory() {
        return finalizeJni();
    }

    /**
     * Native entry points, resolved from the library loaded in the static initializer. Calling one
     * before that library has loaded fails at run time.
     */
    public static native int setConfigFilePathJni(String configPath);
    public static native int finalizeRouteMatcherJni();

    public static native int initializeRouteMatcherJni();

    public static native int initializeJni(Object obj, String configPath);

    public static native int setDeviceConfigJni(String key, String value);

    public static native int loadSimulateDataJni(String filePath, int rid);

    public static native int startSimulatorJni(double speed);

    public static native int stopSimulatorJni();

    public static native int initializeSimulatorJni(Object obj);

    public static native int finalizeSimulatorJni();

    public static native int launchJni(String configPath);

    public static native int startJni();

    public static native int stopJni();

    public static native int shutdownJni();

    public static native int finalizeJni();

    public static native int updateLocalizationResultJni();

    public static native int relocationJni();

    public static native String getLocalizationResultStringJni(int trackId);

    public static native int getLocalizationResultFlatBufferJni(int trackId, byte[] localizationResultData);

    public static native int startRouteMatchJni(String configPath);

    static public native int startRouteMatchExJni(String routePath, int modeFlag);

    public static native int stopRouteMatchJni();

    static public native int stopRouteMatchExJni();

    public static native int putBeaconScanJni(int beaconType, byte[] data, int length);

    public static native int putSensorDataJni(int sensorType, int trackId, byte[] data);

    public static native void putLocalizationRequestJni(String request);

    public static native void putPositionDataJni(double latitude, double longitude, double altitude, double heading, int speed, long timeStamp);

    public static native void putPedDataJni(double lengthInMeter, int headingIntDeg, long timeStamp);

    public static native JniWorldPoint matchLocationPointExJni(double latitude, double longitude, double altitude, double heading, double confidence, long timestamp);

    public static native int matchLocationPointJni(double latitude, double longitude, double altitude, double heading, double confidence);

    public static native void setAssetManagerJni(AssetManager assetManager);

    static public native int createConfigOptionsJni(String key, String value);

    static public native int setConfigOptionsInteger32Jni(String key, String subkey, int value);

    static public native int setConfigOptionsFloat64Jni(String key, String subkey, double value);

    static public native int setConfigOptionsTextJni(String key, String subkey, String value);

    public static native int jniUpdateAcceleration(long timeStamp, float accX, float accY, float accZ, float g, float measurementSpencGain, float importanceFactor);

    public static native int jniUpdateOrientation(long timeStamp, float orientationRads);

    public static native JniStepData jniGetStepData();

    public static native String getCheckPointResultJni();

    public static native int resetCheckPointJni();

    public static native int getLocationStateJni();

    public static native void setClsRef(Object obj);

    public static int createConfigOptions(String key, String value) {
        return createConfigOptionsJni(key, value);
    }

    public static int launch(String configPath) {
        return launchJni(configPath);
    }

    public static int setConfigOptionsInteger32(String key, String subkey, int value) {
        return setConfigOptionsInteger32Jni(key, subkey, value);
    }

    /**
     * There is no boolean native setter, so true is stored as the integer 1 and false as 0 through
     * the 32-bit integer setter.
     */
    public static int setConfigOptionsBool(String key, String subkey, boolean value) {
        return setConfigOptionsInteger32Jni(key, subkey, value ? 1 : 0);
    }

    public static int setConfigOptionsFloat64(String key, String subkey, double value) {
        return setConfigOptionsFloat64Jni(key, subkey, value);
    }

    public static int setConfigOptionsText(String key, String subkey, String value) {
        return setConfigOptionsTextJni(key, subkey, value);
    }

    /**
     * This asks the native side for the name. It does not return mLastGeofenceName, which holds
     * the Java-side filter's own copy.
     */
    static public String getLastGeofenceName() { return getLastGeofenceNameJni(); }

    public static native String getLastGeofenceNameJni();

    public static int getLocationState() { return getLocationStateJni(); }
}
