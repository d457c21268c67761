/*
 * Runs a transit-leg navigation screen on an AMap map. buildLayout puts a tip bar at the top, and
 * onPostInit adds a bottom close bar, a hidden "arrived" button and a hidden arrival summary
 * panel. onPendingCall then fills these views for a "startNavigation" or "startSimulate" command
 * by drawing the leg's BusPath as a TransitRouteOverlay. That overlay is the state shared by the
 * pause, resume and reset hooks, and each of them does nothing until a start command has created
 * it. Tip and end events are posted to handler2 as message 0 and message 1 instead of changing
 * views directly.
 */
package com.evvavio.views.navigation;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.foundation.utils.MapConfig;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.model.NavigationSession;
import com.evvavio.overlay.BusPath;
import com.evvavio.overlay.DXRouteOverlay;
import com.evvavio.overlay.NaviCallback;
import com.evvavio.overlay.NaviEvent;
import com.evvavio.overlay.RouteOption;
import com.evvavio.overlay.RouteSegment;
import com.evvavio.overlay.TransitRouteOverlay;
import com.evvavio.utlis.MapUtils;
import com.evvavio.views.component.DXNaviButtonView;
import com.evvavio.views.component.DXNaviTipView;
import com.evvavio.views.component.DXTextButtonView;

public class AMapBusNaviViewController extends AMapBaseNaviViewController implements
        AMap.InfoWindowAdapter
        , AMap.OnInfoWindowClickListener
        , AMap.OnMapClickListener
        , AMap.OnMapLoadedListener
        , AMap.OnMarkerClickListener, NaviCallback {

    /**
     * Created in buildLayout; a start command replaces its text with the segment label.
     */
    public DXNaviTipView tipView;
    /**
     * Created in onPostInit with the close icon. A start command swaps that icon for the segment's
     * icon, so onPendingCall must run after onPostInit.
     */
    public DXNaviButtonView naviButton;
    public String naviInfo = "";
    /**
     * Leg currently shown. It stays null until a start command supplies one, and a null leg leaves
     * naviOverlay unset.
     */
    protected BusPath routeStep = null;
    /**
     * Only onPendingCall creates this, so every pause, resume and reset hook checks it for null
     * first.
     */
    protected TransitRouteOverlay naviOverlay = null;
    /**
     * Hidden when created; only startNavigation shows it, and only when bit 0x02 of routeState is
     * clear.
     */
    protected DXTextButtonView arrivedButton = null;
    protected DXRouteOverlay routeOverlay;
    /**
     * Bit flags from the start command. The initial -1 has every bit set, so bit 0x02 reads as set
     * until a command overwrites it.
     */
    int routeState = -1;
    /**
     * Arrival summary panel, built with visibility GONE in onPostInit.
     */
    RelativeLayout arrivedLayout;

    @Override
    public void onBind(MapCommandCallback callback){
        confirmExit(false, callback);
    }

    /**
     * Receives the messages posted by onTipChanged (what 0) and onNavigationEnd (what 1).
     */
    Handler handler2 = new BusNaviHandler(this);

    /**
     * Station and location updates are ignored; only tip text and the end of navigation are acted
     * on.
     */
    @Override
    public void onStationChanged(NaviEvent event){}
    @Override
    public void onLocationChanged(GeoPoint3 info){}
    @Override
    public void onTipChanged(String s){
        Message message = new Message();
        message.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("navi_info", s);
        message.setData(bundle);
        handler2.sendMessage(message);
    }
    @Override
    public void handleResult(boolean isBack, MapCommandCallback callback){
        confirmExit(isBack, callback);
    }

    @Override
    protected void buildLayout(){
        // The root takes the base class's containerId. smallMargin is in pixels: 112 dp converted
        // by dpToPx.
        rootLayout = new RelativeLayout(getActivity());
        rootLayout.setId(containerId);

        smallMargin = UiUtils.dpToPx(112);

        // The tip bar takes toolbarId and a fixed 100 dp height. It has no placement rule, so
        // RelativeLayout puts it at the top left.
        tipView = new DXNaviTipView(getActivity());
        tipView.setId(toolbarId);
        tipView.setIconBitmap(BitmapManager.getInstance().getBitmap("ab_point_warn_icon.png"));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UiUtils.dpToPx(100));
        rootLayout.addView(tipView, layoutParams);

        // Hands the finished root to the base class through rootView3.
        rootView3 = rootLayout;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    protected void pauseNavi(){
        if(naviOverlay != null) {
            naviOverlay.stopCurrentSegment();
        }
    }

    @Override
    protected void resetNavi(){
        // The shared session is destroyed unconditionally, even when no route was ever drawn.
        NavigationSession.getInstance().destroy();
        if(naviOverlay != null){
            naviOverlay.reset();
        }
    }

    @Override
    protected void resumeNavi(){
        if(naviOverlay != null) {
            naviOverlay.resumeCurrent();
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

    @Override
    public void onPendingCall(MapCommand cmd){
        if (cmd.command.equals("startNavigation")) {
            setTitle2(MapConfig.getInstance().name);
            routeStep = (BusPath) cmd.get("routeStep");
            routeState = (Integer)cmd.get("routeState");

            if(routeStep == null) return;

            // segment is the same busLine given to the overlay; its icon and label feed the bottom
            // button and the tip bar.
            RouteSegment segment =  routeStep.busLine;
            naviOverlay = new TransitRouteOverlay(getActivity()
                    , aMap, routeStep.busLine, routeStep.start.point, routeStep.end.point);
            naviOverlay.setMarkersVisible(true);
            naviOverlay.setLineWidth(UiUtils.dpToPx(7));
            naviOverlay.zoomToRoute();
            naviOverlay.update();
            // Navigation mode starts matching on the overlay and never registers this controller
            // as its callback, unlike startSimulate.
            naviOverlay.startMatching();
            naviButton.setIconBitmap(MapUtils.getSegmentIcon(segment));
            tipView.setTipText(MapUtils.getSegmentLabel(segment));
            // Example: routeState 5 (binary 101) gives 5 & 2 = 0, so the button is shown;
            // routeState 2 or 6 gives 2 and the button stays hidden.
            if((this.routeState & 0x02) == 0){
                arrivedButton.setVisibility(View.VISIBLE);
            }
        } else if (cmd.command.equals("startSimulate")) {
            setTitle2(MapConfig.getInstance().name);
            routeStep = (BusPath) cmd.get("routeStep");
            routeState = (Integer)cmd.get("routeState");

            if(routeStep == null) return;

            RouteSegment segment =  routeStep.busLine;
            naviOverlay = new TransitRouteOverlay(getActivity()
                    , aMap, routeStep.busLine, routeStep.start.point, routeStep.end.point);
            naviOverlay.setMarkersVisible(true);
            naviOverlay.setLineWidth(UiUtils.dpToPx(7));
            naviOverlay.zoomToRoute();
            naviOverlay.update();
            naviOverlay.setCallback(this);
            naviButton.setIconBitmap(MapUtils.getSegmentIcon(segment));
            tipView.setTipText(MapUtils.getSegmentLabel(segment));
        }
    }

    @Override
    public void onNavigationEnd() {
        // Sends message 1 with no data, so a receiver can tell it from a tip only by what.
        handler2.sendEmptyMessage(1);
    }

    @Override
    protected void onPostInit() {
        naviButton = new DXNaviButtonView(getActivity());
        naviButton.setId(closeButtonId);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UiUtils.dpToPx(40));
        // The close bar is 40 dp high and pinned to the bottom; its closeButtonId is the anchor
        // that arrivedButton is placed above.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        naviButton.setLabelColor(Color.GREEN);
        naviButton.setIconBitmap(BitmapManager.getInstance().getBitmap("icon_close.png"));
        naviButton.setNavListener(new BusBackHandler(this));

        rootLayout.addView(naviButton, layoutParams);

        // Summary panel: white, pinned to the bottom and centered horizontally, with a 20 dp close
        // icon in its top-right corner.
        arrivedLayout = new RelativeLayout(getActivity());
        arrivedLayout.setGravity(Gravity.BOTTOM);
        arrivedLayout.setVisibility(View.GONE);

        RelativeLayout.LayoutParams arrivedLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        arrivedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        arrivedLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        arrivedLayout.setBackgroundColor(UiUtils.colorWhite);

        ImageView icon = new ImageView(getActivity());
        icon.setImageBitmap(BitmapManager.getInstance().getBitmap("icon_close.png"));
        icon.setOnClickListener(new BusExitClickListener(this));
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(20), UiUtils.dpToPx(20));
        iconParams.topMargin = UiUtils.dpToPx(10);
        iconParams.rightMargin = UiUtils.dpToPx(10);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrivedLayout.addView(icon, iconParams);

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tv = new TextView(getActivity());
        tv.setText("您已到达目的地，导航结束");
        tv.setTextSize(18);
        tv.setTextColor(UiUtils.colorBlue);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setPadding(0, UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5));
        tv.setSingleLine(true);

        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(tv, tvParams);


        // Route figures are read once, when the panel is built, so a route chosen later does not
        // change the text. With no current route the panel shows 0 distance, 0 duration and a
        // fixed default destination label.
        NavigationSession session = NavigationSession.getInstance();
        RouteOption option = session.getCurrentRoute();
        float distance = 0;
        long duration = 0;
        String destination = "地铁终点";
        if(option != null){
            // The option's score is what the panel shows as distance.
            distance = option.score;
            duration = option.duration;
            destination = option.summary;
        }
        String distance_str = UiUtils.formatDistance(distance);
        String duration_str = UiUtils.formatTime(duration);
        TextView tv2 = new TextView(getActivity());
        tv2.setText("总耗时"+ duration_str + "，" + "距离" + distance_str);
        tv2.setTextSize(14);
        tv2.setTextColor(UiUtils.colorGray);
        tv2.setGravity(Gravity.CENTER_HORIZONTAL);
        tv2.setPadding(0, UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5));
        tv2.setSingleLine(true);
        linearLayout.addView(tv2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // card with start and end names
        LinearLayout wrapper = new LinearLayout(getActivity());
        // 30 dp side margins and a 10 dp bottom margin inset the card inside the panel.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(UiUtils.dpToPx(30), 0, UiUtils.dpToPx(30), UiUtils.dpToPx(10));

        // Rounded 5 dp background; the stroke and the fill use the same color, so no separate
        // border shows.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(UiUtils.dpToPx(5));
        gradientDrawable.setStroke(UiUtils.dpToPx(1), UiUtils.colorWhiteGray);
        gradientDrawable.setColor(UiUtils.colorWhiteGray);
        wrapper.setBackground(gradientDrawable);

        // The left column stacks the start flag over the end flag, each 20 dp square with 15 dp
        // side and 8 dp vertical margins.
        LinearLayout flag_layout = new LinearLayout(getActivity());
        flag_layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams flagParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView start_flag = new ImageView(getActivity());
        start_flag.setImageBitmap(BitmapManager.getInstance().getBitmap("start_flag_3x.png"));
        LinearLayout.LayoutParams flagIconParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(20), UiUtils.dpToPx(20));
        flagIconParams.setMargins(UiUtils.dpToPx(15), UiUtils.dpToPx(8), UiUtils.dpToPx(15), UiUtils.dpToPx(8));
        flag_layout.addView(start_flag, flagIconParams);
        ImageView end_flag = new ImageView(getActivity());
        end_flag.setImageBitmap(BitmapManager.getInstance().getBitmap("end_flag_3x.png"));
        LinearLayout.LayoutParams endIconParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(20), UiUtils.dpToPx(20));
        endIconParams.setMargins(UiUtils.dpToPx(15), UiUtils.dpToPx(8), UiUtils.dpToPx(15), UiUtils.dpToPx(8));
        flag_layout.addView(end_flag, endIconParams);

        wrapper.addView(flag_layout, flagParams);

        LinearLayout label_layout = new LinearLayout(getActivity());
        label_layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        label_layout.setLayoutParams(labelParams);

        // Start and end names come from the MapViewController singleton at build time, like the
        // route figures above.
        String start_name = MapViewController.getInstance().startName;
        String end_name = MapViewController.getInstance().targetName;

        TextView tv3 = new TextView(getActivity());
        tv3.setText(start_name);
        tv3.setTextSize(16);
        tv3.setTextColor(UiUtils.colorPrimaryBlue);
        tv3.setSingleLine(true);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params3.setMargins(UiUtils.dpToPx(3), UiUtils.dpToPx(3), UiUtils.dpToPx(3), UiUtils.dpToPx(3));
        tv3.setPadding(0, UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5));
        label_layout.addView(tv3, params3);


        // A strip 1 dp tall, inset 15 dp on the right, acts as the divider between the two names.
        LinearLayout layout2 = new LinearLayout(getActivity());
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UiUtils.dpToPx(1));
        layout2.setBackgroundColor(UiUtils.colorLightAsh);
        params2.setMargins(0, 0, UiUtils.dpToPx(15), 0);
        layout2.setLayoutParams(params2);
        label_layout.addView(layout2);

        TextView tv4 = new TextView(getActivity());
        tv4.setText(end_name);
        tv4.setTextSize(16);
        tv4.setTextColor(UiUtils.colorRed);
        tv4.setPadding(0, UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5));
        tv4.setSingleLine(true);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params4.setMargins(UiUtils.dpToPx(3), UiUtils.dpToPx(3), UiUtils.dpToPx(3), UiUtils.dpToPx(3));
        label_layout.addView(tv4, params4);

        wrapper.addView(label_layout);
        linearLayout.addView(wrapper, params);
        arrivedLayout.addView(linearLayout, linearLayoutParams);

        arrivedButton = new DXTextButtonView(getActivity());
        // The text includes the destination read above. The button sits 50 dp above the close bar,
        // centered, and starts GONE until startNavigation shows it.
        arrivedButton.setText("我已到达"+ destination + "，点击继续导航");
        arrivedButton.setListener(new RouteFinishedListener(this));
        RelativeLayout.LayoutParams buttonParams = UiUtils.createRelativeLayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.bottomMargin = UiUtils.dpToPx(50);
        buttonParams.addRule(RelativeLayout.ABOVE, closeButtonId);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(arrivedButton, buttonParams);
        arrivedButton.setVisibility(View.GONE);

        // Added last, so RelativeLayout draws the panel over the tip bar, close bar and arrived
        // button.
        rootLayout.addView(arrivedLayout, arrivedLayoutParams);
    }
}
