/*
 * Hosts two maps behind one command interface: an outdoor map fragment and an indoor web map
 * driven through a MapCommandDispatcher. Every map request becomes a MapCommand and goes through
 * dispatchCommand. An empty building id switches the child fragment to the outdoor map and queues
 * the command there; any other id is handed to indoorMap.openPage. The fragment also builds its
 * overlay controls in code, and it keeps the shared map type, tracking mode, margins and control
 * flags. getHistory pushes these values onto a stack and onMarkerTap pops and re-applies them. The
 * overlay views exist only after onCreateView has run, so the icon and zoom-visibility helpers
 * must not be called before it.
 */
package com.evvavio.views;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.BoundingBox;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MapRegion;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.location.api.LocationState;
import com.velsanix.map.factory.DXFactoryManager;
import com.velsanix.map.factory.FragmentCache;
import com.velsanix.map.factory.MapViewFactory;
import com.velsanix.map.factory.ViewFactory;
import com.velsanix.map.fragment.DXMapViewFragment;
import com.velsanix.map.fragment.DXWebMapViewFragment;
import com.velsanix.map.fragment.MapSettings;
import com.velsanix.map.fragment.TrackingModeListener;
import com.velsanix.map.interfaces.DataLoader;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapCommandDispatcher;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.UserTrackingMode;
import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneManager;
import com.evvavio.api.DXMapApi;
import com.evvavio.api.EvvaVio;
import com.evvavio.scene.GeoJsonLoader;
import com.evvavio.scene.OverlayFactory;
import com.evvavio.scene.SceneVisitors;
import com.evvavio.views.navigation.AMapViewFragmentFactory;
import com.velsanix.location.api.LocationConfig;

public class DXDualMapViewFragment extends DXMapViewFragment {
    // 根布局
    public FrameLayout rootLayout = null;
    /**
     * Child fragments are added into this container by the id it receives in onCreateView; the add
     * calls in initOutdoorMap and dispatchCommand use that same id.
     */
    public FrameLayout mapContainer = null;
    public RelativeLayout overlayLayout = null;

    // 核心地图容器
    public DXAMapViewFragment outdoorMap = null; // 室外模式：高德地图
    /**
     * Receives indoor commands, panel sizes and batch brackets; its webFragment is created in
     * onCreateView from the "MapPage" factory.
     */
    public MapCommandDispatcher indoorMap = null; // 室内模式：web地图命令调用器
    /**
     * dispatchCommand compares this with outdoorMap to decide whether a fragment transaction is
     * needed at all.
     */
    public Fragment currentFragment = null; // 当前显示的 Fragment
    /**
     * getHistory writes this value over whatever floor id it read from either map, so a restored
     * state carries this field's value.
     */
    public String currentFloorId = "";

    // 地图属性参数(控件的显示与隐藏,部分地图事件响应禁用等)
    public int topHeight = 0;
    /**
     * Pixel height of bottomPanel, set by setFloorIndex and saved by getHistory as minLevel.
     */
    public int bottomHeight = 0;
    /**
     * These flags mirror the last value passed to their setters; getHistory saves them and
     * onMarkerTap compares against them to call a setter only when a value differs.
     */
    public boolean rotateEnabled = false;
    public boolean locateVisible = true;
    public boolean typeButtonVisible = true;  // 是否显示切换室内/室外地图按钮
    public boolean exitVisible = false;
    public boolean scaleEnabled = true;

    protected ImageView unusedImage; // 未使用
    protected RelativeLayout topPanel;
    protected RelativeLayout bottomPanel;
    protected ImageView locateButton; // 定位按钮（切换追踪模式）
    protected ImageView typeButton; // 切换室内/室外地图按钮
    protected ImageView unusedButton; // 未使用
    protected ImageView zoomInButton;
    protected ImageView zoomOutButton;
    protected ImageView exitButton;

    /**
     * Set to true at the start of onCreateView.
     */
    private boolean created = false; // 视图是否已创建
    /**
     * Set by setOutdoorBuildingId every time it is called, even when outdoorMap is still null.
     */
    private boolean outdoorBdidChanged = false; // 室外建筑变化标记

    // 管理器
    protected MapSettings initialState = new MapSettings(); // 初始地图状态
    /**
     * Maps factory names ("MapPage", "amap") to the factories registered in the constructor.
     */
    protected DXFactoryManager factoryManager = null; // 管理各地图的视图工厂
    // Fragment缓存（工厂缓存）
    protected FragmentCache factoryCache = null;

    // 布局ID属性（固定不变的ID，用于构造布局）
    protected int idTopPanel = 2; // 顶部面板
    protected int idBottomPanel = 3; // 底部面板
    protected int idUnused = 201; // 未使用
    protected int idRightPanel = 6; // 右侧按钮布局
    protected int idZoomIn = 12;
    protected int idZoomOut = 13;
    protected int idLocate = 11;
    protected int idReserved = 200; // 未使用
    protected int idTypeButton = 999; // 切换地图的按钮
    protected int idExitButton = 998; // 退出室内地图的按钮

    // 其他成员变量
    boolean labelsToggled = false; // 3D 视图切换状态
    /**
     * Set while dispatchCommand swaps child fragments; any dispatchCommand call made during that
     * window returns at once and its command is dropped.
     */
    boolean switching = false; // 切换室内外地图 Fragment 期间为 true

    /**
     * 构造方法，初始化核心资源（场景管理器、地图工厂管理器、命令调度器）。
     */
    public DXDualMapViewFragment() {
        super();
        // 初始化场景管理器
        locationManager = new SceneManager();
        // Creates the scene root that queryPoi, loadCity, setCityName, getRoute and getPoi search
        // with findNodeByName.
        locationManager.createRoot();
        // 初始化工厂管理器（管理地图页面工厂等）
        factoryManager = new DXFactoryManager();
        factoryCache = new FragmentCache();
        // keepAlive and the shared cache are set before registration, so every fragment this
        // factory later creates in onCreateView has them.
        MapViewFactory factory = new MapViewFactory("MapPage");
        factory.url = "map/mapPage.html"; // Web地图页面URL
        factory.keepAlive = true;
        factory.fragmentCache = factoryCache;
        factoryManager.registerFactory("MapPage", factory);
        // 注册高德地图模式
        AMapViewFragmentFactory amapFactory = new AMapViewFragmentFactory();
        factoryManager.registerFactory("amap", amapFactory);
        // The dispatcher receives this fragment, the factory manager and the cache, so it can
        // create and open indoor pages itself.
        indoorMap = new MapCommandDispatcher(this, factoryManager, factoryCache);
        indoorMap.setListener(new FragmentMapCallback(this));
    }

    /**
     * 切换地图追踪模式(不跟随 -> 跟随 -> 跟随并朝向 -> 跟随)
     */
    void toggleTrackingMode(TrackingModeListener trackingModeListener) {
        // The modes cycle as None to Follow, Follow to FollowWithHeading, and FollowWithHeading
        // back to Follow, so toggling never returns to None. Any other mode is left unchanged, but
        // the listener is still told about it. onTrackingModeChanged only stores the mode and does
        // not redraw the locate icon.
        UserTrackingMode mode = getTrackingMode();
        if (mode == UserTrackingMode.DXUserTrackingModeNone) {
            onTrackingModeChanged(UserTrackingMode.DXUserTrackingModeFollow);
        } else if (mode == UserTrackingMode.DXUserTrackingModeFollow) {
            onTrackingModeChanged(UserTrackingMode.DXUserTrackingModeFollowWithHeading);
        } else if (mode == UserTrackingMode.DXUserTrackingModeFollowWithHeading) {
            onTrackingModeChanged(UserTrackingMode.DXUserTrackingModeFollow);
        }
        if (trackingModeListener != null) {
            trackingModeListener.onTrackingModeChanged(getTrackingMode());
        }
    }

    /**
     * 记录当前建筑并加载该建筑的数据。
     */
    private void openBuilding(String bdid) {
        // Stores the id in cityCode, which removeParams uses to accept only commands for this
        // building.
        cityCode = bdid;
        DataLoader.getInstance().loadData(bdid, new DataLoadCallback(this));
    }

    @Override
    public Pair<Float, GeoPoint3> convertCoordinates(int left, int right, int top, int bottom, GeoPoint3 topLeft, GeoPoint3 bottomRight) {
        // Zoom-to-span is computed by the outdoor map alone; before initOutdoorMap succeeds, the
        // result is null.
        return outdoorMap != null ? outdoorMap.calculateZoomToSpan(left, right, top, bottom, topLeft, bottomRight) : null;
    }

    @Override
    public BoundingBox queryPoi(String groupId, String labelId) {
        // Finds the named group under the scene root; an unknown groupId gives null, and otherwise
        // the markers matching labelId are collected into one bounding box.
        SceneManager scene = getLocationManager();
        SceneGroup root = scene.getRoot();
        SceneGroup group = SceneVisitors.nodeFinder.findNodeByName(root, groupId);
        if (group == null)
            return null;
        BoundingBox bounds = SceneVisitors.pointVisitor.collectMarkers(scene, group, labelId);
        return bounds;
    }

    @Override
    public com.velsanix.map.interfaces.MapCommandDispatcher getMapController() {
        return indoorMap;
    }

    // ==========================================
    // 地图视图逻辑
    // ==========================================

    /**
     * @param minLevel 为负时作为 level 发送，否则作为 range 发送
     */
    @Override
    public void setLocation(double longitude, double latitude, String bdid, String floorId, double minLevel) {
        // The same position is sent both as the camera point (lon/lat) and as the target, and the
        // current margins are added so the map can frame around the overlay panels.
        MapCommand cmd = MapCommand.create("flyToLookat");
        cmd.put("type", "lookat");
        cmd.put("lon", longitude);
        cmd.put("lat", latitude);
        cmd.put("target_lng", longitude);
        cmd.put("target_lat", latitude);
        cmd.put("left", leftMargin);
        cmd.put("right", rightMargin);
        cmd.put("top", topMargin);
        cmd.put("bottom", bottomMargin);
        cmd.put("floorId", floorId);
        // The sign of minLevel picks the key: for example -1 is sent as level=-1, while 17 is sent
        // as range=17.
        String key = minLevel < 0.0D ? "level" : "range";
        cmd.put(key, minLevel);
        boolean dry = false;
        cmd.put("pushToStack", dry);
        // An empty bdid sends this to the outdoor map, which switches the visible fragment if
        // needed; any other bdid opens that building's indoor page.
        dispatchCommand(bdid, cmd);
    }

    @Override
    public void setLocationWithMode(double longitude, double latitude, String bdid, String floorId, double minLevel, UserTrackingMode mode) {
        // Unlike setLocation, this always sends "level", adds no margins, and carries the tracking
        // mode code, so mode must not be null.
        MapCommand cmd = MapCommand.create("gotoLookat");
        cmd.put("type", "lookat");
        cmd.put("lon", longitude);
        cmd.put("lat", latitude);
        cmd.put("target_lng", longitude);
        cmd.put("target_lat", latitude);
        cmd.put("floorId", floorId);
        cmd.put("level", minLevel);
        cmd.put("pushToStack", false);  // 不推入历史栈
        cmd.put("userTrackingMode", mode.getCode());
        dispatchCommand(bdid, cmd);
    }

    @Override
    public void setFloor(int height) {
        // The value is a pixel height, not a floor: it resizes topPanel and is forwarded as the
        // top inset of both maps. Example: 120 makes topPanel 120 px tall and sets both maps' top
        // inset to 120.
        topHeight = height;
        if (topPanel != null) {
            // The cast holds because initOverlayViews adds topPanel with
            // RelativeLayout.LayoutParams.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
            params.height = height;
            topPanel.setLayoutParams(params);
        }
        if (outdoorMap != null)
            outdoorMap.setTopPanelHeight(height);
        if (indoorMap != null)
            indoorMap.setTopMargin(height);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    @Override
    public void onRouteResult(BoundingBox bounds, String bdid, String floorId) {
        // Nothing is sent when the bounds are null or invalid; otherwise the map flies to the box
        // inset by the current margins.
        if (bounds != null && bounds.isValid()) {
            MapCommand cmd = MapCommand.create("flyToBoundary");
            cmd.put("minLon", bounds.min.lng);
            cmd.put("minLat", bounds.min.lat);
            cmd.put("maxLon", bounds.max.lng);
            cmd.put("maxLat", bounds.max.lat);
            cmd.put("left", leftMargin);
            cmd.put("right", rightMargin);
            cmd.put("top", topMargin);
            cmd.put("bottom", bottomMargin);
            cmd.put("floorId", floorId);
            dispatchCommand(bdid, cmd);
        }
    }

    @Override
    public void onLocationChanged(LocationState locationState) {
        // The fix's resultId is the building id; an empty id marks an outdoor fix.
        String bdid = locationState.resultId;
        MapCommand cmd = MapCommand.create("setLocationResult");
        cmd.put("lon", locationState.longitude);
        cmd.put("real_lon", locationState.routeX);
        cmd.put("real_lat", locationState.routeY);
        cmd.put("real_z", locationState.floor);
        cmd.put("lat", locationState.latitude);
        cmd.put("r", locationState.accuracy);
        cmd.put("floorId", locationState.resultName);
        cmd.put("bdid", bdid);
        cmd.put("a", locationState.angle);
        // validFlag 0 and 1 map to two fixed code strings; any other value sends the command with
        // no "code" entry.
        if (locationState.validFlag == 0) {
            cmd.put("code", "220");
        } else if (locationState.validFlag == 1) {
            cmd.put("code", "102");
        }

        Log.d("onLocationChanged", "indoor:" + locationState.routeX + "," + locationState.routeY + "," + locationState.angle + "," + locationState.resultName);
        cmd.put("userTrackingMode", trackingMode.getCode());
        cmd.put("pushToStack", "false");
        // With tracking off, a fix only updates a map of the matching type that is already
        // showing, and it never switches fragments. An outdoor fix (empty bdid) while the indoor
        // map is showing, or the reverse, is dropped. resultId must not be null because its length
        // is read.
        if (trackingMode == UserTrackingMode.DXUserTrackingModeNone) {
            if (bdid.length() == 0) {
                // 如果是室外地图，同步更新
                if (mapType == MapType.DXMapTypeOutdoor && outdoorMap != null) {
                    outdoorMap.addPendingCall(cmd);
                }
            } else {
                // 如果是室内地图，同步更新
                if (mapType == MapType.DXMapTypeIndoor && indoorMap != null) {
                    // When QR code location is on and the fix has no floor name, the floor id
                    // configured in EvvaVio is used instead.
                    if (DXIntegratedLocationManager.getInstance().isEnableQRCode() && locationState.resultName.equals(""))
                        cmd.put("floorId", EvvaVio.getInstance().strFlid); // 室内
                    indoorMap.enqueueCommand(cmd);
                }
            }
        } else {
            // 如果是非静止状态下执行定位事件
            if (DXIntegratedLocationManager.getInstance().isEnableQRCode() && locationState.resultName.equals(""))
                cmd.put("floorId", EvvaVio.getInstance().strFlid); // 室内
            // With tracking on, the fix goes through dispatchCommand, which can bring the outdoor
            // fragment forward or open the indoor page for bdid.
            dispatchCommand(bdid, cmd);
        }
    }

    @Override
    public void addParams(MapCommand cmd) {
        // The command carries its own target in "bdid"; when it is missing, the default "" routes
        // it to the outdoor map.
        String bdid = cmd.getString("bdid", "");
        cmd.put("left", leftMargin);
        cmd.put("right", rightMargin);
        cmd.put("top", topMargin);
        cmd.put("bottom", bottomMargin);
        dispatchCommand(bdid, cmd);
    }

    protected void setMapType(MapType newType) {
        // Repeating the same type does nothing, so overlayHelper is notified and the icon redrawn
        // only on a real change.
        if (mapType != newType) {
            mapType = newType;
            overlayHelper.notifyFloorChanged(mapType);
            // 更新按钮图标（根据切换方向）
            if (typeButton != null) {
                // The button always shows the mode you would switch to: the to-indoor icon while
                // outdoor, the to-outdoor icon while indoor.
                typeButton.setImageBitmap(mapType == MapType.DXMapTypeOutdoor
                        ? BitmapManager.getInstance().getBitmap("to_indoor_map_3x.png")
                        : BitmapManager.getInstance().getBitmap("to_outdoor_map_3x.png"));
            }
        }
    }

    @Override
    public void onTrackingModeChanged(UserTrackingMode mode) {
        // 只更新追踪模式，不通知子地图
        trackingMode = mode;
    }

    @Override
    public void setCityCode(String bdid) {
        // 不是当前配置的建筑但为默认建筑ID时，先加载该建筑数据
        if (!bdid.equals(MapConfig.getInstance().buildingId) && bdid.equals("B000A00001")) {
            openBuilding(bdid);
            return;
        }
        if (bdid.equals(MapConfig.getInstance().buildingId)) {
            MapCommand cmd = MapCommand.create("toIndoorMap");
            cmd.put("lon", MapConfig.getInstance().center.lng);
            cmd.put("lat", MapConfig.getInstance().center.lat);
            cmd.put("floorId", MapConfig.getInstance().startFloor);
            cmd.put("heading", 0);
            cmd.put("tilt", 40);
            cmd.put("range", 400);
            dispatchCommand(bdid, cmd);
            // 停止追踪
            applyTrackingMode(UserTrackingMode.DXUserTrackingModeNone);
            // 设置室外地图追踪模式
            if (outdoorMap != null) {
                outdoorMap.setTrackingMode(UserTrackingMode.DXUserTrackingModeNone);
            }
        } else {
            // 以默认视角进入该建筑的室内地图
            dispatchCommand(bdid, MapCommand.create("toIndoorMap"));
            // 停止追踪
            applyTrackingMode(UserTrackingMode.DXUserTrackingModeNone);
        }
    }

    /**
     * 统一的命令入口，支持室内/室外切换。
     * <p>
     * 根据 bdid 是否为空，决定发送给室外地图还是 Web 室内地图；
     * 同时处理 Fragment 的显示/隐藏切换。
     * @param bdid      建筑物ID。为空时表示命令给室外地图。
     * @param command   要执行的地图命令。
     */
    public void dispatchCommand(String bdid, MapCommand command) {
        // The guard is checked before bdid is read, so a call made mid-switch drops the command
        // even for indoor targets.
        if (switching) return;
        // 判断是否为室外地图命令
        boolean forceSwitch = bdid.length() == 0;
        if (forceSwitch) {
            // Without an outdoor fragment, an outdoor command is silently discarded.
            if (outdoorMap == null) return;
            // 展示 Outdoor Fragment
            if (currentFragment != outdoorMap) {
                switching = true;
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // 隐藏当前Fragment
                if (currentFragment != null) {
                    // The outgoing fragment is only hidden, not removed; a web map fragment also
                    // has keepAlive turned off as it is hidden.
                    transaction.hide(currentFragment);
                    if (currentFragment instanceof DXWebMapViewFragment) {
                        ((DXWebMapViewFragment) currentFragment).setKeepAlive(false);
                    }
                }
                // 显示或添加 Outdoor Map
                if (outdoorMap.isAdded()) {
                    transaction.show(outdoorMap);
                } else {
                    transaction.add(254803969, outdoorMap, "OutdoorMap");
                }
                // Android applies the transaction asynchronously, while currentFragment is updated
                // at once; allowing state loss lets the switch go through even after the host's
                // state has been saved.
                transaction.commitAllowingStateLoss();
                currentFragment = outdoorMap;
            }
            // 执行命令（如果有）
            setMapType(MapType.DXMapTypeOutdoor);
            // A null command is allowed; onLocateStart uses it to switch to the outdoor map
            // without sending anything.
            if (command != null) outdoorMap.addPendingCall(command);
            // The indoor branch below leaves currentFragment, switching and mapType unchanged
            // here.
            switching = false;
        } else {
            // 室内建筑ID
            indoorMap.openPage(bdid, command, new PopupWindowCallback(this));
        }
    }

    @Override
    public void loadCity(String groupId, boolean selected) {
        // Unknown group names are ignored; a found group has its visibility set between
        // indoorMap.beginBatch and endBatch via onCreateMap and onDestroyMap.
        SceneManager scene = getLocationManager();
        SceneGroup root = scene.getRoot();
        SceneGroup group = SceneVisitors.nodeFinder.findNodeByName(root, groupId);
        if (group == null)
            return;
        // 标记更新
        onCreateMap();
        SceneVisitors.visibilityVisitor.applyVisibility(group, selected);
        onDestroyMap();
    }

    @Override
    public void setTouchEnabled(boolean flag) {
        // The flag controls the in/out switch button. INVISIBLE rather than GONE keeps its layout
        // slot, so exitButton, which is placed ABOVE it, keeps its position.
        typeButtonVisible = flag;
        if (typeButton != null)
            typeButton.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public Fragment getFragment() {
        // Only the outdoor fragment is returned, whichever map is showing.
        return outdoorMap;
    }

    @Override
    public void setFloorIndex(int index) {
        // Like setFloor, this is a pixel height, here for bottomPanel. rightPanel and locateButton
        // sit ABOVE bottomPanel, so they move up with it. Example: 200 lifts them to 200 px plus
        // their 16 dp margin above the bottom edge.
        bottomHeight = index;
        if (bottomPanel != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
            params.height = index;
            bottomPanel.setLayoutParams(params);
        }
        if (outdoorMap != null)
            outdoorMap.setBottomPanelHeight(index);
        if (indoorMap != null)
            indoorMap.setBottomMargin(index);
    }

    @Override
    public void removeParams(MapCommand cmd) {
        String bdid = cmd.getString("bdid", "");
        // Commands for any building other than cityCode are dropped. An empty bdid passes
        // only while cityCode is empty too.
        if (!bdid.equals(cityCode)) return;
        // Only commands whose bdid matches cityCode get here. For example, with cityCode "B1", a
        // command for "B1" gets the current margins and is routed as usual.
        cmd.put("left", leftMargin);
        cmd.put("right", rightMargin);
        cmd.put("top", topMargin);
        cmd.put("bottom", bottomMargin);
        dispatchCommand(bdid, cmd);
    }

    @Override
    public void applyTrackingMode(UserTrackingMode mode) {
        // Unlike onTrackingModeChanged, this also redraws the locate icon.
        trackingMode = mode;
        updateLocationIcon(mode);
    }

    public void setOutdoorBuildingId(String bdid) {
        // The flag is set even when outdoorMap is null and the id cannot be passed on.
        outdoorBdidChanged = true;
        if (outdoorMap != null) {
            outdoorMap.setBuildingId(bdid);
        }
    }

    @Override
    public void setCompass(boolean visible) {
        // The flag and its setter control the exit button, not a compass; INVISIBLE keeps the
        // button's layout slot.
        exitVisible = visible;
        if (exitButton != null)
            exitButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onCreateMap() {
        // 批量操作开始
        if (indoorMap != null)
            indoorMap.beginBatch();
    }

    @Override
    public void attachParams(MapCommand cmd) {
        if (outdoorMap != null)
            outdoorMap.addPendingCall(cmd);
        if (indoorMap != null)
            indoorMap.enqueueCommand(cmd);
    }
    // =================== UI 操作 ===================

    /**
     * 更新定位按钮图标（根据追踪模式）
     */
    protected void updateLocationIcon(UserTrackingMode mode) {
        // locateButton is dereferenced without a null check, so this needs the overlay views from
        // onCreateView; any other mode leaves the icon unchanged.
        if (mode == UserTrackingMode.DXUserTrackingModeNone) {
            locateButton.setImageBitmap(BitmapManager.getInstance().getBitmap("location_none_2x.png"));
        } else if (mode == UserTrackingMode.DXUserTrackingModeFollow) {
            locateButton.setImageBitmap(BitmapManager.getInstance().getBitmap("location_follow_2x.png"));
        } else if (mode == UserTrackingMode.DXUserTrackingModeFollowWithHeading) {
            locateButton.setImageBitmap(BitmapManager.getInstance().getBitmap("location_follow_heading_2x.png"));
        }
    }

    @Override
    public void setCityName(String groupId) {
        // Same lookup as loadCity, but the batched step removes the group's nodes instead of
        // changing visibility.
        SceneManager scene = getLocationManager();
        SceneGroup root = scene.getRoot();
        SceneGroup group = SceneVisitors.nodeFinder.findNodeByName(root, groupId);
        if (group == null)
            return;
        onCreateMap();
        SceneVisitors.zIndexVisitor.removeNodes(scene, group);
        onDestroyMap();
    }

    @Override
    public void setZoomEnabled(boolean visible) {
        locateVisible = visible;
        if (locateButton != null) {
            locateButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (indoorMap != null) {
            indoorMap.setBottomBarVisible(visible);
        }
    }

    @Override
    public BoundingBox getRoute(String groupId) {
        // Returns null for an unknown group, otherwise the bounds of the overlays collected under
        // it.
        SceneManager scene = getLocationManager();
        SceneGroup root = scene.getRoot();
        SceneGroup group = SceneVisitors.nodeFinder.findNodeByName(root, groupId);
        if (group == null)
            return null;
        BoundingBox bounds = SceneVisitors.selectVisitor.collectOverlays(scene, group);
        return bounds;
    }


    @Override
    public void onDestroyMap() {
        // 批量操作结束
        if (indoorMap != null)
            indoorMap.endBatch();
    }

    /**
     * 固定定位到当前位置并调整缩放。
     * @param trackingMode 要应用的追踪模式。
     */
    protected void locateToCurrent(UserTrackingMode trackingMode) {
        // The target map comes from the location manager's indoor state, but the showAmapIndoor
        // setting forces it to the outdoor map. Example: an indoor fix with showAmapIndoor true is
        // sent with bdid "" and lands on the outdoor map.
        DXIntegratedLocationManager manager = DXIntegratedLocationManager.getInstance();
        MapType type = manager.isIndoor() ? MapType.DXMapTypeIndoor : MapType.DXMapTypeOutdoor;
        if (LocationConfig.getInstance().showAmapIndoor)
            type = MapType.DXMapTypeOutdoor;

        // 应用缩放
        MapCommand cmd = MapCommand.create("gotoLookat");
        cmd.put("type", "lookat");
        cmd.put("lon", manager.mLocationResult.longitude);
        cmd.put("lat", manager.mLocationResult.latitude);
        cmd.put("floorId", manager.mLocationResult.resultName);
        // Zoom level is fixed at 20 here. The computed map type decides the target map, so an
        // outdoor type goes to the outdoor map.
        cmd.put("level", 20);
        cmd.put("pushToStack", false);  // 不推入历史栈
        cmd.put("userTrackingMode", trackingMode.getCode());
        dispatchCommand(type == MapType.DXMapTypeOutdoor ? "" : manager.mLocationResult.resultId, cmd);
    }

    @Override
    public void setRotateEnabled(boolean visible) {
        rotateEnabled = visible;
        if (outdoorMap != null) {
            outdoorMap.onFlagChanged(visible);
        }
        if (indoorMap != null) {
            indoorMap.setOutdoorMode(visible);
        }
    }

    @Override
    public MapRegion getPoi(String groupId) {
        SceneManager scene = getLocationManager();
        SceneGroup root = scene.getRoot();
        SceneGroup group = SceneVisitors.nodeFinder.findNodeByName(root, groupId);
        if (group == null)
            return null;
        return SceneVisitors.scaleVisitor.collectRouteInfo(scene, group);
    }

    @Override
    public void setAnimated(boolean visible) {
        scaleEnabled = visible;
        if (indoorMap != null)
            indoorMap.setShowFullFloorList(visible);
    }

    @Override
    public MapSettings getHistory(boolean restoreCamera) {
        MapSettings setting = new MapSettings();
        setting.restoreCamera = restoreCamera;

        // Each call pushes a new entry on stack, and onMarkerTap pops one. The calls must
        // stay balanced or old entries pile up.
        if (mapType == MapType.DXMapTypeOutdoor) {
            setting.bdid = "";
            setting.floorId = "";
            setting.lon = outdoorMap.centerLon;
            setting.lat = outdoorMap.centerLat;
            setting.heading = outdoorMap.centerBearing;
            setting.tilt = outdoorMap.centerTilt;
            setting.scale = outdoorMap.zoomLevel;
        } else {
            // Without an indoor web fragment, the camera fields keep their MapSettings defaults.
            // On restore, a zero lon or lat then makes onMarkerTap use its fallback instead of
            // moving the camera.
            if (indoorMap != null && indoorMap.webFragment != null) {
                setting.bdid = indoorMap.webFragment.bdid;
                setting.floorId = indoorMap.webFragment.floorId;
                setting.lon = indoorMap.webFragment.cameraMinLon;
                setting.lat = indoorMap.webFragment.cameraMaxLon;
                setting.heading = indoorMap.webFragment.cameraMinLat;
                setting.tilt = indoorMap.webFragment.cameraMaxLat;
                setting.scale = indoorMap.webFragment.cameraZoom;
            }
        }
        setting.mapType = mapType;
        // This runs after both branches, so the saved floorId is always currentFloorId.
        setting.floorId = currentFloorId;
        // level stores topHeight and minLevel stores bottomHeight. onMarkerTap feeds them to
        // setFloor and setFloorIndex.
        setting.level = topHeight;
        setting.minLevel = bottomHeight;
        // maxLevel carries the left margin. onMarkerTap reads it back as the left padding.
        setting.maxLevel = leftMargin;
        // Right, top and bottom margins ride in offsetX, offsetY and padding; onMarkerTap passes
        // them back to setPadding as (left, top, right, bottom).
        setting.offsetX = rightMargin;
        setting.offsetY = topMargin;
        setting.padding = bottomMargin;
        // The control flags are saved under the names of the setters that set them, so onMarkerTap
        // can call those same setters on restore.
        setting.animated = scaleEnabled;
        setting.rotateEnabled = rotateEnabled;
        setting.touchEnabled = typeButtonVisible;
        setting.zoomEnabled = locateVisible;
        setting.compassEnabled = exitVisible;
        stack.push(setting);
        return setting;
    }

    @Override
    public void onMapReady() {
        // Loads the building list with an empty argument, then announces mapInitFinished through
        // the shared DXMapApi instance.
        GeoJsonLoader.loadBdList(this, "");
        MapCommand cmd = MapCommand.create("mapInitFinished");
        DXMapApi.getInstance().runCommand(cmd);
    }

    @Override
    public void onLocateStart() {
        applyTrackingMode(UserTrackingMode.DXUserTrackingModeNone);
        if (outdoorMap != null) {
            outdoorMap.setTrackingMode(UserTrackingMode.DXUserTrackingModeNone);
        }
        dispatchCommand("", null);
    }

    /**
     * GONE, unlike the other visibility setters, frees the slot; both buttons must already exist.
     */
    public void setZoomVisible(boolean visible) {
        zoomInButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        zoomOutButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLocateStop() {
        // The exit dialog command is queued to both maps through attachParams.
        MapCommand cmd = MapCommand.create("showExitDialog");
        attachParams(cmd);
    }

    @Override
    public void onMapLoaded() {
        // Asks the location manager for its location state, with a GpsStatusCallback bound to this
        // fragment.
        DXIntegratedLocationManager.getInstance().checkLocationState(new GpsStatusCallback(this));
    }

    @Override
    public void onFloorChanged() {
        // The outdoor screen marker is animated on a floor change and removed when the camera
        // moves.
        if(outdoorMap!=null) {
            outdoorMap.animateScreenMarker();
        }
    }

    @Override
    public void onCameraMove() {
        if(outdoorMap!=null) {
            outdoorMap.removeScreenMarker();
        }
    }

    @Override
    public void onCameraIdle() {
    }

    @Override
    public void onMapTap() {
    }

    @Override
    public void onMapLongPress() {
    }

    // =================== 生命周期与UI初始化 ===================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 主布局
        created = true;
        // The views are built in code rather than inflated, so container and savedInstanceState
        // are not used.
        rootLayout = new FrameLayout(getActivity());
        rootLayout.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setId(253755395);

        // 地图 Fragment 的容器
        mapContainer = new FrameLayout(getActivity());
        mapContainer.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This id must match the container id in the add calls of initOutdoorMap and
        // dispatchCommand, or the outdoor fragment has no place to go.
        mapContainer.setId(254803969);
        rootLayout.addView(mapContainer);

        // 创建室内 Web 地图
        cityCode = MapConfig.getInstance().buildingId;
        ViewFactory factory = factoryManager.getFactory("MapPage");
        // The web fragment is only created and stored here; it is not added to mapContainer in
        // this method.
        indoorMap.webFragment = (DXWebMapViewFragment)factory.createFragment();

        // 初始化地图与悬浮层
        initOutdoorMap();
        initOverlayViews();
        return rootLayout;
    }

    @Override
    public void onMarkerTap() {
        // 弹出栈顶的地图状态并还原
        MapSettings setting = stack.pop();
        // A null entry skips the whole restore.
        if (setting != null) {
            if (setting.maxLevel != leftMargin || setting.offsetX != rightMargin
                    || setting.offsetY != topMargin || setting.padding != bottomMargin) {
                // The saved margins are passed in setPadding order: left from maxLevel, top from
                // offsetY, right from offsetX, bottom from padding.
                setPadding(setting.maxLevel, setting.offsetY, setting.offsetX, setting.padding);
            }
            if (setting.rotateEnabled != rotateEnabled) {
                setRotateEnabled(setting.rotateEnabled);
            }
            if (setting.touchEnabled != typeButtonVisible) {
                setTouchEnabled(setting.touchEnabled);
            }
            if (setting.compassEnabled != exitVisible) {
                setCompass(setting.compassEnabled);
            }
            if (setting.zoomEnabled != locateVisible) {
                setZoomEnabled(setting.zoomEnabled);
            }
            if (setting.level != topHeight) {
                setFloor(setting.level);
            }
            if (setting.minLevel != bottomHeight) {
                setFloorIndex(setting.minLevel);
            }
            if (setting.animated != scaleEnabled) {
                setAnimated(setting.animated);
            }
            // The camera is restored only on request. Example: a saved outdoor state at lon 116.3,
            // lat 39.9 goes to setLocationWithMode with bdid "", so the outdoor map is shown. A
            // saved indoor state with zero coordinates reopens its building through setCityCode. A
            // saved outdoor state with zero coordinates falls back to onLocateStart. A coordinate
            // of exactly 0 counts as missing.
            if (setting.restoreCamera) {
                if (setting.mapType != mapType) {
                    if (setting.lon != 0 && setting.lat != 0) {
                        setLocationWithMode(setting.lon, setting.lat, setting.bdid, setting.floorId, setting.scale, UserTrackingMode.DXUserTrackingModeNone);
                    } else if (setting.mapType == MapType.DXMapTypeIndoor) {
                        // 设置室内建筑图[使用默认的楼层]
                        if (setting.bdid.length() > 0)
                            setCityCode(setting.bdid);
                    } else {
                        onLocateStart();
                    }
                } else {
                    // When the map type is unchanged, zero coordinates leave the camera as it is.
                    if (setting.lon != 0 && setting.lat != 0)
                        setLocationWithMode(setting.lon, setting.lat, setting.bdid, setting.floorId, setting.scale, UserTrackingMode.DXUserTrackingModeNone);
                }
            }
        }
    }

    public void toggleLabels() {
        // The flag flips even when the target map is null, so it can get out of step with the
        // map's actual state.
        labelsToggled = !labelsToggled;
        if (mapType == MapType.DXMapTypeIndoor) {
            if (indoorMap != null) {
                indoorMap.setView3d(labelsToggled);
            }
        } else {
            if (outdoorMap != null) {
                outdoorMap.setTilt(labelsToggled);
            }
        }
    }

    public void zoomIn() {
        // 放大地图
        if (mapType == MapType.DXMapTypeIndoor) {
            if (indoorMap != null)
                indoorMap.zoomIn();
        } else {
            if (outdoorMap != null)
                outdoorMap.zoomIn();
        }
    }
    public void zoomOut() {
        // 缩小地图
        if (mapType == MapType.DXMapTypeIndoor) {
            if (indoorMap != null)
                indoorMap.zoomOut();
        } else {
            if (outdoorMap != null)
                outdoorMap.zoomOut();
        }
    }

    // =================== 初始化方法 ===================

    protected void initOutdoorMap() {
        // 获取高德地图Fragment
        Fragment fragment = factoryManager.getFactory("amap").createFragment();
        if (fragment == null) {
            return;
        }

        outdoorMap = (DXAMapViewFragment) fragment;
        // The outdoor map draws from the same scene manager the query methods search.
        outdoorMap.setDataSource(getLocationManager());
        // This add uses plain commit, unlike the state-loss-tolerant commit used when switching.
        getChildFragmentManager().beginTransaction()
                .add(254803969, fragment, "OutdoorMap")
                .commit();
        // 初始化覆盖物工厂
        OverlayFactory.getInstance().initialize(this, outdoorMap);

        // 设置地图事件监听器[高德地图事件监听]
        outdoorMap.setMapEventListener(new DualMapEventListener(this));
        outdoorMap.setTouchListener(new TrackingResetHandler(this));
        // 当前显示室外地图
        currentFragment = outdoorMap;
    }

    protected void initOverlayViews() {
        overlayLayout = new RelativeLayout(getActivity());
        overlayLayout.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayLayout.setId(251854851);
        rootLayout.addView(overlayLayout);
        // 公共属性
        int BUTTON_SIZE_DP = 40;
        int zeroSize = UiUtils.dpToPx(0);
        int padding = UiUtils.dpToPx(5);
        int PANEL_MARGIN_TOP_DP = UiUtils.dpToPx(16);
        int PANEL_MARGIN_RIGHT_DP = UiUtils.dpToPx(13);

        // 顶部面板
        topPanel = new RelativeLayout(getContext());
        topPanel.setId(idTopPanel);
        // Both panels start 0 px tall; setFloor and setFloorIndex later give them height.
        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        overlayLayout.addView(topPanel, topLayoutParams);

        // 底部面板
        bottomPanel = new RelativeLayout(getContext());
        bottomPanel.setId(idBottomPanel);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        overlayLayout.addView(bottomPanel, layoutParams);

        // ================= 右侧纵向面板 =================
        RelativeLayout rightPanel = new RelativeLayout(getContext());
        rightPanel.setId(idRightPanel);
        RelativeLayout.LayoutParams rightPanelLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightPanelLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The right panel hangs above the bottom panel, so the zoom buttons follow the bottom
        // panel's height.
        rightPanelLp.addRule(RelativeLayout.ABOVE, idBottomPanel);
        rightPanelLp.setMargins(0, 0, 0, PANEL_MARGIN_TOP_DP); // 与底部面板之间留出间距
        overlayLayout.addView(rightPanel, rightPanelLp);

        // 放大按钮
        zoomInButton = new ImageView(getContext());
        zoomInButton.setId(idZoomIn);
        zoomInButton.setImageBitmap(BitmapManager.getInstance().getBitmap("icon_jia.png"));// 加//放大
        zoomInButton.setOnClickListener(new LocateClickListener(this));

        RelativeLayout.LayoutParams zoomInLp = new RelativeLayout.LayoutParams(UiUtils.dpToPx(BUTTON_SIZE_DP), UiUtils.dpToPx(BUTTON_SIZE_DP));
        zoomInLp.setMargins(0, 0, PANEL_MARGIN_RIGHT_DP, 0);
        rightPanel.addView(zoomInButton, zoomInLp);

        // 缩小按钮
        zoomOutButton = new ImageView(getContext());
        zoomOutButton.setId(idZoomOut);
        zoomOutButton.setImageBitmap(BitmapManager.getInstance().getBitmap("icon_jian.png"));//减图标//缩小
        zoomOutButton.setOnClickListener(new ResetViewClickListener(this));
        RelativeLayout.LayoutParams zoomOutLp = new RelativeLayout.LayoutParams(UiUtils.dpToPx(BUTTON_SIZE_DP), UiUtils.dpToPx(BUTTON_SIZE_DP));
        zoomOutLp.addRule(RelativeLayout.BELOW, idZoomIn);
        // The -2 is raw pixels, so the two zoom buttons overlap slightly.
        zoomOutLp.setMargins(0, -2, PANEL_MARGIN_RIGHT_DP, zeroSize);
        rightPanel.addView(zoomOutButton, zoomOutLp);


         // 添加定位按钮
        locateButton = new ImageView(getContext());
        locateButton.setId(idLocate);
        locateButton.setImageBitmap(BitmapManager.getInstance().getBitmap("location_none_2x.png"));
        locateButton.setOnClickListener(new ToggleClickListener(this));
        // The locate button is 38 dp, 2 dp smaller than the zoom buttons, and sits 16 dp from the
        // left edge and above the bottom panel.
        RelativeLayout.LayoutParams locateLp = new RelativeLayout.LayoutParams(UiUtils.dpToPx(BUTTON_SIZE_DP - 2), UiUtils.dpToPx(BUTTON_SIZE_DP - 2));
        locateLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        locateLp.addRule(RelativeLayout.ABOVE, idBottomPanel);
        locateLp.setMargins(PANEL_MARGIN_TOP_DP, 0, 0, PANEL_MARGIN_TOP_DP);
        overlayLayout.addView(locateButton, locateLp);

        // 切换室内外地图按钮
        typeButton = new ImageView(getContext());
        typeButton.setVisibility(View.VISIBLE);
        typeButton.setId(idTypeButton);
        typeButton.setBackground(UiUtils.createRoundedBackground(UiUtils.colorWhite, UiUtils.dpToPx(6), 1, UiUtils.colorGray));
        typeButton.setImageBitmap(BitmapManager.getInstance().getBitmap("to_indoor_map_3x.png"));
        typeButton.setOnClickListener(new SwitchInOutDoorClickListener(this));

        // The type button stacks above the locate button with a 170 dp gap below it.
        RelativeLayout.LayoutParams debugLp = new RelativeLayout.LayoutParams(UiUtils.dpToPx(BUTTON_SIZE_DP - 1), UiUtils.dpToPx(BUTTON_SIZE_DP - 1));
        debugLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        debugLp.addRule(RelativeLayout.ABOVE, idLocate);
        debugLp.setMargins(PANEL_MARGIN_TOP_DP, 0, 0, UiUtils.dpToPx(170));
        typeButton.setPadding(padding, padding, padding, padding);
        overlayLayout.addView(typeButton, debugLp);

        // 退出按钮
        exitButton = new ImageView(getContext());
        exitButton.setVisibility(View.VISIBLE);
        exitButton.setId(idExitButton);
        exitButton.setBackground(UiUtils.createRoundedBackground(UiUtils.colorWhite, UiUtils.dpToPx(6), 1, UiUtils.colorGray));
        exitButton.setImageBitmap(BitmapManager.getInstance().getBitmap("exit_station_3x.png"));
        exitButton.setOnClickListener(new ExitBuildingClickListener(this));

        RelativeLayout.LayoutParams exitLp = new RelativeLayout.LayoutParams(UiUtils.dpToPx(BUTTON_SIZE_DP - 1), UiUtils.dpToPx(BUTTON_SIZE_DP - 1));
        exitLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The exit button stacks above the type button. Both use INVISIBLE when hidden, which
        // keeps this chain's positions stable.
        exitLp.addRule(RelativeLayout.ABOVE, idTypeButton);
        exitLp.setMargins(PANEL_MARGIN_TOP_DP, 0, 0, PANEL_MARGIN_TOP_DP);
        exitButton.setPadding(padding, padding, padding, padding);
        overlayLayout.addView(exitButton, exitLp);
    }
}
