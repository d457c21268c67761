/*
 * Builds a map screen that runs a keyword search for points of interest and shows the results both
 * in a bottom sliding panel and as markers on the map. setupViews takes the shared map fragment
 * first, then adds the search bar, the sliding result panel and the voice view. A submitted
 * keyword becomes a showPois MapCommand sent through DXMapApi. When that command comes back
 * through onPendingCall, the controller picks a search center, then either parses results carried
 * in the command or asks PoiSearcher to search, and both paths report to searchListener. poiLayer,
 * lastCommand and the panel views are shared state across these callbacks.
 */
package com.evvavio.views.ui;

import android.Manifest;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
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
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.location.api.LocationState;
import com.velsanix.map.fragment.DXBaseViewController;
import com.velsanix.map.fragment.DXMapViewFragment;
import com.velsanix.map.fragment.ResultListener;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapType;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.map.interfaces.UserTrackingMode;
import com.velsanix.scene.IdGenerator;
import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneManager;
import com.velsanix.scene.SceneObject;
import com.evvavio.api.DXMapApi;
import com.evvavio.scene.OverlayFactory;
import com.evvavio.scene.SceneMarker;
import com.evvavio.scene.SceneVisitors;
import com.evvavio.model.PoiListItem;
import com.evvavio.model.PoiSearcher;
import com.evvavio.model.SearchResultListener;
import com.evvavio.views.component.DXScrollLayout;
import com.evvavio.views.component.DXSearchResultListView;
import com.evvavio.views.component.DXSearchView;
import com.evvavio.views.component.DXVoiceRecognitionView;
import com.evvavio.views.component.SlidingPanelListener;
import com.evvavio.views.component.VoiceCallback;

import java.util.ArrayList;
import java.util.List;

public class AMapShowPoisViewController extends DXBaseViewController implements ResultListener, VoiceCallback {
    /**
     * Runtime permissions this screen declares; only audio recording is listed.
     */
    static String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
    };

    DXSearchView searchView = null;
    DXVoiceRecognitionView voiceView = null;
    DXSearchResultListView resultListView = null;
    DXScrollLayout scrollLayout = null;
    LinearLayout contentLayout = null;

    /**
     * Panel background; addScrollLayout rounds only its top corners and onPendingCall removes it
     * from contentLayout while results load.
     */
    GradientDrawable cornerBackground = new GradientDrawable();

    DXMapViewFragment mapFragment = null;

    @Override
    protected void setupViews() {
        // mapFragment must be assigned before super.setupViews and the add* helpers, because
        // onHiddenChanged, onResult and the marker methods all dereference it.
        mapFragment = MapViewController.getInstance().getMapFragment();
        mapFragment.setOnLoadListener(this);
        mapFragment.setZoomEnabled(false);

        super.setupViews();
        // The search view must exist before addVoiceView, because the voice view is positioned
        // below the id this view takes.
        addSearchView();

        addScrollLayout();
        addVoiceView();
        mapFragment.setFloorIndex(UiUtils.dpToPx(280));
    }

    protected void addVoiceView() {
        DXVoiceRecognitionView view = new DXVoiceRecognitionView(getActivity());

        RelativeLayout.LayoutParams params = UiUtils.createRelativeLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The voice view is placed under the view holding backButtonId, which addSearchView gives
        // to the search bar.
        params.addRule(RelativeLayout.BELOW, backButtonId);
        container.addView(view, params);

        voiceView = view;

        // The voice view starts hidden, and this controller receives its start and stop callbacks.
        view.setVisibility(View.GONE);
        voiceView.setListener2(this);
    }

    protected void addSearchView() {
        DXSearchView view = new DXSearchView(getActivity());
        view.setListener(new PoisSearchBarListener(this));

        // Reuses the base controller's backButtonId so that RelativeLayout rules elsewhere can
        // anchor to the search bar.
        view.setId(backButtonId);
        container.addView(view, UiUtils.createRelativeLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        searchView = view;
    }

    /**
     * Set as false at construction; nothing in the shown methods reads or changes it.
     */
    boolean searchPending = false;

    LinearLayout titleRow;
    TextView locationText;
    ImageView dropDownIcon;
    LinearLayout divider;
    TextView viewResultsButton;
    TextView emptyHint;

    /**
     * A single panel listener instance is kept so the same object can be handed to
     * setSlidingListener.
     */
    private SlidingPanelListener scrollListener = new PoisPanelSlideListener(this);

    protected void addScrollLayout() {
        scrollLayout = new DXScrollLayout(getActivity());
        // Fires after each layout pass, when the panel's measured height is known.
        scrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));

        scrollLayout.setId(closeButtonId);

        int bgRadius = UiUtils.dpToPx(10);

        // GradientDrawable reads radii as x,y pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two top corners get the 10dp radius.
        cornerBackground.setCornerRadii(new float[]{bgRadius, bgRadius, bgRadius, bgRadius, 0, 0, 0, 0});
        cornerBackground.setColor(Color.parseColor("#ffffff"));

        // These offsets are dp-based placeholders set before measurement; resetScrollOffsets
        // recomputes them from the real height.
        scrollLayout.setClosedHeight(UiUtils.dpToPx(0));
        scrollLayout.setOpenedOffset(UiUtils.dpToPx(280));
        scrollLayout.setExitOffset(UiUtils.dpToPx(40));
        scrollLayout.setExitEnabled(true);
        // Sends the panel to its exit position so it stays off screen until results arrive.
        scrollLayout.exit();
        scrollLayout.setSlidingListener(scrollListener);
        scrollLayout.setAllowHorizontal(false);

        contentLayout = new LinearLayout(getActivity());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackground(cornerBackground);

        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentLayoutParams);
        scrollLayout.addView(contentLayout, contentLayoutParams);

        titleRow = new LinearLayout(getActivity());
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(40));
        titleRowParams.gravity = Gravity.CENTER;
        contentLayout.addView(titleRow, titleRowParams);

        titleRow.setOnClickListener(new PanelCloseClickListener(this));

        locationText = new TextView(getActivity());
        // Stays GONE until onHiddenChanged finds no valid location fix.
        locationText.setText("未获取到当前位置");
        locationText.setTextSize(16);
        locationText.setVisibility(View.GONE);
        locationText.setTextColor(UiUtils.colorGray);
        locationText.setSingleLine(true);
        locationText.setEllipsize(TextUtils.TruncateAt.END);
        titleRow.addView(locationText);

        dropDownIcon = new ImageView(getActivity());
        dropDownIcon.setImageBitmap(BitmapManager.getInstance().getBitmap("drop_down_3x.png"));

        LinearLayout.LayoutParams dropDownIconParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(15), UiUtils.dpToPx(15));
        dropDownIconParams.gravity = Gravity.CENTER;
        dropDownIconParams.setMargins(UiUtils.dpToPx(7), UiUtils.dpToPx(7), UiUtils.dpToPx(7), UiUtils.dpToPx(7));
        titleRow.addView(dropDownIcon, dropDownIconParams);

        divider = new LinearLayout(getActivity());
        divider.setBackgroundColor(Color.rgb(230, 230, 230));

        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(1));
        contentLayout.addView(divider, dividerParams);

        viewResultsButton = new TextView(getActivity());
        viewResultsButton.setBackgroundColor(UiUtils.colorWhite);
        // Hidden at creation; the panel-open click listener is attached now so it works once the
        // button is shown.
        viewResultsButton.setVisibility(View.GONE);
        viewResultsButton.setText("点击查看搜索结果");
        viewResultsButton.setTextColor(UiUtils.colorGray);
        viewResultsButton.setTextSize(18);
        viewResultsButton.setOnClickListener(new PanelOpenClickListener(this));


        LinearLayout.LayoutParams viewResultsButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(26));
        viewResultsButtonParams.gravity = Gravity.CENTER_HORIZONTAL;
        viewResultsButtonParams.setMargins(UiUtils.dpToPx(7), UiUtils.dpToPx(7), UiUtils.dpToPx(7), UiUtils.dpToPx(7));
        contentLayout.addView(viewResultsButton, viewResultsButtonParams);

        resultListView = new DXSearchResultListView(getActivity());
        // Row actions and retry requests each go to a separate listener object that holds this
        // controller.
        resultListView.setListener(new PoiItemActionListener(this));
        resultListView.setListListener(new RetrySearchListener(this));


        LinearLayout.LayoutParams fillParentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        resultListView.setBackgroundColor(UiUtils.colorWhite);
        contentLayout.addView(resultListView, fillParentParams);

        resultListView.getListView().setOnScrollListener(new ListScrollListener(this));

        // The panel fills the container and is aligned to its bottom, and the panel's own offsets
        // decide how much of it is visible.
        RelativeLayout.LayoutParams scrollLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        scrollLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        scrollLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(scrollLayout, scrollLayoutParams);
    }

    /**
     * Tests a raw screen coordinate against the view's on-screen rectangle, with edges counting as
     * inside. Example: a view at screen x 100 with width 50 gives false for x 150 and true for x
     * 151.
     */
    final boolean isOutsideView(View view, float x, float y) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        int vx = loc[0];
        int vy = loc[1];

        return x < vx || x > vx + view.getWidth() || y < vy || y > vy + view.getHeight();
    }

    // Recomputes the panel offsets from the measured height of the scroll layout
    final void resetScrollOffsets() {
        // Example: if the measured height is 1000px and dpToPx(280) gives 840, the open height
        // becomes 160 and the exit offset becomes 1000 minus dpToPx(40).
        int measuredHeight = scrollLayout.getMeasuredHeight();
        scrollLayout.setClosedHeight(UiUtils.dpToPx(0));
        scrollLayout.setOpenHeight(measuredHeight - UiUtils.dpToPx(280));
        scrollLayout.setExitOffset(measuredHeight - UiUtils.dpToPx(40));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the singleton searcher from this controller so search results no longer reach a
        // destroyed screen.
        PoiSearcher.getInstance().setListener((SearchResultListener) null);
    }

    @Override
    public void onResult(Object item) {
        // The cast throws if the map reports anything but a SceneObject.
        SceneObject tag = (SceneObject) item;

        // Only marker taps move the list selection; any other scene object type is ignored.
        if (tag.getTypeName().equals("DXMarker")) {
            resultListView.selectByItem(item);
        }

    }

    @Override
    public void onResult(String text) {
        MapCommand command = MapCommand.create("showPois");
        // The typed text is used both as the display name and as the search keyword.
        command.put("name", text);
        command.put("keyword", text);

        if (mapFragment.getMapType() == MapType.DXMapTypeIndoor) {
            command.put("arealType", "indoor");
            command.put("dataType", 1);

        } else {
            command.put("arealType", "outdoor");
            // Only the part before the first underscore is used. Example: a value of "city_x"
            // gives "city" and data type 51; an unknown prefix sets no dataType, and onPendingCall
            // then falls back to 11.
            String[] locationTypes = MapConfig.getInstance().searchCenterType.split("_");
            if (locationTypes != null && locationTypes.length > 0) {
                String locationType = locationTypes[0];
                command.put("searchCenterType", locationType);

                if (locationType.equals("city")) {
                    command.put("dataType", 51);
                } else if (locationType.equals("station") || locationType.equals("myLocation")) {
                    command.put("dataType", 11);
                }
            }
        }

        DXMapApi.getInstance().runCommand(command);
    }

    private static final String TAG = "mapsdk";

    MapCommand lastCommand;

    @Override
    public void onPendingCall(MapCommand command) {
        // Error path: clears old markers, blocks panel drags and upward expansion, and shows an
        // empty list with a fixed message in place of results.
        if (command.command.equals("showErrorMessage")) {
            lastCommand = command;
            clearPoiLayer();
            resultListView.showLoading();
            scrollLayout.setPointerInterceptAllowed(false);
            scrollLayout.setUpAllowed(false);

            List<PoiListItem> poiItems = new ArrayList<>();
            resultListView.setResultsWithMessage(poiItems, "本站站内无洗手间");
            return;
        }

        if (command.command.equals("showPois")) {
            lastCommand = command;
            MapViewController controller = MapViewController.getInstance();
            DXMapViewFragment mapView = controller.getMapFragment();
            // Stops the map from following the user so the camera stays on the search results.
            mapView.applyTrackingMode(UserTrackingMode.DXUserTrackingModeNone);

            String results = command.getString("resultList", "");
            String name = command.getString("name", "");
            String keyword = command.getString("keyword", "");
            // The data type picks the search center below. Values under 50 may use the device
            // location, and values under 10 are the indoor case, for example the 1 set by
            // onResult(String).
            int dataType = command.getInt("dataType", 11);
            String poiIds = command.getString("poiIds", "");
            String searchCenterType = command.getString("searchCenterType", "");

            GeoPoint center;
            String start = "";

            if (dataType < 50) {
                LocationState state = DXIntegratedLocationManager.getInstance().mLocationResult;
                // A fixed city code that gets its own center rules. There, a myLocation search
                // without a fix is widened to data type 51 and a notice is posted on the UI
                // thread.
                if (MapConfig.getInstance().cityCode.equals("B000A00001")) {
                    if ("myLocation".equals(searchCenterType)) {
                        // A latitude or longitude of exactly 0 is treated as no position fix.
                        if (state.longitude == 0 || state.latitude == 0) {// 没有定位点
                            center = MapConfig.getInstance().center;
                            start = MapConfig.getInstance().startFloor;
                            dataType = 51;
                            MapViewController.getInstance().activity.runOnUiThread(new ToastCitySearchRunnable(this));
                        } else {
                            center = new GeoPoint(state.getLongitude(), state.getLatitude());
                            start = state.resultName;
                        }
                    } else {
                        center = MapConfig.getInstance().center;
                        start = MapConfig.getInstance().startFloor;
                    }
                } else {
                    if (dataType < 10) {
                        // Outside that city, an indoor search with no fix quietly uses the
                        // configured center and start floor.
                        if (state.longitude == 0 || state.latitude == 0) {
                            center = MapConfig.getInstance().center;
                            start = MapConfig.getInstance().startFloor;
                        } else {
                            center = new GeoPoint(state.getLongitude(), state.getLatitude());
                            start = state.resultName;
                        }
                    } else {
                        if ("myLocation".equals(searchCenterType)) {
                            // A station search centered on the user keeps its data type when there
                            // is no fix, but still posts a notice on the UI thread.
                            if (state.longitude == 0 || state.latitude == 0) {// 没有定位点
                                center = MapConfig.getInstance().center;
                                start = MapConfig.getInstance().startFloor;
                                MapViewController.getInstance().activity.runOnUiThread(new ToastStationSearchRunnable(this));
                            } else {
                                center = new GeoPoint(state.getLongitude(), state.getLatitude());
                                start = state.resultName;
                            }
                        } else {
                            center = MapConfig.getInstance().center;
                            start = MapConfig.getInstance().startFloor;
                        }
                    }
                }
            } else {
                center = MapConfig.getInstance().center;
                start = MapConfig.getInstance().startFloor;
            }

            resultListView.showLoading();

            // The panel header and background are hidden while loading, and searchListener
            // restores the panel when results or an error arrive.
            titleRow.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.INVISIBLE);
            scrollLayout.setContentVisible(false);
            contentLayout.setBackground(null);

            // The display name is kept only when both poiIds and name are given; otherwise the
            // keyword is shown.
            if (poiIds.length() <= 0 || name.length() <= 0) {
                name = keyword;
            }

            // Results carried in the command skip the network search and are passed straight to
            // searchListener, with the first item's name used as the title.
            if (results.length() > 0) {
                List<PoiListItem> list = PoiSearcher.parseResults(results);
                if (list.size() > 0) {
                    name = list.get(0).getName();
                    if (searchListener != null)
                        searchListener.onResults(list);
                } else {
                    if (searchListener != null)
                        searchListener.onError("搜索失败，点击重试");
                }

            } else {
                Log.d(TAG, "flid" + start);
                // The start value is a floor id from config or the location's result name, and the
                // data type is passed as a string.
                PoiSearcher.getInstance().search(center, start, keyword, dataType + "", searchListener, poiIds);
            }

            if (searchView != null) {
                // An empty name falls back to a fixed failure text, so the hint is never blank.
                if (name.length() == 0) name = "搜索失败";
                searchView.setHint(name);
            }
        }
    }

    /**
     * One listener is shared by the inline and network result paths in onPendingCall.
     */
    SearchResultListener searchListener = new PoiSearchResultListener(this);

    @Override
    public void onVoiceStop() {
        // Panel content is shown again only when the list already holds results. Drag interception
        // and upward expansion stay disabled either way.
        if (resultListView.getListView().getAdapter().getCount() > 0) {
            scrollLayout.setContentVisible(true);
        }
        scrollLayout.setPointerInterceptAllowed(false);
        scrollLayout.setUpAllowed(false);
    }

    @Override
    public void onVoiceStart() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // While hidden, the map no longer reports marker taps to this controller, and the
            // search-result layer is loaded with the flag off.
            mapFragment.setOnLoadListener((ResultListener) null);
            mapFragment.loadCity("搜索结果", false);
            if (voiceView != null) {
                voiceView.dismiss();
            }
            // History is requested only while the controller is still alive.
            if (!destroyed) {
                mapFragment.getHistory(false);
            }
        } else {
            {
                // On show, the controller re-registers for map events, reloads the result layer
                // and re-applies the current list selection.
                mapFragment.setOnLoadListener(this);
                mapFragment.loadCity("搜索结果", true);
                mapFragment.onMarkerTap();
                resultListView.selectItem(resultListView.getSelectedPosition());

                // The location text appears only when the location manager has no valid
                // coordinates.
                if (!DXIntegratedLocationManager.getInstance().mLocationResult.hasValidCoordinates())
                    locationText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Created once on first use and then reused, and clearPoiLayer empties it without dropping the
     * reference.
     */
    SceneGroup poiLayer = null;

    void showPoiMarkers(List<PoiListItem> poiItems) {
        OverlayFactory overlayFactory = OverlayFactory.getInstance();
        SceneManager sceneManager = mapFragment.getLocationManager();

        if (poiLayer == null) {
            // The group is attached under the scene root the first time only, so later calls add
            // markers to the same group.
            SceneGroup group = overlayFactory.createSceneNode(IdGenerator.generateId(), "搜索结果");
            sceneManager.addChild(sceneManager.getRoot(), group);
            poiLayer = group;
        }

        mapFragment.onCreateMap();

        for (int i = 0; i < poiItems.size(); i++) {
            PoiListItem item = poiItems.get(i);
            SceneMarker marker = overlayFactory.createSceneMarker(IdGenerator.generateId(), item.name);
            // Outdoor items use the default weight as their layer value, and every other type uses
            // the default layer.
            marker.setLayer(item.type.equals("outdoor") ? SceneObject.defaultWeight : SceneObject.defaultLayer);

            marker.setSize(23, 32);
            marker.setLabel(item.buildingId);
            marker.setIconName(item.floorId);
            marker.setBdId(item.poiId);
            // Two image names are stored on the marker, one for the unselected state and one for
            // the selected state.
            marker.setTitle("poi_unselected.png");
            marker.setSnippet("poi_selected.png");
            marker.setCategory(item.name);
            marker.setPosition(new GeoPoint3(item.location.lat, item.location.lng));

            marker.setScale((float) 0.7);
            marker.update();
            // The tag links each list row to its marker, the same object onResult(Object) later
            // passes to selectByItem.
            item.tag = marker;
            // Markers are added without removing earlier ones, so callers clear the layer through
            // clearPoiLayer when results are replaced.
            sceneManager.addChild(poiLayer, marker);
        }

        mapFragment.onDestroyMap();
    }

    final void clearPoiLayer() {
        if (poiLayer != null) {
            // Does nothing before the first marker batch has created poiLayer.
            SceneVisitors.removeVisitor.removeNodes(mapFragment.getLocationManager(), poiLayer);
        }
    }

}
