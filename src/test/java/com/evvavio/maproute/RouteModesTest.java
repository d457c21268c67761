/*
 * Exercises the route modes of live navigation against the launched map. Drive and taxi legs end
 * when a GPS fix reaches the target, subway and bus rides match location changes to stops and
 * announce them in toasts, and a leg without positioning ends when the user taps a button. Most
 * tests plan the trip with LiveNavigationTest's helper, fetch the route service's JSON, edit its
 * segments and put it into NavigationSession by reflection before pushing the navigation state.
 * The last test builds step lists from both factories directly and compares their class names.
 */
package com.evvavio.maproute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.evvavio.api.DXMapActivity;
import com.evvavio.api.DXMapApi;
import com.evvavio.api.LiveNavigationTest;
import com.evvavio.api.MapScreens;
import com.evvavio.api.RecordingWebView;
import com.evvavio.mapstate.IndoorRouteNavigationState;
import com.evvavio.mapstate.RouteMapState;
import com.evvavio.model.NavigationSession;
import com.evvavio.model.RouteCallback;
import com.evvavio.model.RouteResult;
import com.evvavio.model.RouteService;
import com.evvavio.overlay.RouteJsonParser;
import com.evvavio.overlay.RouteOption;
import com.evvavio.views.navigation.AMapABNaviViewController;
import com.evvavio.views.navigation.AMapDriveNaviViewController;
import com.evvavio.views.navigation.AMapTaxiNaviFragment;
import com.evvavio.views.ui.DXIndoorNaviViewController;
import com.evvavio.views.ui.DXSubwayNaviFragment;
import com.torreren.volunteer.Screens;
import com.velsanix.location.MapHost;
import com.velsanix.location.api.LocationState;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The route modes of live navigation: each leg's page, how it ends (GPS arrival, stop matching,
 * the user's button), the way back, and the step factories behind them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingWebView.class, TextLaterToast.class})
public class RouteModesTest {
    private DXMapActivity activity;

    @Before
    public void setUp() {
        MapScreens.server();
        // Each test gets a freshly launched activity; the back presses below go to it, while view
        // lookups go through MapViewController's activity.
        activity = MapScreens.launch();
    }

    @Test
    public void driveAndTaxiArriveByGps() {
        MapScreens.fix(MapViewController.getInstance().activity, 116.3745, 39.8790);
        MapCommand go = MapCommand.create("takeToThere");
        go.put("startPosMode", "myPosition");
        go.put("targetPoiType", "outdoor");
        go.put("targetLon", 116.41070);
        go.put("targetLat", 39.88220);
        go.put("targetName", "天坛公园");
        go.put("targetBDID", "");
        DXMapApi.getInstance().runCommand(go);
        // The route list is ready once the 3.11 km distance is shown; tapping tabs before that
        // would find no route.
        MapHost.waitFor(() -> texts().contains("3.11公里"));
        // Both tabs run the same cycle: start, decline the exit dialog, arrive by GPS, then
        // confirm the exit. Confirming is what returns to RouteMapState, so the next iteration can
        // tap its tab on the route page.
        for (String tab : new String[]{"驾车", "打车"}) {
            MapScreens.tap(MapScreens.view(activity, tab, 0));
            Screens.tap(root(), "开始导航");
            assertEquals(tab.equals("驾车") ? AMapDriveNaviViewController.class : AMapTaxiNaviFragment.class,
                    MapViewController.getInstance().currentFragment.getClass());
            // Back on the way asks first; "取消" goes on navigating.
            activity.onBackPressed();
            MapScreens.settle(300);
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains("确定退出导航？"));
            Screens.tap(ask.getWindow().getDecorView(), "取消");
            // After cancelling, navigation keeps running; the state checked is
            // IndoorRouteNavigationState even for these outdoor legs.
            assertTrue(DXMapApi.getInstance().getCurrentState() instanceof IndoorRouteNavigationState);
            // A fix within 20 m of the end arrives.
            MapScreens.fix(MapViewController.getInstance().activity, 116.4100, 39.8820);
            // The first fix lies 0.0007° of longitude west of the target, about 0.0007 × 111 km ×
            // cos(39.88°) ≈ 60 m, so it is outside the 20 m radius and must not arrive; the next
            // fix is the target itself.
            assertFalse(texts().contains("您已到达目的地，导航结束"));
            MapScreens.fix(MapViewController.getInstance().activity, 116.41070, 39.88220);
            assertTrue(texts().contains("您已到达目的地，导航结束"));
            activity.onBackPressed();
            MapScreens.settle(300);
            // Even after arrival, back asks again; here "确定" is tapped, which ends navigation.
            Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
            assertTrue(DXMapApi.getInstance().getCurrentState() instanceof RouteMapState);
        }
    }

    @Test
    public void subwayStopsAreMatchedAndAnnounced() {
        subwayRoute();
        // The subway list's "开始导航" is enabled once the route is shown on the map.
        Screens.tap(root(), "开始导航");
        // This first fix sets where navigation begins. The stop checks below come from
        // onLocationChanged fixes passed straight to the activity.
        MapScreens.fix(MapViewController.getInstance().activity, 116.37430, 39.87850);
        assertTrue(MapViewController.getInstance().currentFragment instanceof DXSubwayNaviFragment);
        // Near the boarding stop: it is named, and the last stop of the only ride is announced.
        activity.onLocationChanged(street(116.37430, 39.87800));
        MapScreens.settle(200);
        assertTrue(ShadowToast.showedToast("当前站点:陶然亭"));
        assertTrue(ShadowToast.showedToast("即将到达北京南站，请在此站下车。"));
        // Between stops nothing changes; at the last stop the ride ends and the station's leg begins.
        activity.onLocationChanged(street(116.3770, 39.8720));
        MapScreens.settle(200);
        assertTrue(MapViewController.getInstance().currentFragment instanceof DXSubwayNaviFragment);
        // A fix at the last stop ends the ride and hands over to the indoor leg.
        activity.onLocationChanged(street(116.37862, 39.86560));
        MapScreens.settle(200);
        assertTrue(ShadowToast.showedToast("当前站点:北京南站"));
        assertTrue(MapViewController.getInstance().currentFragment instanceof DXIndoorNaviViewController);
    }

    @Test
    public void busStopsAreMatchedAndAnnounced() throws Exception {
        subwayRoute();
        // The same ride as a bus line (the seeded city has metro lines only).
        useRoute(routeJson().toString().replace("\"routetype\":5", "\"routetype\":1"));
        // Pushing MapStateNavi starts navigation on the planted route without the route page's
        // start button.
        DXMapApi.getInstance().pushMapState("MapStateNavi");
        MapScreens.settle(300);
        MapScreens.fix(MapViewController.getInstance().activity, 116.37430, 39.87850);
        activity.onLocationChanged(street(116.37430, 39.87800));
        MapScreens.settle(200);
        assertTrue(ShadowToast.showedToast("当前站点:陶然亭"));
        assertTrue(ShadowToast.showedToast("即将到达北京南站，请在此站换乘。"));
        activity.onLocationChanged(street(116.37862, 39.86560));
        MapScreens.settle(200);
        assertTrue(MapViewController.getInstance().currentFragment instanceof DXIndoorNaviViewController);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void abLegEndsByTheUsersButton() throws Exception {
        MapScreens.fix(MapViewController.getInstance().activity, 116.3745, 39.8790);
        LiveNavigationTest.routeToStationToilet();
        // The walk to the station as a leg without positioning.
        JSONObject json = routeJson();
        // Segment 0 of the first transit is the walk to the station. Type 6 with a buttonText
        // makes it a leg that ends by tap, and the button's text names its end point.
        JSONObject walk = json.getJSONArray("transits").getJSONObject(0).getJSONArray("segments").getJSONObject(0);
        walk.put("routetype", 6).put("buttonText", "我已到达北出口");
        useRoute(json.toString());
        DXMapApi.getInstance().pushMapState("MapStateNavi");
        MapScreens.settle(300);
        assertTrue(MapViewController.getInstance().currentFragment instanceof AMapABNaviViewController);
        // The hint embeds a line break before the end point's name, so the match needs the exact
        // "\n".
        assertTrue(texts().contains("此区域定位信号弱，请自行前往\n北出口"));
        Screens.tap(root(), "我已到达北出口");
        // The tap ends the walk at once and starts the next leg, the indoor one, without any fix.
        assertTrue(MapViewController.getInstance().currentFragment instanceof DXIndoorNaviViewController);
    }

    @Test
    public void stepFactoriesGiveEachLegItsStep() throws Exception {
        subwayRoute();
        // Legs of every route type: drive, bus, walk, indoor, taxi, subway twice, AB.
        JSONObject json = routeJson();
        JSONArray legs = json.getJSONArray("transits").getJSONObject(0).getJSONArray("segments");
        JSONObject walk = legs.getJSONObject(0), ride = legs.getJSONObject(1), indoor = legs.getJSONObject(2);
        JSONArray all = new JSONArray();
        // The expected names below show the mapping: 0 drive, 1 bus, 2 walk, 3 indoor, 4 taxi, 5
        // subway, 6 AB. Type 5 appears twice so that two rides exist and only the later one can be
        // the stop to get off.
        int[] types = {0, 1, 2, 3, 4, 5, 5, 6};
        for (int type : types) {
            // Types 1 and 5 copy the ride, 3 the indoor leg, and the rest the walk. The toString
            // round trip gives each leg its own copy, so setting routetype does not change the
            // shared source objects.
            JSONObject leg = new JSONObject((type == 1 || type == 5 ? ride : type == 3 ? indoor : walk).toString());
            all.put(leg.put("routetype", type));
        }
        json.getJSONArray("transits").getJSONObject(0).put("segments", all);
        RouteOption option = RouteJsonParser.parseTransitRoute(json).getOptions().get(0);
        // SubwayStepFactory builds the live steps and MixedStepFactory the simulated ones, from
        // the same option and current state.
        RouteModeManager live = SubwayStepFactory.getInstance().buildRoute(option, DXMapApi.getInstance().getCurrentState());
        assertEquals("[DriveNaviRouteStep, BusStopTrackingStep, WalkRouteStep, IndoorNaviRouteMode, TaxiNavigationStep, "
                + "SubwayNavigationStep, SubwayNavigationStep, ABNaviRouteStep]", names(live));
        RouteModeManager simulated = MixedStepFactory.getInstance().buildRoute(option, DXMapApi.getInstance().getCurrentState());
        assertEquals("[DriveSimulateRouteStep, SubwaySimulateRouteStep, WalkSimulateRouteStep, SimulateRouteMode, "
                + "TaxiSimulationStep, SubwaySimulationStep, SubwaySimulationStep, ABSimulateRouteStep]", names(simulated));
        // Only the last ride says to get off, in the simulation too.
        assertFalse(((SubwaySimulationStep) simulated.modes.get(5)).alighting);
        assertTrue(((SubwaySimulationStep) simulated.modes.get(6)).alighting);
    }

    /** The subway tab of a trip from near 陶然亭 to the station's toilet: walk, ride, indoor. */
    private static void subwayRoute() {
        MapScreens.fix(MapViewController.getInstance().activity, 116.3745, 39.8790);
        LiveNavigationTest.routeToStationToilet();
        MapScreens.tap(MapScreens.view(MapViewController.getInstance().activity, "地铁", 0));
        // Waits until the subway tab shows its ride summary, which is the precondition for the
        // start button and for routeJson.
        MapHost.waitFor(() -> texts().contains("陶然亭上车，北京南站下车"));
    }

    /** The route service's answer for the route on the screen, as the app asks for it. */
    private static JSONObject routeJson() throws Exception {
        List<Object> answer = new ArrayList<>();
        // The callback may answer off the calling thread. The list receives either the payload or
        // the error text, and the waitFor below blocks until one entry arrives; the cast expects
        // the payload.
        RouteService.getInstance().requestRouteFromMap(new RouteCallback() {
            @Override
            public void onRouteResult(RouteResult result) {
                answer.add(result.payload);
            }

            @Override
            public void onRouteError(String message) {
                answer.add(message);
            }
        });
        MapHost.waitFor(() -> !answer.isEmpty());
        return (JSONObject) answer.get(0);
    }

    /** This route JSON as the session's planned route (what the route page leaves for navigation). */
    private static void useRoute(String json) throws Exception {
        // Both fields are set by reflection. routeIndex 0 selects the first option of the parsed
        // result as the one navigation follows.
        ReflectionHelpers.setField(NavigationSession.getInstance(), "routeResult", RouteJsonParser.parseTransitRoute(new JSONObject(json)));
        ReflectionHelpers.setField(NavigationSession.getInstance(), "routeIndex", 0);
    }

    private static LocationState street(double lng, double lat) {
        // Only longitude and latitude are set; every other field keeps LocationState's defaults.
        LocationState fix = new LocationState();
        fix.longitude = lng;
        fix.latitude = lat;
        return fix;
    }

    // Gives simple class names in mode order, formatted by List.toString as "[A, B]" to match the
    // expected strings.
    private static String names(RouteModeManager route) {
        List<String> names = new ArrayList<>();
        for (BaseRouteMode mode : route.modes) {
            names.add(mode.getClass().getSimpleName());
        }
        return names.toString();
    }

    private static View root() {
        return MapViewController.getInstance().activity.getWindow().getDecorView();
    }

    private static List<String> texts() {
        return Screens.texts(root());
    }
}
