package com.evvavio.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velsanix.foundation.utils.SignUtils;
import com.velsanix.location.MapHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import server.map.MapServer;

/** Route parsing: the route service's JSON to options and legs, as the route page and navigation read them. */
@RunWith(RobolectricTestRunner.class)
public class RouteJsonParserTest {

    @After
    public void tearDown() {
        MapHost.reset();
    }

    @Test
    public void serviceRouteToOptionsAndLegs() throws Exception {
        MapServer server = MapHost.start();
        // From 景泰 to the station's ticket office: line 14 to the station, then from its metro
        // entrance on B1 up the lift to F1.
        RouteOptionList options = RouteJsonParser.parseTransitRoute(route(server,
                "startx=116.4018&starty=39.8633&startidtype=5&stopx=116.3775&stopy=39.865&stopfloor=F1&stopbdid=B000A11DAN"
                        + "&stopid=DXB000A11DAN0001&stopidtype=3&transittype=5"));
        assertEquals(1, options.options.size());
        RouteOption option = options.options.get(0);
        assertEquals("L14E-JT", option.summary);
        List<RoutePath> legs = option.getPaths();
        assertEquals(Arrays.asList(SubwayPath.class, IndoorWalkPath.class), Arrays.asList(legs.get(0).getClass(), legs.get(1).getClass()));
        // Legs carry their place in the option: first (1) and last (2).
        assertEquals(1, legs.get(0).flags);
        assertEquals(2, legs.get(1).flags);
        assertEquals(1, legs.get(1).stepCount);

        // The ride: its stops in order (ends included), the last one flagged; the line's colour.
        RouteStep ride = ((SubwayPath) legs.get(0)).busLine.getBusLines().get(0).busSegment;
        assertEquals("地铁14号线(陶然桥方向)", ride.instruction);
        assertEquals(Arrays.asList("景泰", "永定门外", "北京南站"), Arrays.asList(ride.subSteps.get(0).name, ride.subSteps.get(1).name, ride.subSteps.get(2).name));
        assertTrue(ride.endNode.endpoint);
        assertEquals(0xffd5a7a1, ride.type);
        assertEquals(116.4018, legs.get(0).start.point.getLongitude(), 1e-9);

        // Indoors: from the metro entrance on B1, a step per floor; the leg's floor is its start's.
        IndoorWalkPath indoor = (IndoorWalkPath) legs.get(1);
        assertEquals("B000A11DAN", indoor.title);
        assertEquals("B1", indoor.indoorPath.getFloorId());
        assertEquals("B1", indoor.indoorPath.getRouteName());
        assertEquals(2, indoor.indoorPath.getSteps().size());
        assertEquals("DXB000A11DAN0001", indoor.end.id);
        assertEquals("F1", indoor.end.floorId);
    }

    @Test
    public void legTypesAndEnvelopes() throws Exception {
        // Route types 0 drive, 4 taxi, 6 AB, 2 walk; an unknown type is dropped and does not
        // count among the kept legs; a single "transit" is one option; neither key is no result.
        String end = "\"startpoint\":{\"lon\":116.1,\"lat\":39.1},\"endpoint\":{\"lon\":116.2,\"lat\":39.2}";
        JSONObject transit = new JSONObject("{\"distance\":1200,\"segments\":["
                + "{\"routetype\":0," + end + "},{\"routetype\":9," + end + "},{\"routetype\":4,\"auto\":0," + end + "},"
                + "{\"routetype\":6," + end + "},{\"routetype\":2," + end + ",\"detail\":{\"distance\":30,\"steps\":"
                + "[{\"instruction\":\"直行\",\"action\":\"左转\",\"polyline\":\"116.1,39.1;116.2,39.2\"}]}}]}");
        RouteOptionList one = RouteJsonParser.parseTransitRoute(new JSONObject().put("transit", transit));
        List<RoutePath> legs = one.options.get(0).getPaths();
        assertEquals(Arrays.asList(NaviPath.class, NaviBusPath.class, RoutePath.class, WalkNaviPath.class),
                Arrays.asList(legs.get(0).getClass(), legs.get(1).getClass(), legs.get(2).getClass(), legs.get(3).getClass()));
        assertEquals(3, legs.get(3).stepCount);
        assertEquals(2, legs.get(3).flags);
        assertTrue(!legs.get(1).selected && legs.get(2).selected);
        assertEquals(1200f, one.options.get(0).score, 0);
        WalkNaviPath walk = (WalkNaviPath) legs.get(3);
        assertEquals("左转", walk.walkPath.getSteps().get(0).getFloorId());
        assertEquals(2, walk.walkPath.getSteps().get(0).getPoints().size());
        assertNull(RouteJsonParser.parseTransitRoute(new JSONObject().put("code", 0)));
        // An indoor leg without its detail still parses and keeps its floor.
        JSONObject indoor = new JSONObject("{\"segments\":[{\"routetype\":3,\"level\":\"B1\"," + end + "}]}");
        RoutePath leg = RouteJsonParser.parseTransitRoute(new JSONObject().put("transit", indoor)).options.get(0).getPaths().get(0);
        assertEquals("B1", ((IndoorWalkPath) leg).indoorPath.getFloorId());
    }

    /** A signed GET of the route service, as RouteService sends it. */
    public static JSONObject route(MapServer server, String query) throws Exception {
        String url = SignUtils.signUrl(server.baseUrl() + "/route?restype=1&" + query + "&token=" + server.appKey(), "get", "",
                server.appKey(), server.appSecret(), System.currentTimeMillis());
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
