/*
 * Checks how PoiSearcher and RouteService replies reach their listeners, with no screen involved.
 * Each test starts the map server through MapHost and resets it afterwards. Listeners append what
 * they hear to the shared heard list as strings, and the tests compare its toString, so both
 * content and delivery order count. Requests sent to NOWHERE get no connection and must produce
 * the network error text.
 */
package com.evvavio.model;

import static org.junit.Assert.assertEquals;

import com.evvavio.api.MapScreens;
import com.evvavio.overlay.RouteOptionList;
import com.velsanix.foundation.utils.GeoPoint;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.location.MapHost;
import com.velsanix.location.api.DXIntegratedLocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import server.map.MapServer;

/** How the POI search's and the route service's replies are handled: results, stale replies, errors. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRepliesTest {
    /** A port where nothing listens. */
    static final String NOWHERE = "http://127.0.0.1:9/";
    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in each
     * test.
     */
    private final List<String> heard = new ArrayList<>();

    @After
    public void tearDown() {
        MapHost.reset();
    }

    @Test
    public void poiSearchReplies() {
        MapServer server = MapHost.start();
        // The building id and location set here are what parseResults reads: indoor entries take
        // this building's id, and distances are measured from this fix.
        MapConfig.getInstance().buildingId = "B000A11DAN";
        DXIntegratedLocationManager.getInstance().mLocationResult.longitude = 116.3786;
        DXIntegratedLocationManager.getInstance().mLocationResult.latitude = 39.8652;

        // Parsing: no floor is outdoors, a floor indoors in the current building; the first gets
        // "推荐" unless it has its own label; an entry without a name ends the list.
        List<PoiListItem> items = PoiSearcher.parseResults("[{\"lon\":116.3795,\"lat\":39.863,\"text\":\"公交站\",\"floorId\":\"\"},"
                + "{\"lon\":116.3786,\"lat\":39.864,\"text\":\"南出口\",\"floorId\":\"F1\",\"poiId\":\"P6\",\"label\":\"无障碍\"},"
                + "{\"lon\":116.37,\"lat\":39.86},{\"lon\":116.38,\"lat\":39.87,\"text\":\"after\"}]");
        // The third entry has no text, so parsing stops there and the fourth entry is never read.
        assertEquals(2, items.size());
        assertEquals("outdoor 推荐 ", items.get(0).type + " " + items.get(0).label + " " + items.get(0).buildingId);
        assertEquals("indoor 无障碍 B000A11DAN P6", items.get(1).type + " " + items.get(1).label + " " + items.get(1).buildingId + " " + items.get(1).poiId);
        // Both points share longitude 116.3786 and differ by 0.0012° of latitude; 0.0012 × about
        // 111 km ≈ 133 m, within the 1 m tolerance.
        assertEquals(133, items.get(1).distance, 1);

        // Only the latest search's reply is delivered; ids, when given, pick the places.
        ReflectionHelpers.setStaticField(PoiSearcher.class, "instance", null);
        MapConfig.getInstance().searchUrl = server.baseUrl() + "/search/poi";
        GeoPoint at = new GeoPoint(116.3786, 39.8652);
        PoiSearcher.getInstance().search(at, "F1", "卫生间", "1", listener(), "");
        // Two searches are sent back to back. Only the second one's reply may reach the listener,
        // and its two ids choose the two places, which are joined into one entry.
        PoiSearcher.getInstance().search(at, "F1", "卫生间", "1", listener(), "DXB000A11DAN0004,DXB000A11DAN0010");
        MapHost.waitFor(() -> heard.size() > 0);
        // The settle gives a late reply from the first search time to arrive; a second entry in
        // heard would then fail the assertion.
        MapScreens.settle(300);
        assertEquals("[地铁换乘入口 候车室]", heard.toString());

        // No answer from the search server.
        heard.clear();
        MapConfig.getInstance().searchUrl = NOWHERE + "search";
        PoiSearcher.getInstance().search(at, "F1", "卫生间", "1", listener(), "");
        MapHost.waitFor(() -> heard.size() > 0);
        assertEquals("[网络不畅，请稍后重试]", heard.toString());
    }

    @Test
    public void routeServiceReplies() {
        MapServer server = MapHost.start();
        RoutePlanner planner = new RoutePlanner();
        planner.setListener(new RouteSearchCallback() {
            @Override
            public void onItemSelected(RouteOptionList item) {
                heard.add(item.options.size() + " options");
            }

            @Override
            public void onMessage(String message) {
                heard.add(message);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }
        });
        // The service's reason reaches the page; without one, the page's own.
        MapConfig.getInstance().routeService = server.baseUrl() + "/route?";
        // The server answers this request with its own reason, which must be passed to onMessage
        // unchanged.
        RouteService.getInstance().requestRoute(116.3775, 39.865, "F1", "B000A11DAN", "", 3, 116.3712, 39.8538, "", "", "", 1, 1, planner);
        MapHost.waitFor(() -> heard.size() == 1);
        // An error message that is only a space counts as empty, so the planner uses its own text
        // instead.
        RouteResult blank = new RouteResult();
        blank.errorMessage = " ";
        planner.onRouteResult(blank);
        // No answer from the route service.
        MapConfig.getInstance().routeService = NOWHERE + "route?";
        RouteService.getInstance().requestRoute(116.3775, 39.865, "F1", "B000A11DAN", "", 3, 116.3712, 39.8538, "", "", "", 5, 5, planner);
        // Waits for the third entry, the network error from the unanswered request.
        MapHost.waitFor(() -> heard.size() == 3);
        assertEquals("[没有可乘坐的公交线路, 无可通行路线，请选择其他交通方式。, 网络不畅，请稍后重试]", heard.toString());
    }

    private SearchResultListener listener() {
        return new SearchResultListener() {
            @Override
            public void onError(String message) {
                heard.add(message);
            }

            @Override
            public void onResults(List<PoiListItem> items) {
                // Names are joined with single spaces, so one reply becomes a single entry in
                // heard.
                StringBuilder names = new StringBuilder();
                for (PoiListItem item : items) {
                    names.append(names.length() == 0 ? "" : " ").append(item.name);
                }
                heard.add(names.toString());
            }
        };
    }
}
