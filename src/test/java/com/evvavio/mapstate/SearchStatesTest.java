package com.evvavio.mapstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvavio.api.DXMapActivity;
import com.evvavio.api.DXMapApi;
import com.evvavio.api.MapPage;
import com.evvavio.api.MapScreens;
import com.evvavio.api.RecordingWebView;
import com.torreren.volunteer.Screens;
import com.velsanix.location.MapHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search page's answers: a cancel changes nothing; a search from a place's detail goes back to the results. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class SearchStatesTest {

    @Before
    public void setUp() {
        MapScreens.server();
    }

    @Test
    public void searchPageAnswers() throws Exception {
        DXMapActivity map = MapScreens.launch();
        MapScreens.fix(map, 116.3786, 39.8712);
        DXMapApi api = DXMapApi.getInstance();

        // Cancelled: the page closes, nothing is searched.
        answer(map, "输入要查询位置", new JSONObject().put("retVal", "CANCEL"));
        assertTrue(api.getCurrentState() instanceof MapScanState);
        assertEquals(1, api.getMapStateStackCount());

        // A search from a place's detail replaces the results under it, not the detail.
        answer(map, "输入要查询位置", search("出口"));
        MapHost.waitFor(() -> Screens.texts(map).contains("北出口"));
        MapPage.await(map, "map/mapPage.html").open().post("mapInitFinished", new JSONObject());
        MapScreens.tap(MapScreens.view(map, "详情", 0));
        assertTrue(api.getCurrentState() instanceof PoiDetailMapState);
        answer(map, "北出口", search("售票处"));
        MapHost.waitFor(() -> Screens.texts(map).contains("售票处"));
        assertTrue(api.getCurrentState() instanceof PoiMapState);
        assertEquals(2, api.getMapStateStackCount());
    }

    /** Taps the search bar showing this text; the search page answers, then closes. */
    static void answer(DXMapActivity map, String bar, JSONObject answer) {
        MapScreens.tap(MapScreens.view(map, bar, 0));
        MapPage page = MapPage.find(map, "map/searchPage.html").open();
        page.invokeCallback("searchPageCallback", answer);
        page.invokeCallback("goBackCallback", new JSONObject());
        MapScreens.settle(300);
    }

    static JSONObject search(String keyword) throws Exception {
        return new JSONObject().put("retVal", "OK").put("keyword", keyword).put("dataType", "1").put("arealType", "indoor")
                .put("resultList", "").put("searchCenterType", "city_station");
    }
}
