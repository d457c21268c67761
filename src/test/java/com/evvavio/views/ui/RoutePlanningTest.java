package com.evvavio.views.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.evvavio.api.DXMapActivity;
import com.evvavio.api.DXMapApi;
import com.evvavio.api.MapPage;
import com.evvavio.api.MapScreens;
import com.evvavio.api.RecordingWebView;
import com.evvavio.mapstate.RouteMapState;
import com.evvavio.mapstate.SelectPointState;
import com.evvavio.views.component.RouteHeaderView;
import com.torreren.volunteer.Screens;
import com.velsanix.location.MapHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Routes from the route service as options on each trip-mode tab, swapping the ends, and a new
 * end picked on the map (reverse geocode and the places nearby).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class RoutePlanningTest {
    // RouteHeaderView's fixed ids.
    static final int SWAP = 0x0f020003, END = 0x0f020005;

    @Before
    public void setUp() {
        MapScreens.server();
    }

    @Test
    public void planRoutes() throws Exception {
        DXMapActivity map = MapScreens.launch();
        MapScreens.fix(map, 116.3745, 39.8790);
        route(map, "候车室");

        // Walking first (under 2 km): to the station's north exit, 1455 m at walking pace.
        assertTrue(Screens.texts(map).containsAll(Arrays.asList("我的位置", "候车室", "19分钟", "1.46公里")));
        // Every tab shows its options or the service's reason.
        tab(map, "驾车", "2分钟", "1.46公里");
        tab(map, "打车", "2分钟", "1.46公里");
        tab(map, "地铁", "地铁4号线(马家堡方向)", "陶然亭上车，北京南站下车");
        tab(map, "公交", "没有可乘坐的公交线路");

        // Swap: from the waiting room out to the user's position.
        RouteHeaderView header = MapScreens.find(map, RouteHeaderView.class);
        MapScreens.tap(header.findViewById(SWAP));
        MapHost.waitFor(() -> Screens.texts(map).contains("开始导航"));
        List<String> texts = Screens.texts(map);
        assertTrue(texts.indexOf("候车室") < texts.indexOf("我的位置"));
        assertTrue(texts.containsAll(Arrays.asList("19分钟", "1.46公里")));

        // A new end picked on the map: the page of where to pick, then the outdoor map at the
        // current end with its address and the places of the map service nearby.
        MapScreens.tap(header.findViewById(END));
        MapPage where = MapPage.find(map, "map/selectPointPage.html").open();
        Uri q = Uri.parse(where.url());
        where.post("openSelectPointPage", new JSONObject().put("pointType", q.getQueryParameter("pointType")).put("arealType", "outdoor")
                .put("targetLon", q.getQueryParameter("targetLon")).put("targetLat", q.getQueryParameter("targetLat")));
        MapHost.waitFor(() -> Screens.texts(map).contains("陶然亭地铁站"));
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof SelectPointState);
        assertEquals(Arrays.asList("选择终点", "[位置]", "116.374500,39.879000", "设为终点", "陶然亭地铁站", "地铁4号线", "设为终点"),
                Screens.texts(map));
        MapScreens.tap(MapScreens.view(map, "设为终点", 1));
        where.invokeCallback("goBackCallback", new JSONObject());
        MapHost.waitFor(() -> Screens.texts(map).contains("开始导航"));
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof RouteMapState);
        assertTrue(Screens.texts(map).containsAll(Arrays.asList("候车室", "陶然亭地铁站", "18分钟", "1.40公里")));
    }

    /** From the map's search to the route page of the first place found. */
    public static void route(DXMapActivity map, String place) throws Exception {
        MapScreens.tap(MapScreens.view(map, "输入要查询位置", 0));
        MapPage page = MapPage.find(map, "map/searchPage.html").open();
        page.invokeCallback("searchPageCallback", new JSONObject().put("retVal", "OK").put("keyword", place)
                .put("dataType", "1").put("arealType", "indoor").put("resultList", "").put("searchCenterType", "city_station"));
        page.invokeCallback("goBackCallback", new JSONObject());
        MapHost.waitFor(() -> Screens.texts(map).contains("详情"));
        // The station's indoor map that the place opened has loaded.
        MapPage.await(map, "map/mapPage.html").open().post("mapInitFinished", new JSONObject());
        MapScreens.tap(MapScreens.view(map, "详情", 0));
        MapScreens.tap(MapScreens.view(map, "路线", 0));
        MapHost.waitFor(() -> Screens.texts(map).contains("开始导航"));
    }

    /** Taps a trip-mode tab and waits for its options (or the reason there are none). */
    public static void tab(DXMapActivity map, String name, String... shown) {
        MapScreens.tap(MapScreens.view(map, name, 0));
        MapHost.waitFor(() -> Screens.texts(map).containsAll(Arrays.asList(shown)));
    }
}
