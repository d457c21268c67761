package com.velsanix.foundation.utils;

import com.velsanix.foundation.geo.GeoFence;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Settings of the map and location servers and of the running session (log level, sensor mode,
 * sensor-log replay). Every server address comes from the settings given to load().
 */
public class MapConfigManager {

    private static MapConfigManager instance;

    /** Default route planning and search services, used when io_navi.json names none. */
    public String routeService = "";
    public String searchUrl = "";
    /** Directory of the downloaded map data, ending with a separator; "<key>/io_navi.json" is appended. */
    public String dataDir = "";
    /** Replays the recorded sensor log instead of the live sensors. */
    public boolean replaySensorLog = false;
    /** Sensor log file under dataDir. */
    public String sensorLogFile = "";
    public boolean simulatorEnabled = false;
    /** Last building-list JSON, handed to the pages. */
    public String lastJson = "";

    private final Properties settings = new Properties();
    private final ArrayList<GeoFence> buildings = new ArrayList<>();
    private int logLevel = 0;
    private int sensorMode = 0;
    private int requestCount = 0;

    public static MapConfigManager getInstance() {
        if (instance == null) {
            instance = new MapConfigManager();
        }
        return instance;
    }

    /**
     * Takes the settings. Keys: configVerUrl, configUrl (both end in '?' or '&', "bdid=..." is
     * appended), trackLoginUrl, trackServer, trackServerPort, appKey, appSecret, routeService,
     * searchUrl, dataDir, sensorLogFile, replaySensorLog, simulatorEnabled, ttsEnabled, provider,
     * version, serverUrl, buildingListUrl, detailRouteUrl, poiDetailUrl, sharePositionGroupUrl,
     * dxttsServerUrl, dxttsAppId, dxttsAppKey, dxttsApiSecret, dxttsVersion, fingerServerUrl (base
     * of the fingerprint version and download requests), locator ("indoor", "offline" or
     * "ble_tri"). dataDir defaults to "map_data/<appKey>/" under AppConfig's storage root. The app
     * key pair also signs the requests (SignConfig).
     */
    public void load(Properties values) {
        settings.putAll(values);
        routeService = get("routeService");
        searchUrl = get("searchUrl");
        sensorLogFile = get("sensorLogFile");
        replaySensorLog = Boolean.parseBoolean(get("replaySensorLog"));
        simulatorEnabled = Boolean.parseBoolean(get("simulatorEnabled"));
        dataDir = settings.getProperty("dataDir", AppConfig.getInstance().getIndoorNaviDir() + "map_data"
                + AppConfig.SEPARATOR + getAppKey() + AppConfig.SEPARATOR);
        SignConfig.getInstance().appKey = getAppKey();
        SignConfig.getInstance().appSecret = getAppSecret();
    }

    private String get(String key) {
        return settings.getProperty(key, "");
    }

    public String getConfigVerUrl() {
        return get("configVerUrl");
    }

    public String getConfigUrl() {
        return get("configUrl");
    }

    public String getTrackLoginUrl() {
        return get("trackLoginUrl");
    }

    public String getTrackServer() {
        return get("trackServer");
    }

    /** 0 when no port is set. */
    public int getTrackServerPort() {
        try {
            return Integer.parseInt(get("trackServerPort"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getAppKey() {
        return get("appKey");
    }

    public String getAppSecret() {
        return get("appSecret");
    }

    public boolean isTtsEnabled() {
        return Boolean.parseBoolean(get("ttsEnabled"));
    }

    public String getProvider() {
        return get("provider");
    }

    public String getVersion() {
        return get("version");
    }

    public String getServerUrl() {
        return get("serverUrl");
    }

    public String getBuildingListUrl() {
        return get("buildingListUrl");
    }

    public String getDetailRouteUrl() {
        return get("detailRouteUrl");
    }

    public String getPoiDetailUrl() {
        return get("poiDetailUrl");
    }

    public String getFingerServerUrl() {
        return get("fingerServerUrl");
    }

    /** The locator DXIntegratedLocationManager runs; "" means the indoor one. */
    public String getLocator() {
        return get("locator");
    }

    public String getSharePositionGroupUrl() {
        return get("sharePositionGroupUrl");
    }

    public String getDxttsServerUrl() {
        return get("dxttsServerUrl");
    }

    public String getDxttsAppId() {
        return get("dxttsAppId");
    }

    public String getDxttsAppKey() {
        return get("dxttsAppKey");
    }

    public String getDxttsApiSecret() {
        return get("dxttsApiSecret");
    }

    public String getDxttsVersion() {
        return get("dxttsVersion");
    }

    /** The buildings of the building list; the list is returned itself, so callers fill it. */
    public ArrayList<GeoFence> getBuildings() {
        return buildings;
    }

    /** null when no building has that id. */
    public GeoFence findBuildingById(String buildingId) {
        for (GeoFence building : buildings) {
            if (building.getBuildingId() != null && building.getBuildingId().equals(buildingId)) {
                return building;
            }
        }
        return null;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public int getSensorMode() {
        return sensorMode;
    }

    public void setSensorMode(int mode) {
        sensorMode = mode;
    }

    /** Counts the download retries of the map-data threads. */
    public void incrementRequestCount() {
        requestCount++;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int count) {
        requestCount = count;
    }
}
