/*
 * Drives the map activity under Robolectric, with RecordingWebView shadowing the WebView, and
 * checks what the native side sends to the indoor web page map/mapPage.html. setUp launches the
 * activity, taps the view with id 999, awaits that page and posts mapInitFinished as the page, so
 * each test starts from an open, started indoor map. The tests read the page's methods() and
 * commands() as parallel lists: the index of a method name picks its command object.
 */
package com.velsanix.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvavio.api.DXMapActivity;
import com.evvavio.api.DXMapApi;
import com.evvavio.api.MapPage;
import com.evvavio.api.MapScreens;
import com.evvavio.api.RecordingWebView;
import com.evvavio.mapstate.MapScanState;
import com.evvavio.mapstate.PoiDetailMapState;
import com.evvavio.scene.OverlayFactory;
import com.evvavio.scene.SceneMarker;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.map.fragment.DXMapViewFragment;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Markers of the map's scene go to the indoor web map as commands. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class SceneMarkersTest {
    private DXMapActivity activity;
    private MapPage indoor;

    @Before
    public void setUp() throws Exception {
        MapScreens.server();
        activity = MapScreens.launch();
        MapScreens.tap(activity.findViewById(999));
        indoor = MapPage.await(activity, "map/mapPage.html").open();
        indoor.queue();
        indoor.post("mapInitFinished", new JSONObject());
    }

    @Test
    public void poiTappedOnTheIndoorMapGetsItsMarker() throws Exception {
        // poiInfo goes to the page as JSON text nested in the message, not as a nested object.
        String poi = new JSONObject().put("text", "南站卫生间").put("lon", 116.3786).put("lat", 39.8651)
                .put("bdid", "B000A11DAN").put("floorId", "F1").put("address", "一层").toString();
        indoor.post("showPoiDetail", new JSONObject().put("poiInfo", poi).put("arealType", "indoor"));
        // The state check and the recorded commands are only read after settle has let the posted
        // work run.
        MapScreens.settle(500);
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof PoiDetailMapState);
        List<String> methods = indoor.methods();
        // indexOf finds the first createMarkers; had none been sent, get(-1) would throw instead
        // of failing an assertion.
        JSONObject marker = new JSONObject(indoor.commands().get(methods.indexOf("createMarkers")).getString("command"));
        assertEquals("南站卫生间", marker.getString("text"));
        assertEquals("F1", marker.getString("floorId"));
        assertEquals(116.3786, marker.getDouble("lon"), 1e-9);
        // A missing flyToLookat gives -1, so this also fails when the fly-to was never sent.
        assertTrue(methods.indexOf("flyToLookat") > methods.indexOf("createMarkers"));

        // Leaving the POI takes its marker off the map.
        DXMapApi.getInstance().runCommand(MapCommand.create("goBack"));
        MapScreens.settle(500);
        assertTrue(DXMapApi.getInstance().getCurrentState() instanceof MapScanState);
        // The removal must name the same id as the marker created above, so the page drops that
        // marker and no other.
        JSONObject removed = new JSONObject(indoor.commands().get(indoor.methods().indexOf("removeMarker")).getString("command"));
        assertEquals(marker.getString("id"), removed.getString("id"));
    }

    @Test
    public void markerCommandsAreBatchedAndFollowTheMarker() throws Exception {
        DXMapViewFragment map = MapViewController.getInstance().getMapFragment();
        SceneManager scene = map.getLocationManager();
        // Commands sent during setUp are counted here so that only this test's commands are
        // checked below.
        int before = indoor.commands().size();
        // Markers made in one batch reach the page as one command listing them all.
        map.onCreateMap();
        // Both markers are added between onCreateMap and onDestroyMap; the checks below expect
        // exactly one new command whose commandList holds them in add order.
        SceneMarker a = marker("出口A", 116.3781);
        SceneMarker b = marker("出口B", 116.3790);
        scene.addChild(scene.getRoot(), a);
        scene.addChild(scene.getRoot(), b);
        map.onDestroyMap();
        MapScreens.settle(200);
        List<JSONObject> sent = indoor.commands().subList(before, indoor.commands().size());
        assertEquals(1, sent.size());
        JSONArray both = new JSONArray(sent.get(0).getString("commandList"));
        assertEquals("出口A", both.getJSONObject(0).getString("text"));
        assertEquals("出口B", both.getJSONObject(1).getString("text"));

        // Selecting, hiding and dropping a marker follow it on the page.
        b.setSelected(true);
        a.setVisible(false);
        a.render();
        MapScreens.settle(200);
        List<String> methods = indoor.methods();
        // Selecting b sends highlightMarker; hiding a and rendering it send the two removeMarker
        // calls.
        assertEquals("[highlightMarker, removeMarker, removeMarker]", methods.subList(methods.size() - 3, methods.size()).toString());
        // With n commands, last(…, 3) is the one at n-3, the highlightMarker command, whose id
        // must be b's (index 1 in commandList).
        assertEquals(both.getJSONObject(1).getString("id"), new JSONObject(last(indoor.commands(), 3).getString("command")).getString("id"));
    }

    private static SceneMarker marker(String name, double lon) {
        // generateId gives each marker its own id, which is what later highlightMarker and
        // removeMarker commands are matched by.
        SceneMarker m = OverlayFactory.getInstance().createSceneMarker(IdGenerator.generateId(), name);
        // Both markers share the first GeoPoint3 value, 39.8651, which the POI test sends as lat,
        // and differ only by name and lon.
        m.setTitle("poi_unselected.png").setSnippet("poi_selected.png").setCategory(name).setIconName("F1").setPosition(new GeoPoint3(39.8651, lon)).update();
        return m;
    }

    /**
     * back=1 gives the last element and back=3 the third from the end; a back larger than the
     * list's size throws.
     */
    private static JSONObject last(List<JSONObject> list, int back) {
        return list.get(list.size() - back);
    }
}
