/*
 * Checks that a GPS fix simulated through Robolectric's shadow LocationManager reaches a
 * LocationCallback registered with the singleton DXIntegratedLocationManager. The test resets the
 * host, grants location permissions and enables the GPS provider, then calls init and start. It
 * drains the main looper after start and after the fix, so posted work runs before each assertion.
 * The Listener base gives empty or fixed bodies to the callbacks the test ignores, so the
 * anonymous subclass only records start success and position changes.
 */
package com.velsanix.location.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.velsanix.location.MapHost;
import com.velsanix.navigation.location.common.SensorScanData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** GPS path: the location manager delivers a fix of the platform's GPS provider to its listener. */
@RunWith(RobolectricTestRunner.class)
public class GpsFixTest {
    @Test
    public void gpsFixReachesTheListener() {
        MapHost.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted and the GPS provider enabled before start, so the manager
        // finds them in place when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<LocationState> fixes = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag, since a captured local
        // must be effectively final.
        boolean[] started = new boolean[1];

        DXIntegratedLocationManager manager = DXIntegratedLocationManager.getInstance();
        manager.init(app, new Listener() {
            @Override
            public void onLocationChanged(LocationState state) {
                // Longitude and latitude go into a new object, so the recorded fix keeps its
                // values even if the manager later changes the state it passed in.
                LocationState copy = new LocationState();
                copy.longitude = state.longitude;
                copy.latitude = state.latitude;
                fixes.add(copy);
            }

            @Override
            public void onStartLocationSuccessful() {
                started[0] = true;
            }
        });
        manager.start();
        // Running the main looper's queued work lets onStartLocationSuccessful fire before the
        // assertion reads the flag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started[0]);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.3912);
        fix.setLatitude(39.9069);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the GPS provider's listeners; the idle that follows
        // runs whatever that posted to the main looper.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(fixes.size() > 0);
        // Only the last recorded fix is compared, to within 1e-6 degrees, with the simulated
        // coordinates.
        LocationState last = fixes.get(fixes.size() - 1);
        assertEquals(116.3912, last.longitude, 1e-6);
        assertEquals(39.9069, last.latitude, 1e-6);
        manager.stop();
    }

    /**
     * Stubs for the callbacks this test ignores; onCreate returns true.
     */
    private abstract static class Listener implements LocationCallback {
        @Override public void onBeaconDataUpdated(BeaconScanData data) { }
        @Override public boolean onCreate() { return true; }
        @Override public void onDidEnterRegion(String region) { }
        @Override public void onDidExitRegion(String region) { }
        @Override public void onLocationTypeChanged(int from, int to) { }
        @Override public void onSimulateDataUpdated(SensorScanData data) { }
        @Override public void onStartLocationFailed(int code) { }
    }
}
