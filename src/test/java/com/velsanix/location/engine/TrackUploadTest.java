package com.velsanix.location.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.MapHost;
import com.velsanix.location.api.DXIntegratedLocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.map.MapServer;
import server.map.TrackPacket;

/**
 * With log level 10 the location manager logs in at the track server at start and uploads the
 * fixes it delivers over UDP to the host and port of the settings (here the map stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackUploadTest {

    @After
    public void stopEngine() {
        DXIntegratedLocationManager.getInstance().stop();
    }

    @Test
    public void deliveredFixesAreUploadedAsTrack() throws Exception {
        MapServer server = MapHost.start();
        Application app = MapHost.phone();
        // Set before start, since this level is what turns on the track login and upload.
        MapConfigManager.getInstance().setLogLevel(10);
        // io_navi.json's uploadLocationLogFreq: here every new fix becomes a record.
        MapConfig.getInstance().uploadLocationLogFreq = 0;
        MapHost.Fixes listener = new MapHost.Fixes();
        DXIntegratedLocationManager.getInstance().init(app, listener);
        DXIntegratedLocationManager.getInstance().start();
        // The packet's device is later compared with captureResult, so fixes are only fed once it
        // has a value.
        MapHost.waitFor(() -> AppConfig.getInstance().captureResult.length() > 0);

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 24; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Fix i lies at 116.300 + i × 0.001 degrees (i = 3 gives 116.303), so each packed fix
            // can be checked against its index.
            fix.setLongitude(116.300 + i * 0.001);
            fix.setLatitude(39.900);
            fix.setAccuracy(8);
            fix.setTime(System.currentTimeMillis());
            // Elapsed times 3 s apart, fix i at (i + 1) × 3 s: the first at 3 s, the last at 72 s.
            fix.setElapsedRealtimeNanos((i + 1) * 3_000_000_000L);
            shadowOf(lm).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping 2 ms keeps the next fix's currentTimeMillis stamp later than this one's.
            Thread.sleep(2);
        }
        MapHost.waitFor(() -> !server.tracks().isEmpty());

        TrackPacket track = server.tracks().get(0);
        assertTrue(track.known);
        assertEquals(AppConfig.getInstance().captureResult, track.device);
        // At least 20 of the 24 fixes must arrive; each is checked in order against the longitude
        // it was sent with and the building B000A00001.
        assertTrue(track.fixes.size() >= 20);
        for (int i = 0; i < track.fixes.size(); i++) {
            assertEquals(116.300 + i * 0.001, track.fixes.get(i).lon, 1e-5);
            assertEquals(39.900, track.fixes.get(i).lat, 1e-5);
            assertEquals("B000A00001", track.fixes.get(i).bdid);
        }
    }
}
