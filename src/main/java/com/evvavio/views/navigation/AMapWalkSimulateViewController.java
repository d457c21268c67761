/*
 * Walking simulation built on the drive view. "startSimulate" clears arrived, reads routeState and
 * the coordinates (defaulting to 0.0), sets 15 dp icons by routeState bits 1 and 2, and requests a
 * route with a WalkSimulateListener. finishWalkSimulate reports the route finished only when not
 * paused and after arrived is true, then shows the overview if bit 2 is set. pauseNavi, resumeNavi
 * and resetNavi keep paused3 in step with the shared NavigationSession.
 */
package com.evvavio.views.navigation;

import android.graphics.Bitmap;

import com.amap.api.navi.AMapNaviViewOptions;
import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.map.interfaces.MapCommand;
import com.evvavio.api.DXMapApi;
import com.evvavio.model.NavigationSession;

public class AMapWalkSimulateViewController extends AMapDriveNaviViewController {
	/**
	 * true after pauseNavi until resumeNavi or resetNavi runs, and while true it blocks
	 * finishWalkSimulate.
	 */
	protected boolean paused3 = false;
	protected boolean arrived = false;

	@Override
	public void onPendingCall(MapCommand cmd) {
		String command = cmd.command;
		if(command.equals("startSimulate")){   
			// Cleared on each start, so an arrival from an earlier run cannot finish the new one.
			arrived = false;
			routeState = cmd.getInt("routeState", 0);
			GeoPoint3 startPt = new GeoPoint3(cmd.getDouble("startLat", 0.0), cmd.getDouble("startLon", 0.0));
			GeoPoint3 endPt = new GeoPoint3(cmd.getDouble("targetLat", 0.0), cmd.getDouble("targetLon", 0.0));
			// 设置viewoptions
			AMapNaviViewOptions options = naviView.getViewOptions();
            Bitmap startBitmap = null;
    		if((routeState & 1)!=0)
    			startBitmap = BitmapManager.getInstance().getResizedBitmap("select_start_3x.png", UiUtils.dpToPx(15), UiUtils.dpToPx(15));
    		else
    			startBitmap = BitmapManager.getInstance().getResizedBitmap("icon_huan_2x.png", UiUtils.dpToPx(15), UiUtils.dpToPx(15));
    		options.setStartPointBitmap(startBitmap);
            Bitmap endBitmap = null;
    		if((routeState & 2)!=0)
    			endBitmap = BitmapManager.getInstance().getResizedBitmap("select_end_3x.png", UiUtils.dpToPx(15), UiUtils.dpToPx(15));
    		else
    			endBitmap = BitmapManager.getInstance().getResizedBitmap("icon_huan_2x.png", UiUtils.dpToPx(15), UiUtils.dpToPx(15));
    		options.setEndPointBitmap(endBitmap);
            options.setRouteListButtonShow(false);
            naviView.setViewOptions(options);
            NavigationSession.getInstance().requestRoute(startPt, endPt,new WalkSimulateListener(this));			
		}
	}
	
	protected void finishWalkSimulate(){
		if(paused3) return;
		if(!arrived) return;
		DXMapApi.getInstance().HandleMapRouteFinished();
    	if((routeState & 2)!=0) showOverview();
	}
	
	@Override
	protected void pauseNavi() {
		paused3 = true;
		NavigationSession.getInstance().pauseNavi();
	}

	@Override
	protected void resetNavi() {
		// Destroys the session rather than pausing it, and clears paused3 so a later finish is not
		// blocked.
		paused3 = false;
		NavigationSession.getInstance().destroy();
	}

	@Override
	protected void resumeNavi() {
		paused3 = false;
		NavigationSession.getInstance().resumeNavi();
	}
	
	/**
	 * Unlike the drive simulation, screen pause and resume here affect only the navi view, not the
	 * session.
	 */
	@Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
}
