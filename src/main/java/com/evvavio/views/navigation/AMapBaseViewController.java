/*
 * Builds a map screen entirely in code. setupViews runs buildLayout, initMapView, addControls and
 * onPostInit in that order. onCreateView marks the controller ready, builds the views, then
 * flushes queued commands, so commands reach a map that already exists. Lifecycle calls are
 * forwarded to the TextureMapView, and the empty hooks (onPendingCall, onPostInit) are for
 * subclasses.
 */
package com.evvavio.views.navigation;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.IndoorBuildingInfo;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MessageDialog;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.map.fragment.DXBaseViewController;
import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.utlis.MapCameraController;
import com.evvavio.utlis.MapUtils;
import com.evvavio.views.component.IndoorFloorSwitchView;
import com.velsanix.location.api.LocationConfig;

/**
 *
 * 室内地图基本ＯＲＵＩ操作
 *
 */

public class AMapBaseViewController extends DXBaseViewController {
    /**
     * Created in buildLayout and handed back as rootView3 from onCreateView.
     */
    protected RelativeLayout rootLayout;
    protected TextureMapView mapView;
    /**
     * Null until initMapView and again after onDestroy.
     */
    protected AMap aMap;
    /**
     * Kept from onCreate because the map view is created later, in setupViews.
     */
    protected Bundle savedState;
    protected RelativeLayout mapContainer;
    protected ImageView toIndoorButton; //进入室内
    protected ImageView compassButton;  //指南针
    protected ImageView locationButton; //定位
    protected View rootView3;


    public IndoorBuildingCallback callback = null;
    IndoorFloorSwitchView floorSwitchView = null;    //楼层选择组件
    IndoorBuildingInfo buildingInfo = null;          //IndoorBuildingInfo高德地图的ＳＤＫ类
    Handler handler = new Handler();
    NaviStateCallback indoorListener = null;
    NaviEndCallback gestureListener = null;


    protected TextView titleView = null;
    /**
     * View ids are fixed numbers used as targets for RelativeLayout rules.
     */
    protected int idSearchBar = 1;
    protected int idMapContainer = 2;
    protected int idPopupLayout = 3;
    protected int idBottomPanel = 4;
    protected int idNaviLayout = 5;
    protected int idZoomLayout = 6;
    protected int idScaleBar = 7;
    protected int idFloorSwitch = 8;
    protected int idNaviBar = 9;
    protected int idTipView = 10;
    protected int idLocationButton = 11;
    protected int idZoomInButton = 12;
    protected int idZoomOutButton = 13;
    protected int idOverlay = 14;
    protected int idStatusBar = 15;


    /**
     * Also the anchor for the location button's BELOW rule.
     */
    protected int idIndoorButton = 999;
    protected MapCameraController mapHelper = new MapCameraController();
    private MessageDialog loadingDialog = null;
    /**
     * Starts at 0; this class only reads it, through getMapState.
     */
    protected int mapState = 0;
    protected int smallMargin = UiUtils.dpToPx(6);

    @Override
    protected void setupViews() {
        // initMapView adds to rootLayout, so buildLayout must run first. addControls adds its
        // views after the map, so they are drawn above it.
        buildLayout();
        initMapView(savedState);
        addControls();
        onPostInit();
    }


    //初始化地图
    protected void initMapView(Bundle savedState) {
        RelativeLayout.LayoutParams layoutParam1;

        mapContainer = new RelativeLayout(getActivity());
        mapContainer.setId(idMapContainer);
        ViewGroup.MarginLayoutParams layoutParam2 = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mapContainer.setLayoutParams(layoutParam2);
        layoutParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The map area sits below the toolbar.
        layoutParam1.addRule(RelativeLayout.BELOW, toolbarId);
        rootLayout.addView(mapContainer, layoutParam1);


        layoutParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A second call destroys the old map view and clears aMap, so a fresh map is set up below.
        if (mapView != null) {
            mapView.onDestroy();
            aMap = null;
        }
        mapView = new TextureMapView(getActivity());
        mapView.setId(progressId);
        mapView.onCreate(savedState);
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setMyLocationEnabled(true);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            // Location updates come every 2000 ms. Fill and stroke use alpha 0, so the accuracy
            // circle is invisible.
            myLocationStyle.interval(2000L);
            myLocationStyle.myLocationType(5);
            myLocationStyle.myLocationIcon(MapUtils.loadBitmapDescriptor("my_location_3x.png", 28, 28));
            myLocationStyle.radiusFillColor(Color.argb(0, 128, 128, 255));
            myLocationStyle.strokeColor(Color.argb(0, 128, 128, 255));
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.showBuildings(false);
            aMap.setOnPOIClickListener(new PoiClickListener(this));
            // The indoor map shows only when the LocationConfig flag is set. The SDK's floor
            // switch is hidden, and building changes go to IndoorBuildingListener.
            if (LocationConfig.getInstance().showAmapIndoor) {
                aMap.showIndoorMap(true);
                aMap.getUiSettings().setIndoorSwitchEnabled(false);
                aMap.setOnIndoorBuildingActiveListener(new IndoorBuildingListener(this));
            }

            aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setLogoBottomMargin(-50);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setCompassEnabled(false);

        }

        mapContainer.addView(mapView, layoutParam1);
        // The camera listener is set on every call, outside the creation block.
        aMap.setOnCameraChangeListener(new CameraRotationListener(this));


        // Puts a fixed 32x32 station marker at the configured center.
        LatLng center = new LatLng(MapConfig.getInstance().center.lat, MapConfig.getInstance().center.lng);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.draggable(false);
        markerOptions.position(center);
        markerOptions.icon(MapUtils.loadBitmapDescriptor("station_icon_default.png", 32, 32));
        aMap.addMarker(markerOptions);

        // The camera helper must get the map after aMap is assigned.
        mapHelper.setMap(aMap);
    }

    /**
     * Needs aMap, so it can only be called after initMapView and before onDestroy.
     */
    public void setGestureListener(NaviEndCallback listener) {
        gestureListener = listener;
        aMap.setAMapGestureListener(new GestureListener(this));
    }

    protected void setToIndoorVisible(boolean b) {
        // INVISIBLE keeps the button's space, so the location button laid out BELOW it does not
        // move.
        toIndoorButton.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void addPendingCall(MapCommand command) {
        super.addPendingCall(command);
    }




    @Override
    protected void buildLayout() {
        rootLayout = new RelativeLayout(getActivity());
        rootLayout.setId(containerId);
        rootView3 = rootLayout;
    }


    /**
     * The base controller ignores commands.
     */
    @Override
    public void onPendingCall(MapCommand command) {

    }


    protected void setTitle2(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        this.savedState = savedState;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ready is set before setupViews and flushPendingCalls, so the flushed commands are
        // handled with the views already built.
        ready = true;
        setupViews();
        flushPendingCalls();
        return rootView3;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the map and clears both references; anything that touches aMap afterwards sees
        // null.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
            aMap = null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null) {
            mapView.onResume();
        }
    }

    protected void onPostInit() {
    }


    public int getMapState() {
        return mapState;
    }

    protected void addControls() {
        int padding10 = UiUtils.dpToPx(10);
        int padding5 = UiUtils.dpToPx(5);
        // The left and bottom float margins are given in dp and converted here.
        int marginLeft = UiUtils.dpToPx(floatLeftRightMargin);
        int marginBottom = UiUtils.dpToPx(floatRightBottomMargin);

        //左边
        RelativeLayout naviLayout = new RelativeLayout(getActivity());
        naviLayout.setId(idNaviLayout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The left column is stacked above the close button.
        layoutParams.addRule(RelativeLayout.ABOVE, closeButtonId);

        rootLayout.addView(naviLayout, layoutParams);

        /// 进入室内
        toIndoorButton = new ImageView(getActivity());
        toIndoorButton.setVisibility(View.INVISIBLE);
        toIndoorButton.setId(idIndoorButton);
        Drawable background = UiUtils.createRoundedBackground(UiUtils.colorWhite, UiUtils.dpToPx(6), 1, UiUtils.colorGray);
        toIndoorButton.setBackground(background);
        Bitmap bmp = BitmapManager.getInstance().getBitmap("to_indoor_map_3x.png");
        toIndoorButton.setImageBitmap(bmp);
        toIndoorButton.setOnClickListener(new EmptyClickListener(this));
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(39), UiUtils.dpToPx(39));
        // The 170 dp bottom margin lifts the indoor button clear of the location button under it.
        relativeParams.setMargins(marginLeft, 0, 0, UiUtils.dpToPx(170));
        toIndoorButton.setPadding(padding5, padding5, padding5, padding5);
        naviLayout.addView(toIndoorButton, relativeParams);


        //定位
        locationButton = new ImageView(getActivity());
        locationButton.setId(idLocationButton);
        bmp = BitmapManager.getInstance().getBitmap("location_none_2x.png");
        locationButton.setImageBitmap(bmp);
        locationButton.setOnClickListener(new LocateClickListener(this));
        relativeParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(38), UiUtils.dpToPx(38));
        relativeParams.addRule(RelativeLayout.BELOW, idIndoorButton);
        relativeParams.setMargins(marginLeft, 0, 0, marginBottom);
        naviLayout.addView(locationButton, relativeParams);


        //放大缩小按钮
        RelativeLayout zoomLayout = new RelativeLayout(getActivity());
        zoomLayout.setId(idZoomLayout);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ABOVE, closeButtonId);
        rootLayout.addView(zoomLayout, layoutParams);

        ImageView tmp = new ImageView(getActivity());
        tmp.setId(idZoomInButton);
        bmp = BitmapManager.getInstance().getBitmap("icon_jia.png");
        tmp.setImageBitmap(bmp);
        tmp.setOnClickListener(new ZoomInClickListener(this));
        relativeParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(40), UiUtils.dpToPx(40));
        relativeParams.setMargins(0, 0, marginLeft, 0);
        zoomLayout.addView(tmp, relativeParams);


        ImageView hide1 = new ImageView(getActivity());
        hide1.setId(idZoomOutButton);
        bmp = BitmapManager.getInstance().getBitmap("icon_jian.png");
        hide1.setImageBitmap(bmp);
        hide1.setOnClickListener(new ZoomOutClickListener(this));
        relativeParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(40), UiUtils.dpToPx(40));
        relativeParams.addRule(RelativeLayout.BELOW, idZoomInButton);
        // The -2 top margin makes the zoom-out button overlap zoom-in by 2 px.
        relativeParams.setMargins(0, -2, marginLeft, padding10);
        zoomLayout.addView(hide1, relativeParams);

        //指南针
        compassButton = new ImageView(getActivity());
        compassButton.setImageBitmap(BitmapManager.getInstance().getBitmap("compass_3x.png"));
        relativeParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(40), UiUtils.dpToPx(40));
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeParams.setMargins(UiUtils.dpToPx(floatLeftRightMargin), smallMargin, 0, 0);
        // The compass hangs below the back button, on the left.
        relativeParams.addRule(RelativeLayout.BELOW, backButtonId);
        compassButton.setOnClickListener(new CompassClickListener(this));
        rootLayout.addView(compassButton, relativeParams);


        RelativeLayout floorContainer = new RelativeLayout(getActivity());
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The floor switch sits 128 dp above the bottom and stays hidden until shown.
        relativeParams.setMargins(marginLeft, 0, 0, UiUtils.dpToPx(128));
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        floorSwitchView = new IndoorFloorSwitchView(getActivity());
        floorSwitchView.setShown(false);
        floorContainer.addView(floorSwitchView);
        rootLayout.addView(floorContainer, relativeParams);
        floorSwitchView.setIndexListener(new FloorSwitchListener(this));
    }


    /**
     * Returns false before addControls has created the view.
     */
    public boolean isFloorSwitchVisible() {
        if (floorSwitchView != null) {
            return (floorSwitchView.getVisibility() == View.VISIBLE);
        }
        return false;
    }

}
