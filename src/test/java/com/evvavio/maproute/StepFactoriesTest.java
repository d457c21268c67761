package com.evvavio.maproute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvavio.mapstate.MapState;
import com.evvavio.overlay.RouteJsonParser;
import com.evvavio.overlay.RouteJsonParserTest;
import com.evvavio.overlay.RouteOption;
import com.velsanix.location.MapHost;
import com.velsanix.map.interfaces.TripMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.map.MapServer;

/** Step factories: which step runs each leg of a route from the route service. */
@RunWith(RobolectricTestRunner.class)
public class StepFactoriesTest {

    @After
    public void tearDown() {
        MapHost.reset();
    }

    @Test
    public void liveStepsAndDisplaySteps() throws Exception {
        MapServer server = MapHost.start();
        // Near 陶然亭 to the waiting room: walk, line 4, indoors. Live navigation: one step per
        // leg; the only ride is where to get off; the state's trip mode becomes the subway.
        MapState state = new MapState();
        RouteModeManager live = SubwayStepFactory.getInstance().buildRoute(option(server,
                "startx=116.3745&starty=39.879&startidtype=5&stopx=116.378&stopy=39.8658&stopfloor=F1&stopbdid=B000A11DAN&stopidtype=3&transittype=5"), state);
        assertEquals(Arrays.asList(WalkRouteStep.class, SubwayNavigationStep.class, IndoorNaviRouteMode.class), classes(live));
        assertTrue(((SubwayNavigationStep) live.modes.get(1)).alighting);
        assertEquals(TripMode.TripModeTypeSubway, state.tripMode);
        // With a change of line, only the second ride is where to get off.
        RouteModeManager change = SubwayStepFactory.getInstance().buildRoute(option(server,
                "startx=116.4018&starty=39.8633&startidtype=5&stopx=116.3743&stopy=39.8785&stopidtype=5&transittype=5"), state);
        assertEquals(Arrays.asList(SubwayNavigationStep.class, SubwayNavigationStep.class), classes(change));
        assertFalse(((SubwayNavigationStep) change.modes.get(0)).alighting);
        assertTrue(((SubwayNavigationStep) change.modes.get(1)).alighting);

        // The route page's display steps: an indoor leg has one, a drive leg none; the option's
        // first stop and JSON come along.
        RouteOption drive = option(server,
                "startx=116.3775&starty=39.865&startfloor=F1&startbdid=B000A11DAN&startidtype=3&stopx=116.3712&stopy=39.8538&stopidtype=0&transittype=0");
        RouteModeManager shown = BusStepFactory.getInstance().buildRoute(drive, null);
        assertEquals(Arrays.asList(BusRouteMode.class), classes(shown));
        assertEquals(1, shown.modes.get(0).routeState);
        assertEquals(drive.extra.toString(), shown.extras);
        assertEquals("", shown.subtitle);
    }

    static RouteOption option(MapServer server, String query) throws Exception {
        return RouteJsonParser.parseTransitRoute(RouteJsonParserTest.route(server, query)).options.get(0);
    }

    static List<Class<?>> classes(RouteModeManager route) {
        List<Class<?>> out = new ArrayList<>();
        for (BaseRouteMode m : route.modes) {
            out.add(m.getClass());
        }
        return out;
    }
}
