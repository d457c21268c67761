package com.evvavio.api;

import static com.evvavio.api.MapScreens.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.evvavio.mapstate.MapScanState;
import com.evvavio.scene.SceneVisitors;
import com.evvavio.views.DXDualMapViewFragment;
import com.torreren.volunteer.Screens;
import com.velsanix.location.MapHost;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.UserTrackingMode;
import com.velsanix.scene.SceneGroup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The map opened from its launcher entry, its buttons, the indoor web map and the metro lines, then closed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class OpenMapTest {
    // The dual map's buttons (fixed ids of DXDualMapViewFragment).
    static final int LOCATE = 11, ZOOM_IN = 12, ZOOM_OUT = 13, IN_OUT = 999, EXIT = 998;

    @Before
    public void setUp() {
        MapScreens.server();
    }

    @Test
    public void openMap() throws Exception {
        DXMapActivity activity = MapScreens.launch();
        DXDualMapViewFragment map = (DXDualMapViewFragment) MapViewController.getInstance().getMapFragment();
        // First screen: the browse page over the outdoor map, the scan state alone on the stack.
        assertTrue(Screens.texts(activity).contains("输入要查询位置"));
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof MapScanState);
        assertEquals(1, DXMapApi.getInstance().getMapStateStackCount());
        assertEquals(MapType.DXMapTypeOutdoor, map.getMapType());
        // The metro lines and stops of appConfig/bdlist.json: 2 lines, 6 stops.
        SceneGroup metro = SceneVisitors.nodeFinder.findNodeByName(map.getLocationManager().getRoot(), "地铁路线");
        assertEquals(8, metro.childCount());
        assertEquals(116.356, map.getRoute("地铁路线").min.lng, 1e-6);

        // Zoom in and out on the outdoor map.
        float zoom = camera(map).zoom;
        click(activity, ZOOM_IN);
        assertEquals(zoom + 1, camera(map).zoom, 0.01);
        click(activity, ZOOM_OUT);
        assertEquals(zoom, camera(map).zoom, 0.01);

        // Locate: tracking follows the GPS fixes.
        click(activity, LOCATE);
        assertEquals(UserTrackingMode.DXUserTrackingModeFollow, map.getTrackingMode());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.3601);
        fix.setLatitude(39.8702);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        assertEquals(116.3601, camera(map).target.longitude, 1e-4);

        // Indoor: the station's map data comes from the server, then its web map opens at the
        // configured centre and start floor.
        click(activity, IN_OUT);
        MapPage indoor = MapPage.await(activity, "map/mapPage.html");
        assertTrue(indoor.url().contains("bdid=B000A11DAN") && indoor.url().contains("method=initPage"));
        List<JSONObject> queued = indoor.open().queue();
        JSONObject toIndoor = queued.get(queued.size() - 1);
        assertEquals("toIndoorMap", toIndoor.getString("method"));
        assertEquals("F1", toIndoor.getString("floorId"));
        assertEquals("116.37862", toIndoor.getString("lon"));
        indoor.post("mapInitFinished", new JSONObject());
        assertEquals(MapType.DXMapTypeIndoor, map.getMapType());
        click(activity, ZOOM_IN);
        assertEquals("zoomIn", last(indoor.methods()));

        // Back outdoors from the page's own button; the station's exit button shows there.
        indoor.post("toOutdoorMap", new JSONObject());
        assertEquals(MapType.DXMapTypeOutdoor, map.getMapType());
        assertEquals(View.VISIBLE, activity.findViewById(EXIT).getVisibility());
        // The in/out button switches both ways every time: indoor again, then outdoor.
        click(activity, IN_OUT);
        assertNotNull(MapPage.find(activity, "map/mapPage.html"));
        assertEquals(MapType.DXMapTypeIndoor, map.getMapType());
        click(activity, IN_OUT);
        assertNull(MapPage.find(activity, "map/mapPage.html"));
        assertEquals(MapType.DXMapTypeOutdoor, map.getMapType());
        click(activity, EXIT);
        // Leaving the station loads the server's "no building" data set: no station label, no exit button.
        MapHost.waitFor(() -> activity.findViewById(EXIT).getVisibility() != View.VISIBLE);
        assertEquals("B000A00001", map.cityCode);
        assertTrue(Screens.texts(activity).contains("请选择站点"));

        // Closing the map stops the positioning: the GPS is no longer asked for fixes.
        LocationManager gps = activity.getSystemService(LocationManager.class);
        assertTrue(shadowOf(gps).getLocationUpdateListeners().size() > 0);
        MapScreens.controller().pause().stop().destroy();
        assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
    }

    static CameraPosition camera(DXDualMapViewFragment map) {
        MapScreens.settle(300);
        return map.outdoorMap.getMap().getCameraPosition();
    }

    static void click(DXMapActivity activity, int id) {
        assertNotNull(activity.findViewById(id));
        MapScreens.tap(activity.findViewById(id));
    }
}
