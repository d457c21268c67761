/*
 * Sets up the map framework for location and data tests. start first calls reset, which stops the
 * previous test's server and uses reflection to null the own-typed static fields of every class in
 * SINGLETONS. It then starts a new server, initialises AppConfig, loads the server's settings plus
 * any overrides into MapConfigManager, and sets the app key as the token. phone readies the shadow
 * device's location access. waitFor pumps the main looper until a condition holds, and Fixes
 * records what the location callback receives.
 */
package com.velsanix.location;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;

import com.velsanix.foundation.resource.ResourceManager;
import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.LocationDataManager;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.foundation.utils.SignConfig;
import com.velsanix.location.api.BeaconScanData;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.location.api.LocationCallback;
import com.velsanix.location.api.LocationConfig;
import com.velsanix.location.api.LocationState;
import com.velsanix.location.download.DownloadManager;
import com.velsanix.location.engine.LocationResultLogger;
import com.velsanix.location.locator.BleTriLocator;
import com.velsanix.location.locator.IndoorLocator;
import com.velsanix.location.locator.OfflineLocator;
import com.velsanix.location.provider.BasicProvider;
import com.velsanix.location.provider.BleProvider;
import com.velsanix.location.provider.GpsProvider;
import com.velsanix.location.provider.LocationStatus;
import com.velsanix.location.provider.PedProvider;
import com.velsanix.location.provider.SimulatorProvider;
import com.velsanix.location.provider.WifiProvider;
import com.velsanix.location.provider.WifiScanReporter;
import com.velsanix.map.interfaces.DataLoader;
import com.velsanix.navigation.location.common.SensorScanData;
import com.velsanix.navigation.location.services.main.offline.SimulationHandler;
import com.velsanix.navigation.location.services.sensors.beacon.BeaconScanner;
import com.velsanix.navigation.location.services.sensors.pressure.PressureSensorManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import server.map.MapServer;

/**
 * What the map's start does for the location and data jobs, for tests: fresh framework singletons
 * (they outlive a test in Robolectric's class loader), a map stand-in server on a free port, the
 * storage root, the settings that point the framework at the server and the page token.
 */
public final class MapHost {

    /**
     * Classes whose static fields of their own type hold framework singletons; clear resets only
     * such fields.
     */
    private static final Class<?>[] SINGLETONS = {
            DXIntegratedLocationManager.class, IndoorLocator.class, OfflineLocator.class, BleTriLocator.class,
            GpsProvider.class, WifiProvider.class, BleProvider.class, SimulatorProvider.class, BasicProvider.class,
            PedProvider.class, LocationStatus.class, LocationConfig.class, LocationResultLogger.class,
            DownloadManager.class, AppConfig.class, MapConfigManager.class, SignConfig.class, MapConfig.class,
            com.velsanix.map.interfaces.MapConfig.class, DataLoader.class, ResourceManager.class,
            LocationDataManager.class, BeaconScanner.class, PressureSensorManager.class, SimulationHandler.class};

    /**
     * The running server, kept so the next reset can stop it.
     */
    private static MapServer server;

    /** Fresh state, a fresh server and its settings, plus the given key/value settings. */
    public static MapServer start(String... settings) {
        // reset must run before the new server is stored, because it stops whatever server the
        // field holds.
        reset();
        server = MapServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().init(app);
        Properties values = server.settings();
        // Settings come as key/value pairs and override the server's values for the same keys. A
        // trailing key with no value is ignored because i + 1 must be in range: for ("a", "1",
        // "b") only a=1 is set.
        for (int i = 0; i + 1 < settings.length; i += 2) {
            values.setProperty(settings[i], settings[i + 1]);
        }
        MapConfigManager.getInstance().load(values);
        com.velsanix.map.interfaces.MapConfig.getInstance().setToken(server.appKey());
        return server;
    }

    /** Drops the singleton each class keeps in a static field of its own type. */
    public static void clear(Class<?>... types) throws ReflectiveOperationException {
        for (Class<?> type : types) {
            for (Field f : type.getDeclaredFields()) {
                // Only fields declared exactly as the class's own type are nulled; a field typed
                // as a supertype or another class is left alone. A static final field of that type
                // makes set throw, and reset turns that into IllegalStateException.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Drops every framework singleton and stops the server of an earlier test. */
    public static void reset() {
        if (server != null) {
            server.stop();
            server = null;
        }
        try {
            clear(SINGLETONS);
            // wifiReporter is not of type SimulatorProvider, so clear skips it; it gets a fresh
            // WifiScanReporter rather than null.
            Field reporter = SimulatorProvider.class.getDeclaredField("wifiReporter");
            reporter.setAccessible(true);
            reporter.set(null, new WifiScanReporter());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Location permissions granted and the GPS switched on, as on a phone set up for the map. */
    public static Application phone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return app;
    }

    /** Runs the main looper, and poke before each check, until done holds (at most 15 s). */
    public static void waitFor(Runnable poke, BooleanSupplier done) {
        // The 15 s limit is wall-clock time, not Robolectric's clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            poke.run();
            shadowOf(Looper.getMainLooper()).idle();
            // done is checked before the deadline, so a condition that holds on the final pass
            // still passes. fail throws AssertionError, which ends the loop; between passes the
            // thread sleeps 20 ms.
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void waitFor(BooleanSupplier done) {
        waitFor(() -> { }, done);
    }

    /** The map's location listener: keeps a copy of every fix and every beacon heard. */
    public static class Fixes implements LocationCallback {
        /**
         * Synchronized wrappers let callbacks on other threads add entries while the test reads.
         * Iterating still needs a lock on the list.
         */
        public final List<LocationState> fixes = Collections.synchronizedList(new ArrayList<>());
        public final List<BeaconScanData> beacons = Collections.synchronizedList(new ArrayList<>());
        public boolean started = false;

        public LocationState last() {
            // Throws IndexOutOfBoundsException if no fix has arrived yet.
            return fixes.get(fixes.size() - 1);
        }

        @Override public void onLocationChanged(LocationState state) {
            // A copy is stored, so later changes to the passed state don't alter the recorded fix;
            // validFlag is carried over explicitly after copyFrom.
            LocationState copy = new LocationState();
            copy.copyFrom(state);
            copy.validFlag = state.validFlag;
            fixes.add(copy);
        }
        @Override public void onStartLocationSuccessful() { started = true; }
        @Override public void onBeaconDataUpdated(BeaconScanData data) { beacons.add(data); }
        /**
         * onCreate reports success; the remaining callbacks below do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public void onDidEnterRegion(String region) { }
        @Override public void onDidExitRegion(String region) { }
        @Override public void onLocationTypeChanged(int from, int to) { }
        @Override public void onSimulateDataUpdated(SensorScanData data) { }
        @Override public void onStartLocationFailed(int code) { }
    }
}
