package com.velsanix.location.engine;

import static org.junit.Assert.assertEquals;

import com.velsanix.location.MapHost;
import com.velsanix.location.api.LocationConfig;
import com.velsanix.location.api.LocationState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The indoor/outdoor decision every fix goes through (IndoorFilter), with the station's
 * location.json of the map stand-in's data set: geofence per floor, distance from the centre, and
 * the 10-fix smoothing window (leave at 40 %, enter above 60 %).
 */
@RunWith(RobolectricTestRunner.class)
public class IndoorFilterTest {
    private final List<LocationState> out = new ArrayList<>();

    @Before
    public void loadStation() throws Exception {
        MapHost.reset();
        File file = File.createTempFile("location", ".json");
        try (InputStream in = getClass().getResourceAsStream("/server/map/data/B000A11DAN/location.json")) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        LocationConfig.getInstance().loadConfig(file.getPath());
    }

    /** A fix on a floor's fence is inside; in the fence's hole, off it, or on a floor without one it is dropped. */
    @Test
    public void floorFenceDecidesUnlatchedFixes() {
        IndoorFilter filter = filter();
        assertEquals(1, pass(filter, fix(116.3775, 39.8645, 1, 1, 0, true)));
        assertEquals("B000A11DAN", out.get(0).resultId);
        assertEquals(0, pass(filter, fix(116.3786, 39.86515, 1, 1, 0, true)));
        assertEquals(0, pass(filter, fix(116.3810, 39.8645, 1, 1, 0, true)));
        assertEquals(0, pass(filter, fix(116.3775, 39.8645, 2, 1, 0, true)));

        assertEquals(0, pass(filter(), gps(116.37862, 39.86516, 0)));
        assertEquals(1, pass(filter(), gps(116.3786, 39.8800, 0)));
        assertEquals("", out.get(out.size() - 1).resultId);
    }

    /** Within 15 s of an indoor fix, a fix off the fence still counts as inside. */
    @Test
    public void recentIndoorFixLatchesInside() {
        IndoorFilter filter = filter();
        assertEquals(1, pass(filter, fix(116.3775, 39.8645, 1, 3, 1, true)));
        assertEquals(1, pass(filter, fix(116.3810, 39.8645, 1, 1, 1, true)));
        assertEquals("B000A11DAN", out.get(out.size() - 1).resultId);
    }

    /** After 10 indoor fixes the 6th outdoor one leaves the building; back in, the 7th indoor one enters. */
    @Test
    public void smoothingNeedsSixOutdoorFixesToLeaveAndSevenIndoorToEnter() {
        IndoorFilter filter = filter();
        for (int i = 0; i < 10; i++) {
            assertEquals(1, pass(filter, fix(116.3775, 39.8645, 1, 3, 1, true)));
        }
        for (int i = 1; i <= 6; i++) {
            assertEquals(i == 6 ? 1 : 0, pass(filter, gps(116.3786, 39.8800, 1)));
        }
        assertEquals("", out.get(out.size() - 1).resultId);
        for (int i = 1; i <= 7; i++) {
            assertEquals(i == 7 ? 1 : 0, pass(filter, fix(116.3775, 39.8645, 1, 3, 1, true)));
        }
        assertEquals("B000A11DAN", out.get(out.size() - 1).resultId);
    }

    private IndoorFilter filter() {
        IndoorFilter filter = new IndoorFilter();
        filter.setListener(out::add);
        return filter;
    }

    private int pass(IndoorFilter filter, LocationState fix) {
        int before = out.size();
        filter.dispatch(fix, false);
        return out.size() - before;
    }

    private static LocationState fix(double lon, double lat, int floor, int type, int source, boolean valid) {
        LocationState s = new LocationState();
        s.longitude = lon;
        s.latitude = lat;
        s.floor = floor;
        s.accuracy = 3;
        s.setLocationType(type);
        s.sourceType = source;
        s.setValid(valid);
        return s;
    }

    /** A GPS fix as IndoorLocator passes it on; positionMode 1 marks one known to be outdoors. */
    private static LocationState gps(double lon, double lat, int positionMode) {
        LocationState s = fix(lon, lat, 0, 100, 0, false);
        s.accuracy = 10;
        s.positionMode = positionMode;
        return s;
    }
}
