/*
 * Drives a map-based picker for a route's start or end point. setupViews registers this controller
 * with the shared map fragment, builds a title bar and a 186 dp bottom list, and makes a
 * DataLoadCallback bound to this controller PlaceSearcher's listener. An "openSelectPointPage"
 * command picks start or end mode, centers the map and asks for a reverse geocode. Each later map
 * move shows a loading view and geocodes again, and showResults fills the list. A list tap moves
 * the camera with pendingListSelect set, and the path button sends a "selectPointCallback" command
 * with the chosen item to MapViewController.
 */
package com.evvavio.views.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.map.fragment.CloseListener;
import com.velsanix.map.fragment.DXBaseViewController;
import com.velsanix.map.fragment.DXMapViewFragment;
import com.velsanix.map.fragment.MapStatusListener;
import com.velsanix.map.fragment.ResultListener;
import com.velsanix.map.interfaces.DataLoader;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.UserTrackingMode;
import com.velsanix.map.interfaces.view.LoadingView;
import com.velsanix.scene.SceneObject;
import com.evvavio.dialog.DXPopupWindowManager;
import com.evvavio.model.PlaceSearcher;
import com.evvavio.model.PoiListItem;
import com.evvavio.utlis.EdgeType;
import com.evvavio.utlis.ViewUtils;
import com.evvavio.views.component.DXSelectPointResultAdapter;
import com.evvavio.views.component.SelectPointActionListener;

import java.util.List;

/**
 * Implements list, map status, result, close and select-point callbacks. While pendingListSelect
 * is set, map location changes only record selectedPoint. The flag is cleared by the next map
 * location change, onPendingCall and onClose.
 */
public class AMapSelectPointViewController extends DXBaseViewController implements AdapterView.OnItemClickListener, MapStatusListener, ResultListener, CloseListener, SelectPointActionListener {

    /**
     * Used with zero offsets in onResult, so the indoor-scene popup is centered on rootView.
     */
    private final int popupGravity = Gravity.CENTER;

    private DXSelectPointResultAdapter resultAdapter;
    private ListView resultListView;
    private LoadingView loadingView;
    private TextView emptyView;
    boolean pendingListSelect = false;
    /**
     * Last map center seen by onMapStatusChanged, recorded even when pendingListSelect suppresses
     * the list refresh.
     */
    GeoPoint3 selectedPoint;
    /**
     * Defaults to Start until onPendingCall replaces it; it picks the title, icon, list button
     * text and the pointType sent by onPathClick.
     */
    EdgeType pointType = EdgeType.Start;
    DXMapViewFragment mapFragment = null;
    /**
     * Empty until onPendingCall sets it; onHiddenChanged passes it to the map again when the view
     * is shown.
     */
    private String iconName = "";
    /**
     * Updated on every accepted indoor-scene tap, even when the popup is not reopened.
     */
    String indoorSceneId = "";
    private TextView titleView = null;
    /**
     * Set by the first accepted indoor-scene tap; this class never clears it, so later taps only
     * update indoorSceneId.
     */
    boolean popupShown = false;

    @Override
    protected void setupViews() {
        // The same three registrations are removed and added again by onHiddenChanged.
        mapFragment = MapViewController.getInstance().getMapFragment();
        mapFragment.setOnLoadListener(this);
        mapFragment.setOnFloorListener(this);
        mapFragment.gestureHandler.addListener(this);

        super.setupViews();

        buildTitleBar();
        buildContentViews();

        // The arguments work out to 66 dp and 190 dp, converted to pixels; onHiddenChanged sets
        // the floor index back to 0 on hide.
        mapFragment.setFloor(UiUtils.dpToPx(-100 + 166));
        mapFragment.setFloorIndex(UiUtils.dpToPx(600 - 410));

        PlaceSearcher.getInstance().setListener(new DataLoadCallback(this));
    }

    @Override
    public void onMapStatusChanged(GeoPoint3 location) {
        this.selectedPoint = location;
        // A list tap moves the camera, which calls back here. Returning early keeps that move from
        // reverse-geocoding and replacing the list the user is choosing from. The flag is cleared
        // here, so later moves refresh the list again.
        if (pendingListSelect) {
            pendingListSelect = false;
            return;
        }
        showLoading();
        Log.i("loadingView", "addLoadView");
        PlaceSearcher.getInstance().reverseGeocode(location);
        mapFragment.onFloorChanged();

        pendingListSelect = false;
    }

    /**
     * Tracks whether loadingView is attached to container, so addView and removeView each run
     * once; adding a view that already has a parent throws IllegalStateException.
     */
    private boolean loadingShown = false;

    /**
     * Resets the highlight to row 0 on every new result set. For example, 3 items attach the
     * adapter with the first row selected, while 0 items detach the adapter so the list shows
     * emptyView.
     */
    void showResults(List<PoiListItem> items) {
        resultAdapter.setButtonText(pointType==EdgeType.Start ? "设为起点" : "设为终点");
        resultAdapter.setItems(items);
        resultAdapter.setSelectedPosition(0);
        resultAdapter.notifyDataSetChanged();
        Log.i("loadingView", "removeView");
        if (loadingShown)
            container.removeView(loadingView);
        loadingShown = false;

        // With a null adapter, AdapterView counts the list as empty and makes the registered empty
        // view visible.
        if (items.size() < 1) {
            resultListView.setAdapter(null);
            resultListView.setEmptyView(emptyView);
        } else {
            resultListView.setAdapter(resultAdapter);
        }
    }

    final void showLoading() {
        if (loadingShown)
            return;
        loadingShown = true;
        // Same 186 dp height and bottom alignment as resultListView, so the loading view covers
        // the list while a geocode runs.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(186));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(loadingView, layoutParams);
        loadingView.startLoading();
    }

    @Override
    public void onResult(Object obj) {
        SceneObject object = (SceneObject)obj;
        String type = object.getTypeName();

        if (ViewUtils.isFastClick()) {
            return;
        }

        // Only indoor-scene taps are handled; every other scene object type is ignored.
        if (type.equals("DXIndoorScene")) {
            String sceneId = object.getName();
            this.indoorSceneId = sceneId;
            if (popupShown)
                return;  // ignore popup when already shown
            popupShown = true;

            DXPopupWindowManager.getInstance().showPopup(rootView, sceneId, popupGravity, 0, 0, DXPopupWindowManager.popupStyle);
            // The popup opens first, then the scene's data is refreshed through a callback bound
            // to the same sceneId.
            DataLoader.getInstance().refreshData(sceneId, new SelectPointDataCallback(this, sceneId));
        }
    }

    @Override
    public void onPendingCall(MapCommand cmd) {
        String command = cmd.command;
        // Every other command is ignored.
        if (command.equals("openSelectPointPage")) {
            mapFragment.loadCity("地铁路线",true);
            String pType = (String)cmd.get("pointType");
            // Any value other than "startPoint" selects End, so exactly one of the two branches
            // below runs.
            this.pointType = pType.equals("startPoint") ? EdgeType.Start : EdgeType.End;
            double lat = 0, lon = 0;
            if (pointType == EdgeType.Start) {
                setTitle3("选择起点");
                iconName = "select_start_3x.png";
                // String.valueOf accepts both numeric and string values; a missing key becomes
                // "null", and Double.valueOf then throws NumberFormatException.
                lon = Double.valueOf(String.valueOf(cmd.get("startLon")));
                lat = Double.valueOf(String.valueOf(cmd.get("startLat")));
            } else if (pointType == EdgeType.End) {
                setTitle3("选择终点");
                iconName = "select_end_3x.png";
                lon = Double.valueOf(String.valueOf(cmd.get("targetLon")));
                lat = Double.valueOf(String.valueOf(cmd.get("targetLat")));
            }
            mapFragment.setTitle(iconName);

            String floorId= String.valueOf(cmd.get("type"));
            String cName = MapConfig.getInstance().mapLevel;
            // Zoom 12 here, against 16 for list taps. setLocationWithMode takes longitude first,
            // while GeoPoint3 below takes latitude first.
            mapFragment.setLocationWithMode(lon, lat, "", "", 12, UserTrackingMode.DXUserTrackingModeNone);
            PlaceSearcher.getInstance().reverseGeocode(new GeoPoint3(lat, lon));
            // Cleared so that a list tap made before this command cannot suppress the refresh from
            // the next map move.
            pendingListSelect = false;
        }
    }

    /**
     * Does nothing until buildTitleBar has created titleView.
     */
    protected void setTitle3(String text1) {
        if (titleView != null)
            titleView.setText(text1);
    }

    @Override
    public void onDetailClick(int position) {
    }

    /**
     * Builds the reply from the tapped row. posMode and floorId are always sent as empty strings,
     * and arealType comes from the location manager rather than from the item.
     */
    @Override
    public void onPathClick(int position) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        PoiListItem item = (PoiListItem) resultAdapter.getItem(position);

        MapCommand invokeCmd = MapCommand.invokeCallback("selectPointCallback");
        String param1= (pointType == EdgeType.Start ? "startPoint" : "endPoint");
        invokeCmd.put("pointType",param1);
        String param2 = "";
        invokeCmd.put("posMode",param2);

        //起点或者终点经纬度
        double lon= item.location.lng;
        double lat = item.location.lat;
        invokeCmd.put("lon",lon);
        invokeCmd.put("lat",lat);
        String param3 = "";
        invokeCmd.put("floorId",param3);

        String address = "";
        // For the "[位置]" placeholder row the name falls back to the address, or to "地图选点" if the
        // address is null or empty. For example, address "" gives name "地图选点" and address "".
        if (item.name.equals("[位置]")) {
            address = item.address != null && !item.address.equals("") ? item.address : "地图选点";
        } else {
            address = item.name;
        }
        //点位名称
        invokeCmd.put("name",address);
        invokeCmd.put("address",item.address);
        //判断是室内或者室外
        invokeCmd.put("arealType",DXIntegratedLocationManager.getInstance().isIndoor());

        invokeCmd.put("retVal","OK");
        MapViewController.getInstance().onReceiveCommand(invokeCmd);
    }

    /**
     * Unlike onItemClick, this handler also runs when the row is already selected, and it calls
     * onFloorChanged after the move.
     */
    @Override
    public void onItemClick2(int position) {
        // Set before the camera move so the status callback that the move triggers leaves the list
        // unchanged.
        pendingListSelect = true;
        PoiListItem item = (PoiListItem) resultAdapter.getItem(position);
        mapFragment.setLocationWithMode(item.location.lng, item.location.lat,
                item.buildingId, item.floorId, 16, UserTrackingMode.DXUserTrackingModeNone);
        resultAdapter.setSelectedPosition(position);
        mapFragment.onFloorChanged();
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClose() {
        pendingListSelect = false;
    }

    /**
     * Builds a 50 dp white bar holding a 25 dp back icon with a 12 dp start margin and a centered
     * title, which starts as the start-point text.
     */
    protected void buildTitleBar() {
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setBackgroundColor(UiUtils.colorWhite);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(50)));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(25), UiUtils.dpToPx(25));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.END_OF);

        ImageView cancel = new ImageView(getActivity());
        Bitmap it = BitmapManager.getInstance().getBitmap("go_back_gray_3x.png");
        cancel.setImageBitmap(it);
        // The listener receives pointType as it is when the bar is built, and later reassignments
        // of the field do not reach it.
        cancel.setOnClickListener(new SelectPointCancelListener(this, pointType));
        params.setMargins(UiUtils.dpToPx(12), 0, 0, 0);
        layout.addView(cancel, params);
        layout.setId(containerId + 1);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView = new TextView(getActivity());
        titleView.setText("选择起点");
        titleView.setTextSize(18);
        titleView.setTextColor(UiUtils.colorDarkText);
        layout.addView(titleView, params2);

        container.addView(layout);
    }

    /**
     * The list, loading view and empty view all share the same 186 dp area at the bottom of
     * container and overlap there.
     */
    protected void buildContentViews() {
        resultAdapter = new DXSelectPointResultAdapter(getActivity());
        resultAdapter.setListener(this);

        resultListView = new ListView(getActivity());
        resultListView.setAdapter(resultAdapter);
        resultListView.setBackgroundColor(Color.WHITE);
        resultListView.setOnItemClickListener(this);
        resultListView.setId(closeButtonId);
        resultListView.setVerticalScrollBarEnabled(false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(186));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(resultListView, layoutParams);

        loadingView = new LoadingView(getContext());
        loadingView.setBackgroundColor(UiUtils.colorWhite);

        emptyView = new TextView(getContext());
        emptyView.setText("没有查到相关结果");
        // Starts hidden; once showResults registers it as the list's empty view, the ListView
        // toggles its visibility.
        emptyView.setVisibility(View.GONE);
        emptyView.setTextColor(UiUtils.colorBlue);
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        emptyView.setBackgroundColor(UiUtils.colorWhite);
        emptyView.setTextSize(20);
        emptyView.setOnClickListener(new SelectPointConfirmListener(this));
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(186));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(emptyView, layoutParams2);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On hide, drops the three registrations made in setupViews, so a hidden controller gets
        // no map callbacks; getHistory runs only while the controller is not destroyed.
        if (hidden) {
            mapFragment.setOnLoadListener(null);
            mapFragment.setOnFloorListener(null);
            mapFragment.gestureHandler.removeListener(this);
            mapFragment.onCameraMove();
            mapFragment.loadCity("地铁路线",false);
            if (!this.destroyed)
                mapFragment.getHistory(false);
            mapFragment.setFloorIndex(0);
        } else {
            // On show, restores the registrations, the mode icon and the city layer that the hide
            // branch turned off.
            mapFragment.setOnLoadListener(this);
            mapFragment.setOnFloorListener(this);
            mapFragment.gestureHandler.addListener(this);
            mapFragment.setTitle(iconName);
            mapFragment.loadCity("地铁路线",true);
            mapFragment.onMarkerTap();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != this.resultAdapter.getSelectedPosition()) { // a click on the selected item does nothing
            PoiListItem item = (PoiListItem) resultAdapter.getItem(position);
            // Set before the move, just as in onItemClick2, so the resulting status change leaves
            // the list in place.
            pendingListSelect = true;
            mapFragment.setLocationWithMode(item.location.lng, item.location.lat,
                    item.buildingId, item.floorId, 16, UserTrackingMode.DXUserTrackingModeNone);
            resultAdapter.setSelectedPosition(position);
            resultAdapter.notifyDataSetChanged();
        }
    }

}
