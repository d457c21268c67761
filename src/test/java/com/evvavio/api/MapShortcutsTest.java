package com.evvavio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvavio.mapstate.MapScanState;
import com.evvavio.mapstate.PoiMapState;
import com.evvavio.mapstate.RouteMapState;
import com.torreren.volunteer.Screens;
import com.velsanix.location.MapHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.util.Arrays;

/** The DXMapApi shortcuts a host calls on the running map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MapShortcutsTest {
    @Before
    public void setUp() {
        MapScreens.server();
    }

    @Test
    public void shortcuts() throws Exception {
        DXMapActivity map = MapScreens.launch();
        DXMapApi api = DXMapApi.getInstance();
        MapScreens.fix(map, 116.3745, 39.8790);

        // showMapToLocation: the building's indoor map flies to the spot, the accuracy as range.
        api.setBDID("B000A11DAN");
        api.showMapToLocation("B1", 116.3779, 39.8648, "B口", 60);
        MapPage indoor = MapPage.await(map, "map/mapPage.html").open();
        JSONObject fly = indoor.queue().get(0);
        assertEquals("flyToLookat", fly.getString("method"));
        assertEquals("B1", fly.getString("floorId"));
        assertEquals("116.3779", fly.getString("lon"));
        assertEquals("60.0", fly.getString("range"));

        // showMap: another scan state on the stack.
        api.showMap();
        assertEquals(2, api.getMapStateStackCount());
        assertTrue(api.getCurrentState() instanceof MapScanState);

        // showPoiByName (the name URL-safe, as the API asks): the station's places of that name,
        // nearest first.
        api.showPoiByName(map, "B000A11DAN", URLEncoder.encode("卫生间", "UTF-8"));
        MapHost.waitFor(() -> shown(map).contains("B1 西南侧"));
        assertTrue(api.getCurrentState() instanceof PoiMapState);
        assertEquals("卫生间, 卫生间, 1.52公里 F1 东北侧, 详情, 卫生间, 1.64公里 B1 西南侧, 详情", shown(map));
        // showPoiByDeptId: the places of the departments (ticketing, waiting).
        api.showPoiByDeptId(map, "B000A11DAN", "D01,D03");
        MapHost.waitFor(() -> shown(map).contains("售票处"));
        assertEquals("候车, 候车室, 1.50公里 F1 北侧, 详情, 售票处, 1.58公里 F1 西侧, 详情", shown(map));

        // showRouteByPoiId: the route from the user's position to the place, walking.
        api.showRouteByPoiId("DXB000A11DAN0004", "候车室", 116.378, 39.8658, "F1");
        MapHost.waitFor(() -> Screens.texts(map).contains("开始导航"));
        assertTrue(api.getCurrentState() instanceof RouteMapState);
        assertTrue(Screens.texts(map).containsAll(Arrays.asList("我的位置", "候车室", "19分钟", "1.50公里")));
    }

    /** The screen's texts in one line, each run of spaces as one. */
    static String shown(DXMapActivity map) {
        return String.join(", ", Screens.texts(map)).replaceAll("\\s+", " ");
    }
}
