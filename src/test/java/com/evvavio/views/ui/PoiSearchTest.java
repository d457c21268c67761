package com.evvavio.views.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.evvavio.api.DXMapActivity;
import com.evvavio.api.DXMapApi;
import com.evvavio.api.MapPage;
import com.evvavio.api.MapScreens;
import com.evvavio.api.RecordingWebView;
import com.evvavio.mapstate.MapScanState;
import com.evvavio.mapstate.PoiMapState;
import com.evvavio.views.DXDualMapViewFragment;
import com.iflytek.cloud.SpeechRecognizer;
import com.torreren.volunteer.Screens;
import com.velsanix.location.MapHost;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Voice search, text search, the main POI page and the shortcut buttons, each ending in the server's places. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PoiSearchTest {
    /** The voice button of a search bar (DXSearchView's fixed id). */
    static final int VOICE = 0x0F020004;

    @Before
    public void setUp() {
        MapScreens.server();
    }

    @Test
    public void search() throws Exception {
        DXMapActivity map = MapScreens.launch();
        // A fix in the station, then the phone's fix outside: distances are from the latter.
        MapScreens.fix(map, 116.37860, 39.86470);
        MapScreens.fix(map, 116.3786, 39.8712);

        // Voice: the browse screen's voice button, the recogniser hears a park; outdoors that is
        // a city-wide search.
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Files.write(new File(map.getFilesDir(), SpeechRecognizer.MICROPHONE_FILE).toPath(), "陶然亭公园".getBytes(StandardCharsets.UTF_8));
        MapScreens.tap((View) shown(map.getWindow().getDecorView(), VOICE).getParent());
        // The recogniser answers once the end-of-speech silence (2 s) has passed.
        MapHost.waitFor(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)), () -> Screens.texts(map).contains("详情"));
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof PoiMapState);
        assertEquals(1, results(map).size());
        assertTrue(results(map).get(0), results(map).get(0).contains("西城区太平街19号"));
        // Its marker on the outdoor map, where the place is.
        AMap outdoor = ((DXDualMapViewFragment) MapViewController.getInstance().getMapFragment()).outdoorMap.getMap();
        Marker park = ReflectionHelpers.<List<Marker>>getField(outdoor, "markers").stream()
                .filter(m -> m.getTitle().equals("陶然亭公园") && m.isVisible()).findFirst().get();
        assertEquals(39.8776, park.getPosition().latitude, 1e-9);
        assertEquals(116.3793, park.getPosition().longitude, 1e-9);

        // Text: the results' search bar opens the search page; its keyword comes back once the
        // page has closed, and the station's toilets are listed nearest first.
        MapScreens.tap(MapScreens.view(map, "陶然亭公园", 0));
        MapPage page = MapPage.find(map, "map/searchPage.html").open();
        page.invokeCallback("searchPageCallback", new JSONObject().put("retVal", "OK").put("keyword", "卫生间")
                .put("dataType", "1").put("arealType", "indoor").put("resultList", "").put("searchCenterType", "city_station"));
        page.invokeCallback("goBackCallback", new JSONObject());
        MapHost.waitFor(() -> results(map).size() == 2);
        assertTrue(results(map).get(0).endsWith("F1 东北侧") && results(map).get(1).endsWith("B1 西南侧"));
        assertTrue(results(map).get(0).startsWith("597"));
        // Indoor places open the station's indoor map.
        MapPage indoor = MapPage.await(map, "map/mapPage.html").open();
        indoor.post("mapInitFinished", new JSONObject());

        // Back on the map, the main POI page (no shipped page or button asks for it: a page's
        // command as it reaches the map): a kind of place.
        map.onBackPressed();
        MapScreens.settle(300);
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof MapScanState);
        MapViewController.getInstance().onReceiveCommand(MapCommand.create("openMainPoiPage"));
        MapPage main = MapPage.await(map, "map/mainPoiPage.html").open();
        main.invokeCallback("selectPoiCallback", new JSONObject().put("retVal", "OK").put("keyword", "出口")
                .put("dataType", "1").put("arealType", "indoor").put("resultList", "").put("searchCenterType", "city_station"));
        MapHost.waitFor(() -> Screens.texts(map).contains("南出口"));
        assertTrue(Screens.texts(map).contains("北出口"));
        assertEquals(2, results(map).size());

        // The indoor map's shortcut buttons (in place of the outdoor ones) search their kind of place.
        map.onBackPressed();
        MapScreens.settle(300);
        assertEquals(Arrays.asList("输入要查询位置", "卫生间", "出口"), Screens.texts(map));
        MapScreens.tap(MapScreens.view(map, "卫生间", 0));
        MapHost.waitFor(() -> results(map).size() == 2);
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof PoiMapState);
        assertTrue(results(map).get(0).endsWith("F1 东北侧"));
    }

    /** The distance and address lines of the listed places. */
    static List<String> results(DXMapActivity map) {
        List<String> out = new ArrayList<>();
        for (String t : Screens.texts(map)) {
            if (t.contains("米") || t.contains("公里")) {
                out.add(t.replaceAll("\\s+", " "));
            }
        }
        return out;
    }

    static View shown(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
