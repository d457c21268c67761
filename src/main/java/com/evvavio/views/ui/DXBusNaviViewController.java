/*
 * Drives the bus or subway leg of a navigation session inside a three-page overlay. setupViews
 * builds the transit list, the end-of-route panel and the arrived button, and onPendingCall fills
 * them from the route step carried by a startNavigation or startSimulate command. The panel state
 * picked in onIndexSelected is applied through setTitle, which moves the map padding, floor inset
 * and arrived button between the normal, expand and full layouts. Exit requests from onBind,
 * handleResult and onRefresh all pass through confirmExit, which either pauses the step's overlay
 * and asks in a dialog, or clears the route and sets endNavigation. Bit value 2 of routeState
 * hides the arrived button and, when navigation finishes, swaps the route list for the end info
 * view.
 */
package com.evvavio.views.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MessageDialog;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.map.fragment.DXBaseViewController;
import com.velsanix.map.fragment.DXMapViewFragment;
import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.TripMode;
import com.evvavio.maproute.BaseRouteMode;
import com.evvavio.maproute.SubwaySimulateRouteStep;
import com.evvavio.maproute.SubwaySimulationStep;
import com.evvavio.model.NavigationSession;
import com.evvavio.overlay.BusPath;
import com.evvavio.overlay.RouteOption;
import com.evvavio.overlay.TransitRouteOverlay;
import com.evvavio.utlis.MapUtils;
import com.evvavio.views.component.DXNaviEndInfoView;
import com.evvavio.views.component.DXSubwayRouteTransitListView;
import com.evvavio.views.component.DXTextButtonView;
import com.evvavio.views.component.PagedRelativeLayout;
import com.evvavio.views.component.RouteTransitCallback;
import com.evvavio.views.component.TransitRouteInfo;

import java.util.ArrayList;
import java.util.List;

public class DXBusNaviViewController extends DXBaseViewController implements RouteTransitCallback {

    // Main elements
    protected MessageDialog exitDialog = null;
    /**
     * Shared map fragment taken from MapViewController in setupViews; every padding, floor and
     * route change in this class goes through it.
     */
    protected DXMapViewFragment mapFragment = null;
    /**
     * Three-page container attached to the root view; page 2 holds both routeListOverlay and
     * endInfoView, which are swapped by visibility.
     */
    protected PagedRelativeLayout overlayLayout = null;
    protected RelativeLayout routeListOverlay = null;

    /**
     * Transit line list
     */
    protected DXSubwayRouteTransitListView routeTransitView = null;

    /**
     * The view displayed when the route is completed
     */
    protected DXNaviEndInfoView endInfoView = null;

    /**
     * Button the user taps after arriving at the end of the transit leg
     */
    protected DXTextButtonView arrivedButton = null;

    /**
     * Step information
     */
    protected BaseRouteMode stepInfo = null;

    /**
     * routeOverlay information
     */
    protected TransitRouteOverlay routeOverlay = null;

    /**
     * Route state flags
     */
    int routeState = -1;

    //
    // Index of the current station on the transit line
    //
    int busStationIndex = -1;

    //
    // Other states
    //
    protected boolean endNavigation = false;

    @Override
    protected void setupViews() {
        keepAlive = true;

        // Fetched before super.setupViews runs, so mapFragment is already set when the rest of
        // this method uses it.
        mapFragment = MapViewController.getInstance().getMapFragment();

        super.setupViews();
        overlayLayout = new PagedRelativeLayout(context, 3);
        overlayLayout.attachTo((RelativeLayout)rootView);

        // Create the list overlay view
        routeListOverlay = UiUtils.createRelativeLayout(getActivity(), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        routeListOverlay.setId(overlayId);
        overlayLayout.getPage(2).addView(routeListOverlay);

        routeTransitView = new DXSubwayRouteTransitListView(context, true, false);
        // This controller receives the list's callbacks, such as onIndexSelected and
        // onRouteChanged.
        routeTransitView.setSelectionListener(this);
        routeTransitView.setLayoutParams(UiUtils.createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        routeTransitView.setVisibility(View.VISIBLE);
        routeListOverlay.addView(routeTransitView);

        // The 16 dp floor matches what setTitle applies for expand, the state onPendingCall starts
        // in.
        mapFragment.setFloor(UiUtils.dpToPx(16));
        mapFragment.setFloorIndex(UiUtils.dpToPx(356)); // 400 - 44

        // end info view
        addEndInfoView();

        // arrived button
        arrivedButton = new DXTextButtonView(getActivity(), LayoutParams.MATCH_PARENT, 0.9f, UiUtils.colorDarkText);
        // Generic arrival text; onPendingCall replaces it with a bus- or subway-specific one.
        arrivedButton.setText("我已到达终点，点击继续导航");
        arrivedButton.setListener(new RouteFinishedListener(this));
        LayoutParams layoutParams = UiUtils.createRelativeLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 376 dp is the expand-layout margin; setTitle switches it to 236 dp for normal.
        layoutParams.bottomMargin = UiUtils.dpToPx(376);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(arrivedButton, layoutParams);
        // Hidden until onPendingCall or setTitle shows it, which they do only while bit value 2 of
        // routeState is clear.
        arrivedButton.setVisibility(View.GONE);
    }

    /**
     * Switches the panel layout: 0 normal, 1 expand, 2 full
     * @param pathIndex index of the panel state
     */
    @Override
    public void onIndexSelected(int pathIndex) {
        // Any value outside 0 to 2 returns before setTitle, so the layout stays unchanged; for 0
        // to 2 this default is always overwritten.
        String nextTitle = "normal";
        switch (pathIndex) {
            case 0:
                nextTitle = "normal";
                break;
            case 1:
                nextTitle = "expand";
                break;
            case 2:
                nextTitle = "full";
                break;
            default:
                return;
        }
        setTitle(nextTitle);
    }

    /**
     * The route selection callbacks do nothing; onPendingCall always passes the list a one-element
     * route list.
     */
    @Override
    public void onRouteSelectedAt(TransitRouteInfo routeTransitInfo, int pathIndex) {
    }

    @Override
    public void onRouteDeselected(TransitRouteInfo routeTransitInfo) {
    }

    @Override
    public void onRouteDeselectedAt(TransitRouteInfo routeTransitInfo, int pathIndex) {
    }

    @Override
    public void onBind(MapCommandCallback callback) {

        // While navigation is active the callback is handed to the exit dialog and runs only on
        // its outcome; once endNavigation is set it runs at once with null.
        if (!endNavigation) {
            confirmExit(false, callback);
        } else if (callback != null){
            callback.run(null);
        }

    }

    @Override
    public void onRouteSelected(TransitRouteInfo routeInfo) {

    }

    /**
     * Re-applies the current station index when the route changes
     */
    @Override
    public void onRouteChanged(TransitRouteInfo routeInfo, TransitRouteInfo selectionIndex) {
        // Restores the highlighted station after the list changes; before any start command
        // busStationIndex is still -1.
        routeTransitView.setStepIndex(busStationIndex);
    }

    @Override
    public void handleResult(boolean shouldExit, MapCommandCallback onComplete) {
        // shouldExit true skips the dialog and tears down at once through confirmExit; false asks
        // first.
        if (!endNavigation) {
            confirmExit(shouldExit, onComplete);
        } else if (onComplete != null) {
            onComplete.run(null);
        }
    }

    @Override
    protected boolean setTitle(String title) {
        // When the base class rejects the title, none of the layout below is touched and false is
        // returned.
        if (!super.setTitle(title)) {
            return false;
        }
        if (title.equals("normal")) {
            mapFragment.setPadding(50, 50, 50, 200);
            mapFragment.setFloor(UiUtils.dpToPx(110));

            // Bit value 2 keeps the button hidden. routeState starts at -1, whose bits include
            // that one (-1 & 2 == 2), so no layout change shows the button before a start command
            // supplies a state; with routeState 1, 1 & 2 == 0 and the button appears.
            if ((routeState & 2) == 0) {
                arrivedButton.setVisibility(View.VISIBLE);
            }
            // Only the bottom margin changes: 236 dp here against 376 dp in expand.
            LayoutParams layoutParams = (LayoutParams) arrivedButton.getLayoutParams();
            layoutParams.bottomMargin = UiUtils.dpToPx(236);
            arrivedButton.setLayoutParams(layoutParams);

            // Hands the route stored in the map fragment back to its result handler after the
            // padding and floor change.
            mapFragment.onRouteResult(mapFragment.getRoute("路算结果"), "", "");

        } else if (title.equals("expand")){
            mapFragment.setPadding(50, 50, 50, 380);
            mapFragment.setFloor(UiUtils.dpToPx(16));

            if ((routeState & 2) == 0) {
                arrivedButton.setVisibility(View.VISIBLE);
            }
            LayoutParams layoutParams = (LayoutParams) arrivedButton.getLayoutParams();
            layoutParams.bottomMargin = UiUtils.dpToPx(376);
            arrivedButton.setLayoutParams(layoutParams);

        }else if (title.equals("full")) {
            // Full hides the button whatever routeState holds, and leaves map padding and floor as
            // they were.
            arrivedButton.setVisibility(View.GONE);
        }

        // A title the base class accepts but that matches none of the three branches still returns
        // true with no layout change.
        return true;
    }

    /**
     * @param stepIndex index passed on to the map fragment
     */
    @Override
    public void onIndexChanged(int stepIndex) {
        // The value goes to setFloorIndex unconverted, whereas setupViews passes dp already
        // converted to pixels.
        mapFragment.setFloorIndex(stepIndex);
    }

    @Override
    public void onPendingCall(MapCommand pendingCall) {
        // Only startNavigation, onNavigationFinished and startSimulate are handled; any other
        // command is ignored.
        if (pendingCall.command.equals("startNavigation")) {

            setTitle("expand");
            stepInfo = (BaseRouteMode) pendingCall.get("routeStep");
            // Unboxing throws NullPointerException if the command carries no routeState.
            routeState = (Integer) pendingCall.get("routeState");
            // A null step returns after the title change and routeState update, leaving the list
            // as it was.
            if (stepInfo == null) {
                return;
            }

            // routeData must be a BusPath, or the cast throws ClassCastException.
            BusPath busPath = (BusPath)stepInfo.routeData;
            RouteOption option = busPath.getRoute();
            List<TransitRouteInfo> routeInfos = new ArrayList<>();
            TransitRouteInfo info = new TransitRouteInfo();
            // Kept in a field so onRouteChanged can restore the same station later.
            busStationIndex = busPath.index;

            // The list receives one route with id 0, whose stations and segments come from the
            // chosen RouteOption through MapUtils.
            info.routeId = 0;
            info.direction = option.extra.toString();
            info.routeColor = UiUtils.formatDistance(option.score);
            info.routeName = MapUtils.getRouteName(option);
            info.stations = MapUtils.getStations(option);
            info.segments = MapUtils.getSegments(option);
            routeInfos.add(info);
            routeTransitView.setRoutes(routeInfos);
            routeTransitView.selectPage(0);

            // Initialize the routeTransitView with the station step index
            routeTransitView.setStepIndex(busStationIndex);
            // The step is shown and then paused straight away; the startSimulate branch only
            // pauses it.
            stepInfo.show();
            stepInfo.pause();

            // update the button text
            if ((routeState & 2) == 0) {
                // The text depends on trip mode: the bus wording for TripModeTypeBus, the subway
                // wording for any other mode.
                if (stepInfo.tripMode == TripMode.TripModeTypeBus) {
                    arrivedButton.setText("我已到达公交终点，点击继续导航");
                } else {
                    arrivedButton.setText("我已到达地铁终点，点击继续导航");
                }
                arrivedButton.setVisibility(View.VISIBLE);
            }

        } else if (pendingCall.command.equals("onNavigationFinished")) {
            // On finish, bit value 2 swaps the route list for the end info view on page 2; without
            // it the screen is left as it is.
            boolean largeScreen = (routeState & 2) != 0;
            if (largeScreen) {
                routeListOverlay.setVisibility(View.GONE);
                endInfoView.setVisibility(View.VISIBLE);
            }
        } else if (pendingCall.command.equals("startSimulate")) {
            setTitle("expand");
            stepInfo = (BaseRouteMode) pendingCall.get("routeStep");
            routeState = (Integer) pendingCall.get("routeState");
            if (stepInfo == null) {
                return;
            }

            BusPath busPath = (BusPath)stepInfo.routeData;
            // Unlike startNavigation, simulation loads the route layer first and never calls
            // stepInfo.show.
            mapFragment.loadCity("路算结果", true);
            RouteOption option = busPath.getRoute();
            List<TransitRouteInfo> routeInfos = new ArrayList<>();
            TransitRouteInfo info = new TransitRouteInfo();
            busStationIndex = busPath.index;

            info.routeId = 0;
            info.direction = option.extra.toString();
            info.routeColor = UiUtils.formatDistance(option.score);
            info.routeName = MapUtils.getRouteName(option);
            info.stations = MapUtils.getStations(option);
            info.segments = MapUtils.getSegments(option);
            routeInfos.add(info);
            routeTransitView.setRoutes(routeInfos);
            routeTransitView.selectPage(0);

            // Initialize the routeTransitView with the station step index
            routeTransitView.setStepIndex(busStationIndex);
            stepInfo.pause();

        }
    }

    /**
     * shouldExit tears down at once; otherwise the step's overlay is paused and a confirmation
     * dialog carries onComplete to NaviDialogClickListener.
     */
    public void confirmExit(boolean shouldExit, MapCommandCallback onComplete) {
        if (shouldExit) {
            // Closes a dialog still open from an earlier request, so none is left on screen after
            // teardown.
            if (exitDialog != null) {
                exitDialog.dismiss();
                exitDialog = null;
            }

            clearRoute();

            // Once set, onBind and handleResult stop asking and run their callbacks directly.
            endNavigation = true;

            if (onComplete != null) {
                onComplete.run(null); // We just return the callback
            }

        } else {
            // Paused even when a dialog is already open.
            pauseRoute();

            // While a dialog is showing a new request creates none, so its onComplete reaches no
            // listener; the open dialog keeps the callback it was built with.
            if (exitDialog == null) {
                exitDialog = new MessageDialog(getActivity(),
                        "确定退出导航？",
                        "确定",
                        "取消",
                        new NaviDialogClickListener(this, onComplete));
                exitDialog.show();
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh is handled as an exit request whose callback is ReturnToRouteAction.
        confirmExit(false, new ReturnToRouteAction(this));
    }

    protected void addEndInfoView() {
        // Stays hidden until onNavigationFinished arrives with bit value 2 of routeState set.
        endInfoView = new DXNaviEndInfoView(getContext());
        endInfoView.setGravity(Gravity.BOTTOM);
        endInfoView.setVisibility(View.GONE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        endInfoView.setBackgroundColor(UiUtils.colorWhite);
        overlayLayout.getPage(2).addView(endInfoView, layoutParams);
    }

    //
    // Pause the navigation while handling the exit request
    //
    protected void pauseRoute() {
        // Only the two subway step types expose a routeOverlay; a null step or any other type is
        // left running.
        if (stepInfo != null) {
            if (stepInfo instanceof SubwaySimulationStep) {
                ((SubwaySimulationStep) stepInfo).routeOverlay.pauseCurrent();
            } else if (stepInfo instanceof SubwaySimulateRouteStep) {
                ((SubwaySimulateRouteStep) stepInfo).routeOverlay.pauseCurrent();
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // While hidden the route layer is unloaded and zoom is disabled; showing again reloads
            // it and re-applies the current title, restoring that panel's padding, floor and
            // button margin.
            mapFragment.loadCity("路算结果", false);
            mapFragment.setZoomEnabled(false);
        } else {
            mapFragment.loadCity("路算结果", true);
            mapFragment.setZoomEnabled(true);
            setTitle(getTitle()); // refresh
        }
    }

    protected void clearRoute() {
        // Ends the shared navigation session before resetting the overlay, then turns tracking off
        // in the global MapConfig.
        NavigationSession.getInstance().destroy();

        if (stepInfo != null) {
            if (stepInfo instanceof SubwaySimulationStep) {
                (((SubwaySimulationStep) stepInfo).routeOverlay).reset();
            } else if (stepInfo instanceof SubwaySimulateRouteStep) {
                (((SubwaySimulateRouteStep) stepInfo).routeOverlay).reset();
            }
        }

        MapConfig.getInstance().trackingEnabled = false;
    }

    //
    // Resume the navigation
    //
    protected void resumeRoute() {
        // Counterpart of pauseRoute; it acts only on the two subway step types.
        if (stepInfo != null){
            if (stepInfo instanceof SubwaySimulationStep) {
                ((SubwaySimulationStep) stepInfo).routeOverlay.resumeCurrent();
            } else if (stepInfo instanceof SubwaySimulateRouteStep) {
                ((SubwaySimulateRouteStep) stepInfo).routeOverlay.resumeCurrent();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so no dialog remains after destroy; routeTransitView stays null if
        // setupViews never ran.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if (routeTransitView != null) {
            routeTransitView.releaseDetailView();
        }
    }
}
