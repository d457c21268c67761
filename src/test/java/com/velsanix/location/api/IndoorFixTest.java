package com.velsanix.location.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.evvavio.api.DXMapActivity;
import com.evvavio.api.MapScreens;
import com.velsanix.location.MapHost;
import com.velsanix.location.provider.BasicProvider;
import com.velsanix.location.util.HandlerUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/**
 * Indoors: the location engine from the map's start or DXIntegratedLocationManager.start, with
 * the radios and sensors given as the platform's shadows and the map stand-in server serving the
 * building's location data and fingerprints.
 */
@RunWith(RobolectricTestRunner.class)
public class IndoorFixTest {
    private static final String STATION = "B000A11DAN";

    private Application app;
    private SensorManager sensors;
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private long sensorTime = 0;

    @Before
    public void phone() {
        app = MapHost.phone();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(compass);
    }

    @After
    public void stopEngine() {
        DXIntegratedLocationManager.getInstance().stop();
    }

    /**
     * From the map's start (the server's building list gives the station's fence): GPS at the
     * station's entrance (building change: location data and fingerprints downloaded), then Wi-Fi
     * scans and steps facing east: the map's fix is the surveyed point whose signals match, on B1
     * of the station, with the step heading.
     */
    @Test
    public void wifiScanAndStepsGiveAnIndoorFix() {
        MapScreens.server();
        DXMapActivity map = MapScreens.launch();
        MapScreens.fix(map, 116.37860, 39.86470);

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scan = new ArrayList<>();
        scan.add(accessPoint("0c:da:41:20:00:01", -46));
        scan.add(accessPoint("0c:da:41:20:00:02", -69));
        scan.add(accessPoint("0c:da:41:10:00:01", -87));
        shadowOf(wifi).setScanResults(scan);
        sendSensor(compass, -30f, 0f, -40f);
        LocationState fix = DXIntegratedLocationManager.getInstance().mLocationResult;
        MapHost.waitFor(() -> {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            step();
        }, () -> STATION.equals(fix.resultId));

        assertEquals(116.37840, fix.longitude, 1e-5);
        assertEquals(39.86500, fix.latitude, 1e-5);
        assertEquals("B1", fix.resultName);
        assertEquals(90, fix.angle, 1);
    }

    /**
     * The offline locator (setting locator=offline) answers each step with the last position it
     * was given (through the "position" provider, which has no source in the app) and the step's
     * heading.
     */
    @Test
    public void offlineLocatorGivesTheLastPositionWithTheStepHeading() {
        MapHost.start("locator", "offline");
        MapHost.Fixes listener = startEngine();

        LocationState position = new LocationState();
        position.longitude = 116.37920;
        position.latitude = 39.86555;
        position.resultTag = "1";
        position.resultId = STATION;
        HandlerUtils.sendMessage(BasicProvider.getInstance().listeners, 1802, position);
        sendSensor(compass, -30f, 0f, -40f);
        MapHost.waitFor(this::step, () -> listener.fixes.size() >= 2);

        LocationState fix = listener.last();
        assertEquals(116.37920, fix.longitude, 1e-5);
        assertEquals(39.86555, fix.latitude, 1e-5);
        assertEquals(90, fix.angle, 1);
    }

    /** A beacon's advertisement reaches the map as its major:minor id with its RSSI. */
    @Test
    public void beaconAdvertisementReachesTheListener() {
        MapHost.start();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        MapHost.Fixes listener = startEngine();

        byte[] record = new byte[30];
        record[5] = 0x02;
        record[6] = 0x15;
        record[23] = 0x27;
        record[24] = 0x11;
        record[26] = 0x05;
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(null, -67, record);
        }
        MapHost.waitFor(() -> !listener.beacons.isEmpty());
        assertEquals("27:11:00:05", listener.beacons.get(0).getMac());
        assertEquals(-67, listener.beacons.get(0).getRssi());
    }

    private MapHost.Fixes startEngine() {
        MapHost.Fixes listener = new MapHost.Fixes();
        DXIntegratedLocationManager manager = DXIntegratedLocationManager.getInstance();
        manager.init(app, listener);
        manager.start();
        shadowOf(Looper.getMainLooper()).idle();
        return listener;
    }

    private static ScanResult accessPoint(String bssid, int level) {
        ScanResult r = new ScanResult();
        r.BSSID = bssid;
        r.SSID = "station";
        r.level = level;
        r.frequency = 2412;
        return r;
    }

    /** One step: the acceleration rises past 11 m/s^2 and falls back. */
    private void step() {
        sendSensor(accelerometer, 0f, 0f, 9.8f);
        sendSensor(accelerometer, 0f, 0f, 12.5f);
        sendSensor(accelerometer, 0f, 0f, 8.5f);
    }

    private void sendSensor(Sensor sensor, float x, float y, float z) {
        sensorTime += 150_000_000L;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {x, y, z}).setTimestamp(sensorTime).build());
    }
}
