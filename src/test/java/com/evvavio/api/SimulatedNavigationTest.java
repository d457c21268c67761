/*
 * Drives one simulated trip from start to finish. The test launches the map, sets a position fix
 * and plans the route to the station toilet with LiveNavigationTest's helper, then taps the
 * simulate button. It advances the main looper one second at a time until the outdoor walk
 * simulation hands over to the indoor simulation controller. It then acts as the indoor map page
 * by reading the command queued to it and posting its events. Pressing back at the end must return
 * to the route map state.
 */
package com.evvavio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvavio.mapstate.RouteMapState;
import com.evvavio.mapstate.RouteNavigationState;
import com.evvavio.views.navigation.AMapWalkSimulateViewController;
import com.evvavio.views.ui.DXIndoorSimulateViewController;
import com.torreren.volunteer.Screens;
import com.velsanix.map.interfaces.MapViewController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Simulated navigation of the same trip: the walk is emulated, then the station's map walks the rest. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class SimulatedNavigationTest {

    @Before
    public void setUp() {
        MapScreens.server();
    }

    @Test
    public void simulateWalkThenIndoor() throws Exception {
        DXMapActivity activity = MapScreens.launch();
        MapScreens.fix(MapViewController.getInstance().activity, 116.3745, 39.8790);
        LiveNavigationTest.routeToStationToilet();

        Screens.tap(activity.getWindow().getDecorView(), "模拟导航");
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof RouteNavigationState);
        assertTrue(MapViewController.getInstance().currentFragment instanceof AMapWalkSimulateViewController);
        // The emulated walk of about 1.2 km takes its time; no fix is needed.
        for (int s = 0; s < 120 && !(MapViewController.getInstance().currentFragment instanceof DXIndoorSimulateViewController); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(MapViewController.getInstance().currentFragment instanceof DXIndoorSimulateViewController);

        // The station's map gets the indoor leg to simulate and reports its end.
        MapPage indoor = MapPage.await(activity, "map/mapPage.html").open();
        // Only the last message queued to the page is checked, and it must be the startSimulate
        // call aimed at floor B1.
        JSONObject route = MapScreens.last(indoor.queue());
        assertEquals("startSimulate", route.getString("method"));
        assertEquals("B1", route.getString("targetFloorId"));
        // mapInitFinished alone must not end the navigation; the arrival text appears only after
        // onNavigationFinished, so these two posts must stay in this order.
        indoor.post("mapInitFinished", new JSONObject());
        assertFalse(Screens.texts(activity).contains("您已到达目的地，导航结束"));
        indoor.post("onNavigationFinished", new JSONObject());
        assertTrue(Screens.texts(activity).contains("您已到达目的地，导航结束"));

        activity.onBackPressed();
        // The 300 ms settle lets the back press's state change run before the state is checked.
        MapScreens.settle(300);
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof RouteMapState);
    }
}
