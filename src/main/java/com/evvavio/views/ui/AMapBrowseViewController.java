/*
 * Builds the in-map browsing screen on top of the shared map fragment and keeps its overlay
 * controls in step with the map's state. setupViews() registers this controller with the location
 * manager and the map fragment, then adds the search box, building label, POI shortcut bar, scan
 * button, QR-exit button, share button and voice view to container. Floor, route, scene and
 * QR-state callbacks re-read the map type and MapConfig to refresh shortcuts, the building label
 * and the compass. onHiddenChanged() detaches and later reattaches every listener, and saves
 * MapConfig fields into secondary fields when hidden, restoring them when shown if
 * recordingEnabled is set.
 */
package com.evvavio.views.ui;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.ShortcutItem;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.location.api.BooleanCallback;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.map.fragment.DXBaseViewController;
import com.velsanix.map.fragment.DXMapViewFragment;
import com.velsanix.map.fragment.FloorChangeListener;
import com.velsanix.map.fragment.ResultListener;
import com.velsanix.map.fragment.RouteListener;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.scene.SceneObject;
import com.evvavio.api.DXMapApi;
import com.evvavio.utlis.IatManager;
import com.evvavio.views.component.DXCurrBuildingView;
import com.evvavio.views.component.DXPoiShortcutView;
import com.evvavio.views.component.DXSearchView;
import com.evvavio.views.component.DXVoiceRecognitionView;
import com.evvavio.views.component.VoiceCallback;

import java.util.List;
import com.velsanix.foundation.utils.BoundingBox;

/**
 *  内部地图页面
 */
public class AMapBrowseViewController extends DXBaseViewController implements BooleanCallback, RouteListener, FloorChangeListener, ResultListener, VoiceCallback {

    /**
     * Set from MapViewController in setupViews(); the update helpers and callbacks dereference it,
     * so they must not run before setupViews().
     */
    DXMapViewFragment mapFragment = null;
    DXCurrBuildingView currBuildingView;
    DXPoiShortcutView poiShortcutView = null;
    DXSearchView searchView = null;
    DXVoiceRecognitionView voiceView = null;

    /**
     * Bottom margin of the shortcut bar in dp; addPoiShortcutView() adds 2, so the default 12
     * gives 14 dp.
     */
    protected int poiBottomMarginDp = 12;
    /**
     * RelativeLayout rules find anchors by id, so these ids must stay distinct from each other and
     * from backButtonId and closeButtonId in the same container; addSharePositionButton() anchors
     * below scanButtonId.
     */
    protected int scanButtonId = 1999;
    protected int qrExitButtonId = 1998;
    protected int sharePositionButtonId = 1997;

    protected ImageView scanButton;
    protected TextView qrExitButton;
    protected ImageView sharePositionButton;

    static String[] cameraPermissions = {
            Manifest.permission.CAMERA,
    };
    static String[] audioPermissions = {
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * 更新当前建筑物视图（室内时隐藏）
     */
    private void updateBuildingView() {
        // Rotation is switched on only in the indoor branch; the outdoor branch changes nothing
        // but the label's visibility.
        if (MapViewController.getInstance().getMapFragment().getMapType() == MapType.DXMapTypeIndoor) {
            mapFragment.setRotateEnabled(true);

            currBuildingView.setVisibility(View.GONE);
        } else {
            currBuildingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新指南针显示（室内或默认建筑时关闭）
     */
    private void updateMapMode() {
        // Compass is off indoors or when MapConfig.buildingId equals B000A00001, otherwise on;
        // buildingId must be non-null because equals() is called on it.
        if (MapViewController.getInstance().getMapFragment().getMapType() == MapType.DXMapTypeIndoor || MapConfig.getInstance().buildingId.equals("B000A00001")) {
            mapFragment.setCompass(false);
        } else {
            mapFragment.setCompass(true);
        }
    }

    /**
     * 更新POI快捷按钮
     */
    private void refreshPoiShortcuts() {
        // The indoor or outdoor shortcut configuration is chosen by the current map type, and its
        // list goes straight to the shortcut bar, so a map-type change needs this call to show the
        // other set.
        List<ShortcutItem> items = (MapViewController.getInstance().getMapFragment().getMapType() == MapType.DXMapTypeIndoor
                ? MapConfig.getInstance().indoorShortcuts
                : MapConfig.getInstance().outdoorShortcuts).getShortcuts();

        poiShortcutView.setItems(items);
    }

    /**
     * 更新二维码定位
     */
    private void updateQrExitButton() {
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        if (DXIntegratedLocationManager.getInstance().isEnableQRCode()) {
            qrExitButton.setVisibility(View.VISIBLE);
        } else {
            qrExitButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupViews() {

        // Listeners are attached first; the views are added after super.setupViews(), and
        // addSearchView() runs first because it gives the search box backButtonId, the anchor most
        // other views are placed below.
        DXIntegratedLocationManager.getInstance().setQRCodeLocationStateChangedListener(this);

        mapFragment = MapViewController.getInstance().getMapFragment();
        mapFragment.setOnLoadListener(this);
        mapFragment.setOnMapListener(this);
        mapFragment.setRotateEnabled(true);
        mapFragment.setZoomEnabled(true);
        // Touch follows hasIndoorMap, and the compass starts off until updateMapMode() decides
        // otherwise.
        mapFragment.setTouchEnabled(MapConfig.getInstance().hasIndoorMap);
        mapFragment.setCompass(false);
        // Removed again in onHiddenChanged(true) and re-added when the page is shown.
        mapFragment.overlayHelper.addListener(this);

        super.setupViews();

        addSearchView();
        addBuildingView();
        addPoiShortcutView();
        addScanButton();
        addQrExitButton();
        addSharePositionButton();
        addVoiceView();
    }

    /**
     * 地图类型切换时回调，刷新POI快捷按钮、当前建筑物状态和指南针
     */
    @Override
    public void onFloorChanged(MapType mapType) {
        // Each helper re-reads the map type from MapViewController, so all three agree on the new
        // type.
        refreshPoiShortcuts();

        updateBuildingView();

        updateMapMode();
    }

    /**
     * 场景对象回调，室内场景时切换到对应建筑
     */
    @Override
    public void onResult(Object result) {
        // The cast assumes every result is a SceneObject; anything else throws ClassCastException.
        // For an indoor scene the scene's name is used as the building id, while other type names
        // change nothing.
        SceneObject sceneObject = (SceneObject) result;
        String sceneName = sceneObject.getTypeName();

        if (sceneName.equals("DXIndoorScene")) {
            String buildingId = sceneObject.getName();
            mapFragment.setCityCode(buildingId);
        } else if (sceneName.equals("DXMarker")) {
        }
    }

    /**
     * 切换建筑时回调，刷新POI快捷按钮和当前建筑名称
     */
    @Override
    public void onRouteResult(String buildingId) {
        // Touch is re-derived from hasIndoorMap because the building switch may change that flag.
        refreshPoiShortcuts();

        mapFragment.setTouchEnabled(MapConfig.getInstance().hasIndoorMap);
        mapFragment.setRotateEnabled(true);

        // Only this branch touches the compass; for any other id the compass is left as it is
        // until updateMapMode() runs on a floor change.
        if (buildingId.equals("B000A00001")) {
            mapFragment.setCompass(false);

            currBuildingView.resetName();
        } else {
            currBuildingView.setCurrentName(MapConfig.getInstance().name);
        }
    }

    /**
     * 二维码定位状态变化回调，更新退出二维码定位按钮
     */
    @Override
    public void onResult(boolean isSuccess) {
        // isSuccess is ignored; visibility is recomputed from the location manager's current QR
        // state.
        updateQrExitButton();
    }

    /**
     * 语音识别结果回调，按识别文字搜索POI
     */
    @Override
    public void onResult(String text) {
        // The recognised text is sent both as name and as keyword.
        MapCommand command = MapCommand.create("showPois");
        command.put("name", text);
        command.put("keyword", text);

        // Indoor searches always send dataType 1. Outdoor searches take dataType from
        // searchCenterType.
        if (mapFragment.getMapType() == MapType.DXMapTypeIndoor) {
            command.put("arealType", "indoor");
            command.put("dataType", 1);
        } else {
            command.put("arealType", "outdoor");
            // Only the part before the first underscore counts: "city_x" gives "city" and dataType
            // 51, "station_y" or "myLocation" give 11, and any other prefix, including "" from an
            // empty value, sends searchCenterType without a dataType.
            String[] parts = MapConfig.getInstance().searchCenterType.split("_");
            if (parts != null && parts.length > 0) {
                String centerType = parts[0];
                command.put("searchCenterType", centerType);
                if (centerType.equals("city")) {
                    command.put("dataType", 51);
                } else if (centerType.equals("station") || centerType.equals("myLocation")) {
                    command.put("dataType", 11);
                }
            }
        }

        // The finished command goes through the DXMapApi singleton, not through mapFragment
        // directly.
        DXMapApi.getInstance().runCommand(command);
    }

    @Override
    public void onVoiceStart() {

    }

    @Override
    public void onVoiceStop() {

    }

    protected void addBuildingView() {
        FragmentActivity context = this.getActivity();
        // The building label is hidden indoors by updateBuildingView().
        currBuildingView = new DXCurrBuildingView(context);

        RelativeLayout.LayoutParams layoutParams = UiUtils.createRelativeLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // topMargin is a raw 20 px, not converted from dp, unlike the other margins in this class.
        layoutParams.topMargin = 20;
        layoutParams.addRule(RelativeLayout.BELOW, backButtonId);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        container.addView(currBuildingView, layoutParams);
    }


    protected void addVoiceView() {
        FragmentActivity context = this.getActivity();
        DXVoiceRecognitionView currVoiceView = new DXVoiceRecognitionView(context);

        RelativeLayout.LayoutParams layoutParams = UiUtils.createRelativeLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, backButtonId);

        container.addView(currVoiceView, layoutParams);
        voiceView = currVoiceView;
        // The voice view starts hidden; onHiddenChanged() dismisses it if it is visible when the
        // page hides, and it reports back through this controller's VoiceCallback methods.
        currVoiceView.setVisibility(View.GONE);
        voiceView.setListener2(this);
    }

    /**
     * 添加搜索框
     */
    protected void addSearchView() {
        FragmentActivity context = this.getActivity();
        DXSearchView currSearchView = new DXSearchView(context);
        // Taking backButtonId makes the search box the anchor for the building label, voice view
        // and scan button, which all use BELOW backButtonId.
        currSearchView.setListener(new BrowseViewCallback(this));
        currSearchView.setId(backButtonId);
        RelativeLayout.LayoutParams layoutParams = UiUtils.createRelativeLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        container.addView(currSearchView, layoutParams);
        searchView = currSearchView;
        // Brought to front so later siblings overlapping it are drawn beneath.
        currSearchView.bringToFront();
    }

    /**
     * 底部POI快捷按钮
     */
    public void addPoiShortcutView() {
        poiShortcutView = new DXPoiShortcutView(getActivity());
        // Taking closeButtonId makes this bar the anchor for the QR-exit button, which sits ABOVE
        // it.
        poiShortcutView.setId(closeButtonId);

        RelativeLayout.LayoutParams layoutParams = UiUtils.createRelativeLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Side margins are 12 dp and the bottom margin is poiBottomMarginDp + 2, that is 14 dp by
        // default.
        layoutParams.setMargins(UiUtils.dpToPx(12), 0, UiUtils.dpToPx(12), UiUtils.dpToPx(poiBottomMarginDp + 2));
        container.addView(poiShortcutView, layoutParams);

        poiShortcutView.setListener(new SearchResultSelectListener(this));

        // Needs mapFragment already set, which setupViews() does before calling this.
        refreshPoiShortcuts();

        // Both values are converted to px: 66 dp for setFloor() and 60 dp for setFloorIndex().
        mapFragment.setFloor(UiUtils.dpToPx(72 - 6));
        mapFragment.setFloorIndex(UiUtils.dpToPx(54 + 6));
    }

    /**
     * 扫码定位按钮
     */
    public void addScanButton() {
        int scanButtonSize = 32;
        int margin = 8;
        int internalMargin = 1;

        FragmentActivity context = this.getActivity();
        scanButton = new ImageView(getContext());
        scanButton.setVisibility(View.VISIBLE);
        scanButton.setId(scanButtonId);

        scanButton.setBackground(UiUtils.createRoundedBackground(UiUtils.colorWhite, UiUtils.dpToPx(6), internalMargin, UiUtils.colorGray));

        Bitmap bitmap = BitmapManager.getInstance().getBitmap("icon_scan_3x.png");

        scanButton.setImageBitmap(bitmap);
        scanButton.setOnClickListener(new ScanPermissionClickListener(this));

        // A 32 dp square button, right-aligned under the search box, with margins of 16, 8, 16 and
        // 16 dp.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(scanButtonSize), UiUtils.dpToPx(scanButtonSize));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.BELOW, backButtonId);
        layoutParams.setMargins(UiUtils.dpToPx(margin * 2), UiUtils.dpToPx(margin), UiUtils.dpToPx(margin * 2), UiUtils.dpToPx(margin * 2));

        container.addView(scanButton, layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The IatManager singleton is destroyed after the fragment's own teardown.
        IatManager.getInstance().destroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // On hide the listeners are detached first so the hidden controller stops receiving map,
        // overlay and QR-state callbacks.
        if (hidden) {
            DXIntegratedLocationManager.getInstance().setQRCodeLocationStateChangedListener(null);
            mapFragment.setOnLoadListener(null);
            mapFragment.setOnMapListener(null);
            mapFragment.overlayHelper.removeListener(this);

            // The map is reconfigured only while the page has not been destroyed: the "地铁路线" city
            // is loaded with false, and zoom, touch, compass and rotation are turned off.
            if (destroyed == false) {
                mapFragment.loadCity("地铁路线", false);

                mapFragment.getHistory(false);
                mapFragment.setZoomEnabled(false);
                mapFragment.setTouchEnabled(false);
                mapFragment.setCompass(false);
                mapFragment.setRotateEnabled(false);
            }

            // 展示语音视图时退出需要先dismiss
            if (voiceView.getVisibility() == View.VISIBLE) {
                voiceView.dismiss();
            }

            // Snapshot of the current state into the secondary fields: shortcuts, buildingId into
            // defaultBuildingId, startFloor into extraInfo and center into fallbackPoint; the
            // shown branch reads them back.
            MapConfig.getInstance().indoorSecondaryShortcuts = MapConfig.getInstance().indoorShortcuts;

            MapConfig.getInstance().outdoorSecondaryShortcuts = MapConfig.getInstance().outdoorShortcuts;

            MapConfig.getInstance().defaultBuildingId = MapConfig.getInstance().buildingId;
            MapConfig.getInstance().extraInfo = MapConfig.getInstance().startFloor;
            MapConfig.getInstance().fallbackPoint = MapConfig.getInstance().center;
        } else {
            // Restoring runs only while recordingEnabled is set, and the flag is cleared
            // afterwards, so one snapshot is restored once.
            if (MapConfig.getInstance().recordingEnabled) {
                MapConfig.getInstance().indoorShortcuts = MapConfig.getInstance().indoorSecondaryShortcuts;
                MapConfig.getInstance().outdoorShortcuts = MapConfig.getInstance().outdoorSecondaryShortcuts;

                MapConfig.getInstance().startFloor = MapConfig.getInstance().extraInfo;
                MapConfig.getInstance().center = MapConfig.getInstance().fallbackPoint;

                // Example: saved "" and current "X" replays the route result for "地铁路线", then
                // buildingId becomes "" and currentPage is cleared; saved "X" and current "Y"
                // calls setCityCode("X"); saved "X" and current "X" does nothing.
                if (MapConfig.getInstance().defaultBuildingId.equals("B000A00001") || MapConfig.getInstance().defaultBuildingId.equals("")) {
                    if (!MapConfig.getInstance().buildingId.equals("B000A00001")
                            && !MapConfig.getInstance().buildingId.equals("")) {
                        String text = "";
                        BoundingBox route = mapFragment.getRoute("地铁路线");
                        mapFragment.onRouteResult(route, text, "");
                    }

                    MapConfig.getInstance().buildingId = MapConfig.getInstance().defaultBuildingId;
                    mapFragment.getMapController().currentPage = "";
                } else if (!MapConfig.getInstance().buildingId.equals(MapConfig.getInstance().defaultBuildingId)) {
                    String buildingId = MapConfig.getInstance().defaultBuildingId;
                    mapFragment.setCityCode(buildingId);
                }

                MapConfig.getInstance().recordingEnabled = false;
            }

            // Re-registers exactly the listeners removed in the hidden branch, then reloads the
            // "地铁路线" city with true.
            DXIntegratedLocationManager.getInstance().setQRCodeLocationStateChangedListener(this);
            mapFragment.overlayHelper.addListener(this);
            mapFragment.setOnLoadListener(this);
            mapFragment.setOnMapListener(this);

            mapFragment.loadCity("地铁路线", true);
            mapFragment.onMarkerTap();

            // Outdoors, the "地铁路线" route result is replayed with empty text.
            if (mapFragment.getMapType() == MapType.DXMapTypeOutdoor) {
                BoundingBox route = mapFragment.getRoute("地铁路线");
                String text = "";
                mapFragment.onRouteResult(route, text, "");
            }

            // The UI is refreshed last so it reflects the restored MapConfig values and the
            // reloaded map.
            updateBuildingView();
            refreshPoiShortcuts();
            updateMapMode();
            updateQrExitButton();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 退出二维码定位按钮
     */
    public void addQrExitButton() {
        // Margins are 8, 5 and 20 dp, converted to px once here.
        int margin = UiUtils.dpToPx(8);
        int smallMargin = UiUtils.dpToPx(5);
        int bottomMargin = UiUtils.dpToPx(20);

        qrExitButton = new TextView(getContext());
        // Starts GONE; updateQrExitButton() shows it when QR-code location is enabled.
        qrExitButton.setVisibility(View.GONE);
        qrExitButton.setId(qrExitButtonId);
        qrExitButton.setText("退出扫码定位");
        qrExitButton.setTextColor(Color.BLACK);

        qrExitButton.setBackground(UiUtils.createRoundedBackground(UiUtils.colorWhite, UiUtils.dpToPx(6), 1, UiUtils.colorGray));

        qrExitButton.setOnClickListener(new DisableQrCodeClickListener(this));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Centered horizontally just above the POI shortcut bar, which holds closeButtonId.
        layoutParams.addRule(RelativeLayout.ABOVE, closeButtonId);
        layoutParams.setMargins(smallMargin, margin, smallMargin, bottomMargin);

        // Padding is 10 dp horizontally and 5 dp vertically, derived from smallMargin.
        qrExitButton.setPadding(smallMargin * 2, smallMargin, smallMargin * 2, smallMargin);

        container.addView(qrExitButton, layoutParams);
    }

    /**
     * 添加分享定位按钮
     */
    public void addSharePositionButton() {
        int scanButtonSize = 32;
        int margin = 8;
        int internalMargin = 1;

        FragmentActivity context = this.getActivity();
        sharePositionButton = new ImageView(getContext());
        sharePositionButton.setVisibility(View.VISIBLE);
        sharePositionButton.setId(sharePositionButtonId);

        sharePositionButton.setBackground(UiUtils.createRoundedBackground(UiUtils.colorWhite, UiUtils.dpToPx(6), internalMargin, UiUtils.colorGray));

        Bitmap bitmap = BitmapManager.getInstance().getBitmap("share_position_3x.png");

        sharePositionButton.setImageBitmap(bitmap);
        sharePositionButton.setOnClickListener(new CreateShareGroupClickListener(this));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(scanButtonSize), UiUtils.dpToPx(scanButtonSize));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Same 32 dp box and margins as the scan button, placed BELOW scanButtonId so it stacks
        // under that button on the right edge.
        layoutParams.addRule(RelativeLayout.BELOW, scanButtonId);
        layoutParams.setMargins(UiUtils.dpToPx(margin * 2), UiUtils.dpToPx(margin), UiUtils.dpToPx(margin * 2), UiUtils.dpToPx(margin * 2));

        container.addView(sharePositionButton, layoutParams);
    }
}
