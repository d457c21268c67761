/*
 * Hosts an AMap TextureMapView inside a fragment and turns named map commands into camera moves,
 * tracking-mode changes and location updates. onCreate keeps the saved state. onCreateView builds
 * the root layout, the map and the overlay controls, then replays queued commands through
 * onPendingCall, so every map call depends on setupMap having run first. Package-level listener
 * classes hold the fragment and read or write its shared fields: the cached camera center,
 * locationListener, touchListener, mapEventListener and dataSource. Markers are tied to scene
 * objects through their snippet, which holds the scene id that is looked up in dataSource for
 * clicks and info windows.
 */
package com.evvavio.views;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.BoundingBox;
import com.velsanix.foundation.utils.GeoPoint;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.foundation.utils.MapHelper;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.location.api.LocationState;
import com.velsanix.map.fragment.DXBaseViewController;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.UserTrackingMode;
import com.velsanix.scene.SceneManager;
import com.velsanix.scene.SceneObject;
import com.evvavio.scene.MapMarker;
import com.evvavio.utlis.MapCameraController;
import com.evvavio.utlis.MapUtils;

import java.io.File;
import com.velsanix.location.api.LocationConfig;
import com.amap.api.maps.model.IndoorBuildingInfo;
import com.velsanix.foundation.utils.LocationDataManager;

/**
 * The fragment is itself the info-window adapter and the info-window and POI click listener, and
 * setupMap registers it for all three on each new map.
 */
public class DXAMapViewFragment extends DXBaseViewController implements AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnPOIClickListener {
    protected RelativeLayout rootLayout;
    protected com.amap.api.maps.TextureMapView mapView;
    protected AMap map = null;
    protected RelativeLayout topPanel, bottomPanel;
    protected ImageView compassView;
    /**
     * Ids for the overlay views; the compass is positioned relative to topPanelId, so the ids must
     * stay distinct.
     */
    protected int topPanelId = 0x02;
    protected int bottomPanelId = 0x03;
    protected int compassId = 0x00c8;
    protected int compassMarginDp = 16;
    // 具体含义：第一个是左边界，第二个是上边界，第三个是右边界，第四个是下边界
    protected int paddingLeft = 100, paddingTop = 100, paddingRight = 100, paddingBottom = 100;
    /**
     * Last known camera state, written by onPendingCall before each animation and by
     * CameraChangeListener after camera moves; zoomLevel starts at 14, while setupMap opens the
     * map at zoom 11.
     */
    public double centerLon = 0.0, centerLat = 0.0, centerBearing = 0.0, centerTilt = 0.0, zoomLevel = 14.0;
    /**
     * Saved state from onCreate, passed to mapView.onCreate in setupMap.
     */
    protected Bundle mapBundle;
    /**
     * Set by MapLocationSource.activate and cleared by deactivate; setLocationResult only delivers
     * positions while it is non-null.
     */
    LocationSource.OnLocationChangedListener locationListener = null;
    /**
     * Starts at None, so a first setTrackingMode(None) returns early and the location style
     * installed in setupMap stays in effect.
     */
    protected UserTrackingMode trackingMode = UserTrackingMode.DXUserTrackingModeNone;
    /**
     * Must be set, through the constructor or setDataSource, before any marker click or
     * info-window request, since both call findById on it.
     */
    SceneManager dataSource = null;

    private boolean tiltEnabled = false;

    OnReadyListener infoCallback = null;
    OnTrackingModeResetListener touchListener = null;

    /*
     * 地图相关事件的回调监听
     */
    public DXMapEventListener mapEventListener = null;

    /*
     * 地图视角控制器
     */
    protected MapCameraController mapController = new MapCameraController();
    /**
     * The single screen-anchored marker; addScreenMarker creates it only while this is null, and
     * removeScreenMarker clears it.
     */
    private Marker screenMarker;
    private MapHelper mapHelper = null;

    public DXAMapViewFragment() {
        super();
    }

    public DXAMapViewFragment(SceneManager value) {
        super();
        this.dataSource = value;
    }


    /*
     * 加载本地的Android端的样式数据
     */
    private void loadStyleFromFiles() {
        String dir = MapConfigManager.getInstance().dataDir + "appConfig" + AppConfig.SEPARATOR + "style" + AppConfig.SEPARATOR;

        // Both files under the style directory must exist; if either is missing, no custom style
        // is applied and the map keeps its current look.
        File f = new File(dir + "style.data");
        File f2 = new File(dir + "style_extra.data");

        if (f.exists() && f2.exists()) {
            map.setCustomMapStyle(new CustomMapStyleOptions()
                    .setEnable(true)
                    .setStyleDataPath(dir + "style.data")
                    .setStyleExtraPath(dir + "style_extra.data"));
        }
    }

    /*
     * 从数据库中读取加载Android端的样式数据
     */
    private void loadStyleFromBytes() {
        String d = MapConfigManager.getInstance().dataDir + "appConfig" + AppConfig.SEPARATOR + "style" + AppConfig.SEPARATOR;

        // The keys are the same paths as in loadStyleFromFiles; here they index LocationDataManager
        // entries instead of files on disk.
        byte[] style = LocationDataManager.getInstance().readBlob(d + "style.data");
        byte[] style_extra = LocationDataManager.getInstance().readBlob(d + "style_extra.data");
        // Both blobs must be non-empty; if either is empty, the current style is left unchanged.
        if (style.length > 0 && style_extra.length > 0) {
            map.setCustomMapStyle(new CustomMapStyleOptions()
                    .setEnable(true)
                    .setStyleData(style)
                    .setStyleExtraData(style_extra));
        }
    }

    /**
     * Picks the style source from AppConfig's version string; Integer.valueOf throws
     * NumberFormatException if that string is not a decimal integer.
     */
    private void applyCustomStyle() {
        // A nonzero config version takes the style from LocationDataManager; version 0 takes it from loose
        // files.
        int version = Integer.valueOf(AppConfig.getInstance().getVersion());
        if(version!=0){
            loadStyleFromBytes();
        }else{
            loadStyleFromFiles();
        }

    }

    /**
     * Converts the GeoPoint3 corners to LatLng, asks AMap for the zoom and center that fit them,
     * and converts the center back; AMap receives the arguments interleaved as x, half-width, y,
     * half-height.
     */
    public final Pair<Float, GeoPoint3> calculateZoomToSpan(int zoomX, int zoomY, int viewHalfWidth, int viewHalfHeight,
                                                            GeoPoint3 southWest, GeoPoint3 northEast) {
        Pair<Float, LatLng> result = map.calculateZoomToSpanLevel(zoomX, viewHalfWidth, zoomY, viewHalfHeight,
                MapUtils.toLatLng(southWest), MapUtils.toLatLng(northEast));

        // result.first is the zoom level; the returned center keeps only latitude and longitude.
        return new Pair<>(result.first, new GeoPoint3(result.second.latitude, result.second.longitude));
    }

    /**
     * Builds the custom info window: a vertical layout with the tips_bg background, holding one
     * row with the marker title and one row with an icon and a fixed label. The whole layout is
     * clickable. Only getInfoWindow calls it, and only for indoor-scene markers.
     */
    public View buildInfoWindow(final Marker marker) {
        LinearLayout layout1 = new LinearLayout(getActivity());
        layout1.setOrientation(LinearLayout.VERTICAL);
        Bitmap bitmap = MapUtils.loadBitmapDescriptor("tips_bg.png", 130, 60).getBitmap();
        Drawable r = new BitmapDrawable(getResources(), bitmap);

        layout1.setBackground(r);
        LinearLayout.LayoutParams layout1Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout1.setLayoutParams(layout1Params);

        LinearLayout layout2 = new LinearLayout(getActivity());
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layout2Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout2Params.topMargin = 5;
        layout2Params.bottomMargin = 5;
        layout2Params.gravity = Gravity.CENTER_HORIZONTAL;
        layout1.addView(layout2, layout2Params);

        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The title is kept to a single line and cut with an ellipsis at the end.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine(true);
        textView.setText(marker.getTitle());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(12);

        LinearLayout.LayoutParams infoWindowTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout2.addView(textView, infoWindowTextParams);

        /*
         * 进入站内
         */

        LinearLayout layout3 = new LinearLayout(getActivity());
        layout3.setOrientation(LinearLayout.HORIZONTAL);
        // Adds 10 dp of horizontal padding around the icon-and-label row.
        layout3.setPadding(UiUtils.dpToPx(10), 0, UiUtils.dpToPx(10), 0);
        LinearLayout.LayoutParams layout3Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout3Params.bottomMargin = 5;
        layout3Params.topMargin = 5;
        layout3Params.gravity = Gravity.CENTER_HORIZONTAL;
        layout1.addView(layout3, layout3Params);

        ImageView imageView = new ImageView(getActivity());
        Bitmap b = MapUtils.loadBitmapDescriptor("enter2.png", 20, 20).getBitmap();
        imageView.setImageBitmap(b);
        LinearLayout.LayoutParams imageViewlayoutParams = new LinearLayout.LayoutParams(
                UiUtils.dpToPx(20),
                UiUtils.dpToPx(20));
        imageViewlayoutParams.leftMargin = UiUtils.dpToPx(1);
        imageViewlayoutParams.rightMargin = UiUtils.dpToPx(1);
        imageViewlayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layout3.addView(imageView, imageViewlayoutParams);

        TextView textView3 = new TextView(getActivity());
        textView3.setGravity(Gravity.CENTER_HORIZONTAL);
        textView3.setEllipsize(TextUtils.TruncateAt.END);
        textView3.setSingleLine(true);
        textView3.setText("进入站内");
        textView3.setTextColor(Color.WHITE);
        textView3.setTextSize(15);
        LinearLayout.LayoutParams infoWindowText3Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout3.addView(textView3, infoWindowText3Params);


        // 设置监听器
        layout1.setOnClickListener(new MarkerInfoWindowClickListener(this, marker));
        return layout1;
    }


    /*
     * 创建Marker信息
     */
    public MapMarker buildSearchRequest(
            String markerId, String title,
            GeoPoint3 geoPoint,
            String nomalIcon, String selectedIcon,
            int nomalWidth, int nomalHeight,
            float scale, float ax, float ay) {

        // The markerId goes into the snippet; getInfoWindow and MarkerClickListener later look the
        // snippet up in dataSource, so it must match a scene object id for taps and info windows
        // to work.
        MapMarker mapMarker = new MapMarker();
        mapMarker.setMapFragment(this);
        mapMarker.setSnippet(markerId);
        mapMarker.setScale(scale);
        mapMarker.setTitle(title)
                .setPosition(geoPoint)
                .setNormalIcon(nomalIcon)
                .setSelectedIcon(selectedIcon)
                .setSize(nomalWidth, nomalHeight).setAnchorX(ax).setAnchorY(ay);
        // createMarker runs last, after every property is set, so the marker is built with the
        // final icon, size, scale and anchor.
        mapMarker.createMarker();

        return mapMarker;
    }


    @Override
    public void setupViews() {
        // rootLayout must exist before setupMap and setupControls, which both add children to it;
        // the controls are added after the map so they are drawn over it.
        rootLayout = new RelativeLayout(getActivity());
        rootLayout.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setId(0x0f030001);
        setupMap();
        setupControls();
    }

    /* 如果有上层的兄弟节点，可调整topPanel的高度 */
    public void setTopPanelHeight(int height) {
        // Does nothing until setupControls has created topPanel; resizing the panel moves the
        // compass, which is laid out below it.
        if (topPanel != null) {
            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
            l.height = height;
            topPanel.setLayoutParams(l);
        }
    }

    /* 调整地图内边距 */
    public void setPadding(int left, int top, int right, int bottom) {
        // Only stores the values; fitBounds uses them, while the flyToBoundary command takes its
        // own padding from the command.
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setOnMapLoadedListener(AMap.OnMapLoadedListener listener) {
        // map is null before setupMap and after onDestroy, so this method and
        // setOnMarkerClickListener must be called between the two.
        map.setOnMapLoadedListener(listener);
    }

    public void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
        map.setOnMarkerClickListener(listener);
    }

    public void setDataSource(SceneManager value) {
        this.dataSource = value;
    }

    public void fitBounds(BoundingBox bounds) {
        // Uses the padding stored by setPadding, which defaults to 100 on each side.
        mapController.animateToBounds(bounds, paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void onPositionChanged(LocationState loc) {
    }

    public void setTrackingMode(UserTrackingMode mode) {
        // Asking for the current mode again does nothing, so repeated commands don't rebuild the
        // location style.
        if (trackingMode == mode) {
            return;
        }
        // Each branch enables the location layer and installs a fresh MyLocationStyle with the
        // same icon, a 2000 ms interval and a transparent accuracy circle. The branches differ
        // only in the location type, and the None branch matches the style that setupMap installs.
        if (mode == UserTrackingMode.DXUserTrackingModeNone) {
            map.setMyLocationEnabled(true);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.interval(2000); // 设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
            myLocationStyle.myLocationType(5);
            myLocationStyle.myLocationIcon(MapUtils.loadBitmapDescriptor("my_location_3x.png", 28, 28)); // 设置小蓝点的图标
            myLocationStyle.radiusFillColor(Color.argb(0, 128, 128, 255)); // 设置圆形的填充颜色
            myLocationStyle.strokeColor(Color.argb(0, 128, 128, 255)); // 设置圆形的边框颜色
            map.setMyLocationStyle(myLocationStyle);
        } else if (mode == UserTrackingMode.DXUserTrackingModeFollow) {
            map.setMyLocationEnabled(true);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.interval(2000); // 设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW);
            myLocationStyle.myLocationIcon(MapUtils.loadBitmapDescriptor("my_location_3x.png", 28, 28)); // 设置小蓝点的图标
            myLocationStyle.radiusFillColor(Color.argb(0, 128, 128, 255)); // 设置圆形的填充颜色
            myLocationStyle.strokeColor(Color.argb(0, 128, 128, 255)); // 设置圆形的边框颜色
            map.setMyLocationStyle(myLocationStyle);
        } else if (mode == UserTrackingMode.DXUserTrackingModeFollowWithHeading) {
            map.setMyLocationEnabled(true);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.interval(2000); // 设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_MAP_ROTATE);
            myLocationStyle.myLocationIcon(MapUtils.loadBitmapDescriptor("my_location_3x.png", 28, 28)); // 设置小蓝点的图标
            myLocationStyle.radiusFillColor(Color.argb(0, 128, 128, 255)); // 设置圆形的填充颜色
            myLocationStyle.strokeColor(Color.argb(0, 128, 128, 255)); // 设置圆形的边框颜色
            map.setMyLocationStyle(myLocationStyle);
        }

        // A mode outside the three branches is recorded without touching the map.
        trackingMode = mode;
    }

    public void setTouchListener(OnTrackingModeResetListener v) {
        touchListener = v;
    }

    public void setMapEventListener(DXMapEventListener value) {
        mapEventListener = value;
    }

    public void onFlagChanged(boolean enable) {
    }

    /* 室外地图中激活该建筑的室内图 */
    public void setBuildingId(String bdid) {
        // Ignored until setupMap has created the map.
        if (map != null) {
            IndoorBuildingInfo info = new IndoorBuildingInfo();
            info.poiid = bdid;
            map.setIndoorBuildingInfo(info);
        }
    }

    /* 如果有上层的兄弟节点，可调整bottomPanel的高度 */
    public void setBottomPanelHeight(int height) {
        if (bottomPanel != null) {
            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
            l.height = height;
            bottomPanel.setLayoutParams(l);
        }
    }

    @Override
    public void onPendingCall(MapCommand cmd) {
        // Commands are matched by exact name; an unrecognised name falls through and does nothing.
        if (cmd.command.equals("showMapInRect")) {
            Double curLon = (Double) cmd.get("curLon");
            Double curLat = (Double) cmd.get("curLat");
            Double targetLon = (Double) cmd.get("targetlon");
            Double targetLat = (Double) cmd.get("targetlat");

            // The box spans the current position, the target and the configured map bounds, so all
            // three stay in view; the bottom padding of 150 leaves more room at the bottom than on
            // the other sides.
            BoundingBox b = new BoundingBox();
            b.include(new GeoPoint(curLon, curLat));
            b.include(new GeoPoint(targetLon, targetLat));
            b.include(MapConfig.getInstance().bounds);

            this.mapController.animateToBounds(b, 100, 100, 100, 150);
        } else if (cmd.command.equals("showMapInPos")) {
            Double lon = (Double) cmd.get("lon");
            Double lat = (Double) cmd.get("lat");
            String mapLevel = MapConfig.getInstance().mapLevel;
            // An empty mapLevel falls back to 17: "" gives 17 and "15" gives 15. A non-numeric
            // value makes Integer.valueOf throw.
            int level = Integer.valueOf(mapLevel.length() == 0 ? "17" : mapLevel);
            // The cached center is updated before the animation starts, so it holds the target
            // even before CameraChangeListener reports the final camera.
            centerLon = lon;
            centerLat = lat;
            centerBearing = 0.0;
            centerTilt = 0.0;
            zoomLevel = level;
            this.mapController.animateToPosition(lon, lat, level, 0, true, null);
        } else if (cmd.command.equals("initPage")) {
            Double lon = (Double) cmd.get("lon");
            Double lat = (Double) cmd.get("lat");
            // The integer is used as an index into values(), so it must be between 0 and the
            // number of modes minus one.
            UserTrackingMode trackMode = UserTrackingMode.values()[(Integer) cmd.get("userTrackingMode")];

            String s = MapConfig.getInstance().mapLevel;
            int level = Integer.valueOf(s.length() == 0 ? "17" : s);

            centerLon = lon;
            centerLat = lat;
            centerBearing = 0.0;
            centerTilt = 0.0;
            zoomLevel = level;
            this.mapController.animateToPosition(lon, lat, level, 0, true, null);
            // The tracking mode is applied after the camera move has been started.
            setTrackingMode(trackMode);
        } else if (cmd.command.equals("gotoLookat")) {
            // Missing keys fall back to longitude 0, latitude 0 and zoom 14.
            Double lon = cmd.getDouble("lon", 0.0);
            Double lat = cmd.getDouble("lat", 0.0);
            Double level = cmd.getDouble("level", 14.0);
            centerLon = lon;
            centerLat = lat;
            centerBearing = 0.0;
            centerTilt = 0.0;
            zoomLevel = level;

            // The mode code is used as an index into values(), so getCode must equal the
            // constant's position for the lookup to pick the intended mode.
            int trackingMode = cmd.getInt("userTrackingMode", UserTrackingMode.DXUserTrackingModeNone.getCode());
            UserTrackingMode mode = UserTrackingMode.values()[trackingMode];

            // Identical to flyToLookat, except that the fifth argument to animateToPosition is
            // false here.
            this.mapController.animateToPosition(lon, lat, level.floatValue(), 0, false, null);
            setTrackingMode(mode);
        } else if (cmd.command.equals("flyToLookat")) {
            Double lon = cmd.getDouble("lon", 0.0);
            Double lat = cmd.getDouble("lat", 0.0);
            Double level = cmd.getDouble("level", 14.0);
            int trackingMode = cmd.getInt("userTrackingMode", UserTrackingMode.DXUserTrackingModeNone.getCode());
            UserTrackingMode mode = UserTrackingMode.values()[trackingMode];

            centerLon = lon;
            centerLat = lat;
            centerBearing = 0.0;
            centerTilt = 0.0;
            zoomLevel = level;

            this.mapController.animateToPosition(lon, lat, level.floatValue(), 0, true, null);
            setTrackingMode(mode);
        } else if (cmd.command.equals("flyToBoundary")) {
            double minLon = cmd.getDouble("minLon", 0.0);
            double minLat = cmd.getDouble("minLat", 0.0);
            double maxLon = cmd.getDouble("maxLon", 0.0);
            double maxLat = cmd.getDouble("maxLat", 0.0);

            // These locals shadow the fragment's padding fields, so flyToBoundary neither uses nor
            // changes the values set by setPadding.
            int paddingLeft = cmd.getInt("left", 100);
            int paddingRight = cmd.getInt("right", 100);
            int paddingTop = cmd.getInt("top", 100);
            int paddingBottom = cmd.getInt("bottom", 100);

            // Leaves the cached center fields untouched, unlike the position commands.
            this.mapController.animateToBounds(new BoundingBox(minLon, minLat, maxLon, maxLat), paddingLeft, paddingTop, paddingRight, paddingBottom);
            return;
        } else if (cmd.command.equals("setLocationResult")) {
            int trackingMode = cmd.getInt("userTrackingMode", UserTrackingMode.DXUserTrackingModeNone.getCode());
            UserTrackingMode mode = UserTrackingMode.values()[trackingMode];

            // The mode is applied even when no location listener is active.
            setTrackingMode(mode);

            // locationListener is non-null only while AMap has activated MapLocationSource;
            // otherwise the position in the command is dropped.
            if (locationListener != null) {
                Double lon = cmd.getDouble("lon", 0.0);
                Double lat = cmd.getDouble("lat", 0.0);
                Double a = cmd.getDouble("a", 0.0);
                Double r = cmd.getDouble("r", 5.0);
                Log.d("onLocationChanged", "onLocationChanged:" + lat + "," + lon + "," + a + "," + r);

                // The bearing is shifted by 45 degrees before use, so a heading of 90 reaches the
                // map as 135.
                a += 45.0;
                // Accuracy defaults to 5 when the command has no r value.
                Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
                l.setLatitude(lat);
                l.setLongitude(lon);
                l.setBearing((float) a.doubleValue());
                l.setAccuracy((float) r.doubleValue());

                // Delivery is posted to the activity's UI thread through LocationDispatchRunnable
                // instead of being made on the calling thread.
                MapViewController.getInstance().activity.runOnUiThread(new LocationDispatchRunnable(this, l));
            }
        }
    }

    public void addScreenMarker(String imageFile) {
        // Only one screen marker exists; later calls while it is present are ignored, even with a
        // different image.
        if (this.screenMarker == null) {

            // The marker starts at the screen pixel of the current camera target.
            LatLng latLng = map.getCameraPosition().target;
            Point point = map.getProjection().toScreenLocation(latLng);

            MarkerOptions mo = new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(MapUtils.loadBitmapDescriptor(imageFile, 32, 32));

            this.screenMarker = map.addMarker(mo);
            // setPositionByPixels fixes the marker to a screen position, so it stays in place
            // while the map pans beneath it.
            this.screenMarker.setPositionByPixels(point.x, point.y);
            // A z-index of 1 keeps it above markers that have a lower z-index.
            this.screenMarker.setZIndex(1.0f);

        }
    }

    public void removeScreenMarker(){
       if(this.screenMarker!=null){
           // Removes the marker from the map and clears the field, so addScreenMarker can create a
           // new one.
           this.screenMarker.remove();
           this.screenMarker = null;
       }
    }
    public void animateScreenMarker() {
        if (this.screenMarker != null) {
            LatLng target = this.screenMarker.getPosition();
            // Converts the marker to screen coordinates, moves 50 dp up and converts back, so the
            // animation point is always 50 dp above the marker on screen at any zoom.
            Point screenPosition = map.getProjection().toScreenLocation(target);
            screenPosition.y -= UiUtils.dpToPx(50);
            LatLng startPoint = map.getProjection().fromScreenLocation(screenPosition);

            Animation animation = new TranslateAnimation(startPoint);
            // A 600 ms animation eased by CameraEaseInterpolator.
            animation.setInterpolator(new CameraEaseInterpolator(this));
            animation.setDuration(600);
            this.screenMarker.setAnimation(animation);
            this.screenMarker.startAnimation();
        } else {
            // Calling this before addScreenMarker only logs an error.
            android.util.Log.e("ama", "screenMarker is null");
        }

    }


    /*
     * 设置是否倾斜
     */
    public void setTilt(boolean enable) {
        // Enabled means a 30-degree tilt and disabled means flat; the change is applied at once,
        // with no animation.
        float tt = enable ? 30.0f : 0.0f;
        map.moveCamera(CameraUpdateFactory.changeTilt(tt));

    }


    /*
     * 设置是否允许倾斜
     */
    public void setTiltEnabled(boolean enable) {
        this.tiltEnabled = enable;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here leaves the contents to AMap; all custom views come from
        // getInfoWindow.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Looks up the scene object by the marker's snippet; any marker without a matching
        // DXIndoorScene object gets null, so no custom window is built for it.
        SceneObject obj = this.dataSource.findById(marker.getSnippet());
        if (obj != null && obj.getTypeName().equals("DXIndoorScene")) {
            return buildInfoWindow(marker);
        }
        return null;
    }

    public AMap getMap() {
        return this.map;
    }

    protected void setupMap() {
        // A rebuild destroys the old map view first and clears map, so the new map is fetched and
        // configured below.
        if (mapView != null) {
            mapView.onDestroy();
            map = null;
        }
        mapView = new com.amap.api.maps.TextureMapView(getContext());
        mapView.setId(0x0f030001);
        // Restores any state kept in onCreate.
        mapView.onCreate(mapBundle);
        if (map == null) {
            map = mapView.getMap();

            // The map opens at zoom 11 with 3D buildings hidden.
            map.moveCamera(CameraUpdateFactory.zoomTo(11)); // 设置启动后地图所含的级别
            map.showBuildings(false);
            // The map type comes from the map-interfaces MapConfig, not from the foundation
            // MapConfig used elsewhere in this class.
            int sdkMode = com.velsanix.map.interfaces.MapConfig.getInstance().getSdkMode();
            map.setMapType(sdkMode);
            // AMap's own indoor maps appear only when LocationConfig enables them.
            if (LocationConfig.getInstance().showAmapIndoor) {
                map.showIndoorMap(true);
            }

            UiSettings mUiSettings = map.getUiSettings();
            mUiSettings.setLogoBottomMargin(-50);
            mUiSettings.setZoomControlsEnabled(false);
            // The built-in compass is turned off; the fragment's own compassView, rotated by
            // CameraChangeListener, takes its place.
            mUiSettings.setCompassEnabled(false);

            boolean useSensorLog = MapConfigManager.getInstance().replaySensorLog;
            // MapLocationSource lets AMap hand over its location callback, which setLocationResult
            // then feeds with positions.
            map.setLocationSource(new MapLocationSource(this));
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.interval(2000); // 设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
            myLocationStyle.myLocationType(5);
            myLocationStyle.myLocationIcon(MapUtils.loadBitmapDescriptor("my_location_3x.png", 28, 28)); // 设置小蓝点的图标
            myLocationStyle.radiusFillColor(Color.argb(0, 128, 128, 255)); // 设置圆形的填充颜色
            myLocationStyle.strokeColor(Color.argb(0, 128, 128, 255)); // 设置圆形的边框颜色
            map.setMyLocationStyle(myLocationStyle);
            map.setMyLocationEnabled(true);

        }
        // Runs for every map, so after a rebuild the controller and all listeners are bound to the
        // current map.
        mapController.setMap(map);
        map.setOnMapLoadedListener(new MapLoadedListener(this));
        map.setOnMarkerClickListener(new MarkerClickListener(this));
        map.setOnInfoWindowClickListener(this);
        map.setInfoWindowAdapter(this);
        map.setOnCameraChangeListener(new CameraChangeListener(this));
        map.setAMapGestureListener(new GestureListener(this));
        map.setOnPOIClickListener(this);
        // Lets taps on base-map POIs reach onPOIClick.
        map.setTouchPoiEnable(true);


        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // mapView becomes the first child of rootLayout, so the panels and compass added later are
        // drawn above it.
        rootLayout.addView(mapView, lp);
    }

    protected void setupControls() {
        // Both panels start with zero height; setTopPanelHeight and setBottomPanelHeight grow them
        // later.
        int zip = UiUtils.dpToPx(0);
        int p = UiUtils.dpToPx(5);
        int w = (int) UiUtils.dpToPx(40);
        int h = (int) UiUtils.dpToPx(40);
        int m = UiUtils.dpToPx(compassMarginDp);

        topPanel = new RelativeLayout(getContext());
        topPanel.setId(topPanelId);

        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, zip);
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rootLayout.addView(topPanel, topParams);

        bottomPanel = new RelativeLayout(getContext());
        bottomPanel.setId(bottomPanelId);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, zip);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rootLayout.addView(bottomPanel, bottomParams);

        // 指南针，位于topPanel下方靠左
        compassView = new ImageView(getContext());
        compassView.setId(compassId);

        Bitmap bitmap = BitmapManager.getInstance().getBitmap("compass_3x.png");
        compassView.setImageBitmap(bitmap);

        RelativeLayout.LayoutParams compassParams = new RelativeLayout.LayoutParams(w, h);
        compassParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // The compass sits below topPanel, 16 dp from the left, so growing topPanel pushes it
        // down.
        compassParams.addRule(RelativeLayout.BELOW, topPanelId);
        compassParams.setMargins(m, 0, 0, m);
        compassView.setLayoutParams(compassParams);
        // Taps on the compass are handled by NorthResetClickListener.
        compassView.setOnClickListener(new NorthResetClickListener(this));
        rootLayout.addView(compassView);

    }

    public void zoomIn() {
        // Steps one zoom level at once, with no animation.
        map.moveCamera(CameraUpdateFactory.zoomIn());
    }

    public void zoomOut() {
        map.moveCamera(CameraUpdateFactory.zoomOut());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept until onCreateView, where setupMap passes it to the map view.
        mapBundle = savedInstanceState;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ready = true;
        // Views and the map are built before flushPendingCalls, so replayed commands find map and
        // mapController already set.
        setupViews();
        flushPendingCalls();
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing mapView and map makes the null checks in onPause, onResume and setBuildingId
        // skip their work after destruction.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
            map = null;
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onPOIClick(Poi poi) {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            // Forwards the fragment lifecycle to the map view, as AMap's map views require.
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

    public void onReady() {

    }
}
