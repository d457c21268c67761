/*
 * Runs the native location engine's life cycle on one dedicated Android looper thread. initialize
 * creates that thread and the single SimulationHandler, and the static methods post messages to
 * it, so every LocationEvaluator call made from handleMessage runs on that thread. The expected
 * order is initialize, launch, start, stop, shutdown, destory. mRuntimeState lets launch act only
 * after initialize, and shutdown only after stop. Simulated sensor data arrives as JSON in
 * onSimulateDataUpdate, is parsed on the caller's thread and posted to the handler. Beacon records
 * are the exception: they are dispatched directly.
 */
package com.velsanix.navigation.location.services.main.offline;

import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import com.velsanix.navigation.location.core.LocationService;
import com.velsanix.navigation.location.common.GPSScanData;
import com.velsanix.navigation.location.common.SensorScanData;
import com.velsanix.navigation.location.common.WifiScanData;
import com.velsanix.navigation.location.services.sensors.beacon.BeaconMacRssRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimulationHandler extends Handler {

    public static final String TAG = "SimulationHandler";

    /**
     * Message codes. handleMessage acts on INITIALIZE, START, STOP, DESTORY, LAUNCH, SHUTDOWN and
     * SIMULATE_DATA_UPDATE.
     */
    public static final int MSG_RUNTIME_INITIALIZE = 1;

    public static final int MSG_RUNTIME_START = 2;
    public static final int MSG_RUNTIME_STOP = 3;
    public static final int MSG_RUNTIME_DESTORY = 4;

    public static final int MSG_PUT_SENSORS_ACCELEROMETER = 5;
    public static final int MSG_PUT_SENSORS_PRESSURE = 6;
    public static final int MSG_PUT_SENSORS_ORIENTATION = 7;
    public static final int MSG_PUT_SENSORS_MAGNETICS = 8;

    public static final int MSG_PUT_BEACONS = 9;

    public static final int MSG_GET_LOCALIZATION_RESULT = 10;

    public static final int MSG_RUNTIME_LAUNCH = 11;
    public static final int MSG_RUNTIME_SHUTDOWN = 12;
    public static final int MSG_RUNTIME_RELOCATION = 110;

    public static final int MSG_LOCATION_UPDATE = 14;

    public static final int MSG_START_SIMULATE = 15;
    public static final int MSG_STOP_SIMULATE = 16;
    public static final int MSG_CHECKPOINT_REUSLT = 17;

    public static final int MSG_RESET_CHECK_POINT = 18;

    public static final int MSG_SIMULATE_DATA_UPDATE = 19;

    public static final int MSG_PUT_PED_DATA = 20;

    public static int BEACON_TYPE = 0x02;
    public static int ACCELEROMETER_TYPE = 0x01;
    public static int ORIENTATION_TYPE = 0x03;
    public static int MAGNETIC_TYPE = 0x05;
    public static int GPS_TYPE = 0x06;
    public static int PRESSURE_TYPE = 0x04;

    /**
     * Values of mRuntimeState.
     */
    public static int RUNTIME_UNINITIALIZED = 0;
    public static int RUNTIME_INITIALIZED = 1;
    public static int RUNTIME_LAUNCHED = 2;
    public static int RUNTIME_STARTED = 3;
    public static int RUNTIME_STOPED = 4;
    public static int RUNTIME_SHUTDOWN = 5;
    public static int RUNTIME_FINALIZED = 6;

    /**
     * In this class it is written only by the inner* methods, which run on the handler thread.
     * innerLaunch and innerShutdown read it to decide whether to act.
     */
    public static int mRuntimeState = RUNTIME_UNINITIALIZED;
    /**
     * The single instance. It is set on the looper thread inside initialize and cleared by
     * innerDestory and innerQuit. The static posting methods check it for null, so their calls are
     * dropped before initialize or after destruction.
     */
    public static SimulationHandler mSimulatorHandler = null;

    /**
     * The looper of the handler thread. innerDestory quits it, which ends Looper.loop() in the
     * thread started by initialize.
     */
    public Looper mLooper = null;

    public int testValue = 2;

    public static SimulationHandler getInstance()
    {
        return mSimulatorHandler;
    }

    /**
     * On the first call it starts the looper thread and waits until the handler exists, then posts
     * MSG_RUNTIME_INITIALIZE with the config path. Later calls only post that message again, so
     * the engine's initialize runs again on the same thread.
     */
    public static void initialize(final String configPath) {

        if (mSimulatorHandler == null) {
            ConditionVariable openedEvent = new ConditionVariable();
            // The condition starts closed, so block() below waits until the new thread calls
            // open().
            openedEvent.close();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Looper.prepare() must come before the handler is built, because Handler's
                    // no-argument constructor binds to the current thread's looper.
                    Looper.prepare();
                    mSimulatorHandler = new SimulationHandler();
                    mSimulatorHandler.setLooper(Looper.myLooper());
                    // open() comes after the singleton is assigned, so the waiting caller never
                    // reads it as null.
                    openedEvent.open();
                    // This blocks, dispatching messages, until innerDestory quits the looper. Only
                    // then do the lines after it run and clear the singleton.
                    Looper.loop();
                    try {
                        innerQuit();
                        this.stop();
                    } catch (Exception e) {
                        // errors while ending the handler thread are ignored
                    }
                }
            };

            thread.start();
            // Waiting here makes sure mSimulatorHandler is set before sendMessage is called on it.
            openedEvent.block();
            Message message = new Message();
            message.what = MSG_RUNTIME_INITIALIZE;
            Bundle bundle = new Bundle();
            bundle.putString("config_path", configPath);
            message.setData(bundle);
            mSimulatorHandler.sendMessage(message);
        } else {
            Message msg = new Message();
            msg.what = MSG_RUNTIME_INITIALIZE;
            Bundle bundle = new Bundle();
            bundle.putString("config_path", configPath);
            msg.setData(bundle);
            mSimulatorHandler.sendMessage(msg);
        }
    }

    /**
     * Expects an object with an int "type" and a "data" array. Type 0 is a wifi scan, 1 is
     * beacons, 3 and 4 are sensor readings, and 7 is a GPS reading. Any other type does nothing.
     * Parsing runs on the caller's thread, and apart from beacons the result is posted as
     * MSG_SIMULATE_DATA_UPDATE.
     */
    public static void onSimulateDataUpdate(String jsonString) {
        try {

            JSONObject jsonObject = new JSONObject(jsonString);
            int type = jsonObject.optInt("type", 0);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            // A missing or empty "data" array sends nothing.
            if (jsonArray == null || jsonArray.length() == 0) {
                return;
            }
            if (type == 0) {
                ArrayList<WifiScanData> wifiScanDatas = new ArrayList<>();
                // Only the first element of "data" is used. A missing "datetime" gives 0, and a
                // missing "rawData" gives an empty string.
                JSONObject jsonData = jsonArray.optJSONObject(0);
                WifiScanData wifiScanData = new WifiScanData();
                wifiScanData.type = 0;
                wifiScanData.timestamp = jsonData.optLong("datetime", 0L);
                wifiScanData.rawData = jsonData.optString("rawData", "");
                Message msg = mSimulatorHandler.obtainMessage(MSG_SIMULATE_DATA_UPDATE);
                msg.obj = wifiScanData;
                mSimulatorHandler.sendMessage(msg);
            } else if (type == 1) {
                ArrayList<BeaconMacRssRecord> beaconMacRssRecords = new ArrayList<>();
                // Each element becomes one record. A missing "rssi" gives -127, a missing "mac"
                // gives an empty string, and a missing "datetime" gives 0.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject beaconData = jsonArray.optJSONObject(i);
                    String mac = beaconData.optString("mac", "");
                    int rss = beaconData.optInt("rssi", -127);
                    BeaconMacRssRecord beaconMacRssRecord = new BeaconMacRssRecord(mac, rss);
                    long datetime = beaconData.optLong("datetime", 0L);
                    beaconMacRssRecord.timestamp = datetime;
                    beaconMacRssRecords.add(beaconMacRssRecord);
                }
                // Every element is parsed, but only the first record is dispatched. It goes
                // straight to the dispatcher on the caller's thread, not through the handler.
                LocationService.getInstance().dispatcher.dispatchBeacon(beaconMacRssRecords.get(0));
            } else if (type == 3) {
                ArrayList<SensorScanData> sensorScanDatas = new ArrayList<>();
                JSONObject jsonData = jsonArray.optJSONObject(0);
                // "values" is comma-separated, for example "0.1,9.8,0.2" gives {0.1f, 9.8f, 0.2f}.
                // A missing key gives one empty string, on which parseFloat throws
                // NumberFormatException; it is caught below and the record dropped.
                String[] strValues = jsonData.optString("values", "").split(",");
                float[] floatValues = new float[strValues.length];
                for (int i = 0; i < strValues.length; i ++) {
                    floatValues[i] = Float.parseFloat(strValues[i]);
                }
                SensorScanData sensorScanData = new SensorScanData();
                sensorScanData.type = 3;
                sensorScanData.timestamp = jsonData.optLong("datetime", 0L);
                sensorScanData.values = floatValues;
                Message msg = mSimulatorHandler.obtainMessage(MSG_SIMULATE_DATA_UPDATE);
                msg.obj = sensorScanData;
                mSimulatorHandler.sendMessage(msg);
            } else if (type == 4) {
                ArrayList<SensorScanData> sensorScanDatas = new ArrayList<>();
                JSONObject jsonData = jsonArray.optJSONObject(0);
                // Parsed the same way as type 3; the only difference is the type tag 4.
                String[] strValues = jsonData.optString("values", "").split(",");
                float[] floatValues = new float[strValues.length];
                for (int i = 0; i < strValues.length; i ++) {
                    floatValues[i] = Float.parseFloat(strValues[i]);
                }
                SensorScanData sensorScanData = new SensorScanData();
                sensorScanData.type = 4;
                sensorScanData.timestamp = jsonData.optLong("datetime", 0L);
                sensorScanData.values = floatValues;
                Message msg = mSimulatorHandler.obtainMessage(MSG_SIMULATE_DATA_UPDATE);
                msg.obj = sensorScanData;
                mSimulatorHandler.sendMessage(msg);
            } else if (type == 7) {
                ArrayList<GPSScanData> gpsScanDatas = new ArrayList<>();
                JSONObject jsonData = jsonArray.optJSONObject(0);
                // Same comma-separated parsing as the sensor types. "locationType" defaults to 0
                // when it is missing.
                String[] strValues = jsonData.optString("values", "").split(",");
                float[] floatValues = new float[strValues.length];
                for (int i = 0; i < strValues.length; i ++) {
                    floatValues[i] = Float.parseFloat(strValues[i]);
                }
                GPSScanData gpsScanData = new GPSScanData();
                gpsScanData.type = 7;
                gpsScanData.timestamp = jsonData.optLong("datetime", 0L);
                gpsScanData.locationType = jsonData.optInt("locationType", 0);
                gpsScanData.values = floatValues;
                Message msg = mSimulatorHandler.obtainMessage(MSG_SIMULATE_DATA_UPDATE);
                msg.obj = gpsScanData;
                mSimulatorHandler.sendMessage(msg);
            }

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posting returns at once. The engine is finalized and the looper quit later, on the handler
     * thread.
     */
    public static void destory() {
        if (mSimulatorHandler != null) {
            mSimulatorHandler.sendEmptyMessage(MSG_RUNTIME_DESTORY);
        }
    }

    /**
     * innerStart does not check mRuntimeState, so a start is handled in any state.
     */
    public static void start() {
        if (mSimulatorHandler != null) {
            mSimulatorHandler.sendEmptyMessage(MSG_RUNTIME_START);
        }
    }

    public static void stop() {
        if (mSimulatorHandler != null) {
            mSimulatorHandler.sendEmptyMessage(MSG_RUNTIME_STOP);
        }
    }

    /**
     * It takes effect only if the state is RUNTIME_STOPED when the message is handled; otherwise
     * it is ignored.
     */
    public static void shutdown() {
        if (mSimulatorHandler != null) {
            mSimulatorHandler.sendEmptyMessage(MSG_RUNTIME_SHUTDOWN);
        }
    }

    /**
     * handleMessage falls to its default case for this code, so the engine's relocation is not
     * called.
     */
    public static void relocation() {
        if (mSimulatorHandler != null) {
            mSimulatorHandler.sendEmptyMessage(MSG_RUNTIME_RELOCATION);
        }
    }

    /**
     * It acts only from RUNTIME_INITIALIZED, and it launches with the fixed name "main" rather
     * than the config path.
     */
    public static void launch() {
        if (mSimulatorHandler != null) {
            mSimulatorHandler.sendEmptyMessage(MSG_RUNTIME_LAUNCH);
        }
    }


    /**
     * The list is stored under bundleKey, next to an int "beacon_type". It returns sendMessage's
     * result, or false when there is no handler.
     */
    private static boolean sendParcelableArray(int msgType, String bundleKey, int beaconType, ArrayList<? extends Parcelable> scanResultList) {
        boolean bRet = false;
        if (mSimulatorHandler != null) {

            Message lMsg = mSimulatorHandler.obtainMessage(msgType);

            Bundle bundle = new Bundle();

            bundle.putParcelableArrayList(bundleKey, scanResultList);

            bundle.putInt("beacon_type", beaconType);

            Message msg = mSimulatorHandler.obtainMessage(msgType);
            msg.setData(bundle);

            bRet = mSimulatorHandler.sendMessage(msg);
        }
        return bRet;
    }


    /**
     * The values go under "Floats" and the timestamp under "time". It returns false when there is
     * no handler.
     */
    private static boolean sendFloatArray(float[] values, long timestamp, int msgType) {
        boolean bRet = false;
        if (mSimulatorHandler != null) {

            Message msg = mSimulatorHandler.obtainMessage(msgType);

            Bundle bundle = new Bundle();

            bundle.putFloatArray("Floats", values);

            bundle.putLong("time", timestamp);

            msg.setData(bundle);

            bRet = mSimulatorHandler.sendMessage(msg);
        }
        return bRet;
    }
    /**
     * The bundle carries "filePath", "rid" and "speed". handleMessage has no case for
     * MSG_START_SIMULATE.
     */
    public static void startSimulate(String filePath, int rid, float speed) {
        if (mSimulatorHandler != null) {
            Message msg = mSimulatorHandler.obtainMessage(MSG_START_SIMULATE);
            Bundle bundle = new Bundle();
            bundle.putString("filePath", filePath);
            bundle.putInt("rid", rid);
            bundle.putFloat("speed", speed);
            msg.setData(bundle);

            mSimulatorHandler.sendMessage(msg);
        }
    }
    /**
     * handleMessage has no case for MSG_STOP_SIMULATE.
     */
    public static void stopSimulate() {
        if (mSimulatorHandler != null) {
            mSimulatorHandler.sendEmptyMessage(MSG_STOP_SIMULATE);
        }
    }


    /**
     * Runs on the looper thread after its loop ends, so the next initialize creates a fresh thread
     * and handler.
     */
    static void innerQuit() {
        if (null != mSimulatorHandler) {
            mSimulatorHandler = null;
        }
    }

    private void innerInitialized(Message message) {
        Log.d(TAG, String.format("Thread %d initialized", Thread.currentThread().getId()));
        String configPath = message.getData().getString("config_path");
        // This handler is passed to the native side as its object. The state becomes
        // RUNTIME_INITIALIZED whatever the native call returns.
        LocationEvaluator.initialize(this, configPath);
        mRuntimeState = RUNTIME_INITIALIZED;
    }

    private void innerDestory(Message message) {
        // The mLooper check turns a second destroy message into a no-op. The singleton is cleared
        // first, so static calls stop posting. quit() ends the loop only after this message
        // returns.
        if (null != mLooper) {
            mSimulatorHandler = null;
            LocationEvaluator.destory();
            Log.d(TAG, String.format("Thread %d destoried", Thread.currentThread().getId()));
            mLooper.quit();
            mLooper = null;
            mRuntimeState = RUNTIME_FINALIZED;
        }
    }

    private void innerStart(Message message) {
        Log.d(TAG, String.format("Thread %d started", Thread.currentThread().getId()));
        LocationEvaluator.start();
        mRuntimeState = RUNTIME_STARTED;
    }

    private void innerStop(Message message) {
        Log.d(TAG, String.format("Thread %d stopped", Thread.currentThread().getId()));
        // No state check is made here, and the state becomes RUNTIME_STOPED whatever the native
        // call returns.
        LocationEvaluator.stop();
        mRuntimeState = RUNTIME_STOPED;
    }

    private void innerLaunch(Message message) {
        if (mRuntimeState == RUNTIME_INITIALIZED) {
            LocationEvaluator.launch("main");
            mRuntimeState = RUNTIME_LAUNCHED;
        }
    }

    private void innerSimulateDataUpdate(Message message) {
        // msg.obj is cast to SensorScanData. onSimulateDataUpdate also posts WifiScanData and
        // GPSScanData objects under this code.
        SensorScanData sensorScanData = (SensorScanData) message.obj;
        LocationService.getInstance().dispatcher.dispatch(sensorScanData);
    }

    private void innerShutdown(Message message) {
        if (mRuntimeState == RUNTIME_STOPED) {
            LocationEvaluator.shutdown();
            mRuntimeState = RUNTIME_SHUTDOWN;
        }
    }

    /**
     * It must be constructed on a thread that has called Looper.prepare(), because the inherited
     * no-argument constructor binds to that thread's looper.
     */
    SimulationHandler() {
    }

    void setLooper(Looper looper) {
        this.mLooper = looper;
    }

    /**
     * Runs the engine life cycle (initialize, launch, start, stop, shutdown, destroy) and the
     * simulated data on this handler's thread. Every other code is ignored.
     */
    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_RUNTIME_INITIALIZE:
            {
                innerInitialized(msg);
            }
            break;
            case MSG_SIMULATE_DATA_UPDATE:
            {
                innerSimulateDataUpdate(msg);
            }
            break;
            case MSG_RUNTIME_DESTORY:
            {
                innerDestory(msg);
            }
            break;
            case MSG_RUNTIME_LAUNCH:
                innerLaunch(msg);
                break;
            case MSG_RUNTIME_START:
                innerStart(msg);
                break;
            case MSG_RUNTIME_STOP:
                innerStop(msg);
                break;
            case MSG_RUNTIME_SHUTDOWN:
                innerShutdown(msg);
                break;
            default:
                break;
        }
    }
}
