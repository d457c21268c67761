/*
 * Runs indoor positioning on top of a native engine reached through JNIWrapper, as one shared
 * instance. init wires a ListenerHub, an IndoorFilter and an OnlineLocationHandler back to this
 * object. start attaches them to the named providers, and stop detaches them. Each step event is
 * fed to the engine before the engine's current point is read. onOfflineResult throttles that
 * point, turns it into a LocationState and passes it to the filter; onLocation, the FilterListener
 * callback, forwards fixes to the outer handlers. Wi-Fi scans also go to the engine, GPS fixes go
 * to the hub and the filter, and a building change fetches that building's data and ends in
 * LocatingHandler.
 */
package com.velsanix.location.locator;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.autonavi.indoor.entity.WorldPoint;
import com.autonavi.indoor.location.ILocator;
import com.velsanix.foundation.geo.GeoFence;
import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.DownloadUtils;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.api.LocationConfig;
import com.velsanix.location.api.LocationState;
import com.velsanix.location.constant.Configuration;
import com.velsanix.location.engine.FilterListener;
import com.velsanix.location.engine.IndoorFilter;
import com.velsanix.location.engine.ListenerHub;
import com.velsanix.location.engine.StateFilter;
import com.velsanix.location.entity.BearingEvent;
import com.velsanix.location.entity.GpsEvent;
import com.velsanix.location.entity.MacInfoList;
import com.velsanix.location.provider.LocationProvider;
import com.velsanix.location.provider.LocationStatus;
import com.velsanix.location.provider.ProviderManager;
import com.velsanix.location.util.HandlerUtils;
import com.velsanix.foundation.utils.DebugLog;
import com.velsanix.navigation.location.services.main.offline.LocationEvaluator;

/**
 * 室内定位
 *
 */
public class IndoorLocator extends ILocator implements FilterListener {

    /**
     * Published through double-checked locking in getInstance; volatile keeps another thread from
     * seeing a partly built object.
     */
    private static volatile IndoorLocator instance;
    Context context = null;
    boolean cryptData = false;
    /**
     * Sent to the native engine as indoorLocType by setupConfig, so setIndoorLocType only affects
     * setupConfig calls made after it.
     */
    String indoorLocType = "ble_tri";
    /**
     * Starts as a fixed id and is replaced by the fence name in onBuildingChanged; it is written
     * into every offline result and into the data path LocatingHandler builds.
     */
    String buildingId = "B000A11DA1";
    /**
     * Fence subtitle of the current building, handed to jniLocStart once the building's data is
     * ready.
     */
    String sceneId = "";
    String resourceDir = "";
    boolean wifiScanned = false;
    boolean paused = false;
    boolean firstFixLogged = false;
    boolean firstStart = true;
    long startTime = 0L;
    /**
     * lastLocTime and lastOutputTime hold event times taken from step messages; their gap decides
     * whether a fix is output.
     */
    long lastLocTime = 0L;
    long lastOutputTime = 0L;
    /**
     * Zero means no error check has run yet; the first onOfflineResult call only stamps it.
     */
    long lastErrorCheckTime = 0L;
    long lastScanTime = 0L;
    int scanCount = 0;
    int errorCheckIntervalMs = 5000;
    /**
     * Stays null until LocatingHandler builds it for a building; onOfflineResult reads its
     * locateInterval.
     */
    Configuration configuration = null;
    /**
     * Last bearing given to onOfflineResult, reused as the heading of the states built from GPS
     * fixes.
     */
    float angle = 0.0F;
    ProviderManager providerManager = null;
    OnlineLocationHandler providerListener = null;
    ListenerHub listenerHub = null;

    StateFilter resultDispatcher = null;

    /**
     * Evaluated once, when the instance is constructed, from the app's indoor navigation
     * directory.
     */
    String mapDataDir = AppConfig.getInstance().getIndoorNaviDir() + "map_data/";
    int retryCount = 0;

    IndoorLocator() {
    }

    public static IndoorLocator getInstance() {
        if (instance == null) {
            synchronized (IndoorLocator.class) {
                if (instance == null) {
                    instance = new IndoorLocator();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before start, setupConfig and any callback: it stores the context and provider
     * manager and creates the hub, filter and provider listener those methods use. Both the hub
     * and the filter report back to this object, and each call replaces them with new ones. Always
     * returns 0.
     */
    public int init(Context context2, ProviderManager providerManager2) {
        this.mIsLocating = true;
        this.mIsEnable = false;
        this.context = context2;
        this.providerManager = providerManager2;
        this.listenerHub = new ListenerHub();
        this.listenerHub.setListener(this);
        this.resultDispatcher = new IndoorFilter();
        this.resultDispatcher.setListener(this);
        this.providerListener = new OnlineLocationHandler(this, this);
        return 0;
    }

    /**
     * Does nothing unless locating. Reads the engine's current point; a layer id of -100 or lower
     * is treated as no fix and skipped, but the error check further down still runs.
     */
    public void onOfflineResult(long currentTime, float bearing) {

        if (isLocating()) {
            this.angle = bearing;

            WorldPoint p = JNIWrapper.jniLocGetLocationResult();
            if (p.layerId > -100) {
                DebugLog.log("offline success: WP : x = " + p.x + ",p.y = " + p.y + ",layer = " + p.layerId + ", angle:" + bearing);
                if (!this.firstFixLogged) {
                    DebugLog.log(String.format("初次定位耗时:%d", (System.currentTimeMillis() - this.startTime) / 1000));
                    this.firstFixLogged = true;
                }
                this.lastLocTime = currentTime;
                // Outputs at most one fix per configuration.locateInterval of event time: with an
                // interval of 1000 and lastOutputTime at 0, fixes at 1500, 2200 and 2600 are
                // output at 1500 and 2600 only, since 2200 is just 700 past the last output.
                if (1l * (this.lastLocTime - this.lastOutputTime) >= 1l * this.configuration.locateInterval) {
                    this.lastOutputTime = this.lastLocTime;

                    // Floor stays 0 when the config has no floor map or no entry for this layer
                    // id.
                    int floor = 0;
                    if ((LocationConfig.getInstance().floorIndexMap != null)
                            && (LocationConfig.getInstance().floorIndexMap.containsKey(p.layerId))) {
                        floor = LocationConfig.getInstance().floorIndexMap.get(p.layerId).intValue();
                    }
                    LocationState result = new LocationState();
                    result.setValid(false);
                    result.longitude = p.x;
                    result.latitude = p.y;
                    result.floor = floor;
                    result.accuracy = 3.0; //偏差为三米
                    result.angle = bearing;
                    result.resultId = buildingId;
                    result.resultName = LocationConfig.getInstance().getGeofenceName(floor);
                    result.sourceType = 1;
                    result.setLocationType(3);
                    result.setValid(true);
                    this.resultDispatcher.dispatch(result, false);
                }
            }

            // The first call only records the time; after that, once more than
            // errorCheckIntervalMs (5000) has passed, a non-zero status code is sent to the outer
            // handlers as message 1109 with the code under errno.
            if (this.lastErrorCheckTime == 0l) {
                this.lastErrorCheckTime = currentTime;
            } else if (currentTime - this.lastErrorCheckTime > this.errorCheckIntervalMs) {
                this.lastErrorCheckTime = currentTime;
                long errorCode = LocationStatus.getInstance().getErrorCode();
                if (errorCode != 0l) {
                    Bundle extraInfo = new Bundle();
                    extraInfo.putLong("errno", errorCode);
                    HandlerUtils.sendMessage(this.mOutterHandlers, 1109, extraInfo);
                }
            }
        }
    }


    public void onEmptyMessage(Message message) {

    }

    /**
     * Copies position, floor, accuracy, angle and result id and name into a new state with
     * sourceType 1 and sends it to the outer handlers; other fields of the incoming state, such as
     * its location type, are not carried over.
     */
    @Override
    public void onLocation(LocationState locationState) {  //定位成功，返回定位数据
        LocationState result = new LocationState();
        result.longitude = locationState.longitude;
        result.latitude = locationState.latitude;
        result.floor = locationState.floor;
        result.accuracy = (float) locationState.accuracy;
        result.angle = locationState.angle;
        result.sourceType = 1;
        result.resultId = locationState.resultId;
        result.resultName = locationState.resultName;
        HandlerUtils.sendLocation(this.mOutterHandlers, false, result, "");
    }

    /**
     * Joins the records as mac#rssi with $ between them, so two records give m1#-60$m2#-72, and
     * passes the string to the engine; an empty list sends an empty string. Also keeps the scan
     * time.
     */
    public void onWifiScanned(MacInfoList list) {
        StringBuffer scanResult = new StringBuffer();

        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                scanResult.append("$");
            }
            scanResult.append(list.records.get(i).mac + "#" + list.records.get(i).rssi);
        }

        DebugLog.log("onWiFiScaned and jniLocUpdateScan:" + list.size() + ", " + scanResult.toString());
        this.lastScanTime = list.scanTime;
        this.wifiScanned = true;
        JNIWrapper.jniLocUpdateScan(scanResult.toString());
    }

    public void setIndoorLocType(String type) {
        this.indoorLocType = type;
    }

    public void onWifiAck(MacInfoList macInfoList) {

    }

    /**
     * Fills the engine's main option set from the current fields, so context (set by init),
     * cryptData, indoorLocType, resourceDir and buildingId must be set first. Spaces in the device
     * model become underscores, so a model A B is sent as A_B.
     */
    public void setupConfig() {
        String deviceName = Build.MODEL.replace(" ", "_");

        LocationEvaluator.setAssetManagerJni(context.getAssets());
        LocationEvaluator.createConfigOptions("main", null);
        LocationEvaluator.setConfigOptionsText("main", "isCryptData", this.cryptData ? "true" : "false");
        LocationEvaluator.setConfigOptionsText("main", "indoorLocType", this.indoorLocType);
        LocationEvaluator.setConfigOptionsText("main", "resDir", this.resourceDir);
        LocationEvaluator.setConfigOptionsText("main", "bdid", this.buildingId);
        LocationEvaluator.setConfigOptionsText("main", "osName", "android");
        LocationEvaluator.setConfigOptionsText("main", "deviceName", deviceName);
        LocationEvaluator.setConfigOptionsText("main", "outputBleInfo", "true");

    }

    /**
     * Ignored when not locating or when the message carries no BearingEvent. The step goes into
     * the engine first, so the engine has it before onOfflineResult reads the result.
     */
    public void onStepMessage(Message message) {
        if (isLocating()){
            BearingEvent bearingEvent = (BearingEvent) message.obj;
            if (bearingEvent != null) {
                JNIWrapper.jniLocUpdateStep(bearingEvent.step, bearingEvent.angle);
                onOfflineResult(bearingEvent.time, (float) bearingEvent.angle);
            }
        }

    }

    /**
     * Passes the fix to the hub, then sends the filter a state marked not valid, of location type
     * 100, carrying the fix's own accuracy and position mode and the last bearing; floor and
     * result id are left unset.
     */
    public void onGpsData(Message message) {
        GpsEvent gpsEvent = (GpsEvent) message.obj;
        DebugLog.log("onGPSDataUpdate:" + gpsEvent.longitude + ", " + gpsEvent.latitude + ",acc:" + gpsEvent.accuracy);

        this.listenerHub.updateGps(gpsEvent.longitude, gpsEvent.latitude, gpsEvent.accuracy, gpsEvent.positionMode);

        LocationState result = new LocationState();
        result.longitude =  gpsEvent.longitude;
        result.latitude =  gpsEvent.latitude;
        result.floor = 0;
        result.accuracy = 3;
        result.angle = this.angle;
        result.sourceType = 1;
        result.resultId = "";
        result.resultName = "";
        result.locationType = 7;

        LocationState locationState = new LocationState();
        locationState.setValid(false);
        locationState.longitude = gpsEvent.longitude;
        locationState.latitude = gpsEvent.latitude;
        locationState.accuracy = gpsEvent.accuracy;
        locationState.angle = this.angle;
        locationState.positionMode = gpsEvent.positionMode;
        locationState.setLocationType(100);

        this.resultDispatcher.dispatch(locationState, false);
    }

    public void onIdle(Message message) {

    }

    /**
     * Acts only when the fence name differs from buildingId, so repeated events for the same
     * building do nothing. The id and scene switch at once, before any data arrives; the
     * LocatingHandler created here receives the app key and completes setup when it gets the idle
     * state message.
     */
    public void onBuildingChanged(Message message) {
        GeoFence buildingFence = (GeoFence) message.obj;
        if (!TextUtils.equals(this.buildingId, buildingFence.getName())) {
            String appKey = MapConfigManager.getInstance().getAppKey();
            this.buildingId = buildingFence.getName();
            sceneId = buildingFence.getSubtitle();
            //切换scene, 预先下载scene相关数据,下载到map_data下
            DownloadUtils.startBackgroundFetch(new LocatingHandler(this, appKey), this.buildingId, appKey);
        }
    }

    /**
     * Resetting firstStart makes the next start send message 1800 again.
     */
    @Override
    public void fini() {
        super.fini();
        this.firstStart = true;
    }

    @Override
    public boolean start() {


        // Each provider named here must exist in providerManager, as none is checked for null.
        // gps, wifi, ble and simulator feed both the hub and the provider listener, ped feeds only
        // the provider listener, and ble is attached but left inactive, as is wifi_ap.
        LocationProvider  gpsProvider = this.providerManager.getProvider("gps");
        gpsProvider.addListener(this.providerListener);
        gpsProvider.addListener(this.listenerHub.locatorListener);
        gpsProvider.setActive(true);

        LocationProvider wifiProvider = this.providerManager.getProvider("wifi");
        wifiProvider.addListener(this.listenerHub.locatorListener);
        wifiProvider.addListener(this.providerListener);
        wifiProvider.setActive(true);

        LocationProvider wifiApProvider = this.providerManager.getProvider("wifi_ap");
        wifiApProvider.setActive(false);

        LocationProvider  bleProvider = this.providerManager.getProvider("ble");
        bleProvider.addListener(this.listenerHub.locatorListener);
        bleProvider.addListener(this.providerListener);
        bleProvider.setActive(false);

        LocationProvider pedProvider = this.providerManager.getProvider("ped");
        pedProvider.addListener(this.providerListener);
        pedProvider.setActive(true);

        // The simulator provider runs only when the map config enables it.
        LocationProvider simulatoerProvider = this.providerManager.getProvider("simulator");
        simulatoerProvider.addListener(this.listenerHub.locatorListener);
        simulatoerProvider.addListener(this.providerListener);
        simulatoerProvider.setActive(MapConfigManager.getInstance().simulatorEnabled);

        // Registers the hub's listener with this locator and the provider listener with the hub.
        registerListener(this.listenerHub.locatorListener);
        this.listenerHub.registerListener(this.providerListener);

        this.mIsLocating = true;
        // Message 1800 goes out only on the first start after construction or after fini; stop
        // does not reset firstStart.
        if (this.firstStart) {
            this.firstStart = false;
            HandlerUtils.sendEmptyMessage(this.mOutterHandlers, 1800);
        }
        return true;
    }

    /**
     * Removes the listeners that start() added and switches off the providers it switched on. A
     * provider that is absent is skipped.
     */
    @Override
    public void stop() {
        if (this.providerManager.getProvider("gps") != null) {
            LocationProvider  gpsProvider = this.providerManager.getProvider("gps");
            gpsProvider.removeListener(this.providerListener);
            gpsProvider.removeListener(this.listenerHub.locatorListener);
            gpsProvider.setActive(false);
        }


        if (this.providerManager.getProvider("wifi") != null) {
            LocationProvider  wifiProvider = this.providerManager.getProvider("wifi");
            wifiProvider.removeListener(this.listenerHub.locatorListener);
            wifiProvider.removeListener(this.providerListener);
            wifiProvider.setActive(false);
        }

        // The ble provider keeps its active flag, which start leaves off, and wifi_ap is not
        // touched here.
        if (this.providerManager.getProvider("ble") != null) {
            LocationProvider  bleProvider = this.providerManager.getProvider("ble");
            bleProvider.removeListener(this.listenerHub.locatorListener);
            bleProvider.removeListener(this.providerListener);
        }

        if (this.providerManager.getProvider("ped") != null) {
            LocationProvider  pedProvider = this.providerManager.getProvider("ped");
            pedProvider.removeListener(this.providerListener);
            pedProvider.setActive(false);
        }

        if (this.providerManager.getProvider("simulator") != null) {
            LocationProvider simulatoerProvider = this.providerManager.getProvider("simulator");
            simulatoerProvider.removeListener(this.listenerHub.locatorListener);
            simulatoerProvider.removeListener(this.providerListener);
            simulatoerProvider.setActive(false);
        }

        unregisterListener(this.listenerHub.locatorListener);


        this.mIsLocating = false;
        this.mIsEnable = false;
    }
}
