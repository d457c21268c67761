package com.evvavio.api;

import static com.evvavio.api.MapScreens.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvavio.mapstate.IndoorRouteNavigationState;
import com.evvavio.mapstate.RouteMapState;
import com.evvavio.model.SpokenPromptTest;
import com.evvavio.views.navigation.AMapWalkNaviViewController;
import com.evvavio.views.ui.DXIndoorNaviViewController;
import com.torreren.volunteer.Screens;
import com.velsanix.location.MapHost;
import com.velsanix.location.api.LocationState;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import server.map.MapServer;

/** Live navigation from the street to a place in the station: walk, then indoor walk, arrival, exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class LiveNavigationTest {

    @Before
    public void setUp() {
        MapServer server = MapScreens.server();
        // Set after server(), which copies the server's settings into MapConfigManager.*
        // properties, so this value replaces any dxttsServerUrl written there.
        System.setProperty("MapConfigManager.dxttsServerUrl", server.baseUrl() + "/tts?");
    }

    @After
    public void tearDown() {
        // System properties are shared by the whole JVM, so a later test would otherwise still see
        // this URL.
        System.clearProperty("MapConfigManager.dxttsServerUrl");
    }

    @Test
    public void walkThenIndoorToTheTarget() throws Exception {
        DXMapActivity activity = MapScreens.launch();
        // The first fix gives the "myPosition" start that routeToStationToilet asks for; without
        // it the route has no origin.
        MapScreens.fix(MapViewController.getInstance().activity, 116.3745, 39.8790);
        routeToStationToilet();
        assertTrue(Screens.texts(activity).contains("1.46公里"));

        // Walk leg: the navigation engine follows the GPS to the station's north exit.
        Screens.tap(activity.getWindow().getDecorView(), "开始导航");
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof IndoorRouteNavigationState);
        assertTrue(MapViewController.getInstance().currentFragment instanceof AMapWalkNaviViewController);
        MapScreens.fix(MapViewController.getInstance().activity, 116.3770, 39.8720);
        MapScreens.fix(MapViewController.getInstance().activity, 116.37862, 39.86628);
        MapScreens.settle(300);

        // Indoor leg: the station's web map walks the rest, fed by the indoor fixes.
        assertTrue(MapViewController.getInstance().currentFragment instanceof DXIndoorNaviViewController);
        MapPage indoor = MapPage.await(activity, "map/mapPage.html").open();
        // queue() holds what the map sent before the page loaded, so the route command is read
        // from there and not from commands().
        JSONObject route = last(indoor.queue());
        assertEquals("startNavigation", route.getString("method"));
        assertEquals("B1", route.getString("targetFloorId"));
        indoor.post("mapInitFinished", new JSONObject());
        // The fix goes straight to the activity rather than through the LocationManager, because
        // it carries a building and floor that a platform Location cannot.
        activity.onLocationChanged(indoorFix(116.37742, 39.86441, "B1"));
        MapScreens.settle(200);
        // commands() lists what was pushed after open(), so the newest entry is the answer to the
        // fix just given.
        JSONObject here = last(indoor.commands());
        assertEquals("setLocationResult", here.getString("method"));
        assertEquals("B1", here.getString("floorId"));
        // Within 5 m of the target on its floor the page ends the walk.
        indoor.post("onNavigationFinished", new JSONObject());
        assertTrue(Screens.texts(activity).contains("您已到达目的地，导航结束"));
        // Polls until the entry SpokenPromptTest.cache returns for the arrival text has length 500
        // or more.
        MapHost.waitFor(() -> SpokenPromptTest.cache("到达目的地，导航结束").length() >= 500);

        // Back leaves the navigation for the route.
        activity.onBackPressed();
        MapScreens.settle(300);
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof RouteMapState);
    }

    /** "路线" from the station toilet's detail, starting at the user's position. */
    public static void routeToStationToilet() {
        // A takeToThere command with an indoor target: building B000A11DAN, floor B1, at
        // 116.37740, 39.86440.
        MapCommand go = MapCommand.create("takeToThere");
        go.put("startPosMode", "myPosition");
        go.put("targetPoiType", "indoor");
        go.put("targetLon", 116.37740);
        go.put("targetLat", 39.86440);
        go.put("targetName", "卫生间");
        go.put("targetBDID", "B000A11DAN");
        go.put("targetFloorId", "B1");
        go.put("targetId", "DXB000A11DAN0009");
        DXMapApi.getInstance().runCommand(go);
        // The route screen shows its distance once planning is done; the caller's check on
        // "1.46公里" depends on this wait.
        MapHost.waitFor(() -> Screens.texts(MapViewController.getInstance().activity).contains("1.46公里"));
    }

    public static LocationState indoorFix(double lng, double lat, String floorId) {
        LocationState fix = new LocationState();
        fix.longitude = lng;
        fix.latitude = lat;
        // resultId names the building of the target (targetBDID), and resultName carries the floor
        // id, which the page's setLocationResult reports back as floorId.
        fix.resultId = "B000A11DAN";
        fix.resultName = floorId;
        fix.validFlag = 1;
        return fix;
    }
}
