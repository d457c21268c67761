/*
 * Runs the map screen for one selected POI: a search bar, a hidden voice view, and a bottom panel
 * with the POI icon, name, address, a route button and an embedded detail view. A "showPoiDetail"
 * command reaching onPendingCall stores the target coordinates, floor and building, replaces the
 * marker group with one marker for the target, moves the map there and posts a UI update with the
 * distance text. onPoiResult and onResult go the other way, turning a picked POI or a result text
 * into a new command sent through DXMapApi. The target fields and zoomLevel are shared state:
 * onPendingCall writes them and onHiddenChanged copies them into the map history when the screen
 * is hidden. setupViews must run first, because it sets mapFragment, which onPendingCall, onResult
 * and onHiddenChanged all use.
 */
package com.evvavio.views.ui;

import android.Manifest;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.GeoMath;
import com.velsanix.foundation.utils.GeoPoint;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.map.fragment.DXBaseViewController;
import com.velsanix.map.fragment.DXMapViewFragment;
import com.velsanix.map.fragment.MapSettings;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.scene.IdGenerator;
import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneManager;
import com.velsanix.scene.SceneObject;
import com.evvavio.api.DXMapApi;
import com.evvavio.model.PoiListItem;
import com.evvavio.scene.OverlayFactory;
import com.evvavio.scene.SceneMarker;
import com.evvavio.scene.SceneVisitors;
import com.evvavio.views.component.DXPoiDetailView;
import com.evvavio.views.component.DXSearchResultListView;
import com.evvavio.views.component.DXSearchView;
import com.evvavio.views.component.DXVoiceRecognitionView;
import com.evvavio.views.component.PoiDetailCallback;
import com.evvavio.views.component.VoiceCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the details of a selected POI on the map.
 */
public class AMapPoiDetailViewController extends DXBaseViewController implements VoiceCallback, PoiDetailCallback
{
    RelativeLayout rootLayout;
    DXPoiDetailView poiDetailView;
    DXSearchView searchView = null;
    DXSearchResultListView listViewNormal = null;
    DXVoiceRecognitionView voiceView = null;
    ImageView iconView;
    ImageView poiIcon = null;
    DXMapViewFragment mapFragment = null;
    /**
     * Scene group holding the POI markers; it is created on the first showPoiMarkers call and then
     * reused.
     */
    SceneGroup poiLayer = null;

    /**
     * Copy of the last "showPoiDetail" command with its command name changed to "takeToThere";
     * onPendingCall sets it.
     */
    MapCommand pendingCommand = null;
    /**
     * View id given to the top bar, so the detail container can be placed below it with
     * RelativeLayout.BELOW.
     */
    private int routeBarId = 1001;

    LinearLayout nameRow;
    TextView nameText = null;
    TextView addressText = null;
    LinearLayout listLayout;
    TextView emptyHint;

    protected int maxResults = 100;


    // target position shown on the map
    double targetLon = 0;
    double targetLat = 0;
    /**
     * Floor and building ids of the target; they start empty and are written by onPendingCall.
     */
    String targetFloorId = "";
    String targetBdid = "";
    /**
     * Map scale for the target: 14 at start and for non-indoor targets, 150 for indoor ones.
     */
    double zoomLevel = 14;

    /**
     * Adds a marker for each POI to the map.
     */
    private void showPoiMarkers(List<PoiListItem> pois)
    {
        OverlayFactory factory = OverlayFactory.getInstance();
        SceneManager manager = mapFragment.getLocationManager();

        // The group is created and attached under the scene root only once; later calls add
        // markers to the same group.
        if(poiLayer == null)
        {
            poiLayer = factory.createSceneNode(IdGenerator.generateId(), "Poi详情");
            manager.addChild(manager.getRoot(), poiLayer);
        }

        for (int i = 0; i < pois.size(); i++)
        {
            PoiListItem item = pois.get(i);
            SceneMarker marker = factory.createSceneMarker(IdGenerator.generateId(), item.name);
            // An "outdoor" item gets SceneObject.defaultWeight as its layer, and any other type
            // gets defaultLayer.
            marker.setLayer(item.type.equals("outdoor") ? SceneObject.defaultWeight : SceneObject.defaultLayer);
            // Marker size is fixed at 23 by 32, whatever the POI.
            int w = 23;
            int h = 32;
            marker.setSize(w, h);
            marker.setLabel(item.buildingId);
            marker.setIconName(item.floorId);
            marker.setBdId(item.buildingId);
            marker.setTitle("poi_unselected.png");
            marker.setSnippet("poi_selected.png");
            marker.setCategory(item.name);
            marker.setPosition(new GeoPoint3(item.location.lat, item.location.lng));
            marker.setSelected(true);
            marker.update();

            // The item keeps its marker in tag, which links each list entry to the scene object
            // drawn for it.
            item.tag = marker;
            manager.addChild(poiLayer, marker);
        }
    }

    /**
     * Removes the POI layer from the map.
     */
    private void removePoiLayer()
    {
        // Does nothing before the first showPoiMarkers call. The field is not cleared here, so
        // markers added later go into this same group.
        if(poiLayer != null)
        {
            SceneManager manager = mapFragment.getLocationManager();
            SceneVisitors.removeVisitor.removeNodes(manager, poiLayer);
        }
    }

    @Override
    protected void setupViews() {
        // mapFragment is fetched before the views are built, so every later handler can use it.
        mapFragment = MapViewController.getInstance().getMapFragment();

        super.setupViews();
        // The search view has to be added before the voice view, because it takes backButtonId and
        // the voice view is placed below that id.
        addSearchView();
        buildContentLayout();

        addVoiceView();
    }


    @Override
    public void onVoiceStart() {

    }

    @Override
    public void onVoiceStop() {
    }

    @Override
    public void onClosed()
    {
    }

    protected void addVoiceView()
    {
        DXVoiceRecognitionView view = new DXVoiceRecognitionView(this.getActivity());

        RelativeLayout.LayoutParams vp = UiUtils.createRelativeLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the voice view directly under the search view, which carries backButtonId.
        vp.addRule(RelativeLayout.BELOW, this.backButtonId);
        container.addView(view, vp);
        voiceView = view;
        voiceView.setVisibility(View.GONE);

        voiceView.setListener2(this);
    }

    protected void addSearchView()
    {
        DXSearchView view = new DXSearchView(this.getActivity());
        view.setListener(new PoiDetailActionListener(this));
        // Gives the search view backButtonId, the id the voice view is anchored to.
        view.setId(backButtonId);
        container.addView(view, UiUtils.createRelativeLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        searchView = view;
    }


    protected void buildContentLayout()
    {
        RelativeLayout rootLayout = new RelativeLayout(getActivity());
        rootLayout.setBackgroundColor(UiUtils.colorRed);
        // The panel root takes closeButtonId as its view id.
        rootLayout.setId(closeButtonId);

        int iconW = 16;

        RelativeLayout topLayout = new RelativeLayout(getActivity());
        // Uses routeBarId as the top bar's id so the detail container below can refer to it.
        topLayout.setId(routeBarId);
        topLayout.setBackgroundColor(UiUtils.colorWhite);
        topLayout.setPadding(0, UiUtils.dpToPx(0), UiUtils.dpToPx(14), UiUtils.dpToPx(0));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topLayout.setLayoutParams(lp);
        rootLayout.addView(topLayout, lp);

        int margin = UiUtils.dpToPx(5);
        LinearLayout mainPoiLayout = new LinearLayout(getActivity());
        mainPoiLayout.setGravity(Gravity.CENTER);
        mainPoiLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams mainPoiLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainPoiLayoutParams.setMargins(0, UiUtils.dpToPx(3), 0, UiUtils.dpToPx(3));
        topLayout.addView(mainPoiLayout, mainPoiLayoutParams);

        // poi icon
        poiIcon = new ImageView(getActivity());
        poiIcon.setImageBitmap(BitmapManager.getInstance().getBitmap("select_poi_3x.png"));
        LinearLayout.LayoutParams poiIconParam = new LinearLayout.LayoutParams(UiUtils.dpToPx(iconW), UiUtils.dpToPx(iconW));
        poiIconParam.setMargins(UiUtils.dpToPx(15), 0, UiUtils.dpToPx(5), 0);
        mainPoiLayout.addView(poiIcon, poiIconParam);

        // name address
        LinearLayout nameAddressLayout = new LinearLayout(getActivity());
        nameAddressLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        nameAddressLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams nameAddLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The name-and-address column takes weight 6 in the horizontal row, so it fills the width
        // left beside the icon and the route button.
        nameAddLp.weight = 6.0f;
        nameAddLp.setMargins(margin, margin, margin, margin);
        mainPoiLayout.addView(nameAddressLayout, nameAddLp);

        // name row
        nameRow = new LinearLayout(getActivity());
        nameRow.setOrientation(LinearLayout.HORIZONTAL);
        // With a weight sum of 6 and a name weight of 4, the name text can take at most four
        // sixths of this row's width.
        nameRow.setWeightSum(6);
        LinearLayout.LayoutParams nameRowLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        nameRowLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        nameAddressLayout.addView(nameRow, nameRowLp);

        // name text
        nameText = new TextView(getActivity());
        nameText.setMaxLines(3);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setText(" ");
        nameText.setTextSize(16);
        nameText.setTextColor(Color.BLACK);
        nameText.setMaxWidth(600);
        LinearLayout.LayoutParams nameParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParam.setMargins(0, margin, margin, margin);
        nameParam.gravity = Gravity.CENTER_VERTICAL;
        nameParam.weight = 4.0f;

        nameRow.addView(nameText, nameParam);

        // address
        addressText = new TextView(getActivity());
        addressText.setTextSize(12);
        addressText.setMaxLines(3);
        addressText.setEllipsize(TextUtils.TruncateAt.END);
        addressText.setTextColor(Color.DKGRAY);
        addressText.setText(" ");
        LinearLayout.LayoutParams addParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addParam.gravity = Gravity.LEFT;
        addParam.setMargins(0, 0, 0, margin);
        nameAddressLayout.addView(addressText, addParam);

        // route button
        LinearLayout routeButton = new LinearLayout(getActivity());
        routeButton.setBackground(UiUtils.createRoundedBackground(UiUtils.colorDeepBlue, UiUtils.dpToPx(20)));
        routeButton.setGravity(Gravity.RIGHT);
        routeButton.setPadding(margin * 2, UiUtils.dpToPx(2), margin * 2, UiUtils.dpToPx(2));
        routeButton.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams routeLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        routeLp.setMargins(0, 0, UiUtils.dpToPx(10), 0);
        mainPoiLayout.addView(routeButton, routeLp);

        // route icon
        ImageView routeIconView = new ImageView(getActivity());
        routeIconView.setImageBitmap(BitmapManager.getInstance().getBitmap("poi_path_3x.png"));
        LinearLayout.LayoutParams pathIconLp = new LinearLayout.LayoutParams(UiUtils.dpToPx(15), UiUtils.dpToPx(15));
        pathIconLp.gravity = Gravity.CENTER_VERTICAL;
        routeIconView.setBackground(null);
        routeButton.addView(routeIconView, pathIconLp);

        // route text
        TextView routeButtonText = new TextView(getActivity());
        routeButtonText.setText("路线");
        routeButtonText.setTextColor(Color.WHITE);
        routeButtonText.setIncludeFontPadding(false);
        routeButtonText.setTextSize(14);
        routeButtonText.setBackground(null);
        LinearLayout.LayoutParams routeTextLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        routeTextLp.setMargins(margin, margin, margin, margin);
        routeTextLp.gravity = Gravity.CENTER_VERTICAL;
        routeButton.addView(routeButtonText, routeTextLp);

        // Clicks on the whole rounded route button, icon and text together, go to
        // PoiDetailCommandClickListener.
        routeButton.setOnClickListener(new PoiDetailCommandClickListener(this));

        // detail view container
        RelativeLayout listViewLayout = new RelativeLayout(getActivity());
        listViewLayout.setBackgroundColor(UiUtils.colorWhite);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps the detail container under the top bar by anchoring it to routeBarId.
        lp3.addRule(RelativeLayout.BELOW, routeBarId);
        rootLayout.addView(listViewLayout, lp3);

        // The detail view is limited to 250 dp in height, and it reports back to this controller
        // through PoiDetailCallback.
        poiDetailView = new DXPoiDetailView(getContext());
        poiDetailView.setupChromeClient();
        poiDetailView.setMaxHeight(UiUtils.dpToPx(250));
        poiDetailView.setListener(this);
        listViewLayout.addView(poiDetailView);

        // Hint text that starts hidden; tapping it goes to PoiDetailPanelShowClickListener.
        emptyHint = new TextView(getActivity());
        emptyHint.setBackgroundColor(UiUtils.colorWhite);
        emptyHint.setVisibility(View.GONE);
        emptyHint.setText("点击查看搜索结果");
        emptyHint.setTextColor(UiUtils.colorGray);
        emptyHint.setTextSize(18);
        emptyHint.setGravity(Gravity.CENTER_HORIZONTAL);
        // The hint has no placement rule, so it sits at the top left of the panel root, over the
        // top bar.
        emptyHint.setOnClickListener(new PoiDetailPanelShowClickListener(this));
        RelativeLayout.LayoutParams emptyLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyLp.setMargins(UiUtils.dpToPx(7), UiUtils.dpToPx(7), UiUtils.dpToPx(7), UiUtils.dpToPx(7));
        rootLayout.addView(emptyHint, emptyLp);

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addRule(RelativeLayout.CENTER_HORIZONTAL);

        container.addView(rootLayout, layout);

        // The panel root is pinned to the bottom of the container, and a global layout listener is
        // given the root so it can react once the panel has been measured.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new PoiDetailLayoutListener(this, rootLayout));
    }

    @Override
    public void onDestroy()
    {
        // The base class is torn down first; then the detail view is destroyed and its reference
        // dropped, so a second onDestroy call skips this block.
        super.onDestroy();

        if(poiDetailView != null)
        {
            poiDetailView.destroy();
            poiDetailView = null;
        }
    }

    @Override
    public void onPoiResult(MapCommand cmd) {
        DXIntegratedLocationManager locationManager = DXIntegratedLocationManager.getInstance();
        // The start point is the location manager's last fix, read from its mLocationResult field.
        double myLat = locationManager.mLocationResult.latitude;
        double myLon = locationManager.mLocationResult.longitude;

        double lon = cmd.getDouble("lon", 0);
        double lat = cmd.getDouble("lat", 0);

        // A zero latitude or longitude counts as missing, so no command is sent for such a point.
        if(lon == 0 || lat == 0)
        {
            return;
        }

        // Great-circle distance from the current fix to the POI, with longitude before latitude in
        // each pair, then turned into display text by formatDistance.
        double dis = GeoMath.greatCircleDistance(myLon, myLat, lon, lat);
        String distText = UiUtils.formatDistance((float) dis);

        // Builds a "showPoiExtra" command that starts from the user's own position and renames the
        // result keys: bdid becomes targetBDID, floorId becomes targetFloorId, text becomes
        // targetName, and arealtype becomes targetPoiType.
        MapCommand route = MapCommand.create("showPoiExtra");
        route.put("startPosMode", "myPosition");
        route.put("endPosMode", "");
        route.put("targetBDID", cmd.getString("bdid", ""));
        route.put("targetFloorId", cmd.getString("floorId", ""));
        route.put("targetLon", lon);
        route.put("targetLat", lat);
        route.put("targetName", cmd.getString("text", ""));
        route.put("targetAddress", cmd.getString("address", ""));
        route.put("targetPoiType", cmd.getString("arealtype", "outdoor"));
        route.put("distance", distText);
        route.put("poiId", cmd.getString("poiId", ""));
        // The "lable" key is read and written under that exact spelling, so both sides of the
        // command must use it.
        route.put("lable", cmd.getString("lable", ""));
        DXMapApi.getInstance().runCommand(route);
    }

    @Override
    public void onPendingCall(MapCommand cmd)
    {
        // Only "showPoiDetail" is handled; any other command is ignored.
        if(cmd.command.equals("showPoiDetail"))
        {
            // The copy keeps every parameter of the request and only changes the command name, so
            // pendingCommand carries the same target data.
            MapCommand next = cmd.copy();
            next.command = "takeToThere";

            pendingCommand = next;

            // Missing coordinates default to 0, and the target fields are then kept for
            // onHiddenChanged.
            targetLon = cmd.getDouble("targetLon", 0);
            targetLat = cmd.getDouble("targetLat", 0);
            targetFloorId = cmd.getString("targetFloorId", "");
            targetBdid = cmd.getString("targetBDID", "");

            String name = cmd.getString("targetName", "");
            String add = cmd.getString("targetAddress", "");
            String label = cmd.getString("lable", "");
            String dis = cmd.getString("distance", "");

            DXIntegratedLocationManager locationManager = DXIntegratedLocationManager.getInstance();
            double myLat = locationManager.mLocationResult.latitude;
            double myLon = locationManager.mLocationResult.longitude;

            double targetDis = GeoMath.greatCircleDistance(myLon, myLat, targetLon, targetLat);

            // If the sender supplied no distance text, it is built from the great-circle distance
            // between the current fix and the target.
            if(dis.length() == 0)
            {
                if(targetLon != 0)
                {
                    double tmp = targetLat;
                }

                dis = UiUtils.formatDistance((float) targetDis);
            }

            // A missing POI type counts as "outdoor", which selects both the marker layer in
            // showPoiMarkers and scale 14.
            String poiType = cmd.getString("targetPoiType", "outdoor");

            // The item holds the raw distance value, and its type, floor and building are set so
            // the marker gets the right layer and ids.
            PoiListItem item = new PoiListItem(name, new GeoPoint(targetLon, targetLat), add, targetDis);
            item.type = poiType;
            item.floorId = targetFloorId;
            item.buildingId = targetBdid;

            if(poiType.equals("indoor"))
            {
                // Indoor targets use scale 150, and other targets use the initial 14. The value is
                // kept for the saved history.
                zoomLevel = 150;
            }
            else
            {
                zoomLevel = 14;
            }

            List<PoiListItem> targetPois = new ArrayList<PoiListItem>();
            targetPois.add(item);

            // Old markers are removed before the new one is added, so only the current target is
            // drawn.
            removePoiLayer();
            showPoiMarkers(targetPois);

            // This uses zoomLevel, which is 150 for an indoor target and 14 otherwise.
            mapFragment.setLocation(targetLon, targetLat, targetBdid, targetFloorId, zoomLevel);

            // The name, address and distance labels are updated in PoiDetailUpdateTask, posted to
            // the UI thread because this callback may run on another thread.
            PoiDetailUpdateTask task = new PoiDetailUpdateTask(this, dis);
            getActivity().runOnUiThread(task);
        }
    }


    @Override
    public void onResult(String text)
    {
        // search POIs for the given keyword
        MapCommand cmd = MapCommand.create("showPois");
        // The keyword is sent under both "name" and "keyword".
        cmd.put("name", text);
        cmd.put("keyword", text);

        // The search area follows the map mode: an indoor map searches indoors with data type 1,
        // and any other mode searches outdoors.
        MapType type = mapFragment.getMapType();
        if(type == MapType.DXMapTypeIndoor)
        {
            // indoor
            cmd.put("arealType", "indoor");
            cmd.put("dataType", 1);
        }
        else
        {
            // outdoor
            cmd.put("arealType", "outdoor");
            MapConfig config = MapConfig.getInstance();

            // Only the text before the first underscore is used; for example "city_..." gives
            // "city" and data type 51.
            String[] array = config.searchCenterType.split("_");

            // split never returns null and always returns at least one element, so this test
            // always passes; an empty setting gives the centre type "" and no data type.
            if(array != null && array.length > 0) {
                String centerType = array[0];
                cmd.put("searchCenterType", centerType);

                // "city" sets data type 51, "station" or "myLocation" sets 11, and any other
                // centre type sends no data type.
                if (centerType.equals("city")) {
                    cmd.put("dataType", 51);
                } else if (centerType.equals("station") || centerType.equals("myLocation")) {
                    cmd.put("dataType", 11);
                }
            }
        }

        // The command is sent even when no data type was set.
        DXMapApi.getInstance().runCommand(cmd);
    }


    /**
     * Single-element array holding the audio recording permission, in the String[] form Android
     * permission requests take.
     */
    static String[] permissions = {Manifest.permission.RECORD_AUDIO};

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        if(hidden)
        {
            // When hiding, the fragment is told to unload this screen's city data; the same key is
            // loaded again when the screen shows.
            this.mapFragment.loadCity("Poi详情", false);

            // The history is updated only while the controller is still alive, and destroyed is
            // inherited from the base class.
            if(!this.destroyed)
            {
                // The map history gets the last target's position, floor, building and scale, with
                // tilt and heading reset to 0.
                MapSettings history = mapFragment.getHistory(true);

                history.lon = targetLon;
                history.lat = targetLat;
                history.tilt = 0;
                history.heading = 0;
                history.floorId = targetFloorId;
                history.bdid = targetBdid;
                history.scale = zoomLevel;
            }

            // Voice input is closed whenever the screen hides.
            if(voiceView != null) {
                voiceView.dismiss();
            }
        }
        else
        {
            // When the screen shows again, the city data is reloaded and onMarkerTap is called on
            // the map fragment.
            this.mapFragment.loadCity("Poi详情", true);
            this.mapFragment.onMarkerTap();
        }
    }

}
