/*
 * Shows a single metro line on the shared map, with a title bar and a bottom panel that holds a
 * DXMetroLine view. A "selectMetroLine" command drives the flow: onPendingCall builds a page URL
 * from the id and the device location, loadMetroLine redraws the line and its stations from the
 * cached JSON in MapConfigManager.lastJson, and the panel then loads the URL. The drawn objects
 * live in one scene group named 高亮路线, which is shared with mapFragment by that name. setupViews
 * and onHiddenChanged attach and detach this controller as the fragment's load listener.
 */
package com.evvavio.views.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.GeoPoint;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.foundation.utils.GeoPointList;
import com.velsanix.foundation.utils.MapConfigManager;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.location.api.DXIntegratedLocationManager;
import com.velsanix.map.fragment.DXBaseViewController;
import com.velsanix.map.fragment.ResultListener;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.velsanix.scene.IdGenerator;
import com.velsanix.scene.SceneGroup;
import com.velsanix.scene.SceneManager;
import com.velsanix.scene.SceneObject;
import com.evvavio.scene.OverlayFactory;
import com.evvavio.scene.SceneMarker;
import com.evvavio.scene.ScenePolyline;
import com.evvavio.views.DXDualMapViewFragment;
import com.evvavio.views.component.DXMetroLine;
import com.evvavio.views.component.DXSearchView;

import org.json.JSONArray;
import org.json.JSONObject;
import com.evvavio.scene.SceneVisitors;

public class AMapMetroLineController extends DXBaseViewController implements ResultListener {


    DXSearchView searchView = null;

    /**
     * Fetched from MapViewController in setupViews; every other method uses it, so none of them
     * may run before setupViews.
     */
    DXDualMapViewFragment mapFragment = null;
    /**
     * Created in addTitleBar with a placeholder text and overwritten with the line name in
     * loadMetroLine, so the title bar must exist before a line is loaded.
     */
    private TextView titleText = null;

    /**
     * Scene group that receives the polyline and station markers; it is looked up again or created
     * on every loadMetroLine call.
     */
    protected SceneGroup highlightLayer;



    /**
     * Reads a "lng,lat" string and passes the second part first to GeoPoint3. For example,
     * "116.3,39.9" becomes GeoPoint3(39.9, 116.3). A missing key gives "" from optString, which
     * splits into one part and yields GeoPoint3(0, 0). A non-numeric part makes parseDouble throw
     * NumberFormatException.
     */
    public GeoPoint3 parseLatLng(JSONObject json, String key) {
        String locationStr = null;
        String[] ss = null;
        locationStr = json.optString(key);
        ss = locationStr.split(",");
        if (ss.length < 2)
            return new GeoPoint3(0, 0);
        return new GeoPoint3(Double.parseDouble(ss[1]), Double.parseDouble(ss[0]));
    }

    @Override
    protected void setupViews() {
        // Registers this controller as the fragment's load listener before the views are built;
        // onHiddenChanged later removes and restores the same registration.
        mapFragment = (DXDualMapViewFragment) MapViewController.getInstance().getMapFragment();
        mapFragment.setOnLoadListener(this);

        super.setupViews();

        // The title bar is added before the panel, so it becomes the earlier child of container.
        addTitleBar();
        addLinePanel();
    }

    //地图点击事件回调
    @Override
    public void onResult(Object obj) {
        // The argument must be a SceneObject, otherwise the cast throws ClassCastException; only
        // the type name is examined.
        String type = ((SceneObject) obj).getTypeName();//触发对象点类型
        if (type.equals("DXIndoorScene")) {
            //主体
        } else if (type.equals("DXMarker")) {
            //marker点击事件回调
        }
    }

    //执行命令回调
    @Override
    public void onPendingCall(MapCommand cmd) {
        // Only this command name is handled; any other command is ignored.
        if (cmd.command.equals("selectMetroLine")) {
            String lineId = cmd.getString("lineId", "");
            if (lineId.length() > 0) {

                // The id is expected as two parts joined by "_". For example, "12_13" gives lineid
                // "12" and reverseLineId "13".
                String[] ss = lineId.split("_");
                String lineid = ss[0];
                String reverseLineId = ss[1];

                double myLongitude = DXIntegratedLocationManager.getInstance().mLocationResult.longitude;
                double myLatitude = DXIntegratedLocationManager.getInstance().mLocationResult.latitude;
                // With lineId "12_13" and a location of 116.4,39.9, the query becomes
                // getBusLinePage?lineId=12&reverseLineId=13&location=116.4,39.9, longitude first.
                String urlPath = MapConfigManager.getInstance().getPoiDetailUrl() + "getBusLinePage?lineId="
                        + lineid + "&reverseLineId=" + reverseLineId + "&location="
                        + myLongitude + "," + myLatitude;
                Log.i("selectMetroLine", urlPath);

                // The map is redrawn with the unsplit id, the one matched against feature ids and
                // line-list keys, before the panel page starts loading.
                loadMetroLine(lineId);
                metroLine.loadUrl(urlPath);//加载URL

            }
            Log.i("selectMetroLine", cmd.toString());
        }
    }

    //加载线路
   public void loadMetroLine(String lineId) {

        // Without a cached JSON string there is nothing to draw, and the previous highlight stays
        // untouched.
        String jsonString = MapConfigManager.getInstance().lastJson;
        if (jsonString == null || jsonString.length() == 0)
            return;

        try {
            JSONObject outerJson = new JSONObject(jsonString);
            JSONArray jsonArray = outerJson.optJSONArray("lines");
            JSONObject buildListJson = outerJson.optJSONObject("buildingsData");
            // A missing buildingsData, buildList or lineList object throws NullPointerException
            // here; the catch at the end logs it and stops the load.
            JSONObject buildList = buildListJson.optJSONObject("buildList").optJSONObject("list");
            JSONObject linesList = buildListJson.optJSONObject("lineList").optJSONObject("list");
            if (jsonArray == null)
                return;

            SceneManager sm = mapFragment.getLocationManager();
            // Reusing the group found by name under the root keeps repeated selections from
            // stacking up extra groups. A new group is created only when none exists.
            highlightLayer = SceneVisitors.nodeFinder.findNodeByName(sm.getRoot(), "高亮路线");
            if (highlightLayer == null) {
                SceneGroup gg = OverlayFactory.getInstance().createSceneNode(IdGenerator.generateId(), "高亮路线");
                sm.addChild(sm.getRoot(), gg);
                highlightLayer = gg;
            }
            // removeNodes runs on the reused layer before any new polyline or marker is added to
            // it.
            SceneVisitors.removeVisitor.removeNodes(mapFragment.getLocationManager(), highlightLayer);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject featureJson = jsonArray.optJSONObject(i);
                JSONObject propertiesJson = featureJson.optJSONObject("properties");
                if (propertiesJson == null)
                    continue;
                String name = propertiesJson.optString("FT_NAME_DP", "");
                // Without COLOR the line is drawn in 0166cc. A value that parseColor rejects
                // throws IllegalArgumentException, which skips the stations as well.
                String color = propertiesJson.optString("COLOR", "0166cc");
                String fId = propertiesJson.optString("id", "");
                if (lineId.equals(fId)) {
                    JSONObject geometryJson = featureJson.optJSONObject("geometry");
                    JSONArray coordinatesJsonArray = geometryJson.optJSONArray("coordinates");
                    // A LineString holds a flat array of [lng, lat] pairs. Any other type is read
                    // as an array of such arrays, and its parts are appended to one list in order,
                    // so separate segments are joined into a single polyline.
                    String type = featureJson.optJSONObject("geometry").optString("type", "LineString");
                    GeoPointList tempList = new GeoPointList();//点线集合

                    if (type.equals("LineString")) {
                        for (int j = 0; j < coordinatesJsonArray.length(); j++) {
                            JSONArray array = coordinatesJsonArray.optJSONArray(j);
                            if (array == null)
                                continue;
                            GeoPoint mapPoint = new GeoPoint();
                            // Missing coordinates default to 0 rather than skipping the point.
                            mapPoint.lng = array.optDouble(0, 0);
                            mapPoint.lat = array.optDouble(1, 0);
                            tempList.points.add(mapPoint);
                        }
                    } else {
                        for (int j = 0; j < coordinatesJsonArray.length(); j++) {
                            JSONArray coordinatesJsonArray2 = coordinatesJsonArray.optJSONArray(j);
                            if (coordinatesJsonArray2 == null)
                                continue;
                            for (int k = 0; k < coordinatesJsonArray2.length(); k++) {
                                JSONArray array = coordinatesJsonArray2.optJSONArray(k);
                                if (array == null)
                                    continue;
                                GeoPoint mapPoint = new GeoPoint();
                                mapPoint.lng = array.optDouble(0, 0);
                                mapPoint.lat = array.optDouble(1, 0);
                                tempList.points.add(mapPoint);
                            }
                        }
                    }
                    titleText.setText(name);
                    ScenePolyline line = OverlayFactory.getInstance().createScenePolyline(IdGenerator.generateId(), name);
                    // The width is 13 dp converted to pixels. The z-index of 1000 sets the line's
                    // draw order within the scene.
                    line.setPoints(tempList).setWidth((float) UiUtils.dpToPx(13)).setZIndex(1000).setColor(Color.parseColor("#" + color)).update();
                    sm.addChild(highlightLayer, line);

                    // Only the first feature whose id matches is drawn.
                    break;
                }
            }
            //加载metroLine中站点
            JSONObject stationJson = null;
            // Station ids come from the line-list entry keyed by the same lineId. Each id is then
            // looked up in buildList; ids with no entry are skipped.
            if ((stationJson = linesList.optJSONObject(lineId)) != null) {//获取metroLine的站点
                JSONArray stations1 = stationJson.optJSONArray("stations");
                if (stations1 != null && buildList != null) {

                    for (int j = 0; j < stations1.length(); j++) {
                        JSONObject stationObj = buildList.optJSONObject(stations1.getString(j)); //每个站点信息
                        if (stationObj == null)
                            continue;
                        String stationCnName = stationObj.optString("cn_name", "");
                        String stationBdId = stationObj.optString("bdid", "");
                        String stationIcon = stationObj.optString("icon", "normal_stop.png");


                        GeoPoint3 stationLatLng = parseLatLng(stationObj, "location");
                        SceneMarker marker;
                        // Enabled stations use their own icon (normal_stop.png by default) at
                        // 32×32. Other stations use unable_stop.png at 22×22 with anchorY 0.5. In
                        // both cases the icon name goes to setTitle and the station name to
                        // setCategory.
                        if (stationObj.optBoolean("enable")) {
                            //生成点
                            marker = OverlayFactory.getInstance().createSceneMarker(IdGenerator.generateId(), stationBdId);//创建scene
                            marker.setScale(SceneObject.defaultWeight);
                            marker.setPosition(stationLatLng).setTitle(stationIcon).setCategory(stationCnName).setSize(32, 32).update();
                            sm.addChild(highlightLayer, marker);//把marker放入highlightLayer
                        } else {
                            marker = OverlayFactory.getInstance().createSceneMarker(IdGenerator.generateId(), stationBdId);//创建scene
                            marker.setScale(SceneObject.defaultWeight);
                            marker.setPosition(stationLatLng).setTitle("unable_stop.png").setCategory(stationCnName).setSize(22, 22).setAnchorY(0.5f).update();
                            sm.addChild(highlightLayer, marker);//把marker放入highlightLayer
                        }

                    }
                }

            }

            // Runs once the polyline and markers are in the layer, handing the route looked up by
            // the layer name to onRouteResult.
            mapFragment.onRouteResult(mapFragment.getRoute("高亮路线"), "", "");//显示


        } catch (Exception e) {
            e.printStackTrace();
            Log.i("parseFromDB", e.toString());
        }

    }

    protected void addTitleBar() {
        RelativeLayout al = new RelativeLayout(getActivity());//容器
        al.setBackgroundColor(UiUtils.colorWhite);//白色
        // The bar spans the full width at 50 dp high; the back button is 25 dp square with a 12 dp
        // left margin.
        al.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UiUtils.dpToPx(50)));
        RelativeLayout.LayoutParams lpa = new RelativeLayout.LayoutParams(UiUtils.dpToPx(25), UiUtils.dpToPx(25));
        lpa.addRule(RelativeLayout.CENTER_VERTICAL);//居中
        lpa.addRule(RelativeLayout.END_OF);

        ImageView backButton = new ImageView(getActivity());
        backButton.setImageBitmap(BitmapManager.getInstance().getBitmap("go_back_gray_3x.png"));//返回按钮

        backButton.setOnClickListener(new BackToMapClickListener(this));
        lpa.setMargins(UiUtils.dpToPx(12), 0, 0, 0);
        al.addView(backButton, lpa);

        // Gives the bar an id derived from containerId.
        al.setId(containerId + 1);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);//居中
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);


        titleText = new TextView(getActivity());
        titleText.setText("地铁路线");

        titleText.setTextSize(18);
        titleText.setTextColor(UiUtils.colorDarkText);
        al.addView(titleText, lp2);
        container.addView(al);

    }

    //地铁路线容器
    LinearLayout panelLayout;
    LinearLayout headerLayout;
    TextView locationText;
    LinearLayout dividerView;
    ImageView arrowIcon;
    TextView searchResultButton;
    DXMetroLine metroLine;

    protected void addLinePanel() {
        panelLayout = new LinearLayout(getActivity());//地铁面板

        GradientDrawable gd = new GradientDrawable();
        //最后结果其实就是按照lefttop,righttop,rightbottom,leftbottom顺序来按照顺时针顺序，做出圆角效果
        int bc = UiUtils.dpToPx(10);
        // The eight values are x/y radius pairs, so only the two top corners are rounded by 10 dp
        // and the bottom stays square against the screen edge.
        gd.setCornerRadii(new float[]{bc, bc, bc, bc, 0, 0, 0, 0});
        gd.setColor(Color.parseColor("#ffffff"));
        panelLayout.setBackground(gd);
        panelLayout.setOrientation(LinearLayout.VERTICAL);
        //平摆顶部容器
        headerLayout = new LinearLayout(getActivity());
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER);

        // The header row is 40 dp high; tapping it triggers MetroLinePanelHideClickListener.
        LinearLayout.LayoutParams lpa = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(40));

        lpa.gravity = Gravity.CENTER;
        panelLayout.addView(headerLayout, lpa);
        headerLayout.setOnClickListener(new MetroLinePanelHideClickListener(this));
        //初始文字
        locationText = new TextView(getActivity());
        locationText.setText("未获取到当前位置");
        locationText.setTextSize(16);
        // The location text and the search-result button both start hidden; only their listeners
        // and other code can bring them into view.
        locationText.setVisibility(View.GONE);
        locationText.setTextColor(UiUtils.colorGray);
        locationText.setSingleLine(true);
        locationText.setEllipsize(TextUtils.TruncateAt.END);//省略号位置

        headerLayout.addView(locationText);
        //初始按钮
        arrowIcon = new ImageView(getActivity());
        arrowIcon.setImageBitmap(BitmapManager.getInstance().getBitmap("drop_down_3x.png"));
        // The drop-down icon is 15 dp square with 7 dp margins on every side.
        lpa = new LinearLayout.LayoutParams(UiUtils.dpToPx(15), UiUtils.dpToPx(15));//设置下拉图标大小
        lpa.gravity = Gravity.CENTER;
        lpa.setMargins(UiUtils.dpToPx(7), UiUtils.dpToPx(7), UiUtils.dpToPx(7), UiUtils.dpToPx(7));
        headerLayout.addView(arrowIcon, lpa);
        //分割线
        dividerView = new LinearLayout(getActivity());
        dividerView.setBackgroundColor(Color.rgb(230, 230, 230));
        // A 1 dp full-width grey line separates the header from the content below.
        lpa = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(1));
        panelLayout.addView(dividerView, lpa);

        //搜索结果
        searchResultButton = new TextView(getActivity());
        searchResultButton.setBackgroundColor(UiUtils.colorWhite);
        searchResultButton.setVisibility(View.GONE);
        searchResultButton.setText("点击查看搜索结果");
        searchResultButton.setTextColor(UiUtils.colorGray);
        searchResultButton.setTextSize(18);
        searchResultButton.setOnClickListener(new MetroLinePanelShowClickListener(this));
        lpa = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(26));
        lpa.gravity = Gravity.CENTER_HORIZONTAL;
        lpa.setMargins(UiUtils.dpToPx(7), UiUtils.dpToPx(7), UiUtils.dpToPx(7), UiUtils.dpToPx(7));

        panelLayout.addView(searchResultButton, lpa);
        //地铁面板高度
        metroLine = new DXMetroLine(getContext());
        // The panel's web content is capped at 240 dp high. setupChromeClient runs before the view
        // is added to the panel.
        metroLine.setMaxHeight(UiUtils.dpToPx(240));

        metroLine.setupChromeClient();
        panelLayout.addView(metroLine);
        // 此处写panelLayout 是显示出来的布局
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchors the panel to the bottom of container across its full width.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        panelLayout.setLayoutParams(layoutParams);
        container.addView(panelLayout, layoutParams);
    }

    @Override
    public void onDestroy() {
        // The parent's teardown runs first. metroLine is then destroyed and set to null, so a
        // repeated call skips it.
        super.onDestroy();

        if (metroLine != null) {
            metroLine.destroy();
            metroLine = null;
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, this controller stops receiving load callbacks and loadCity is called for
        // the layer with false. getHistory is only requested while the controller is not
        // destroyed.
        if (hidden) {
            mapFragment.setOnLoadListener(null);

            mapFragment.loadCity("高亮路线", false);
            if (!destroyed) {
                mapFragment.getHistory(false);
            }
        } else {
            // When shown again, the listener is restored, loadCity is called for the same layer
            // with true, and onMarkerTap is invoked.
            mapFragment.setOnLoadListener(this);
            mapFragment.loadCity("高亮路线", true);
            mapFragment.onMarkerTap();
        }
    }
}
