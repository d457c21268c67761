/*
 * Drives a route-planning screen. It builds a three-page layout holding a header with start, end
 * and trip-mode tabs, plus two result lists: one for simple route items and one for transit
 * routes. Tapping a trip-mode tab sets the shared trip mode, shows the matching list in a loading
 * state, and asks the navigation session to plan a route, passing this controller as listener.
 * Each method that receives a RouteOptionList first clears the scene group of route overlays, then
 * turns each option into a list entry and selects the first, or shows a message when there are
 * none. Selection callbacks show or hide route steps on the map, record the chosen index in the
 * session and push map states, while start, end and swap actions read endpoint data from the map
 * view controller singleton.
 */
package com.evvavio.views.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.velsanix.foundation.utils.GeoMath;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MapRegion;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.map.fragment.DXBaseViewController;
import com.velsanix.map.fragment.ReadyListener;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.TripMode;
import com.velsanix.scene.IdGenerator;
import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneManager;
import com.evvavio.api.DXMapApi;
import com.evvavio.api.DXNextTrainManager;
import com.evvavio.maproute.BusStepFactory;
import com.evvavio.maproute.RouteModeManager;
import com.evvavio.model.NavigationSession;
import com.evvavio.model.OverlayListener;
import com.evvavio.overlay.LabelOverlay;
import com.evvavio.overlay.NaviPath;
import com.evvavio.overlay.RouteOptionList;
import com.evvavio.overlay.RoutePath;
import com.evvavio.scene.OverlayFactory;
import com.evvavio.scene.SceneVisitors;
import com.evvavio.utlis.MapUtils;
import com.evvavio.utlis.ToastHelper;
import com.evvavio.utlis.ViewUtils;
import com.evvavio.views.DXDualMapViewFragment;
import com.evvavio.views.component.DXRouteTransitListView;
import com.evvavio.views.component.DXSubwayRouteTransitListView;
import com.evvavio.views.component.OnTabSelectedListener;
import com.evvavio.views.component.PagedRelativeLayout;
import com.evvavio.views.component.RouteHeaderListener;
import com.evvavio.views.component.RouteHeaderView;
import com.evvavio.views.component.RouteInfo;
import com.evvavio.views.component.RouteOption;
import com.evvavio.views.component.RouteTransitCallback;
import com.evvavio.views.component.TransitItem;
import com.evvavio.views.component.TransitItemListener;
import com.evvavio.views.component.TransitRouteInfo;

import java.util.ArrayList;
import java.util.List;

public class AMapRouteViewController extends DXBaseViewController
        implements ReadyListener, OverlayListener, OnTabSelectedListener, RouteHeaderListener, TransitItemListener, RouteTransitCallback {

    /**
     * Shared map fragment taken from the map view controller in createViews; it stays null until
     * then, which is why onPause and onResume check it.
     */
    protected DXDualMapViewFragment mapFragment;
    /**
     * Three-page container attached to the root view; page 1 holds the header and page 2 holds the
     * result lists.
     */
    protected PagedRelativeLayout layerContainer;
    protected RouteHeaderView sheetView;
    protected RelativeLayout routeContainer;
    protected DXRouteTransitListView routeListView;
    protected DXSubwayRouteTransitListView subwayListView;
    /**
     * Scene group, found or created by name in createViews, under which the label overlays are
     * added and which clearRouteLayer empties before each new result is drawn.
     */
    protected SceneGroup routeLayer;

    /**
     * Output order follows names, not options. For example, names [B, A] over options [A, B] gives
     * [B, A]. Options whose names appear in no entry are dropped, and any option matching several
     * names is added once per name.
     */
    private List<RouteOption> filterTagsByNames(List<RouteOption> options, List<String> names) {
        List<RouteOption> result = new ArrayList<>();

        for (String name : names) {
            for (RouteOption option : options) {
                if (option.name.equals(name)) {
                    result.add(option);
                }
            }
        }
        return result;
    }

    /**
     * Splits a pipe-joined title and icon name pairwise. For example, title "A|B" with icon "x|y"
     * on an empty list adds (0, "A", "x.png") and (1, "B", "y.png"). Each new tag is numbered by
     * the current list size, so numbers run on from existing tags. Titles already present are
     * skipped, and an empty or null title adds nothing.
     */
    private void addRouteTags(List<RouteOption> options, com.evvavio.overlay.RouteOption opt) {
        if (TextUtils.isEmpty(opt.title)) {
            return;
        }
        String title = opt.title;
        String iconName = opt.iconName;
        if (title.indexOf("|") >= 0) {
            String[] titles = title.split("\\|");
            // The icon at position i is paired with the title at the same position, so both
            // strings are expected to hold the same number of pipe-separated parts.
            String[] icons = iconName.split("\\|");
            for (int i = 0; i < titles.length; i++) {
                if (containsTag(options, titles[i])) {
                    continue;
                }
                int number = options.size();
                options.add(new RouteOption(number, titles[i], icons[i] + ".png"));
            }
        } else {
            if (containsTag(options, opt.title)) {
                return;
            }
            int number = options.size();
            options.add(new RouteOption(number, opt.title, opt.iconName + ".png"));
        }
    }

    /**
     * Linear scan by exact name; it returns false on an empty list.
     */
    private boolean containsTag(List<RouteOption> options, String title) {
        boolean result = false;
        for (int i = 0; i < options.size(); i++) {
            RouteOption opt = options.get(i);
            if (opt.name.equals(title)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    protected void setupViews() {
        // createViews must run before the fragment calls below, because it is what assigns
        // mapFragment.
        super.setupViews();
        this.createViews();
        // Starts in the "normal" sheet state. The padding and floor values here match the normal
        // branch of switchSheetState, except for the top padding.
        this.title = "normal";
        mapFragment.setPadding(100, 150, 100, 200);
        mapFragment.setFloor(UiUtils.dpToPx(146));
        mapFragment.setFloorIndex(UiUtils.dpToPx(208));
        mapFragment.setAnimated(false);
        mapFragment.setOnStatusListener(this);
    }

    @Override
    public void onIndexSelected(int index) {
        if (index == 0) {
            this.sheetView.setVisibility(View.VISIBLE);
            this.switchSheetState("normal", true);
        } else if (index == 1) {
            this.sheetView.setVisibility(View.GONE);
            this.switchSheetState("expand", false);
        } else if (index == 2) {
            this.sheetView.setVisibility(View.GONE);
            this.switchSheetState("full", false);
        }
    }

    @Override
    public void onIndexChanged(int index) {
    }

    @Override
    public void onPendingCall(MapCommand command) {
        String name = command.command;
        // Only these two commands reach route planning; every other pending command is ignored.
        if (!name.equals("takeToThere") && !name.equals("setStartEndPoint"))
            return;
        // Route parameters must be applied before the trip mode is resolved, and both before the
        // tabs are refreshed, so that refreshTripModes reads the new endpoints.
        MapViewController.getInstance().applyRouteParams(command);
        MapViewController.getInstance().resolveTripMode();
        this.refreshTripModes(MapConfig.getInstance().defaultTripMode);
    }

    @Override
    public void showItem(RouteOptionList routeOptionList, int mode) {
        Log.i("calculateRouteAsyn","onDriveRouteSearched");
        this.clearRouteLayer();
        List<TransitItem> transitItems = new ArrayList<>();
        int i, n = routeOptionList.getOptions().size();
        for (i = 0; i < n; i++) {
            com.evvavio.overlay.RouteOption option = (com.evvavio.overlay.RouteOption) routeOptionList.getOptions().get(i);
            RouteModeManager route = BusStepFactory.getInstance().buildRoute(option, null);
            TransitItem transitItem = new TransitItem();
            transitItem.number = i;
            transitItem.title = option.getTitle();
            transitItem.subtitle = UiUtils.formatDistance(option.getScore());
            transitItem.value = UiUtils.formatTime(option.getDuration());
            transitItem.extra = route;
            transitItems.add(transitItem);
        }
        if (transitItems.size() == 0) {
            this.routeListView.showMessage("无可通行路线，请选择其他交通方式。");
        } else {
            this.routeListView.setItems(transitItems);
            this.routeListView.selectItem(0);
        }
    }

    @Override
    public void selectItem(RouteOptionList routeOptionList, int mode) {
        Log.i("calculateRouteAsyn","onWalkRouteSearched");
        this.clearRouteLayer();
        List<TransitItem> transitItems = new ArrayList<>();
        int i, n = routeOptionList.getOptions().size();
        for (i = 0; i < n; i++) {
            com.evvavio.overlay.RouteOption option = (com.evvavio.overlay.RouteOption) routeOptionList.getOptions().get(i);
            RouteModeManager route = BusStepFactory.getInstance().buildRoute(option, null);
            TransitItem transitItem = new TransitItem();
            transitItem.number = i;
            transitItem.title = option.getTitle();
            transitItem.subtitle = UiUtils.formatDistance(option.getScore());
            transitItem.value = UiUtils.formatTime(option.getDuration());
            transitItem.extra = route;
            transitItems.add(transitItem);
        }
        if (transitItems.size() == 0) {
            this.routeListView.showMessage("无可通行路线，请选择其他交通方式。");
        } else {
            this.routeListView.setItems(transitItems);
            this.routeListView.selectItem(0);
        }
    }

    @Override
    public void unfocusItem(RouteOptionList routeOptionList, int mode) {
        Log.i("calculateRouteAsyn","onTaxiRouteSearched");
        this.clearRouteLayer();
        List<TransitItem> transitItems = new ArrayList<>();
        int i, n = routeOptionList.getOptions().size();
        for (i = 0; i < n; i++) {
            com.evvavio.overlay.RouteOption option = (com.evvavio.overlay.RouteOption) routeOptionList.getOptions().get(i);
            RoutePath path = option.getPath();
            if (path != null) {
                // The cast assumes every path delivered here is a NaviPath; any other subtype
                // would throw a ClassCastException.
                NaviPath path1 = (NaviPath) path;
                LabelOverlay polyline = OverlayFactory.getInstance().createLabelOverlay(IdGenerator.generateId(), option.getTitle(), path1);
                polyline.setSize((float) UiUtils.dpToPx(13));
                // The label is created hidden and then sized, shown, updated and built in that
                // order before it joins the scene group.
                polyline.setVisible(false);
                polyline.show();
                polyline.update();
                polyline.build();
                mapFragment.getLocationManager().addChild(this.routeLayer, polyline);
                TransitItem transitItem = new TransitItem();
                transitItem.number = i;
                transitItem.title = option.getTitle();
                transitItem.subtitle = UiUtils.formatDistance(option.getScore());
                transitItem.value = UiUtils.formatTime(option.getDuration());
                transitItem.extra = polyline;
                transitItems.add(transitItem);
            }
        }
        if (transitItems.size() == 0) {
            this.routeListView.showMessage("无可通行路线，请选择其他交通方式。");
        } else {
            this.routeListView.setItems(transitItems);
            this.routeListView.selectItem(0);
        }
    }

    @Override
    public void focusItem(RouteOptionList routeOptionList, int mode) {
        Log.i("calculateRouteAsyn","onIndoorRouteSearched");
    }

    @Override
    public void highlightItem(RouteOptionList routeOptionList, int mode) {
        Log.i("calculateRouteAsyn","onBusRouteSearched");
        this.clearRouteLayer();
        List<TransitRouteInfo> transitItems = new ArrayList<>();
        int i, n = routeOptionList.getOptions().size();
        for (i = 0; i < n; i++) {
            com.evvavio.overlay.RouteOption option = (com.evvavio.overlay.RouteOption) routeOptionList.getOptions().get(i);
            RouteModeManager routeMode = BusStepFactory.getInstance().buildRoute(option, null);
            TransitRouteInfo transitItem = new TransitRouteInfo();
            transitItem.routeId = i;
            transitItem.routeColor = "";
            transitItem.routeName = "";
            transitItem.tag = routeMode;
            transitItems.add(transitItem);
        }
        if (transitItems.size() == 0) {
            this.subwayListView.showMessage("无可通行路线，请选择其他交通方式。");
        } else {
            this.subwayListView.setRoutes(transitItems);
            this.subwayListView.selectPage(0);
        }
    }

    @Override
    public void removeItem(RouteOptionList routeOptionList, int mode) {
        Log.i("calculateRouteAsyn","onSubwayRouteSearched");
        this.clearRouteLayer();
        List<TransitRouteInfo> transitItems = new ArrayList<>();

        List<RouteOption> routeTags = new ArrayList<>();
        int i, n = routeOptionList.getOptions().size();
        for (i = 0; i < n; i++) {
            com.evvavio.overlay.RouteOption option = (com.evvavio.overlay.RouteOption) routeOptionList.getOptions().get(i);
            RouteModeManager routeMode = BusStepFactory.getInstance().buildRoute(option, null);
            TransitRouteInfo transitItem = new TransitRouteInfo();
            transitItem.routeId = i;
            transitItem.tag = routeMode;
            // The direction comes from the built steps' extras rather than from the option.
            transitItem.direction = routeMode.extras;

            transitItem.routeColor = UiUtils.formatDistance(option.score);
            transitItem.routeName = MapUtils.getRouteName(option);
            transitItem.stations = MapUtils.getStations(option);
            transitItem.segments = MapUtils.getSegments(option);
            transitItems.add(transitItem);
            addRouteTags(routeTags, option);
        }
        if (transitItems.size() == 0) {
            this.subwayListView.showMessage("无可通行路线，请选择其他交通方式。");
        } else {
            // Keeps only these three tag names and orders them as listed, so the header shows at
            // most three options. The tags reach the header only when at least one route exists.
            List<String> filterTags = new ArrayList<>();
            filterTags.add("最快捷");
            filterTags.add("少换乘");
            filterTags.add("无障碍");
            routeTags = filterTagsByNames(routeTags, filterTags);

            this.subwayListView.setRoutes(transitItems);
            this.subwayListView.selectPage(0);
            this.sheetView.setOptions(routeTags);
        }
    }

    @Override
    public void showMessage(String message) {
        // Failure clears the map overlays and puts the same message in both lists, whichever one
        // is visible.
        this.clearRouteLayer();
        this.routeListView.showMessage(message);
        this.subwayListView.showMessage(message);
        Log.i("calculateRouteAsyn","onRouteSearchFailed");
    }

    @Override
    public void onTabSelected(RouteOption option) {
        // Header tags and transit routes are linked only by name, so a tag with no matching route
        // name selects nothing that this code can see.
        this.subwayListView.selectRouteByName(option.name);
    }

    @Override
    public void onItemsChanged(List<TransitItem> routes, int index) {
        // Only the entry at index is drawn: its first step is selected and its tag, when
        // non-empty, is shown as a toast. Every other entry with steps has them hidden, and the
        // session then records index as the selected route.
        for (int i = 0, n = routes.size(); i < n; i++) {
            // The taxi list keeps a label overlay there, not the route's steps.
            if (!(routes.get(i).extra instanceof RouteModeManager)) continue;
            RouteModeManager route = (RouteModeManager) routes.get(i).extra;
            if (i == index) {
                route.select(0);
                if (route.tag.length() > 0) {
                    ToastHelper.show(context, route.tag, 17, 16);
                }
            } else {
                route.hideAll();
            }
        }
        NavigationSession.getInstance().selectRoute(index);
    }

    @Override
    public void onRouteSelected(RouteInfo route) {
        // The index is used as the TripMode ordinal, so it must lie within the enum's range.
        MapViewController.getInstance().tripMode = TripMode.values()[route.index];

        // Drive, taxi and walk use the item list, while bus and subway use the transit list. Any
        // other mode changes neither list but still plans a route.
        if (MapViewController.getInstance().tripMode == TripMode.TripModeTypeDrive ||
                MapViewController.getInstance().tripMode == TripMode.TripModeTypeTaxi ||
                MapViewController.getInstance().tripMode == TripMode.TripModeTypeWalk) {
            this.routeListView.showLoading();
            this.routeListView.setVisibility(View.VISIBLE);
            this.subwayListView.setVisibility(View.GONE);
            this.subwayListView.clearRoutes();
        } else if (MapViewController.getInstance().tripMode == TripMode.TripModeTypeBus ||
                MapViewController.getInstance().tripMode == TripMode.TripModeTypeSubway) {
            this.subwayListView.clearRoutes();
            this.routeListView.setVisibility(View.GONE);
            this.subwayListView.setVisibility(View.VISIBLE);
            // Transit actions stay disabled until onReady turns them back on.
            this.subwayListView.setTransitEnabled(false);
            this.subwayListView.showLoading();
        }
        // The header container is hidden while planning; the transit result path fills its options
        // again through sheetView.setOptions.
        this.sheetView.setContainerVisibility(View.GONE);
        NavigationSession.getInstance().planRoute(MapViewController.getInstance().tripMode, null, null, this);
    }

    @Override
    public void onItemSelected(TransitItem item) {
        // A fast repeated click is dropped so the same map state is not pushed twice.
        if (ViewUtils.isFastClick()) return;
        DXMapApi.getInstance().pushMapState("MapStateNavi");
    }

    @Override
    public void onItemRemoved(TransitItem item) {
        if (ViewUtils.isFastClick()) return;
        DXMapApi.getInstance().pushMapState("MapStateSimulateNavi");
    }

    @Override
    public void onRouteSelected(TransitRouteInfo item) {
        if (ViewUtils.isFastClick()) return;
        // Tracking is switched on before the simulated-navigation state is pushed, so the new
        // state starts with it set.
        MapConfig.getInstance().trackingEnabled = true;
        DXMapApi.getInstance().pushMapState("MapStateSimulateNavi");
    }

    @Override
    public void onRouteDeselected(TransitRouteInfo item) {
        if (ViewUtils.isFastClick()) return;
        MapConfig.getInstance().trackingEnabled = true;
        DXMapApi.getInstance().pushMapState("MapStateNavi");
    }

    @Override
    public void onRouteSelectedAt(TransitRouteInfo routeInfo, int index) {
        if (routeInfo != null && routeInfo.tag != null) {
            RouteModeManager routeMode = (RouteModeManager) routeInfo.tag;
            routeMode.select(index);
        }
    }

    @Override
    public void onRouteDeselectedAt(TransitRouteInfo routeInfo, int index) {
        if (ViewUtils.isFastClick()) return;
        DXMapApi.getInstance().pushMapState("MapStateNavi");
    }

    @Override
    public void onRouteChanged(TransitRouteInfo oldRoute, TransitRouteInfo newRoute) {
        if (newRoute != null && newRoute.tag != null) {
            RouteModeManager routeMode = (RouteModeManager) newRoute.tag;
            routeMode.hideAll();
        }
        String text = "";
        if (oldRoute != null && oldRoute.tag != null) {
            RouteModeManager routeMode = (RouteModeManager) oldRoute.tag;
            routeMode.showAll();
            routeMode.showRoute();
            if (routeMode.tag.length() > 0 && !NavigationSession.getInstance().trackingEnabled && !NavigationSession.getInstance().emulatorEnabled) {
                ToastHelper.show(context, routeMode.tag, 17, 16);
            }
            // A fresh listener wrapping this controller is registered on each call, before any
            // update starts.
            DXNextTrainManager.getInstance().setNextTrainCheckListener(new NextTrainCheckListener(this));
            if (!routeMode.subtitle.equals("") && !NavigationSession.getInstance().trackingEnabled && !NavigationSession.getInstance().emulatorEnabled) {
                Log.i("AMapRouteViewController", "startUpdateNextTrainInfos");
                DXNextTrainManager.getInstance().startUpdateNextTrainInfos(routeMode.subtitle);
            } else {
                this.sheetView.setMarqueeItems(new ArrayList<>());
            }
        }
        // oldRoute is dereferenced here without the null check used above, so callers must pass a
        // non-null oldRoute.
        NavigationSession.getInstance().selectRoute((int) oldRoute.routeId);
        // The header selection text is the first segment's name, or an empty string when there are
        // no segments.
        if (oldRoute.segments != null && oldRoute.segments.size() > 0) {
            text = oldRoute.segments.get(0).getName();
        }
        this.sheetView.setOptionSelection(text, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            this.mapFragment.loadCity("路算结果", false);
            this.mapFragment.setOnStatusListener(null);
            if (!this.destroyed) {
                this.mapFragment.getHistory(false);
            }
        } else {
            this.mapFragment.loadCity("路算结果", true);
            this.mapFragment.setOnStatusListener(this);
            this.mapFragment.onMarkerTap();
            this.subwayListView.refreshSelection();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mapFragment != null) {
            this.mapFragment.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.mapFragment != null) {
            this.mapFragment.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list view is null if createViews never ran, so its release is guarded.
        if (this.subwayListView != null) {
            this.subwayListView.releaseDetailView();
        }
        // Stops any next-train updates started from onRouteChanged.
        DXNextTrainManager.getInstance().stop();
    }

    @Override
    public void onBackClicked() {
        if (ViewUtils.isFastClick()) return;
        MapCommand command = MapCommand.create("goBack");
        DXMapApi.getInstance().runCommand(command);
    }

    @Override
    public void onStartClicked() {
        if (ViewUtils.isFastClick()) return;
        MapCommand command = MapCommand.create("changeStartEndPoint");
        String bdid = MapViewController.getInstance().startBuildingId;
        if (bdid.length() == 0) bdid = MapConfig.getInstance().defaultBuildingId;
        command.put("pointType", (Object) "startPoint");
        command.put("bdid", (Object) bdid);
        command.put("startLon", (Object) String.valueOf(MapViewController.getInstance().startLon));
        command.put("startLat", (Object) String.valueOf(MapViewController.getInstance().startLat));
        command.put("arealType", (Object) MapViewController.getInstance().startType);
        command.put("startPosMode", (Object) MapViewController.getInstance().startPosMode);
        command.put("targetPosMode", (Object) MapViewController.getInstance().targetPosMode);
        DXMapApi.getInstance().runCommand(command);
    }

    @Override
    public void onEndClicked() {
        if (ViewUtils.isFastClick()) return;
        MapCommand command = MapCommand.create("changeStartEndPoint");
        String bdid = MapViewController.getInstance().targetBuildingId;
        if (bdid.length() == 0) bdid = MapConfig.getInstance().defaultBuildingId;
        command.put("pointType", (Object) "endPoint");
        command.put("bdid", (Object) bdid);
        command.put("targetLon", (Object) String.valueOf(MapViewController.getInstance().targetLon));
        command.put("targetLat", (Object) String.valueOf(MapViewController.getInstance().targetLat));
        command.put("arealType", (Object) MapViewController.getInstance().targetType);
        command.put("startPosMode", (Object) MapViewController.getInstance().startPosMode);
        command.put("targetPosMode", (Object) MapViewController.getInstance().targetPosMode);
        DXMapApi.getInstance().runCommand(command);
    }

    @Override
    public void onSwapClicked() {
        MapViewController.getInstance().swapRouteEndpoints();
        this.refreshTripModes(MapViewController.getInstance().tripMode.getCode());
    }

    /**
     * Enables the start-navigation buttons only when the start mode is the user's own position and
     * QR-code location is off. It then chooses the tab to select and updates the header's start
     * and end text.
     */
    public void refreshTripModes(int mode) {
        this.subwayListView.showLoading();

        if ("myPosition".equals(MapViewController.getInstance().startPosMode)) {
            this.routeListView.setStartNavEnabled(true);
            this.subwayListView.setStartNaviEnabled(true);
        } else {
            this.routeListView.setStartNavEnabled(false);
            this.subwayListView.setStartNaviEnabled(false);
        }
        if (DXIntegratedLocationManager.getInstance().isEnableQRCode()) {
            this.routeListView.setStartNavEnabled(false);
            this.subwayListView.setStartNaviEnabled(false);
        }

        // Result is in whatever unit GeoMath returns; the 2000 threshold below is compared in that
        // unit.
        double distance = GeoMath.greatCircleDistance(
                MapViewController.getInstance().startLon,
                MapViewController.getInstance().startLat,
                MapViewController.getInstance().targetLon,
                MapViewController.getInstance().targetLat);
        // prefer walking for short distances when it is offered
        if (distance <= 2000) {
            for (int i = 0; i < MapConfig.getInstance().tripModes.length; i++) {
                if (MapConfig.getInstance().tripModes[i] == TripMode.TripModeTypeWalk.getCode()) {
                    mode = TripMode.TripModeTypeWalk.getCode();
                    break;
                }
            }
        }

        // Picks the last position in the configured modes whose code equals mode, or 0 when none
        // match. For example, modes [3, 1, 2] with mode 2 give index 2.
        int index = 0;
        for (int i = 0; i < MapConfig.getInstance().tripModes.length; i++) {
            if (MapConfig.getInstance().tripModes[i] == mode) {
                index = i;
            }
        }
        this.sheetView.setEndText(MapViewController.getInstance().targetName);
        this.sheetView.setStartText(MapViewController.getInstance().startName);
        // Selecting a tab is expected to lead to onRouteSelected and so to a new planning request.
        this.sheetView.selectTab(index);
    }

    protected void createViews() {
        // Builds the view tree in a fixed order: the header on page 1, the map fragment and route
        // scene group, then a content layout on page 2 holding both result lists, which start
        // hidden.
        PagedRelativeLayout container = new PagedRelativeLayout(context, 3);
        container.attachTo((RelativeLayout) rootView);
        layerContainer = container;

        // The header receives a detail callback wrapping this controller and is also registered as
        // both listener and callback, so its events arrive here.
        RouteDetailCallback cb = new RouteDetailCallback(this);
        RouteHeaderView sheetView = new RouteHeaderView(context, cb);
        sheetView.setEndText(MapViewController.getInstance().targetName);
        sheetView.setStartText(MapViewController.getInstance().startName);
        sheetView.setListener(this);
        sheetView.setCallback(this);
        sheetView.setLayoutParams(UiUtils.createLayoutParams(-1, -2));
        container.getPage(1).addView(sheetView);
        this.sheetView = sheetView;

        DXDualMapViewFragment fragment = (DXDualMapViewFragment) MapViewController.getInstance().getMapFragment();
        SceneManager sceneManager = fragment.getLocationManager();
        this.mapFragment = fragment;

        // The route node is looked up by name first, so repeated view creation reuses one group
        // instead of adding a duplicate under the scene root.
        SceneGroup targetParent = SceneVisitors.nodeFinder.findNodeByName(sceneManager.getRoot(), "路算结果");
        if (targetParent == null) {
            SceneGroup group = OverlayFactory.getInstance().createSceneNode(IdGenerator.generateId(), "路算结果");
            sceneManager.addChild(sceneManager.getRoot(), group);
            targetParent = group;
        }
        this.routeLayer = targetParent;

        RelativeLayout content = UiUtils.createRelativeLayout(getActivity(), -1, -2);
        this.layerContainer.getPage(2).addView(content);
        this.routeContainer = content;

        DXRouteTransitListView listView = new DXRouteTransitListView(context);
        listView.setListener(this);
        listView.setLayoutParams(UiUtils.createLayoutParams(-1, -2));
        listView.setVisibility(View.GONE);
        this.routeContainer.addView(listView);
        this.routeListView = listView;

        DXSubwayRouteTransitListView subwayListView = new DXSubwayRouteTransitListView(context, false, true);
        subwayListView.setSelectionListener(this);
        subwayListView.setLayoutParams(UiUtils.createLayoutParams(-1, -2));
        subwayListView.setVisibility(View.GONE);
        // The transit list reports selections to this controller directly and other events through
        // a listener wrapper.
        subwayListView.setListener(new SubwayRouteListener(this));
        this.routeContainer.addView(subwayListView);
        this.subwayListView = subwayListView;
    }

    /**
     * Returns false only when the state change is not an initialization and the base title change
     * is refused, in which case the layout is left as is. Normal gives a 200 bottom padding;
     * expand and full give 380 and move the floor controls. When the route node has a region, the
     * map is fitted to its bounds, and a missing region still counts as success.
     */
    protected boolean switchSheetState(String title, boolean initialization) {
        if (!initialization && !super.setTitle(title)) {
            return false;
        }
        if (title.equals("normal")) {
            this.mapFragment.setPadding(50, 50, 50, 200);
            this.mapFragment.setFloor(UiUtils.dpToPx(146));

            // The floor index position is reset only on initialization in the normal state; the
            // expand and full states always set it.
            if (initialization) {
                this.mapFragment.setFloorIndex(UiUtils.dpToPx(208));
            }
            MapRegion region = this.mapFragment.getPoi("路算结果");
            if (region == null) {
                return true;
            }
            this.mapFragment.onRouteResult(region.bounds, region.code, region.name);
        } else if (title.equals("expand") || title.equals("full")) {
            this.mapFragment.setPadding(50, 50, 50, 380);
            this.mapFragment.setFloor(UiUtils.dpToPx(16));
            this.mapFragment.setFloorIndex(UiUtils.dpToPx(356));
            MapRegion region = this.mapFragment.getPoi("路算结果");
            if (region == null) {
                return true;
            }
            this.mapFragment.onRouteResult(region.bounds, region.code, region.name);
        }
        return true;
    }

    protected void clearRouteLayer() {
        // Removes the nodes under routeLayer through the fragment's scene manager, so overlays
        // from the previous result do not stay on the map.
        SceneVisitors.removeVisitor.removeNodes(this.mapFragment.getLocationManager(), this.routeLayer);
    }

    @Override
    public void onReady() {
        this.subwayListView.setTransitEnabled(true);
    }

    @Override
    public void onRefresh() {

    }
}
