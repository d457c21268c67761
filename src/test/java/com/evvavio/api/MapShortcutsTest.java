package com.evvavio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvavio.mapstate.MapScanState;
import com.evvavio.mapstate.PoiMapState;
import com.evvavio.mapstate.RouteMapState;
import com.velsanix.map.interfaces.MapCommand;

import com.velsanix.location.MapHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

/** M12: the DXMapApi shortcuts a host calls on the running map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MapShortcutsTest {
    private Capture services;

    @Before
    public void setUp() {
        MapScreens.server();
        services = new Capture("{\"error_code\":\"0\",\"data\":[{\"poiid\":\"P1\",\"deptname\":\"急诊\"},{\"poiid\":\"P2\",\"deptname\":\"急诊\"}]}");
        System.setProperty("MapConfigManager.transferSearchUrl", services.url("/transfer?"));
        System.setProperty("MapConfigManager.routeService", services.url("/route?"));
        System.setProperty("MapConfigManager.searchUrl", services.url("/search"));
    }

    @After
    public void tearDown() {
        services.stop();
        System.clearProperty("MapConfigManager.transferSearchUrl");
        System.clearProperty("MapConfigManager.routeService");
        System.clearProperty("MapConfigManager.searchUrl");
    }

    @Test
    public void shortcuts() throws Exception {
        DXMapActivity activity = MapScreens.launch();
        DXMapApi api = DXMapApi.getInstance();

        // showMapToLocation: the building's indoor map flies to the spot, the accuracy as range.
        api.setBDID("B000A11DAN");
        api.showMapToLocation("B1", 116.3779, 39.8648, "B口", 60);
        MapPage indoor = MapPage.await(activity, "map/mapPage.html").open();
        JSONObject fly = indoor.queue().get(0);
        assertEquals("flyToLookat", fly.getString("method"));
        assertEquals("B1", fly.getString("floorId"));
        assertEquals("116.3779", fly.getString("lon"));
        assertEquals("60.0", fly.getString("range"));

        // showMap: another scan state on the stack.
        api.showMap();
        assertEquals(2, api.getMapStateStackCount());
        assertTrue(api.getCurrentState() instanceof MapScanState);

        // showPoiByName (the name URL-safe, as the API asks): the server's name search, then the
        // POI list page searches the ids found.
        api.showPoiByName(activity, "B000A11DAN", URLEncoder.encode("急诊", "UTF-8"));
        MapHost.waitFor(() -> services.requests.size() >= 2);
        assertTrue(services.requests.get(0).startsWith("GET /transfer?bdid=B000A11DAN&type=2&deptids=%E6%80%A5%E8%AF%8A"));
        assertTrue(api.getCurrentState() instanceof PoiMapState);
        assertTrue(services.requests.get(1).startsWith("POST /search?appKey=loc-demo-key&t="));
        assertTrue(services.requests.get(1).contains("\"text\":\"急诊\"") && services.requests.get(1).contains("\"ids\":[\"P1\",\"P2\"]"));
        // showPoiByDeptId: the same through department ids.
        api.showPoiByDeptId(activity, "B000A11DAN", "D7,D9");
        MapHost.waitFor(() -> services.requests.size() >= 4);
        assertTrue(services.requests.get(2).startsWith("GET /transfer?bdid=B000A11DAN&type=1&deptids=D7,D9"));

        // showRouteByPoiId: a route from the user's position to the POI is asked for.
        api.showRouteByPoiId("P1", "急诊", 116.3791, 39.8655, "F1");
        MapHost.waitFor(() -> services.requests.size() >= 5);
        assertTrue(api.getCurrentState() instanceof RouteMapState);
        String route = services.requests.get(services.requests.size() - 1);
        assertTrue(route, route.startsWith("GET /route?") && route.contains("stopx=116.3791") && route.contains("stopfloor=F1"));
    }
}
