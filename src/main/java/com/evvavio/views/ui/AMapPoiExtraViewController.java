/*
 * Shows one target point of interest on the shared map fragment when a "showPoiExtra" pending
 * command arrives, with a search view at the top, a hidden voice view below it, and a bottom panel
 * holding name and address text and a route button. onPendingCall records the target's
 * coordinates, floor and building ids, rebuilds the "PoiExtra" marker group under the location
 * manager's root through addPois, moves the map, and hands a panel task to the UI thread. On hide,
 * the target position, ids and zoom are written into the map's history settings. Voice results
 * become "showPois" commands run through DXMapApi. mapFragment is assigned in setupViews, so that
 * must run before onPendingCall or onHiddenChanged.
 */
package com.evvavio.views.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.GeoPoint;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.map.fragment.DXBaseViewController;
import com.velsanix.map.fragment.DXMapViewFragment;
import com.velsanix.map.fragment.MapSettings;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.scene.IdGenerator;
import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneObject;
import com.velsanix.scene.SceneManager;
import com.evvavio.api.DXMapApi;
import com.evvavio.model.PoiListItem;
import com.evvavio.scene.OverlayFactory;
import com.evvavio.scene.SceneMarker;
import com.evvavio.scene.SceneVisitors;
import com.evvavio.views.component.DXSearchResultListView;
import com.evvavio.views.component.DXSearchView;
import com.evvavio.views.component.DXVoiceRecognitionView;
import com.evvavio.views.component.VoiceCallback;

import java.util.ArrayList;
import java.util.List;

public class AMapPoiExtraViewController extends DXBaseViewController implements VoiceCallback {

    /**
     * Horizontal row holding nameView; its weight sum of 6 is shared with nameView's weight of 4.
     */
    LinearLayout nameRow;
    DXSearchView searchView = null;
    DXSearchResultListView searchResultList = null;
    DXVoiceRecognitionView voiceView = null;
    DXMapViewFragment mapFragment = null;

    /**
     * Marker group for this screen; null until the first addPois call creates it, then reused on
     * later calls.
     */
    SceneGroup poiLayer = null;
    /**
     * Copy of the last "showPoiExtra" command with its command name changed to "takeToThere";
     * assigned only in onPendingCall.
     */
    MapCommand pendingCommand = null;
    /**
     * Used as the id of the white row inside the bottom panel.
     */
    private int viewId = 1001;
    TextView nameView = null;
    TextView addressView = null;
    LinearLayout toolbarLayout;
    protected int pageSize = 100;
    /**
     * Target position and ids default to 0 and empty strings until onPendingCall fills them, and
     * are written back into the map settings on hide.
     */
    double targetLon = 0;
    double targetLat = 0;
    String targetFloorId = "";
    String targetBdId = "";
    /**
     * Map scale for the target: 14.0 for outdoor targets and 300 for indoor ones, as chosen in
     * onPendingCall.
     */
    double zoomLevel = 14.0;

    /**
     * Holds a single entry, the audio recording permission.
     */
    static String[] permissions = new String[] {
            Manifest.permission.RECORD_AUDIO,
    };
    RelativeLayout rootLayout;

    ImageView selectIcon;
    TextView searchResultHint;

    /**
     * Creates the marker group on first use and attaches it under the location manager root, then
     * adds one marker per item at a fixed 23 by 32 size, marked selected. An empty list only
     * ensures the group exists.
     */
    private void addPois(List<PoiListItem> items) {
        OverlayFactory factory = OverlayFactory.getInstance();
        SceneManager manager = mapFragment.getLocationManager();
        if (poiLayer == null ) {
            poiLayer = factory.createSceneNode(IdGenerator.generateId(), "PoiExtra");
            manager.addChild(manager.getRoot(), poiLayer);
        }

        for (int i = 0; i < items.size(); i++) {
            PoiListItem data = items.get(i);

            SceneMarker node = factory.createSceneMarker(IdGenerator.generateId(), data.name);
            // The layer depends on the item's type string; a null type throws here. onPendingCall
            // defaults the type to "outdoor".
            node.setLayer(data.type.equals("outdoor") ? SceneObject.defaultWeight: SceneObject.defaultLayer);
            node.setSize(23, 32);
            node.setLabel(data.buildingId);
            node.setIconName(data.floorId);
            node.setBdId(data.poiId);
            node.setTitle("poi_unselected.png");
            node.setSnippet("poi_selected.png");
            node.setCategory(data.name);
            // Built from the item's lat and lng.
            node.setPosition(new GeoPoint3(data.location.lat, data.location.lng));
            node.setSelected(true);
            node.update();
            // Stores the marker on the item so the item can later reach its own node.
            data.tag = node;
            manager.addChild(poiLayer, node);
        }
    }

    /**
     * Removes the group's nodes through the removal visitor; the poiLayer field is kept, so the
     * next addPois adds to the same group instead of creating one.
     */
    private void clearPoiLayer() {
        if (poiLayer != null) {
            SceneVisitors.removeVisitor.removeNodes(mapFragment.getLocationManager(), poiLayer);
        }

    }

    @Override
    protected void setupViews() {
        // Assigned before any view is built so later steps and onPendingCall have the map
        // fragment.
        mapFragment = MapViewController.getInstance().getMapFragment();


        super.setupViews();
        // The search view must be added before the voice view, because it takes backButtonId as
        // its id and the voice view is placed below that id.
        addSearchView();
        addPoiExtraPanel();

        addVoiceView();
    }

    @Override
    public void onPendingCall(MapCommand cmd) {
        // Any other command is ignored. Example: targetPoiType "indoor" sets zoomLevel to 300; a
        // missing type falls back to "outdoor" and gives 14.0.
        if (cmd.command.equals("showPoiExtra")) {
            // The copy, not cmd itself, gets its command name changed.
            pendingCommand = cmd.copy();
            pendingCommand.command = "takeToThere";
            targetLon = cmd.getDouble("targetLon", 0);
            targetLat = cmd.getDouble("targetLat", 0);
            targetFloorId = cmd.getString("targetFloorId", "");
            // The building id is read from the key "targetBDID".
            targetBdId = cmd.getString("targetBDID", "");
            String name = cmd.getString("targetName", "");
            String address = cmd.getString("targetAddress", "");
            String lable = cmd.getString("lable", "");
            String distance = cmd.getString("distance", "");
            String poiType = cmd.getString("targetPoiType", "outdoor");

            List<PoiListItem> items = new ArrayList<PoiListItem>();
            // The GeoPoint constructor receives longitude first, then latitude.
            PoiListItem item = new PoiListItem(name, new GeoPoint(targetLon, targetLat), address, 0);
            item.type = poiType;
            item.floorId = targetFloorId;
            item.buildingId = targetBdId;
            // Indoor targets use scale 300, and other targets use the initial 14.0.
            if (poiType.equals("indoor")) {
                zoomLevel = 300;
            } else {
                zoomLevel = 14.0;
            }
            items.add(item);
            // Earlier markers are removed before the new one is added.
            clearPoiLayer();
            addPois(items);
            mapFragment.setLocation(targetLon, targetLat, targetBdId, targetFloorId, zoomLevel);
            // runOnUiThread runs the panel task at once when already on the UI thread and posts it
            // there otherwise.
            getActivity().runOnUiThread(new PoiExtraShowPanelTask(this));
        }
    }

    /**
     * Places the voice view below the search view, starts it hidden and registers this controller
     * as its callback, so onResult, onVoiceStart and onVoiceStop are called on it.
     */
    protected void addVoiceView() {
        DXVoiceRecognitionView view = new DXVoiceRecognitionView(getActivity());
        RelativeLayout.LayoutParams params = UiUtils.createRelativeLayoutParams(-2, -2);
        params.addRule(RelativeLayout.BELOW, backButtonId);
        container.addView(view, params);
        voiceView = view;
        voiceView.setVisibility(View.GONE);
        voiceView.setListener2(this);
    }

    /**
     * Search events go to a PoiExtraSearchListener holding this controller.
     */
    protected void addSearchView() {
        DXSearchView view = new DXSearchView(getActivity());
        view.setListener(new PoiExtraSearchListener(this));
        view.setId(backButtonId);
        container.addView(view, UiUtils.createRelativeLayoutParams(-2, -2));
        searchView = view;
    }

    @SuppressLint("ResourceType")
    protected void addPoiExtraPanel() {
        RelativeLayout ll = null;
        ll = new RelativeLayout(getActivity());
        ll.setBackgroundColor(UiUtils.colorRed);
        ll.setId(closeButtonId);
        RelativeLayout rowLayout = new RelativeLayout(getActivity());
        rowLayout.setId(viewId);
        rowLayout.setBackgroundColor(UiUtils.colorWhite);

        // Only right-side padding of 14dp is set.
        rowLayout.setPadding(0, UiUtils.dpToPx(0), UiUtils.dpToPx(14), UiUtils.dpToPx(0));
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(-1, -2);
        rowLayout.setLayoutParams(llParams);
        ll.addView(rowLayout, llParams);
        int space = UiUtils.dpToPx(5);
        LinearLayout.LayoutParams params;

        LinearLayout rl1 = new LinearLayout(getActivity());
        rl1.setGravity(Gravity.CENTER);
        rl1.setOrientation(LinearLayout.HORIZONTAL);

        params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0,UiUtils.dpToPx(3),0,UiUtils.dpToPx(3));

        rowLayout.addView(rl1, params);


        LinearLayout.LayoutParams iparams;
        ImageView icon = new ImageView(getActivity());
        icon.setImageBitmap(BitmapManager.getInstance().getBitmap("select_poi_3x.png"));
        iparams = new LinearLayout.LayoutParams(UiUtils.dpToPx(16), UiUtils.dpToPx(16));
        iparams.setMargins(UiUtils.dpToPx(15), 0, UiUtils.dpToPx(5), 0);
        rl1.addView(icon, iparams);


        LinearLayout rl2 = new LinearLayout(getActivity());
        rl2.setGravity(Gravity.CENTER_HORIZONTAL);
        rl2.setOrientation(LinearLayout.VERTICAL);
        params = new LinearLayout.LayoutParams(-1, -2);
        // Only this child of rl1 carries a weight, so the text column takes the width left by the
        // icon and the button.
        params.weight = 6;
        params.setMargins(space, space,space,space);
        rl1.addView(rl2, params);


        nameRow = new LinearLayout(getActivity());
        nameRow.setOrientation(LinearLayout.HORIZONTAL );
        nameRow.setWeightSum(6);
        params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity =Gravity.LEFT|Gravity.CENTER_VERTICAL;
        rl2.addView(nameRow, params);

        nameView = new TextView(getActivity());
        nameView.setMaxLines(3);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // A single space gives the text views a line of height before real text is set.
        nameView.setText(" ");
        nameView.setTextSize(16);
        nameView.setTextColor(Color.BLACK);
        // setMaxWidth takes pixels, so this limit is 600 pixels, not dp.
        nameView.setMaxWidth(600);

        params = new LinearLayout.LayoutParams(-2, -2);
        params.setMargins(0, space, 0, space);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.weight = 4;
        nameRow.addView(nameView, params);

        addressView = new TextView(getActivity());
        addressView.setTextSize(12);
        addressView.setMaxLines(3);
        addressView.setEllipsize(TextUtils.TruncateAt.END);
        addressView.setTextColor(Color.DKGRAY);
        addressView.setText(" ");
        params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.LEFT;
        params.setMargins(0, 0, 0, space);
        rl2.addView(addressView, params);

        LinearLayout.LayoutParams buttonParams = null;
        TextView bt = null;
        LinearLayout button = new LinearLayout(getActivity());
        button.setBackground(UiUtils.createRoundedBackground(UiUtils.colorDeepBlue, UiUtils.dpToPx(20)));
        button.setGravity(Gravity.RIGHT);
        // Double spacing, 10dp, is used for both the left and right padding.
        int leftPadding = space+space;
        button.setPadding(leftPadding,UiUtils.dpToPx(2),leftPadding,UiUtils.dpToPx(2));
        button.setOrientation(LinearLayout.HORIZONTAL);

        buttonParams = new LinearLayout.LayoutParams(-2, -2);
        buttonParams.setMargins(0, 0, UiUtils.dpToPx(10), 0);
        rl1.addView(button, buttonParams);

        ImageView imageView = new ImageView(getActivity());
        imageView.setImageBitmap(BitmapManager.getInstance().getBitmap("poi_path_3x.png"));
        buttonParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(15), UiUtils.dpToPx(15));
        buttonParams.gravity = Gravity.CENTER_VERTICAL;
        imageView.setBackground(null);
        button.addView(imageView, buttonParams);

        bt = new TextView(getActivity());
        bt.setText("路线");
        bt.setTextColor(Color.WHITE);
        bt.setIncludeFontPadding(false);
        bt.setTextSize(14);
        bt.setBackground(null);
        buttonParams = new LinearLayout.LayoutParams(-2, -2);
        buttonParams.setMargins(space, space, space, space);
        buttonParams.gravity = Gravity.CENTER_VERTICAL;
        button.addView(bt, buttonParams);
        // The whole rounded layout, icon and text together, is the clickable route button.
        button.setOnClickListener(new PoiExtraRouteClickListener(this));


        // Starts hidden; clicks are passed to a PoiExtraHintClickListener holding this controller.
        searchResultHint = new TextView(getActivity());
        searchResultHint.setBackgroundColor(UiUtils.colorWhite);
        searchResultHint.setVisibility(View.GONE);
        searchResultHint.setText("点击查看搜索结果");
        searchResultHint.setTextColor(UiUtils.colorGray);
        searchResultHint.setTextSize(18);
        searchResultHint.setGravity(Gravity.CENTER_HORIZONTAL);
        searchResultHint.setOnClickListener(new PoiExtraHintClickListener(this));
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(-2, -2);
        params3.setMargins(UiUtils.dpToPx(7), UiUtils.dpToPx(7), UiUtils.dpToPx(7), UiUtils.dpToPx(7));
        ll.addView(searchResultHint, params3);

        llParams = new RelativeLayout.LayoutParams(-1, -2);
        // Pins the panel to the container's bottom edge at full width.
        llParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        llParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(ll, llParams);

        // The listener is given the outer panel and is called on each layout pass of its view
        // tree.
        ll.getViewTreeObserver().addOnGlobalLayoutListener(new PoiExtraLayoutListener(this, ll));
    }



    @Override
    public void onDestroy() {
        // Only delegates to the base class.
        super.onDestroy();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mapFragment.loadCity("PoiExtra", false);
            if (!destroyed){
                MapSettings mapSettings = mapFragment.getHistory(true);
                mapSettings.lon = targetLon;
                mapSettings.lat = targetLat;
                mapSettings.heading = 0;
                mapSettings.tilt = 0;
                mapSettings.floorId = targetFloorId;
                mapSettings.bdid = targetBdId;
                mapSettings.scale = zoomLevel;
            }
            // The voice view is dismissed on hide if it was created.
            if (voiceView != null){
                voiceView.dismiss();
            }
        } else {
            // On show, the "PoiExtra" city is loaded again and the map state saved on hide restored.
            mapFragment.loadCity("PoiExtra", true);
            // Called after the reload.
            mapFragment.onMarkerTap();
        }
    }

    @Override
    public void onResult(String result) {
        MapCommand cmd = MapCommand.create("showPois");
        cmd.put("name", result);
        cmd.put("keyword", result);
        if (mapFragment.getMapType() == MapType.DXMapTypeIndoor) {
            cmd.put("arealType", "indoor");
            cmd.put("dataType", 1);
        } else {
            cmd.put("arealType", "outdoor");
            String[] parts = MapConfig.getInstance().searchCenterType.split("_");
            if (parts != null && parts.length > 0) {
                String type = parts[0];
                cmd.put("searchCenterType", type);
                if (type.equals("city")) {
                    cmd.put("dataType", 51);
                } else if (type.equals("station")) {
                    cmd.put("dataType", 11);
                } else if (type.equals("myLocation")) {
                    cmd.put("dataType", 11);
                }
            }
        }
        DXMapApi.getInstance().runCommand(cmd);
    }

    @Override
    public void onVoiceStart() {
    }

    @Override
    public void onVoiceStop() {
    }
}
