/*
 * Writes a five-line sensor log under the map data folder and starts DXIntegratedLocationManager
 * with replaySensorLog, simulatorEnabled and sensorLogFile naming that log. Each line is one JSON
 * record with a type and a data array. Type 7 records hold "lon,lat,n" GPS values, while the type
 * 0 record holds a Wi-Fi scan and the type 3 record a motion sample. The test waits for three
 * fixes and checks that they match the three GPS records in log order to 1e-4 degrees. @After
 * stops the singleton manager.
 */
package com.velsanix.location.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.MapHost;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.location.api.LocationState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * With replaySensorLog set, the location manager replays the recorded sensor log under the
 * map data folder instead of the live radios: its GPS records become the positions the map gets,
 * in the log's order, with its Wi-Fi and motion records replayed between them.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorLogReplayTest {

    @After
    public void stopEngine() {
        DXIntegratedLocationManager.getInstance().stop();
    }

    @Test
    public void recordedGpsPositionsReachTheMapInOrder() throws Exception {
        MapHost.start("replaySensorLog", "true", "simulatorEnabled", "true", "sensorLogFile", "walk.log");
        Application app = MapHost.phone();
        // Record times are offsets from this base: 0, 100, 150, 200 and 400 ms.
        long t = 1734300000000L;
        String log = "{\"type\":7,\"data\":[{\"values\":\"116.3770,39.8640,6\",\"datetime\":" + t + ",\"locationType\":1}]}\n"
                + "{\"type\":0,\"data\":[{\"rawData\":\"0c:da:41:10:00:01><station><-44><2412><[ESS];;0c:da:41:10:00:02><station><-60><2412><[ESS]\",\"datetime\":" + (t + 100) + "}]}\n"
                + "{\"type\":3,\"data\":[{\"values\":\"0.1,9.8,0.2\",\"datetime\":" + (t + 150) + "}]}\n"
                + "{\"type\":7,\"data\":[{\"values\":\"116.3775,39.8642,5\",\"datetime\":" + (t + 200) + ",\"locationType\":1}]}\n"
                + "{\"type\":7,\"data\":[{\"values\":\"116.3780,39.8644,5\",\"datetime\":" + (t + 400) + ",\"locationType\":1}]}\n";
        // The file sits in dataDir under the name given as sensorLogFile; mkdirs creates the
        // folder if it is not there yet.
        File file = new File(MapConfigManager.getInstance().dataDir, "walk.log");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), log.getBytes(StandardCharsets.UTF_8));

        MapHost.Fixes listener = new MapHost.Fixes();
        DXIntegratedLocationManager.getInstance().init(app, listener);
        DXIntegratedLocationManager.getInstance().start();
        // Only the first three fixes are compared, one per GPS record in the log.
        MapHost.waitFor(() -> listener.fixes.size() >= 3);

        double[][] logged = {{116.3770, 39.8640}, {116.3775, 39.8642}, {116.3780, 39.8644}};
        for (int i = 0; i < 3; i++) {
            LocationState fix = listener.fixes.get(i);
            assertEquals(logged[i][0], fix.longitude, 1e-4);
            assertEquals(logged[i][1], fix.latitude, 1e-4);
        }
    }
}
