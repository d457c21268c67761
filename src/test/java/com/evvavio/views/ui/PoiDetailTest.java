/*
 * Tests a place's detail sheet and the extra page reached from it, against the local map server.
 * The first test searches indoors for exits, opens the second exit's detail, checks its texts and
 * web page URL, simulates a failed sub-resource load, then pulls the first nearby place out of the
 * page's HTML, hands it to the app through the bridge as if tapped, and plans a route to it. The
 * second test posts a place with no distance to the indoor map page and checks the distance shown,
 * which must come from the user's fix.
 */
package com.evvavio.views.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;

import com.evvavio.api.DXMapActivity;
import com.evvavio.api.DXMapApi;
import com.evvavio.api.MapPage;
import com.evvavio.api.MapScreens;
import com.evvavio.api.RecordingWebView;
import com.evvavio.mapstate.PoiDetailMapState;
import com.evvavio.mapstate.PoiExtraMapState;
import com.evvavio.mapstate.RouteMapState;
import com.evvavio.views.component.DXPoiDetailView;
import com.torreren.volunteer.Screens;
import com.velsanix.location.MapHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A place's detail (with its web page from the server) and a place nearby on the extra page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PoiDetailTest {

    @Before
    public void setUp() {
        // The server must run before launch so the activity's requests reach it.
        MapScreens.server();
    }

    @Test
    public void detailAndExtra() throws Exception {
        DXMapActivity map = MapScreens.launch();
        // Distances on the detail sheet are measured from this fix.
        MapScreens.fix(map, 116.3786, 39.8712);
        MapScreens.tap(MapScreens.view(map, "输入要查询位置", 0));
        MapPage page = MapPage.find(map, "map/searchPage.html").open();
        // An indoor search for exits, centred on the station, as the search page would send it.
        page.invokeCallback("searchPageCallback", new JSONObject().put("retVal", "OK").put("keyword", "出口")
                .put("dataType", "1").put("arealType", "indoor").put("resultList", "").put("searchCenterType", "city_station"));
        // The results are shown only after the search page reports it has closed.
        page.invokeCallback("goBackCallback", new JSONObject());
        MapHost.waitFor(() -> Screens.texts(map).contains("南出口"));

        // The second exit's detail: name, its label, distance and address, and its web page.
        MapScreens.tap(MapScreens.view(map, "详情", 1));
        // Index 1 is the second result's detail button.
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof PoiDetailMapState);
        assertTrue(Screens.texts(map).contains("南出口"));
        assertTrue(Screens.texts(map).contains("无障碍"));
        // Distance, floor and address are shown as one line.
        assertTrue(Screens.texts(map).contains("801.50米 F1 南门"));
        DXPoiDetailView detail = MapScreens.find(map, DXPoiDetailView.class);
        String url = shadowOf(detail).getLastLoadedUrl();
        // The URL is the assertion's message, so a failure shows what was loaded.
        assertTrue(url, url.endsWith("/page/poiDetail?poiId=DXB000A11DAN0006"));
        // A picture of the page that cannot be fetched leaves the page shown.
        shadowOf(detail).getWebViewClient().onReceivedError(detail, new WebResourceRequest() {
            // The failing request is an image under the page's URL and not the main frame, so the
            // error must neither hide nor reload the page.
            public Uri getUrl() { return Uri.parse(url + "&photo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, null);
        assertEquals(View.VISIBLE, detail.getVisibility());
        // An unchanged last URL means no reload happened.
        assertEquals(url, shadowOf(detail).getLastLoadedUrl());

        // The page lists the places nearby; tapping the first hands it to the app: the extra page.
        String html = MetroPagesTest.get(url);
        // The page escapes quotes as &quot;, so they are restored first; the lazy group then takes
        // the JSON between the first "onPoiClick(" and the next ")'".
        Matcher first = Pattern.compile("onPoiClick\\((.*?)\\)'").matcher(html.replace("&quot;", "\""));
        assertTrue(first.find());
        JSONObject place = new JSONObject(first.group(1));
        assertEquals("地铁换乘入口", place.getString("text"));
        // Calls the page's bridge method with that object, as the page's script would on a tap.
        MapPage.bridge(detail, "poi", "onPoiClick", place);
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof PoiExtraMapState);
        assertTrue(Screens.texts(map).contains("地铁换乘入口"));

        // Its route button plans the way there from the user's position.
        MapScreens.tap(MapScreens.view(map, "路线", 0));
        // The route button pushes RouteMapState; the start-navigation label shows only once a
        // route is planned.
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof RouteMapState);
        MapHost.waitFor(() -> Screens.texts(map).contains("开始导航"));
        // Both ends are named on the route page: the user's position and the tapped place.
        assertTrue(Screens.texts(map).containsAll(java.util.Arrays.asList("我的位置", "地铁换乘入口")));
    }

    @Test
    public void placeTappedOnTheMapShowsItsDistance() throws Exception {
        DXMapActivity map = MapScreens.launch();
        MapScreens.fix(map, 116.3786, 39.8712);
        // Opens the indoor map, whose page is then awaited.
        MapScreens.tap(map.findViewById(999));
        MapPage indoor = MapPage.await(map, "map/mapPage.html").open();
        // The page must report it has initialised before it can show a place.
        indoor.post("mapInitFinished", new JSONObject());
        // No distance comes with the place, so the page measures it from the user: 679 m south.
        String poi = new JSONObject().put("text", "南站卫生间").put("lon", 116.3786).put("lat", 39.8651)
                .put("bdid", "B000A11DAN").put("floorId", "F1").put("address", "一层").toString();
        // poiInfo travels as a JSON string, not as a nested object; the fix and the place differ
        // only in latitude, by 0.0061 degrees, about 679 m.
        indoor.post("showPoiDetail", new JSONObject().put("poiInfo", poi).put("arealType", "indoor"));
        MapHost.waitFor(() -> Screens.texts(map).contains("南站卫生间"));
        // All texts on screen are the message, so a failure shows the distance actually drawn.
        assertTrue(Screens.texts(map).toString(), Screens.texts(map).contains("679米 一层"));
    }
}
