/*
 * Controls the indoor simulation screen, which receives map taps through PoiListener.
 * startSimulate resets navExited, stores routeState and hands the command to the map fragment with
 * fixed insets, while onNavigationFinished marks navigation exited and, when bit value 2 of
 * routeState is set, shows the end info view. onBind and handleResult then branch on navExited and
 * NavigationSession.rerouteEnabled: before exit they stop locating, after exit they dispatch
 * exitNavigation to the dual map fragment and run the callback. confirmExit either pauses the
 * session and asks through a dialog, or exits at once.
 */
package com.evvavio.views.ui;

import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MessageDialog;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.map.fragment.DXBaseViewController;
import com.velsanix.map.fragment.DXMapViewFragment;
import com.velsanix.map.fragment.PoiListener;
import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.api.DXMapApi;
import com.evvavio.model.NavigationSession;
import com.evvavio.views.DXDualMapViewFragment;
import com.evvavio.views.component.DXNaviEndInfoView;
import com.evvavio.views.component.PagedRelativeLayout;

public class DXIndoorSimulateViewController extends DXBaseViewController
        implements PoiListener {

    // Main elements
    protected MessageDialog exitDialog = null;
    protected DXMapViewFragment mapFragment = null;
    protected PagedRelativeLayout overlayLayout = null;

    /**
     * The view displayed when the route is completed
     */
    protected DXNaviEndInfoView endInfoView = null;

    /**
     * Route state flags
     */
    int routeState = 0;

    //
    // Set once navigation has finished or been exited
    //
    boolean navExited = false;

    /**
     * When set, the exit is posted through a handler instead of going back directly
     */
    MapCommandCallback pendingCallback = null;

    @Override
    protected void setupViews() {
        keepAlive = true;

        mapFragment = MapViewController.getInstance().getMapFragment();
        // Registered before super.setupViews; onHiddenChanged later clears and restores it.
        mapFragment.setOnTapListener(this);

        // Call super's setupViews() AFTER setting up map view
        super.setupViews();

        // Page 2 of the three pages holds the end info view.
        overlayLayout = new PagedRelativeLayout(context, 3);
        overlayLayout.attachTo((RelativeLayout)rootView);

        // end info view
        addEndInfoView();
    }

    @Override
    public void onBind(MapCommandCallback callback) {
        NavigationSession session = NavigationSession.getInstance();
        // With rerouteEnabled set and before exit, the callback runs here. After exit, it runs
        // only below.
        if (session.rerouteEnabled && !navExited) {
            if (callback != null)
                callback.run(null);
        }

        // With rerouteEnabled true and navigation running, the callback has already run above and
        // locating now stops as well; with it false the callback is not run before exit.
        if (!navExited) {
            mapFragment.onLocateStop();
        } else {
            exitNavigation();
            if (callback != null) {
                callback.run(null);
            }
        }

    }

    @Override
    public void onPoiResult(String name) {

        // With no pendingCallback a tap marks navigation exited and goes back at once; otherwise
        // message 0 is posted to a SimulateHandler built on this controller.
        if (pendingCallback == null) {
            navExited = true;
            DXMapApi.getInstance().goBack(true, null);
        } else {
            Message m = new SimulateHandler(this).obtainMessage(0, null);
            m.sendToTarget();
        }
    }

    @Override
    public void handleResult(boolean shouldExit, MapCommandCallback onComplete) {
        NavigationSession session = NavigationSession.getInstance();
        // Like onBind, rerouteEnabled runs onComplete here unless the exit branch below runs
        // it.
        if (session.rerouteEnabled && !shouldExit && !navExited) {
            if (onComplete != null)
                onComplete.run(null); // We just return the callback
        }
        // Example: shouldExit false, navExited false and rerouteEnabled true run onComplete once
        // and stop locating; shouldExit true exits and runs it once, whatever rerouteEnabled
        // holds.
        if (!shouldExit && !navExited) {
            mapFragment.onLocateStop();
        } else {
            exitNavigation();
            if (onComplete != null)
                onComplete.run(null); // We just return the callback
        }
    }

    @Override
    public void onPendingCall(MapCommand pendingCall) {

        // Only startSimulate sets up the map; any command other than it and onNavigationFinished
        // is ignored.
        if (pendingCall.command.equals("startSimulate")) {
            navExited = false;
            // Unboxing throws NullPointerException when the command has no routeState.
            routeState = (Integer) pendingCall.get("routeState");

            // Insets are a 96 dp floor and a 60 dp floor index, with animation off.
            mapFragment.addParams(pendingCall);
            // Inset
            mapFragment.setFloor(UiUtils.dpToPx(96));
            mapFragment.setFloorIndex(UiUtils.dpToPx(60));
            mapFragment.setAnimated(false);
        } else if (pendingCall.command.equals("onNavigationFinished")) {
            // routeState starts at 0, so unless a startSimulate carried bit value 2 the end info
            // view stays hidden; navExited is set in either case.
            boolean largeScreen = (routeState & 2) != 0;
            if (largeScreen) {
                mapFragment.setFloorIndex(UiUtils.dpToPx(150));
                endInfoView.setVisibility(View.VISIBLE);
            }
            navExited = true;
            return;
        }

    }


    public void confirmExit(boolean shouldExit, MapCommandCallback onComplete) {

        // shouldExit closes any open dialog, exits and runs onComplete; otherwise the session is
        // paused and a dialog is made only if none is open, so a later request's onComplete is not
        // passed on.
        if (shouldExit) {

            if (exitDialog != null) {
                exitDialog.dismiss();
                exitDialog = null;
            }

            exitNavigation();

            if (onComplete != null)
                onComplete.run(null); // We just return the callback

        } else {

            stopSimulating();

            if (exitDialog == null) {
                exitDialog = new MessageDialog(getActivity(),
                        "确定退出导航？",
                        "确定",
                        "取消",
                        new SimulateDialogListener(this, onComplete));
                exitDialog.show();
            }

        }

    }

    protected void addEndInfoView() {
        endInfoView = new DXNaviEndInfoView(getContext());
        endInfoView.setGravity(Gravity.BOTTOM);
        endInfoView.setVisibility(View.GONE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        endInfoView.setBackgroundColor(UiUtils.colorWhite);
        overlayLayout.getPage(2).addView(endInfoView, layoutParams);
    }

    protected void stopSimulating() {
        NavigationSession.getInstance().pauseNavi();
    }

    protected void startSimulating() {
        NavigationSession.getInstance().resumeNavi();

    }

    protected void updateExitDialogProgress() {
        // Does nothing without an open dialog; otherwise passes 1 to notifyClick.
        if (exitDialog != null) {
            exitDialog.notifyClick(1);
        }
    }

    protected void exitNavigation() {
        MapCommand exitCommand = MapCommand.create("exitNavigation");
        // mapFragment must be a DXDualMapViewFragment; the exit command goes to the building id in
        // MapConfig, and tracking is then turned off.
        DXDualMapViewFragment dualMapViewFragment = (DXDualMapViewFragment)this.mapFragment;
        dualMapViewFragment.dispatchCommand(MapConfig.getInstance().buildingId, exitCommand);
        MapConfig.getInstance().trackingEnabled = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed on destroy so no dialog remains open.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Clearing the tap listener while hidden keeps taps from reaching onPoiResult, which would
        // otherwise mark navigation exited and go back.
        if (hidden) {
            mapFragment.setOnTapListener((PoiListener) null);
            if (destroyed) {

            }
        } else {
            mapFragment.setOnTapListener(this);
        }
    }

}
