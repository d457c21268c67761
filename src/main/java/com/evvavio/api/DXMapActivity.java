/*
 * Starts and hosts the map screen. onCreate reads the settings assets (with system properties laid
 * over them) into the config singletons and starts the building-list download; it also registers
 * the page factories and map states by name and adds the navigator fragment. onPostCreate then
 * puts the map into the navigator, pushes the scan state and starts location once permission is
 * granted, so it depends on what onCreate built. After that the activity relays events: back
 * presses, page commands, the map's buttons, location fixes and scanned QR codes all go to
 * DXMapApi or the map. onDestroy stops location, empties the state and fragment stacks and
 * detaches the listener.
 */
package com.evvavio.api;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.evvavio.mapstate.BuildingListMapState;
import com.evvavio.mapstate.IndoorRouteNavigationState;
import com.evvavio.mapstate.MapScanState;
import com.evvavio.mapstate.MapState;
import com.evvavio.mapstate.MetroLineState;
import com.evvavio.mapstate.MetroTimelineState;
import com.evvavio.mapstate.PoiDetailMapState;
import com.evvavio.mapstate.PoiExtraMapState;
import com.evvavio.mapstate.PoiMapState;
import com.evvavio.mapstate.RouteMapState;
import com.evvavio.mapstate.RouteNavigationState;
import com.evvavio.mapstate.SearchPageState;
import com.evvavio.mapstate.SearchState;
import com.evvavio.mapstate.SelectPointIndoorState;
import com.evvavio.mapstate.SelectPointState;
import com.evvavio.mapstate.ChangeStartEndPointState;
import com.evvavio.mapstate.ShareGroupState;
import com.evvavio.mapstate.SharePositionState;
import com.evvavio.mapstate.VoiceSearchState;
import com.evvavio.model.NavigationSession;
import com.evvavio.model.PlaceSearcher;
import com.evvavio.model.VoicePlayer;
import com.evvavio.permission.PermissionResultCallback;
import com.evvavio.permission.PermissionRequester;
import com.evvavio.views.DXDualMapViewFragment;
import com.evvavio.views.navigation.ABNaviFragmentFactory;
import com.evvavio.views.navigation.ABSimulateFragmentFactory;
import com.evvavio.views.navigation.BrowseFragmentFactory;
import com.evvavio.views.navigation.DriveNaviFragmentFactory;
import com.evvavio.views.navigation.DriveSimulateFragmentFactory;
import com.evvavio.views.navigation.IndoorNaviFragmentFactory;
import com.evvavio.views.navigation.IndoorSimulateFragmentFactory;
import com.evvavio.views.navigation.MetroLineFragmentFactory;
import com.evvavio.views.navigation.PoiDetailFragmentFactory;
import com.evvavio.views.navigation.PoiExtraFragmentFactory;
import com.evvavio.views.navigation.RouteFragmentFactory;
import com.evvavio.views.navigation.SelectPointFragmentFactory;
import com.evvavio.views.navigation.SharePositionFragmentFactory;
import com.evvavio.views.navigation.ShowPoisFragmentFactory;
import com.evvavio.views.navigation.SubwayNaviFragmentFactory;
import com.evvavio.views.navigation.SubwaySimulateFragmentFactory;
import com.evvavio.views.navigation.TaxiNaviFragmentFactory;
import com.evvavio.views.navigation.TaxiSimulateFragmentFactory;
import com.evvavio.views.navigation.WalkNaviFragmentFactory;
import com.evvavio.views.navigation.WalkSimulateFragmentFactory;
import com.evvavio.views.ui.DXUIViewController;
import com.velsanix.foundation.geo.GeoFence;
import com.velsanix.foundation.resource.ResourceManager;
import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.DownloadUtils;
import com.velsanix.foundation.utils.LocationDataManager;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.location.api.BeaconScanData;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.location.api.LocationCallback;
import com.velsanix.location.api.LocationConfig;
import com.velsanix.location.api.LocationState;
import com.velsanix.map.factory.DXFactoryManager;
import com.velsanix.map.factory.DXGenericWebViewFactory;
import com.velsanix.map.fragment.DXNavigationViewControler;
import com.velsanix.map.fragment.MapEventListener;
import com.velsanix.map.interfaces.CommandReceiver;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.navigation.location.common.SensorScanData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * The map's screen (the app's second launcher entry). It loads the settings, the bundled building
 * and the server's building list, creates the dual map, registers the pages and map states under
 * the names the code opens and pushes, enters the browse state, and joins location fixes, page
 * commands, the map's buttons and activity results to DXMapApi. Settings: the assets
 * EvvaVio.bundle/settings/AppConfig.properties and MapConfigManager.properties; the system property
 * "AppConfig.<key>" or "MapConfigManager.<key>" sets a key. The log level (key logLevel) goes to
 * MapConfigManager.setLogLevel.
 */
public class DXMapActivity extends FragmentActivity
        implements DXEvvaVioListener, MapEventListener, LocationCallback, CommandReceiver {

    /** The id setCityCode reads as "no building": opening it leaves the current station. */
    private static final String NO_BUILDING = "B000A00001";

    /**
     * Created in onCreate but attached only in onPostCreate; the exit and in/out-door button
     * handlers call into it, so they assume both steps have run.
     */
    private DXDualMapViewFragment map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map's fragments are made in code on every start; none is restored.
        super.onCreate(null);
        // The singletons below get the application context rather than the activity, so they do
        // not hold on to this screen.
        Context app = getApplicationContext();
        AppConfig.getInstance().init(app);
        AppConfig.getInstance().load(settings("AppConfig"));
        Properties mapSettings = settings("MapConfigManager");
        MapConfigManager.getInstance().load(mapSettings);
        // A missing key gives level 0; a value that is not an integer makes parseInt throw, so the
        // activity does not start.
        MapConfigManager.getInstance().setLogLevel(Integer.parseInt(mapSettings.getProperty("logLevel", "0")));
        // The pages ship as plain files under assets.
        com.velsanix.map.interfaces.MapConfig.useCryptAssets = false;
        // Runs after MapConfigManager has loaded its settings, since the token is its app key.
        com.velsanix.map.interfaces.MapConfig.getInstance().setToken(MapConfigManager.getInstance().getAppKey());
        UiUtils.initDisplayDensity(this);
        ResourceManager.getInstance().initialize(app);
        BitmapManager.getInstance().initialize(app);
        LocationConfig.getInstance().setContext(app);
        LocationConfig.getInstance().loadConfig("assets://EvvaVio.bundle/location.json");
        try {
            // The whole file is read into one string; a malformed file becomes an unchecked
            // exception, so the activity stops instead of running without navigation settings.
            MapConfig.getInstance().parseConfig(asset("EvvaVio.bundle/io_navi.json"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Kept over later io_navi.json loads that name none.
        MapConfig.getInstance().transferSearchUrl = mapSettings.getProperty("transferSearchUrl", "");
        // The bundled app config (metro lines and stations) until the data directory has one.
        File bdlist = new File(MapConfigManager.getInstance().dataDir + "appConfig/bdlist.json");
        // An existing file in the data directory is never overwritten, so a newer list saved there
        // outlives app restarts.
        if (!bdlist.exists()) {
            // The path is plain concatenation, so dataDir must end with a separator; the parent
            // folder is created before the copy.
            bdlist.getParentFile().mkdirs();
            LocationDataManager.getInstance().copyAssetToFile(this, "EvvaVio.bundle/appConfig/bdlist.json", bdlist.getPath());
        }
        // The building list (the map's buildings, metro lines and stations) for the list and metro
        // pages; the buildings become the map's building fences.
        DownloadUtils.startRequestThread(MapConfigManager.getInstance().getBuildingListUrl(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only this status carries a "result"; other statuses are ignored, so a failed
                // download leaves the previous list and fences as they were.
                if (msg.what == AppConfig.STATUS_LOADING) {
                    readBuildingList(msg.getData().getString("result"));
                }
            }
        });
        NavigationSession.getInstance().init(this);
        PlaceSearcher.getInstance().init(this);
        // From here EvvaVio forwards the map's messages and page-back events to this activity
        // until onDestroy clears the listener.
        EvvaVio.getInstance().listener = this;

        // Only created here; it cannot go into the navigator until the navigator's view exists.
        map = new DXDualMapViewFragment();
        MapViewController mvc = MapViewController.getInstance();
        mvc.attachToActivity(this, this, new DXUIViewController());
        mvc.setViewListener(VoicePlayer.getInstance());
        // VoicePlayer is first set as the view listener and then given this activity's context.
        VoicePlayer.getInstance().onContextReady(this);

        // Pages, by the names the states and route steps open. The web "SelectPoint" of the
        // defaults is the indoor picker; the map picker is "AMap_Select_Point".
        mvc.registerDefaultFactories();
        mvc.registerPageFactory("amap", new BrowseFragmentFactory());
        mvc.registerPageFactory("amapPoi", new ShowPoisFragmentFactory());
        mvc.registerPageFactory("amapPoiDetail", new PoiDetailFragmentFactory());
        mvc.registerPageFactory("amapPoiExtra", new PoiExtraFragmentFactory());
        mvc.registerPageFactory("amapRoute", new RouteFragmentFactory());
        mvc.registerPageFactory("amapBDList", new MetroLineFragmentFactory());
        mvc.registerPageFactory("SharePositionPage", new SharePositionFragmentFactory());
        // A generic web page that loads the named html file with its page name passed in the
        // query.
        mvc.registerPageFactory("CreateShareGroup", DXGenericWebViewFactory.createNamed("CreateShareGroup",
                "map/createShareGroup.html?page=CreateShareGroup"));
        mvc.registerPageFactory("AMap_Select_Point", new SelectPointFragmentFactory());
        mvc.registerPageFactory("indoorWalkNavi", new IndoorNaviFragmentFactory());
        mvc.registerPageFactory("indoorWalkSimulate", new IndoorSimulateFragmentFactory());
        mvc.registerPageFactory("amapDriveNavi", new DriveNaviFragmentFactory());
        mvc.registerPageFactory("amapDriveSimulate", new DriveSimulateFragmentFactory());
        mvc.registerPageFactory("amapWalkNavi", new WalkNaviFragmentFactory());
        mvc.registerPageFactory("amapWalkSimulate", new WalkSimulateFragmentFactory());
        mvc.registerPageFactory("amapTaxiNavi", new TaxiNaviFragmentFactory());
        mvc.registerPageFactory("amapTaxiSimulate", new TaxiSimulateFragmentFactory());
        mvc.registerPageFactory("amapSubwayNavi", new SubwayNaviFragmentFactory());
        mvc.registerPageFactory("amapSubwaySimulate", new SubwaySimulateFragmentFactory());
        mvc.registerPageFactory("ABRouteNavi", new ABNaviFragmentFactory());
        mvc.registerPageFactory("ABRouteSimulate", new ABSimulateFragmentFactory());
        // The metro timetable is a page of the map server (poiDetailUrl).
        mvc.registerPageFactory("MetroTimeline", DXGenericWebViewFactory.createNamed("MetroTimeline",
                MapConfigManager.getInstance().getPoiDetailUrl() + "metroTimeline"));

        // Map states, by the names the code pushes.
        register("MapStateScan", new MapScanState());
        register("MapStateMainPoiPage", new SearchState());
        register("MapStateSearchPage", new SearchPageState());
        register("MapStateVoiceSearch", new VoiceSearchState());
        register("MapStatePoi", new PoiMapState());
        register("MapStatePoiDetail", new PoiDetailMapState());
        register("MapStatePoiExtra", new PoiExtraMapState());
        register("MapStateRoute", new RouteMapState());
        register("MapStateChangeStartEndPoint", new ChangeStartEndPointState());
        register("MapStateSelectPoint", new SelectPointState());
        register("MapStateSelectPointIndoor", new SelectPointIndoorState());
        register("MapStateBuildingList", new BuildingListMapState());
        register("MapStateMetroLine", new MetroLineState());
        register("MapStateMetroTimeline", new MetroTimelineState());
        register("MapStateCreateShareGroup", new ShareGroupState());
        register("MapStateSharePositionPage", new SharePositionState());
        // The two navigation states have no init(); their pages are the web map's.
        MapState navi = register("MapStateNavi", new IndoorRouteNavigationState());
        navi.setPageNames(new ArrayList<>(Arrays.asList("2DNavi", "2DNavi")));
        MapState simulate = register("MapStateSimulateNavi", new RouteNavigationState());
        simulate.setPageNames(new ArrayList<>(Arrays.asList("2DSimulate", "2DSimulate")));

        // commit() is asynchronous: the navigator is added to the content view as the activity
        // starts, which is why the map is attached in onPostCreate.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, mvc.getNavigator()).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The navigator's view exists once the activity has started; the map goes into it.
        ((DXNavigationViewControler) MapViewController.getInstance().getNavigator()).attachMapFragment(map);
        map.setOnCameraListener(this);
        // The scan state is pushed first and is therefore the bottom of the state stack.
        DXMapApi.getInstance().pushMapState("MapStateScan");
        // The manager is set up with this activity as its callback before permission is asked; it
        // only starts reporting after a grant.
        DXIntegratedLocationManager.getInstance().init(this, this);
        PermissionRequester.with(this)
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .request(new PermissionResultCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Location starts even when only one of the two permissions was granted,
                        // because the all flag is not checked; a denial leaves it stopped.
                        DXIntegratedLocationManager.getInstance().start();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the activity directly; goBack pops a state,
        // and leaving the last one reaches onPageGoBack, which finishes.
        DXMapApi.getInstance().runCommand(MapCommand.create("goBack"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan result is handled here and is not passed on to the location manager.
        if (requestCode == EvvaVio.QRSCAN_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                positionByQRCode(data.getStringExtra("result_string"));
            }
            return;
        }
        // The location settings screens.
        DXIntegratedLocationManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * QR-code positioning: a place's code holds {"bdid","floorId","lng","lat"}. That place becomes
     * the current fix and QR-code positioning is on (its exit buttons put the locating settings
     * back); fixes without a floor of their own take the code's floor. Other codes are ignored.
     */
    private void positionByQRCode(String text) {
        try {
            // All four keys are read before the current fix is touched; floorId is the last read,
            // so a code missing any key throws and changes nothing.
            JSONObject code = new JSONObject(text);
            double lng = code.getDouble("lng");
            double lat = code.getDouble("lat");
            String bdid = code.getString("bdid");
            EvvaVio.getInstance().strFlid = code.getString("floorId");
            // The manager's current result object is changed in place, so anything else holding
            // the same object sees the QR position.
            LocationState fix = DXIntegratedLocationManager.getInstance().mLocationResult;
            fix.longitude = lng;
            fix.latitude = lat;
            fix.resultId = bdid;
            // A code carries no place name, so any earlier name is cleared.
            fix.resultName = "";
            // The snapshot is saved after the fix fields are set, so it holds the QR position.
            LocationConfig.getInstance().saveToSnapshot();
            DXIntegratedLocationManager.getInstance().setEnableQRCode(true);
            // The QR fix takes the same path as a real fix, through DXMapApi.
            onLocationChanged(fix);
        } catch (JSONException e) {
            // not a positioning code
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location is stopped before the states are cleared, so no fix reaches a map state that
        // has already been removed.
        DXIntegratedLocationManager.getInstance().stop();
        DXMapApi.getInstance().clearMapStates();
        // The fragment stack is emptied so that the next map activity starts with none of this
        // screen's pages.
        MapViewController.getInstance().fragmentStack.clear();
        // EvvaVio drops map messages from now on instead of reaching a destroyed activity.
        EvvaVio.getInstance().listener = null;
    }

    /**
     * The state is returned so callers can set its page names after registration.
     */
    private static MapState register(String name, MapState state) {
        state.init();
        DXMapApi.getInstance().registerMapState(name, state);
        return state;
    }

    /** Keeps the building list for the pages and takes its buildings as the map's building fences. */
    private static void readBuildingList(String json) {
        try {
            // The array is read before anything is stored, so a reply without "buildings" leaves
            // lastJson and the fences unchanged.
            JSONArray list = new JSONObject(json).getJSONArray("buildings");
            MapConfigManager.getInstance().lastJson = json;
            // The list is cleared and then refilled; if a later entry fails to parse, only the
            // fences read before it remain.
            MapConfigManager.getInstance().getBuildings().clear();
            for (int i = 0; i < list.length(); i++) {
                JSONObject b = list.getJSONObject(i);
                // location must hold at least two comma-separated parts.
                String[] at = b.getString("location").split(",");
                GeoFence fence = new GeoFence();
                fence.setBuildingId(b.getString("bdid"));
                // The locators take a fence's name as the building id of its location data.
                fence.setName(b.getString("bdid"));
                // The two location parts are swapped: location "116.3,39.9" with range 50 gives
                // the config "39.9,116.3,50".
                fence.setFenceConfig(at[1] + "," + at[0] + "," + b.getInt("range"));
                // Buildings without indoor location still get a fence, but it is disabled.
                fence.setEnabled(b.getBoolean("hasIndoorLocation"));
                MapConfigManager.getInstance().getBuildings().add(fence);
            }
        } catch (JSONException e) {
            // A parse error is only printed; nothing is retried.
            e.printStackTrace();
        }
    }

    /** The settings asset of a config class, with the system properties "<name>.<key>" over it. */
    private Properties settings(String name) {
        Properties values = new Properties();
        try (InputStream in = getAssets().open("EvvaVio.bundle/settings/" + name + ".properties")) {
            // An explicit UTF-8 reader is used because Properties.load on a raw stream reads
            // ISO-8859-1 and would garble non-ASCII values.
            values.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            // A missing settings asset stops the activity from starting.
            throw new IllegalStateException(e);
        }
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith(name + ".")) {
                // The prefix and its dot are removed: the system property
                // "MapConfigManager.logLevel" with value "2" replaces the asset's logLevel with
                // "2".
                values.setProperty(key.substring(name.length() + 1), System.getProperty(key));
            }
        }
        return values;
    }

    private String asset(String path) {
        try {
            // The asset is read into memory in one piece and decoded as UTF-8; a missing asset
            // becomes an unchecked exception.
            return new String(LocationDataManager.readStreamBytes(getAssets().open(path)), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // Commands the pages post (through MapViewController) go to the current map state.

    @Override
    public void onReceiveCommand(MapCommand command) {
        // Page commands take the same route as the Back key: the current map state gets them
        // through DXMapApi.
        DXMapApi.getInstance().runCommand(command);
    }

    @Override
    public List<MapCommand> getCommandQueue() {
        // A new empty list on each call: this receiver never queues commands.
        return new ArrayList<>();
    }

    // The dual map's buttons and events.

    @Override
    public void onMapInitFinished() {
        map.onMapReady();
    }

    @Override
    public void onMapRouteFinished(MapCommand command) {
        // The finished command itself is not used; DXMapApi only learns that a route finished.
        DXMapApi.getInstance().HandleMapRouteFinished();
    }

    @Override
    public void onExitBuildingButtonClick() {
        // Opening the "no building" id makes the map leave the current station.
        map.setCityCode(NO_BUILDING);
    }

    @Override
    public void onSwitchInOutDoorButtonClick(MapType mapType) {
        // When the button reports the outdoor map, the map opens the building named by MapConfig's
        // buildingId; any other type starts locating.
        if (mapType == MapType.DXMapTypeOutdoor) {
            map.setCityCode(MapConfig.getInstance().buildingId);
        } else {
            map.onLocateStart();
        }
    }

    // Location fixes.

    @Override
    public void onLocationChanged(LocationState state) {
        // Real fixes and QR-code fixes both reach the map states through this one path.
        DXMapApi.getInstance().onLocationChanged(state);
    }

    @Override
    public void onLocationTypeChanged(int from, int to) {
        DXMapApi.getInstance().HandleLocationTypeChangedEvent(from, to);
    }

    @Override
    public void onStartLocationFailed(int code) {
    }

    @Override
    public void onStartLocationSuccessful() {
    }

    @Override
    public boolean onCreate() {
        // Always reports success.
        return true;
    }

    @Override
    public void onBeaconDataUpdated(BeaconScanData data) {
    }

    @Override
    public void onSimulateDataUpdated(SensorScanData data) {
    }

    // The map's messages to its host.

    @Override
    public void onMessageUpdate(int type, String message) {
        // The type is ignored; every message is shown as a short toast on this activity.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** The map's first state was left: the map closes. */
    @Override
    public boolean onPageGoBack(int afterAction) {
        // The activity finishes whatever afterAction is, and the event is always reported as
        // handled.
        finish();
        return true;
    }

    @Override
    public void onDidEnterRegion(String region) {
    }

    @Override
    public void onDidExitRegion(String region) {
    }

    @Override
    public void onBuildingDecided(List<GeoFence> buildings) {
    }

    @Override
    public void onPositionChanged(LocationState state) {
    }

    @Override
    public void onMatchBuilding(boolean inBuilding) {
    }

    @Override
    public void onShareBtnClicked(String where, HashMap<String, String> params) {
    }

    @Override
    public void onMapControllerInit(DXFactoryManager manager) {
    }

    @Override
    public void onLocationManagerInit(DXIntegratedLocationManager manager) {
    }

    @Override
    public void onChangeBuildingBtnClicked() {
    }

    @Override
    public void onMapConfigDataStateChanged(Context context, int state) {
    }
}
