/*
 * Launches the map under Robolectric and checks what the launch loads: the settings,
 * location.json, io_navi.json and the metro app config. The settings are the asset's values with
 * system properties over them. The three MapConfigManager system properties are JVM-wide, so they
 * are set just before launch and removed in tearDown. The second test writes its own bdlist.json
 * first and checks that the launch keeps it.
 */
package com.velsanix.foundation.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvavio.api.MapScreens;
import com.evvavio.scene.SceneVisitors;
import com.velsanix.location.api.LocationConfig;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.scene.SceneGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import server.map.MapServer;

/** What the map's start loads: settings, location.json, io_navi.json and the app config. */
@RunWith(RobolectricTestRunner.class)
public class MapSettingsTest {

    /**
     * System properties outlive a test, so clearing them keeps these overrides from reaching later
     * tests.
     */
    @After
    public void tearDown() {
        System.clearProperty("MapConfigManager.serverUrl");
        System.clearProperty("MapConfigManager.replaySensorLog");
        System.clearProperty("MapConfigManager.logLevel");
    }

    @Test
    public void startLoadsTheBundledConfig() {
        MapServer server = MapScreens.server();
        System.setProperty("MapConfigManager.serverUrl", "http://127.0.0.1:9/next/");
        System.setProperty("MapConfigManager.replaySensorLog", "true");
        System.setProperty("MapConfigManager.logLevel", "10");
        // The properties are set before launch because the assertions below expect the launch to
        // have read them.
        MapScreens.launch();

        // Settings: the asset's values, system properties over them (the log level handed on);
        // the data directory of the app key under the storage root.
        MapConfigManager settings = MapConfigManager.getInstance();
        assertEquals("http://127.0.0.1:9/next/", settings.getServerUrl());
        assertTrue(settings.replaySensorLog);
        assertEquals(10, settings.getLogLevel());
        assertEquals("indoor", settings.getLocator());
        // Values with no override point at the server from MapScreens.server, so they start with
        // its base URL.
        assertEquals(server.baseUrl() + "/buildings", settings.getBuildingListUrl());
        assertEquals(server.baseUrl() + "/map/version?", settings.getConfigVerUrl());
        // The data directory is the app's external files directory plus indoornavi/map_data/ and
        // the app key. It ends with a slash, so file names are appended directly, as the bdlist
        // check below does.
        assertEquals(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "indoornavi/map_data/loc-demo-key/").getPath() + "/",
                settings.dataDir);
        assertTrue(settings.isTtsEnabled());
        assertEquals("0", AppConfig.getInstance().getVersion());
        assertEquals("com.torreren.volunteer.activity.QRScanActivity", AppConfig.getInstance().getCaptureActivity());
        // This is the map interfaces MapConfig, holding the token; the unqualified MapConfig below
        // is this package's, loaded from io_navi.json.
        assertEquals("loc-demo-key", com.velsanix.map.interfaces.MapConfig.getInstance().getToken());

        // location.json
        LocationConfig location = LocationConfig.getInstance();
        assertEquals("B000A11DAN", location.buildingId);
        assertEquals("F1", location.startFloor);
        assertTrue(location.hasIndoorLocation);
        assertFalse(location.cryptData);
        assertEquals("B1", location.getGeofenceName(-1));
        // floorIndexMap maps floor index 0 to floor number -1, the floor whose geofence is named
        // B1 above.
        assertEquals(Integer.valueOf(-1), location.floorIndexMap.get(0));

        // io_navi.json
        MapConfig map = MapConfig.getInstance();
        assertEquals("北京南站", map.name);
        assertEquals(116.37862, map.center.lng, 1e-9);
        assertEquals("F1", map.startFloor);
        assertEquals("B1", map.getFloorName(-1));
        assertEquals("[4, 5, 0, 1, 2]", Arrays.toString(map.tripModes));
        ShortcutItem toilet = map.indoorShortcuts.getShortcuts().get(0);
        assertEquals("shortCuts/toilet.png", toilet.iconName);
        assertEquals("1", toilet.dataType);
        assertEquals("11", map.outdoorShortcuts.getShortcuts().get(0).dataType);
        // Searches and routes go where the settings say.
        assertEquals(server.baseUrl() + "/search/transfer?", map.transferSearchUrl);
        assertEquals(server.baseUrl() + "/route?", map.routeService);

        // The app config (metro lines) is installed in the data directory.
        assertTrue(new File(settings.dataDir + "appConfig/bdlist.json").length() > 0);
    }

    @Test
    public void appConfigInTheDataDirectoryIsKept() throws Exception {
        MapScreens.server();
        // AppConfig is initialised here only to learn the IndoorNavi directory, so the file can be
        // written before launch.
        AppConfig.getInstance().init(RuntimeEnvironment.getApplication());
        File bdlist = new File(AppConfig.getInstance().getIndoorNaviDir() + "map_data/loc-demo-key/appConfig/bdlist.json");
        bdlist.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(bdlist)) {
            out.write("{\"filelist\":[{\"showIcon\":\"true\",\"cn_name\":\"北京南站\",\"bdid\":\"B000A11DAN\",\"location\":\"116.37862,39.86516\"}]}");
        }
        MapScreens.launch();
        SceneGroup metro = SceneVisitors.nodeFinder.findNodeByName(
                MapViewController.getInstance().getMapFragment().getLocationManager().getRoot(), "地铁路线");
        // One child under "地铁路线" means the launch used the single-building file written above
        // instead of replacing it.
        assertEquals(1, metro.childCount());
    }
}
