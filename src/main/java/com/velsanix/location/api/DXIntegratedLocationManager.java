package com.velsanix.location.api;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.autonavi.indoor.location.ILocator;
import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.engine.LocationResultLogger;
import com.velsanix.location.locator.BleTriLocator;
import com.velsanix.location.locator.IndoorLocator;
import com.velsanix.location.locator.LocatorManager;
import com.velsanix.location.locator.OfflineLocator;
import com.velsanix.location.provider.BasicProvider;
import com.velsanix.location.provider.BleProvider;
import com.velsanix.location.provider.GpsProvider;
import com.velsanix.location.provider.LocationProvider;
import com.velsanix.location.provider.PedProvider;
import com.velsanix.location.provider.ProviderListener;
import com.velsanix.location.provider.ProviderManager;
import com.velsanix.location.provider.SimulatorProvider;
import com.velsanix.location.provider.WifiProvider;
import com.velsanix.navigation.location.services.LocationConstants;
import com.velsanix.navigation.location.services.sensors.beacon.BeaconScanner;
import com.velsanix.navigation.location.services.sensors.pressure.PressureSensorManager;

/**
 * The location service of the map: it owns the providers (GPS, Wi-Fi, BLE, steps, simulator), the
 * beacon scanner, the barometer and the locator, and delivers every fix to its LocationCallback as
 * the shared mLocationResult.
 *
 * Use: init(context, callback) on the main thread, then start(); stop() ends locating. Activity
 * results of the enable-GPS/Wi-Fi/Bluetooth screens go to onActivityResult. MapConfigManager's
 * setting "locator" picks the locator: "indoor" (default, the AutoNavi engine), "offline" or
 * "ble_tri" (the own engine). With a log level of 10 or more the fixes are also uploaded as a
 * track, after the track-login at start.
 */
public class DXIntegratedLocationManager {

    public static int LocationStatusUnknown = 0;
    public static int LocationStatusIndoor = 1;
    public static int LocationStatusOutdoor = 2;

    private static DXIntegratedLocationManager instance;

    /** The current fix; every delivery reuses this object. */
    public LocationState mLocationResult = new LocationState();
    public LocationCallback mLocationListener = null;
    public RouteMatcher mRouteMatcher = new RouteMatcher();

    private Context context = null;
    private ProviderManager providerManager = null;
    private final LocatorManager locatorManager = new LocatorManager();
    private LocationMessageHandler messageHandler = null;
    private boolean enableQRCode = false;
    private BooleanCallback qrCodeListener = null;
    private boolean sharePositionGroup = false;
    private boolean startReported = false;

    public static synchronized DXIntegratedLocationManager getInstance() {
        if (instance == null) {
            instance = new DXIntegratedLocationManager();
        }
        return instance;
    }

    /**
     * Sets up the providers under the names the locators look up ("gps", "wifi", "wifi_ap", "ble",
     * "ped", "simulator", "position") and the chosen locator, and takes the listener. An Activity
     * as context lets the providers ask the user to switch GPS, Wi-Fi or Bluetooth on.
     */
    public synchronized void init(Context context, LocationCallback listener) {
        if (this.context != null) {
            mLocationListener = listener;
            return;
        }
        this.context = context;
        mLocationListener = listener;
        if (AppConfig.getInstance().getContext() == null) {
            AppConfig.getInstance().init(context);
        }
        LocationConfig.getInstance().setContext(context);
        messageHandler = new LocationMessageHandler(this, this);

        providerManager = new ProviderManager();
        addProvider("gps", GpsProvider.getInstance());
        addProvider("wifi", WifiProvider.getInstance());
        addProvider("ble", BleProvider.getInstance());

        SimulatorProvider simulator = SimulatorProvider.getInstance();
        simulator.bind(providerManager, context);
        providerManager.addProvider("simulator", simulator);

        addProvider("ped", PedProvider.getInstance());

        // Access-point scans and external positions have no source in the app, so those names get
        // the provider that only records its manager.
        BasicProvider basic = BasicProvider.getInstance();
        basic.bind(providerManager, context);
        providerManager.addProvider("wifi_ap", basic);
        providerManager.addProvider("position", basic);

        ILocator locator;
        String name = MapConfigManager.getInstance().getLocator();
        if ("offline".equals(name)) {
            OfflineLocator.getInstance().init(context, providerManager);
            locator = OfflineLocator.getInstance();
        } else if ("ble_tri".equals(name)) {
            BleTriLocator.getInstance().init(context, providerManager);
            locator = BleTriLocator.getInstance();
        } else {
            name = "indoor";
            IndoorLocator.getInstance().init(context, providerManager);
            locator = IndoorLocator.getInstance();
        }
        locator.registerListener(messageHandler);
        locatorManager.addLocator(name, locator);
        locatorManager.setCurrentLocator(locator);
    }

    private void addProvider(String name, LocationProvider provider) {
        provider.initialize(context);
        provider.configuration = providerManager;
        providerManager.addProvider(name, provider);
    }

    /**
     * Starts the locator, then the providers one after another; a provider that cannot start
     * reports its code through onStartLocationFailed. The first start reports success or failure
     * of the GPS check through onStartLocationSuccessful/onStartLocationFailed.
     */
    public void start() {
        if (locatorManager.getCurrentLocator() == null) {
            return;
        }
        locatorManager.getCurrentLocator().start();
        if (LocationConstants.enableBeacon) {
            BeaconScanner.getInstance().start(context);
        }
        if (PressureSensorManager.getInstance().init(context) == 0) {
            PressureSensorManager.getInstance().start();
        }
        if (MapConfigManager.getInstance().getLogLevel() >= 10) {
            LocationResultLogger.getInstance().requestDeviceInfo(messageHandler, "", MapConfig.getInstance().buildingId);
        }
        providerManager.start(new ProviderListener() {
            @Override
            public void onError(int errorCode) {
                if (errorCode != 0 && mLocationListener != null) {
                    mLocationListener.onStartLocationFailed(errorCode);
                }
            }
        });
        // The indoor locator sends 1800 on its first start itself; the others do not.
        if (!startReported && !(locatorManager.getCurrentLocator() instanceof IndoorLocator)) {
            startReported = true;
            messageHandler.sendEmptyMessage(1800);
        }
    }

    public void stop() {
        if (locatorManager.getCurrentLocator() != null) {
            locatorManager.getCurrentLocator().stop();
            BeaconScanner.getInstance().stop();
            PressureSensorManager.getInstance().stop();
        }
    }

    /** Hands the result of a settings screen opened by a provider back to it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (providerManager != null) {
            providerManager.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    /** Answers at once with the GPS state, see LocationStateCallback. */
    public void checkLocationState(LocationStateCallback callback) {
        callback.onLocationState(gpsState());
    }

    private int gpsState() {
        GpsProvider gps = GpsProvider.getInstance();
        if (!gps.isInitialized()) {
            return 1;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return 2;
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return 3;
        }
        return 0;
    }

    /** True while the current fix lies in a building (the filters then give it the building id). */
    public boolean isIndoor() {
        return mLocationResult.resultId != null && mLocationResult.resultId.length() > 0;
    }

    public boolean isEnableQRCode() {
        return enableQRCode;
    }

    /** Switches QR-code positioning; the state listener hears every change. */
    public void setEnableQRCode(boolean enable) {
        if (enableQRCode != enable) {
            enableQRCode = enable;
            if (qrCodeListener != null) {
                qrCodeListener.onResult(enable);
            }
        }
    }

    public void setQRCodeLocationStateChangedListener(BooleanCallback listener) {
        qrCodeListener = listener;
    }

    /** Marks whether the user's position is being shared with a group. */
    public void setSharePositionGroup(boolean share) {
        sharePositionGroup = share;
    }

    /** Snaps the following fixes to the route. */
    public void startRouteMatch(String routeJson, int mode) {
        mRouteMatcher.start(routeJson, mode);
    }

    public void stopRouteMatch() {
        mRouteMatcher.stop();
    }
}
