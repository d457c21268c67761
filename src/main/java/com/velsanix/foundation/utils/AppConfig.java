package com.velsanix.foundation.utils;

import android.content.Context;

import java.io.File;
import java.util.Properties;

/**
 * Runtime settings of the map framework: the storage root, the app-config servers and the storage
 * version, plus the message codes that the download threads send to their handlers. The servers
 * come from settings given to load(); nothing is fixed in code.
 */
public class AppConfig {

    public static final String SEPARATOR = File.separator;
    /** Turns on DownloadUtils.logToFile. */
    public static boolean debugEnabled = false;

    // Handler message codes of the download and request threads.
    public static final int STATE_IDLE = 1000;        // data installed or already up to date
    public static final int STATUS_DONE = 1001;       // download progress, obj = Integer percent
    public static final int STATUS_LOADING = 1002;    // a reply, text in the Bundle under "result"
    public static final int STATUS_RUNNING = 1003;    // a download has started
    public static final int UNSET_STATE = 1004;       // no data could be had
    public static final int LEVEL_N = 1005;           // network failure
    public static final int ERROR_NETWORK = 1006;     // app config could not be installed
    public static final int MAX_RETRY_COUNT = 1007;   // app config installed
    public static final int MSG_CONNECT_ERROR = 1008; // no connection to the server
    public static final int MSG_REQUEST_ERROR = 1009; // the request failed
    // The handlers of the search and route replies read the request threads' failures under
    // these names.
    public static final int NETWORK_ERROR = MSG_CONNECT_ERROR;
    public static final int REQUEST_FAILED = MSG_REQUEST_ERROR;
    public static final int STATUS_FAILED = LEVEL_N;

    /** UDP socket timeout of the track upload, in ms. */
    public static final int INTERVAL_MS = 3000;
    /** Shown with each track upload in the log, in ms. */
    public static final int LOCATION_TIMEOUT_MS = 5000;
    /** Longest time between two track uploads, in ms. */
    public static final int HEARTBEAT_MS = 10000;
    /** Track-buffer length, in characters, that forces an upload. */
    public static final int DEFAULT_ZOOM_LEVEL = 1024;

    private static AppConfig instance;

    /** Device id reply of the track-login server; empty until it has answered. */
    public String captureResult = "";

    private Context context = null;
    private String indoorNaviDir = "";
    private String configUrl = "";
    private String mapDataUrl = "";
    private String version = "0";
    private boolean autoNavigation = false;
    private boolean webDebug = false;
    private String captureActivity = "";

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Sets the storage root to "indoornavi/" under the app's external files directory, or under its
     * private files directory when there is no external storage.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        indoorNaviDir = base.getAbsolutePath() + SEPARATOR + "indoornavi" + SEPARATOR;
    }

    /**
     * Keys: configUrl, mapDataUrl, version ("0" plain files, "1"/"2" files kept in the file
     * database), autoNavigation, webDebug ("true"/"false") and captureActivity (class name of the
     * QR scan screen). Missing keys keep their values.
     */
    public void load(Properties settings) {
        configUrl = settings.getProperty("configUrl", configUrl);
        mapDataUrl = settings.getProperty("mapDataUrl", mapDataUrl);
        version = settings.getProperty("version", version);
        autoNavigation = Boolean.parseBoolean(settings.getProperty("autoNavigation", String.valueOf(autoNavigation)));
        webDebug = Boolean.parseBoolean(settings.getProperty("webDebug", String.valueOf(webDebug)));
        captureActivity = settings.getProperty("captureActivity", captureActivity);
    }

    /** The application context given to init; null before. */
    public Context getContext() {
        return context;
    }

    /** Ends with a separator once init has run; "" before. */
    public String getIndoorNaviDir() {
        return indoorNaviDir;
    }

    /** Base of the app-config zip download; the map id is appended. */
    public String getConfigUrl() {
        return configUrl;
    }

    /** Base of the map-data server; appId + "/appConfig/appConfig.json" is appended. */
    public String getMapDataUrl() {
        return mapDataUrl;
    }

    public String getVersion() {
        return version;
    }

    /** True when navigation starts without checking the location state first. */
    public boolean isEnabled() {
        return autoNavigation;
    }

    /** True when web contents debugging is on. */
    public boolean isFlag() {
        return webDebug;
    }

    public String getCaptureActivity() {
        return captureActivity;
    }
}
