/*
 * Controls the indoor navigation screen, which receives map taps and QR-code location changes
 * through PoiListener and BooleanCallback. startNavigation and startSimulate reset navExited,
 * store routeState and forward the command to the map fragment with fixed insets; startNavigation
 * first adds hasIndoorLocation to it. navExited decides how onBind and handleResult behave: before
 * exit they only stop locating, afterwards they dispatch exitNavigation to the dual map fragment
 * and run the callback. onHiddenChanged removes both listeners while the screen is hidden and
 * restores them when it shows.
 */
package com.evvavio.views.ui;

import android.Manifest;
import android.graphics.Color;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.velsanix.foundation.geo.GeoFence;
import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.foundation.utils.MessageDialog;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.location.api.BooleanCallback;
import com.velsanix.location.api.DXIntegratedLocationManager;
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

public class DXIndoorNaviViewController extends DXBaseViewController
        implements BooleanCallback, PoiListener {
    static String[] permissions = new String[]{Manifest.permission.CAMERA};

    // Main elements
    protected MessageDialog exitDialog = null;
    protected DXMapViewFragment mapFragment = null;
    protected PagedRelativeLayout overlayLayout = null;

    /**
     * The view displayed when the route is completed
     */
    protected DXNaviEndInfoView endInfoView = null;

    /**
     * Scan button in top right corner
     */
    protected ImageView scanButton;
    /**
     * Fixed view ids, assigned in addScanButton and addExitScanButton.
     */
    protected int scanButtonId = 1999;

    /**
     * Exit scan button in the lower area of the screen.
     */
    protected TextView exitScanButton;
    protected int exitScanButtonId = 1998;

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

    /**
     * Needs addExitScanButton to have run, since exitScanButton is only assigned there; the button
     * shows exactly when QR-code location is enabled.
     */
    private void updateExitScanVisibility() {
        exitScanButton.setVisibility(DXIntegratedLocationManager.getInstance().isEnableQRCode() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setupViews() {
        keepAlive = true;

        mapFragment = MapViewController.getInstance().getMapFragment();
        // Registered before super.setupViews; onHiddenChanged later removes and re-adds it.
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
        // Before exit a back request only stops locating and the callback is not run; after exit
        // it sends exitNavigation and then runs the callback with null.
        if (!navExited) {
            mapFragment.onLocateStop();
        } else {
            sendExitNavigation();
            if (callback != null) {
                callback.run(null);
            }
        }

    }

    @Override
    public void onPoiResult(String name) {

        // With no pendingCallback a tap marks navigation exited and goes back at once; otherwise
        // message 0 is posted to an IndoorNaviHandler built on this controller.
        if (pendingCallback == null) {
            navExited = true;
            DXMapApi.getInstance().goBack(true, null);
        } else {
            Message m = new IndoorNaviHandler(this).obtainMessage(0, null);
            m.sendToTarget();
        }
    }

    @Override
    public void handleResult(boolean shouldExit, MapCommandCallback onComplete) {
        // Never shows the dialog: when shouldExit is false and navigation is still running it only
        // stops locating, and in every other case it exits and runs onComplete.
        if (!shouldExit && !navExited) {
            mapFragment.onLocateStop();
        } else {
            sendExitNavigation();
            if (onComplete != null)
                onComplete.run(null); // We just return the callback
        }
    }

    @Override
    public void onPendingCall(MapCommand pendingCall) {

        // Both start commands reset navExited and fall through to the shared setup below; every
        // other command returns before it.
        if (pendingCall.command.equals("startSimulate")) {
            navExited = false;
            // A missing routeState throws NullPointerException when unboxed.
            routeState = (Integer) pendingCall.get("routeState");
        } else if (pendingCall.command.equals("startNavigation")) {
            navExited = false;
            routeState = (Integer) pendingCall.get("routeState");
            String buildingId = (String)pendingCall.get("bdid");
            // The building's geofence decides when one is found; for an unknown or absent bdid the
            // lookup gives null and the global hasIndoorLocation is used instead.
            GeoFence geoFence = MapConfigManager.getInstance().findBuildingById(buildingId);
            boolean hasIndoorLocation = (geoFence != null) ? geoFence.isEnabled()
                    : MapConfig.getInstance().hasIndoorLocation;
            // Added before addParams so the map fragment receives it with the rest of the command.
            pendingCall.put("hasIndoorLocation", hasIndoorLocation);
        } else {
            if (pendingCall.command.equals("onNavigationFinished")) {
                // Bit value 2 of routeState raises the floor index to 150 dp and shows the end
                // info view; with routeState 0 the screen stays unchanged, but navExited is still
                // set.
                boolean largeScreen = (routeState & 2) != 0;
                if (largeScreen) {
                    mapFragment.setFloorIndex(UiUtils.dpToPx(150));
                    endInfoView.setVisibility(View.VISIBLE);
                }
                navExited = true;
            }
            return;
        }

        // Both start commands get the same setup: a 96 dp floor and a 60 dp floor index, with
        // animation off.
        mapFragment.addParams(pendingCall);
        // Inset
        mapFragment.setFloor(UiUtils.dpToPx(96));
        mapFragment.setFloorIndex(UiUtils.dpToPx(60));
        mapFragment.setAnimated(false);

    }


    public void confirmExit(boolean shouldExit, MapCommandCallback onComplete) {

        if (shouldExit) {

            if (exitDialog != null) {
                exitDialog.dismiss();
                exitDialog = null;
            }

            // Exit without asking: any open dialog is closed first, then the exit command goes out
            // and onComplete runs.
            sendExitNavigation();

            if (onComplete != null)
                onComplete.run(null); // We just return the callback

        } else {

            // The session is paused before the dialog appears; while a dialog is open no new one
            // is made, and it keeps its original onComplete.
            stopScanning();

            if (exitDialog == null) {
                exitDialog = new MessageDialog(getActivity(),
                        "确定退出导航？",
                        "确定",
                        "取消",
                        new IndoorNaviDialogListener(this, onComplete));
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

    public void addScanButton() {

        // A 32 dp square aligned to the right edge below the base class's back button, 100 dp
        // lower than it and 16 dp in from the right.
        int marginTop = UiUtils.dpToPx(100);
        int marginRight = UiUtils.dpToPx(16);
        getActivity();
        scanButton = new ImageView(getContext());
        scanButton.setVisibility(View.VISIBLE);
        scanButton.setId(scanButtonId);
        scanButton.setBackground(UiUtils.createRoundedBackground(UiUtils.colorWhite, UiUtils.dpToPx(6), 1, UiUtils.colorGray));
        scanButton.setImageBitmap(BitmapManager.getInstance().getBitmap("icon_scan_3x.png"));
        scanButton.setOnClickListener(new QrScanClickListener(this));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(32), UiUtils.dpToPx(32));
        
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.BELOW, backButtonId);
        layoutParams.setMargins(marginRight, marginTop, marginRight, marginRight);
        container.addView(scanButton, layoutParams);
    }

    public void addExitScanButton() {

        int marginTop = UiUtils.dpToPx(8);
        int marginHorizontal = UiUtils.dpToPx(5);
        int marginBottom = UiUtils.dpToPx(76);
        exitScanButton = new TextView(getContext());
        // Starts hidden; updateExitScanVisibility then shows it if QR-code location is enabled.
        exitScanButton.setVisibility(View.GONE);
        exitScanButton.setId(exitScanButtonId);
        exitScanButton.setText("退出扫码定位");
        exitScanButton.setTextColor(Color.BLACK);
        exitScanButton.setBackground(UiUtils.createRoundedBackground(UiUtils.colorWhite, UiUtils.dpToPx(6), 1, UiUtils.colorGray));
        exitScanButton.setOnClickListener(new QrCloseClickListener(this));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(marginHorizontal, marginTop, marginHorizontal, marginBottom);
        // Padding is twice as wide horizontally as vertically: 10 dp against 5 dp.
        exitScanButton.setPadding(marginHorizontal * 2, marginHorizontal, marginHorizontal * 2, marginHorizontal);
        container.addView(exitScanButton, layoutParams);
        updateExitScanVisibility();
    }

    protected void stopScanning() {
        // Scanning is tied to the session: stopping pauses navigation and startScanning resumes
        // it.
        NavigationSession.getInstance().pauseNavi();
    }

    protected void startScanning() {
        NavigationSession.getInstance().resumeNavi();

    }

    @Override
    public void onResult(boolean permissionAllowed) {
        // Runs on QR-code location state changes; the argument is not read, only the current
        // enable flag.
        updateExitScanVisibility();
    }

    protected void updateExitDialogProgress() {
        // Does nothing without an open dialog; otherwise passes 1 to notifyClick.
        if (exitDialog != null) {
            exitDialog.notifyClick(1);
        }
    }

    protected void sendExitNavigation() {
        MapCommand exitCommand = MapCommand.create("exitNavigation");
        // mapFragment must be a DXDualMapViewFragment; the command is addressed to the building id
        // in MapConfig, and tracking is turned off afterwards.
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
        // While hidden both listeners are cleared, so taps and QR-code changes no longer reach
        // this controller; showing again re-registers them.
        if (hidden) {
            DXIntegratedLocationManager.getInstance().setQRCodeLocationStateChangedListener(null);
            mapFragment.setOnTapListener((PoiListener) null);
            if (destroyed) {

            }
        } else {
            DXIntegratedLocationManager.getInstance().setQRCodeLocationStateChangedListener(this);
            mapFragment.setOnTapListener(this);
        }
    }

}
