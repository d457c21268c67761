/*
 * Checks the rules the map relies on, each test on a map launched fresh in setUp: the state stack
 * and how going back unwinds it, how commands and callbacks reach the current state, the report
 * for an indoor map page that never loads, and the names that pages and states are registered
 * under. Tests drive the real DXMapApi and MapViewController singletons, play web pages through
 * MapPage, and read dialogs and toasts through Robolectric shadows. The registration test reads
 * DXMapApi's private mapStatePool by reflection.
 */
package com.evvavio.api;

import static com.evvavio.api.MapScreens.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.evvavio.mapstate.IndoorRouteNavigationState;
import com.evvavio.mapstate.MapScanState;
import com.evvavio.mapstate.MapState;
import com.evvavio.mapstate.SearchPageState;
import com.evvavio.mapstate.SearchState;
import com.evvavio.views.ui.AMapBrowseViewController;
import com.evvavio.views.ui.AMapSelectPointViewController;
import com.velsanix.map.factory.DXFactoryManager;
import com.velsanix.map.factory.SelectPointViewFactory;
import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rules the map's jobs rest on: the state stack and going back, command routing, page and state registration. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MapRulesTest {
    /**
     * A new activity for each test, since setUp clears the singletons with server() before each
     * launch.
     */
    private DXMapActivity activity;

    @Before
    public void setUp() {
        MapScreens.server();
        activity = MapScreens.launch();
    }

    @Test
    public void stateStackAndGoingBack() throws Exception {
        DXMapApi api = DXMapApi.getInstance();
        // An unknown state name yields null and pushes nothing; the stack keeps only the first
        // (scan) state.
        assertNull(api.pushMapState("MapStateNoSuch"));
        assertEquals(1, api.getMapStateStackCount());
        // scan -> main POI page -> search page, each a page over the last.
        api.runCommand(MapCommand.create("openMainPoiPage"));
        MapScreens.settle(300);
        // open() registers the page's message listener, which post() needs to reach the map.
        MapPage main = MapPage.find(activity, "map/mainPoiPage.html").open();
        main.post("openSearchPage", new JSONObject());
        assertTrue(api.getCurrentState() instanceof SearchPageState);
        // Scan, main POI page and search page.
        assertEquals(3, api.getMapStateStackCount());
        // Kept so the check after going back can count the fragments removed.
        int pages = MapViewController.getInstance().fragmentStack.size();
        // Back to the scan state: the kept-alive search page is asked first, the main page goes at once.
        api.goBackToState("MapStateScan");
        MapScreens.settle(300);
        MapPage search = MapPage.find(activity, "map/searchPage.html");
        // The first goBackToState has not left the search state yet; the page is then opened so it
        // can hear the map's goBack.
        assertTrue(api.getCurrentState() instanceof SearchPageState);
        search.open();
        api.goBackToState("MapStateScan");
        MapScreens.settle(300);
        // The map asks the search page to go back instead of popping it.
        assertEquals("goBack", last(search.methods()));
        // Only the page's goBackCallback completes the return; after it the stack is back to one
        // state and two fragments are gone.
        search.invokeCallback("goBackCallback", new JSONObject());
        assertTrue(api.getCurrentState() instanceof MapScanState);
        assertEquals(1, api.getMapStateStackCount());
        assertEquals(pages - 2, MapViewController.getInstance().fragmentStack.size());

        // Back on the first state asks first; "取消" keeps the map, "确定" closes it.
        activity.onBackPressed();
        // The dialog raised by back on the first state.
        Dialog ask = ShadowDialog.getLatestDialog();
        // Clicking view 6 leaves the activity running; clicking view 5 on the next dialog finishes
        // it after the looper settles.
        ask.findViewById(6).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(5).performClick();
        MapScreens.settle(300);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void commandRouting() {
        DXMapApi api = DXMapApi.getInstance();
        List<String> heard = new ArrayList<>();
        // A page's command goes through MapViewController to the current state.
        MapViewController.getInstance().onReceiveCommand(MapCommand.create("openMainPoiPage"));
        MapScreens.settle(300);
        // The cast shows that openMainPoiPage makes a SearchState current.
        SearchState main = (SearchState) api.getCurrentState();
        // invokeCallback is a child page's answer: the callback of that name, after going back.
        api.getCurrentState().registerCallback("pickCallback", new MapCommandCallback() {
            @Override
            public void beforeCallback(MapCommand command) {
                heard.add("before " + command.getString("retVal", ""));
            }

            @Override
            public void run(MapCommand command) {
                heard.add("run " + (api.getCurrentState() instanceof MapScanState));
            }
        });
        // An invokeCallback command names the callback to run on the state that registered it.
        MapCommand answer = MapCommand.invokeCallback("pickCallback");
        answer.put("retVal", "OK");
        api.runCommand(answer);
        MapScreens.settle(300);
        // beforeCallback sees the command's retVal first; run sees the scan state, so the map went
        // back between the two calls.
        assertEquals("[before OK, run true]", heard.toString());
        assertFalse(api.getCurrentState() == main);
        // The map's messages reach its host: locate with the GPS off.
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, tapping view 11 has to show the toast below.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapScreens.tap(activity.findViewById(11));
        assertEquals("没有打开GPS", ShadowToast.getTextOfLatestToast());
        // Commands with no state left are dropped.
        api.clearMapStates();
        api.runCommand(MapCommand.create("openMainPoiPage"));
        // With the stack emptied the command is dropped: it throws nothing and no state appears.
        assertNull(api.getCurrentState());
    }

    @Test
    public void indoorMapThatNeverLoadsIsReported() {
        // Tapping view 999 brings up mapPage.html, but open() is never called, so the page never
        // reports itself loaded.
        MapScreens.tap(activity.findViewById(999));
        MapPage.await(activity, "map/mapPage.html");
        // 21 s of looper time pass with no load, after which the out-of-memory toast is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("内存不足，请清理内存后再再次打开地图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesAndStatesAreRegisteredUnderTheNamesTheCodeUses() throws Exception {
        DXFactoryManager pages = DXFactoryManager.getInstance();
        String[] opened = {"amap", "amapPoi", "amapPoiDetail", "amapPoiExtra", "amapRoute", "amapBDList", "SharePositionPage",
                "SelectPoint", "AMap_Select_Point", "indoorWalkNavi", "indoorWalkSimulate", "amapDriveNavi", "amapDriveSimulate",
                "amapWalkNavi", "amapWalkSimulate", "amapTaxiNavi", "amapTaxiSimulate", "amapSubwayNavi", "amapSubwaySimulate",
                "ABRouteNavi", "ABRouteSimulate", "MainPoiPage", "BuildingListPage", "SearchPage", "VoiceSearchPage",
                "ChangeStartEndPoint", "MapPage", "2DNavi", "2DSimulate"};
        for (String name : opened) {
            // Each name the code opens a page by must have a factory; the name is the assertion
            // message so a failure shows which one.
            assertTrue(name, pages.getFactory(name) != null);
        }
        // "amap" of the pages is the browse page (the dual map keeps its own "amap" map factory).
        assertTrue(pages.getFactory("amap").createFragment() instanceof AMapBrowseViewController);
        // The first registration of a name wins: "SelectPoint" stays the web picker.
        assertTrue(pages.getFactory("SelectPoint") instanceof SelectPointViewFactory);
        // This is the name that the outdoor select-point controller is registered under.
        assertTrue(pages.getFactory("AMap_Select_Point").createFragment() instanceof AMapSelectPointViewController);

        String[] pushed = {"MapStateScan", "MapStateMainPoiPage", "MapStateSearchPage", "MapStateVoiceSearch", "MapStatePoi",
                "MapStatePoiDetail", "MapStatePoiExtra", "MapStateRoute", "MapStateNavi", "MapStateSimulateNavi",
                "MapStateChangeStartEndPoint", "MapStateSelectPoint", "MapStateSelectPointIndoor", "MapStateBuildingList",
                "MapStateMetroLine", "MapStateMetroTimeline", "MapStateCreateShareGroup", "MapStateSharePositionPage"};
        // mapStatePool is private, so it is read by reflection.
        Field field = DXMapApi.class.getDeclaredField("mapStatePool");
        field.setAccessible(true);
        Map<?, ?> states = (Map<?, ?>) field.get(DXMapApi.getInstance());
        for (String name : pushed) {
            assertTrue(name, states.get(name) != null);
        }
        MapState navi = (MapState) states.get("MapStateNavi");
        assertTrue(navi instanceof IndoorRouteNavigationState);
        navi.setMapType(MapType.DXMapTypeOutdoor);
        // With the outdoor map type, the navigation state picks the "2DNavi" page.
        assertEquals("2DNavi", navi.getCurrentPageName());
        // A state's stateName equals the key it is pooled under.
        assertEquals("MapStateRoute", ((MapState) states.get("MapStateRoute")).stateName);
    }
}
