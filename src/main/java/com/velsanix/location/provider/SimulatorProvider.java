/*
 * Replays recorded sensor data into the location pipeline as a singleton provider. bind must run
 * first, since handleJsonMessage reads the stored manager for position delivery and
 * configureSimulator reads the stored context. startLocationUpdates configures the native
 * evaluator and starts replay of a sensor log file. handleJsonMessage takes sensor samples as JSON
 * strings and routes them by type: Wi-Fi scans go through parseRawWifi and createScanResult into
 * the shared WifiScanReporter, value lists go to LocationStatus, and positions go to the "gps"
 * provider.
 */
package com.velsanix.location.provider;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Build;

import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.entity.GpsEvent;
import com.velsanix.location.sensor.ACCRecord;
import com.velsanix.navigation.location.services.main.offline.LocationEvaluator;
import com.velsanix.navigation.location.services.sensors.beacon.BeaconMacRssRecord;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimulatorProvider extends LocationProvider {
    private static volatile SimulatorProvider instance;
    /**
     * Shared by every handleJsonMessage call, so Wi-Fi batches accumulate across messages until
     * the reporter's interval elapses.
     */
    static WifiScanReporter wifiReporter = new WifiScanReporter();

    protected SimulatorProvider() {
    }

    public static SimulatorProvider getInstance() {
        if (instance == null) {
            synchronized (SimulatorProvider.class) {
                if (instance == null) {
                    instance = new SimulatorProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Stores both values for later use and always returns 0.
     */
    public synchronized int bind(ProviderManager configuration, Context context) {
        this.configuration = configuration;
        this.context = context;
        return 0;
    }

    /**
     * Expects an object like {"type":n,"data":[...]}; a missing type counts as 0 and unknown types
     * are ignored. JSON errors are printed and swallowed, while number-parsing errors from the
     * value strings propagate out of the method.
     */
    public static void handleJsonMessage(String jsonData) {
        try {
            SimulatorProvider sp = SimulatorProvider.getInstance();

            JSONObject jsonObject = new JSONObject(jsonData);

            int sensorType = jsonObject.optInt("type", 0);
            JSONArray dataArray = jsonObject.optJSONArray("data");

            if (dataArray.length() == 0) {
                return;
            }
            if (sensorType == 0) {
                // Only the first element is used; its rawData holds a whole scan in the
                // parseRawWifi text format.
                JSONObject obj = dataArray.optJSONObject(0);

                String wifiStr = obj.optString("rawData", "");
                long receivedTime = obj.optLong("datetime", 0);

                ArrayList<ScanResult> list = new ArrayList<>();
                parseRawWifi(wifiStr, list);
                wifiReporter.reportWifi(receivedTime, list, sp.listeners);

            } else if (sensorType == 1) {
                ArrayList<BeaconMacRssRecord> records = new ArrayList<>();

                // Unlike the other types, every element of data becomes a record.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.optJSONObject(i);

                    String mac = obj.optString("mac", "");
                    int rssi = obj.optInt("rssi", -127);

                    BeaconMacRssRecord dr = new BeaconMacRssRecord(mac, rssi);
                    dr.timestamp = obj.optLong("datetime", 0);
                    records.add(dr);
                }

            } else if (sensorType == 3) {

                ArrayList<Float> list = new ArrayList<>();

                JSONObject obj = dataArray.optJSONObject(0);
                String values = obj.optString("values", "");
                // Comma-separated floats, e.g. "0.1,9.8,0.2" gives a three-element array; any
                // non-numeric part throws NumberFormatException.
                String[] valueArray = values.split(",");
                float[] accs = new float[valueArray.length];
                for (int i = 0; i < valueArray.length; i++) {
                    accs[i] = Float.parseFloat(valueArray[i]);
                }

                ACCRecord accRec = new ACCRecord();
                accRec.values = accs;
                // Incoming type 3 is stored with record sensorType 1; the type 4 branch below uses
                // 3.
                accRec.sensorType = 1;
                accRec.timestamp = obj.optLong("datetime", 0);

                LocationStatus.getInstance().addSensorRecord(accRec);

            } else if (sensorType == 4) {
                ArrayList<Float> list = new ArrayList<>();

                JSONObject obj = dataArray.optJSONObject(0);
                String values = obj.optString("values", "");
                String[] valueArray = values.split(",");
                float[] accs = new float[valueArray.length];
                for (int i = 0; i < valueArray.length; i++) {
                    accs[i] = Float.parseFloat(valueArray[i]);
                }

                ACCRecord accRec = new ACCRecord();
                accRec.values = accs;
                accRec.sensorType = 3;
                accRec.timestamp = obj.optLong("datetime", 0);

                LocationStatus.getInstance().addSensorRecord(accRec);

            } else if (sensorType == 7) {
                ArrayList<Float> list = new ArrayList<>();

                JSONObject obj = dataArray.optJSONObject(0);
                String values = obj.optString("values", "");
                // Values are ordered longitude, latitude, accuracy: "116.3,39.9,5" yields latitude
                // 39.9, longitude 116.3 and accuracy 5; fewer than three values throws
                // ArrayIndexOutOfBoundsException.
                String[] valueArray = values.split(",");
                float[] accs = new float[valueArray.length];
                for (int i = 0; i < valueArray.length; i++) {
                    accs[i] = Float.parseFloat(valueArray[i]);
                }

                GpsEvent accRec = new GpsEvent();
                accRec.latitude = accs[1];
                accRec.longitude = accs[0];
                accRec.altitude = 0.0;
                accRec.accuracy = accs[2];
                accRec.time = obj.optLong("datetime", 0);
                accRec.locationType = obj.optInt("locationType", 0);

                // Requires a prior bind, because configuration comes from it; the location is
                // dropped when getProvider returns null.
                GpsProvider gp = (GpsProvider) getInstance().configuration.getProvider("gps");
                if(gp !=null ) {
                    gp.setLocation(accRec);
                }
            }
       }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }



    // 格式：BSSID><SSID><level><frequency><capabilities，条目之间以 ;; 分隔
    public static void parseRawWifi(String wifiStr, ArrayList<ScanResult> wifiList) {
        // Splits on ";;" and then on "><": "b1><net><-60><2412><WPA2" gives level -60 and
        // frequency 2412. Empty entries and entries with fewer than five fields are skipped, extra
        // fields are ignored, and results are appended to wifiList.
        String delimiter = ";;";

        String[] arr = wifiStr.split(delimiter);
        // split drops trailing empty strings, so an input made only of delimiters, such as ";;;;",
        // gives an empty array.
        if (arr.length == 0) return;

        for (int j = 0; j < arr.length; j++) {
            String wifiItem = arr[j];
            if (wifiItem.length() == 0) continue;

            String delimiter2 = "><";
            String[] arr2 = wifiItem.split(delimiter2);
            if (arr2.length < 5) continue;

            ScanResult sr = createScanResult();
            sr.BSSID = arr2[0];
            sr.SSID = arr2[1];
            // A non-numeric level or frequency throws NumberFormatException to the caller.
            sr.level = Integer.valueOf(arr2[2]);
            sr.frequency = Integer.valueOf(arr2[3]);
            sr.capabilities = arr2[4];

            wifiList.add(sr);
        }
    }

    // ScanResult 没有公开的构造函数，通过反射调用其拷贝构造函数创建实例
    public static ScanResult createScanResult() {
        // Looks up the copy constructor, makes it accessible and calls it with null; lookup and
        // invocation exceptions are printed, and an invocation failure returns null.
        Constructor<ScanResult> scanResultConstructorMethod = null;
        try {
            scanResultConstructorMethod = ScanResult.class.getDeclaredConstructor(ScanResult.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        scanResultConstructorMethod.setAccessible(true);
        ScanResult newScanResult = null;
        try {
            newScanResult = scanResultConstructorMethod.newInstance((ScanResult) null);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return newScanResult;
    }

    @Override
    public int startLocationUpdates() {
        // Replay only happens when it is enabled in the map configuration; otherwise the method
        // returns 0, as it does on every path.
        if (!MapConfigManager.getInstance().replaySensorLog) {
            return 0;
        }

        // The updating flag keeps a second call from configuring and starting the native replay
        // again.
        if (false == updating) {
            // Configuration comes before initialization, data loading and start, and needs the
            // context stored by bind.
            configureSimulator();

            // The two parts are joined as-is, with no separator added.
            String path = MapConfigManager.getInstance().dataDir + MapConfigManager.getInstance().sensorLogFile;

            LocationEvaluator.initializeSimulatorJni(this);
            LocationEvaluator.loadSimulateDataJni(path, 1);
            LocationEvaluator.startSimulatorJni(1.0F);
            updating = true;
        }
        return 0;
    }

    public void configureSimulator() {
        String deviceName = Build.MODEL;
        // Spaces become underscores, e.g. a model "Model X 2" becomes "Model_X_2".
        deviceName = deviceName.replace(" ", "_");
        String appDir = AppConfig.getInstance().getIndoorNaviDir() + "map_data/";
        // The resource directory is the indoor navigation dir plus map_data/ plus the app key.
        String cateogryPath = appDir + MapConfigManager.getInstance().getAppKey();

        LocationEvaluator.setAssetManagerJni(context.getAssets());
        // The "main" option set is created before any of its text options are set.
        LocationEvaluator.createConfigOptions("main", null);
        LocationEvaluator.setConfigOptionsText("main", "resDir", cateogryPath);
        LocationEvaluator.setConfigOptionsText("main", "osName", "android");
        LocationEvaluator.setConfigOptionsText("main", "deviceName", deviceName);
    }
}
