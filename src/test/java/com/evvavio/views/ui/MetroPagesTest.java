/*
 * Drives the station pages end to end against the local map server: a fix near a metro station,
 * the building list opened from the current-building label, a metro line chosen from it, a second
 * building's indoor map, and a line's timetable reached from the main POI page. Each step goes
 * through a web page's bridge callback, then checks the map state, the texts on screen, the scene
 * graph or the HTML the server serves for the page's URL. The helper get fetches such a URL as a
 * web view would, and PoiDetailTest reuses it.
 */
package com.evvavio.views.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evvavio.api.DXMapActivity;
import com.evvavio.api.DXMapApi;
import com.evvavio.api.MapPage;
import com.evvavio.api.MapScreens;
import com.evvavio.api.RecordingWebView;
import com.evvavio.mapstate.MetroLineState;
import com.evvavio.mapstate.MetroTimelineState;
import com.evvavio.scene.SceneVisitors;
import com.evvavio.views.component.DXMetroLine;
import com.torreren.volunteer.Screens;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.location.MapHost;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.scene.SceneGroup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import server.map.MapServer;

/** The building list (a metro line, another building) and a line's timetable at the station. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MetroPagesTest {

    /**
     * Set before each test and read again after the building switch, to count that building's map
     * downloads.
     */
    private MapServer server;

    @Before
    public void setUp() {
        server = MapScreens.server();
    }

    @Test
    public void metroPages() throws Exception {
        DXMapActivity map = MapScreens.launch();
        // The user's fix; the line page marks the stop nearest to this point.
        MapScreens.fix(map, 116.3745, 39.8790);
        // The map's buildings come with the server's building list.
        MapHost.waitFor(() -> MapConfigManager.getInstance().getBuildings().size() == 2);

        // The building list from the current-building label: buildings and metro lines.
        MapPage list = openList(map);
        // The bridge answers with a list whose first entry holds a "result" string that is itself
        // JSON, hence the second parse.
        JSONObject data = new JSONObject(((JSONObject) list.answers(list.exec("JSBridge", "getBuildingListDataByNative")).get(0)).getString("result"));
        // Index 1 is the second of the two buildings the map waited for above.
        assertEquals("马家堡站", data.getJSONArray("buildings").getJSONObject(1).getString("name"));
        // A line's id sits under "properties", not on the line entry itself.
        JSONObject line = data.getJSONArray("lines").getJSONObject(0).getJSONObject("properties");
        assertEquals("L4N_L4S", line.getString("id"));

        // A line: its course and stations highlighted, and its page of stops (nearest marked).
        list.invokeCallback("selectMetroLineCallback", new JSONObject().put("retVal", "OK").put("lineId", line.getString("id")));
        // Choosing the line pushes MetroLineState, and its name then shows on screen.
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof MetroLineState);
        assertTrue(Screens.texts(map).contains("地铁4号线"));
        // The highlighted course is found by its scene-node name under the location manager's
        // root; the test expects four child nodes there.
        SceneGroup highlight = SceneVisitors.nodeFinder.findNodeByName(
                MapViewController.getInstance().getMapFragment().getLocationManager().getRoot(), "高亮路线");
        assertEquals(4, highlight.childCount());
        // The line page's last loaded URL is fetched again through get, so its HTML can be
        // searched for the nearest-stop entry.
        String page = get(shadowOf(MapScreens.find(map, DXMetroLine.class)).getLastLoadedUrl());
        assertTrue(page.contains("<li class='near'>陶然亭（离您最近）"));

        // Another building: its indoor map opens with its own data from the server.
        map.onBackPressed();
        // Lets the back navigation finish before the list is opened again.
        MapScreens.settle(300);
        openList(map).invokeCallback("changeBuildingCallback", new JSONObject().put("retVal", "OK").put("bdid", "B000A11DMJ"));
        // Waits for the indoor page whose URL carries the chosen building id.
        MapPage indoor = MapPage.await(map, "bdid=B000A11DMJ").open();
        assertEquals("toIndoorMap", indoor.queue().get(0).getString("method"));
        // Exactly one map download for that building shows the indoor map fetched its own data
        // once.
        assertEquals(1, server.downloads("B000A11DMJ", "map"));

        // The main POI page's metro line: its timetable at this station, each way.
        MapViewController.getInstance().onReceiveCommand(MapCommand.create("openMainPoiPage"));
        // Lets the main POI page come up before it is looked for.
        MapScreens.settle(300);
        MapPage.find(map, "map/mainPoiPage.html").open()
                .invokeCallback("selectPoiCallback", new JSONObject().put("retVal", "OK").put("keyword", "地铁4号线").put("type", 100));
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof MetroTimelineState);
        MapPage timeline = MapPage.find(map, "/page/metroTimeline?");
        assertNotNull(timeline);
        // The timetable page is fetched from its URL; it must name the line and station and show
        // at least one direction.
        String times = get(timeline.url());
        assertTrue(times.contains("<h1>地铁4号线 马家堡站</h1>") && times.contains("<h2>往陶然亭</h2>"));
    }

    /**
     * Taps the first view labelled with the station prompt and returns the opened station list
     * page, ready for callbacks.
     */
    static MapPage openList(DXMapActivity map) {
        MapScreens.tap(MapScreens.view(map, "请选择站点", 0));
        return MapPage.find(map, "map/stationList.html").open();
    }

    /** The page at this URL, as a web view loads it (non-ASCII characters percent-encoded). */
    static String get(String url) throws Exception {
        // Each character of 128 or above is percent-encoded on its own as UTF-8, ASCII kept as is,
        // so a URL holding Chinese text can be opened by java.net.URL; a CJK character becomes
        // three %XX groups.
        StringBuilder encoded = new StringBuilder();
        for (char c : url.toCharArray()) {
            encoded.append(c < 128 ? String.valueOf(c) : URLEncoder.encode(String.valueOf(c), "UTF-8"));
        }
        // The body is read whole and decoded as UTF-8; try-with-resources closes the stream.
        try (InputStream in = new URL(encoded.toString()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
