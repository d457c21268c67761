/*
 * Walking navigation built on the drive view. A "startNavigation" command reads routeState and the
 * start and target coordinates, which default to 0.0 when absent. It picks 12 dp icons from
 * routeState bits 1 and 2 and requests a route through WalkRouteCallback. When bit 2 is clear, a
 * bottom button lets the user declare arrival. Selecting the route starts navigation; its start
 * and stop callbacks set arrived and post finishWalkNavi to a handler.
 */
package com.evvavio.views.navigation;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.amap.api.navi.AMapNaviViewOptions;
import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;
import com.evvavio.model.NavigationSession;
import com.evvavio.views.component.DXTextButtonView;

public class AMapWalkNaviViewController extends AMapDriveNaviViewController {
	/**
	 * While true, finishWalkNavi does nothing; WalkErrorDialogListener sets it back to false.
	 */
	protected boolean paused2 = false;
	/**
	 * Set by WalkArrivedCallback and WalkRouteRetryCallback; finishWalkNavi returns early until it
	 * is true.
	 */
	protected boolean arrived = false;
	protected DXTextButtonView arrivedButton = null;

	@Override
	protected void initMapView(Bundle options){
    	super.initMapView(options);
		arrivedButton = new DXTextButtonView(getActivity(), Color.BLACK, 0.9f, Color.WHITE);
		arrivedButton.setText("我已到达步行终点，点击继续导航");
		arrivedButton.setListener(new WalkArrivedCallback(this));
		// The button sits centred, 50 dp above the bottom, and is added hidden; onPendingCall
		// shows it only when bit 2 of routeState is clear.
		RelativeLayout.LayoutParams params = UiUtils.createRelativeLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = UiUtils.dpToPx(50);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rootLayout.addView(arrivedButton, params);
		arrivedButton.setVisibility(View.GONE);
    }
	
	@Override
	public void onPendingCall(MapCommand cmd) {
		String command = cmd.command;
		if(command.equals("startNavigation")){
			routeState = (Integer) cmd.get("routeState");
			// routeState ends up as the value getInt returns.
			routeState = cmd.getInt("routeState", 0);
			GeoPoint3 startPt = new GeoPoint3(cmd.getDouble("startLat", 0.0), cmd.getDouble("startLon", 0.0));
			GeoPoint3 endPt = new GeoPoint3(cmd.getDouble("targetLat", 0.0), cmd.getDouble("targetLon", 0.0));
			
			AMapNaviViewOptions options = naviView.getViewOptions();
			Bitmap startBitmap = null;
			// Example: routeState 1 gives select_start_3x.png at the start, and since 1 & 2 is 0
			// it gives icon_huan_2x.png at the end plus the arrival button. routeState 3 uses both
			// select icons and keeps the button hidden.
			if((routeState & 1)!=0)
			    startBitmap = BitmapManager.getInstance().getResizedBitmap("select_start_3x.png", UiUtils.dpToPx(12), UiUtils.dpToPx(12));
			else
			    startBitmap = BitmapManager.getInstance().getResizedBitmap("icon_huan_2x.png", UiUtils.dpToPx(12), UiUtils.dpToPx(12));
            options.setStartPointBitmap(startBitmap);
            Bitmap endBitmap = null;
            if((routeState & 2)!=0)
            	endBitmap = BitmapManager.getInstance().getResizedBitmap("select_end_3x.png", UiUtils.dpToPx(12), UiUtils.dpToPx(12));
            else
            	endBitmap = BitmapManager.getInstance().getResizedBitmap("icon_huan_2x.png", UiUtils.dpToPx(12), UiUtils.dpToPx(12));
            options.setEndPointBitmap(endBitmap);
            options.setRouteListButtonShow(false);
            naviView.setViewOptions(options);
			// The result comes back through WalkRouteCallback, whose selectItem starts the actual
			// navigation.
			NavigationSession.getInstance().requestRoute(startPt, endPt,new WalkRouteCallback(this));
			// 终点不是目标时显示到达按钮
			if((routeState & 2)==0)
				arrivedButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reached through WalkArrivedHandler and WalkRetryHandler after arrived is set. The arrival
	 * button's callback sets arrived too, but it reports the finish itself.
	 */
	protected void finishWalkNavi() {
		if(paused2) return;
		if(!arrived) return;
		DXMapApi.getInstance().HandleMapRouteFinished();
		// 在页面上额外显示route overview
    	if((routeState & 2)!=0) showOverview();
	}
}
