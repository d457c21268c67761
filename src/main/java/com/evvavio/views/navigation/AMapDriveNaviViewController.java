/*
 * Hosts an AMapNaviView for turn-by-turn navigation and builds a white arrival card that stays
 * hidden below it. The card holds a close button, a title, total time and distance, and the start
 * and end names. A "startNavigation" command stores the routeState bit mask and starts the shared
 * NavigationSession, passing a DriveNaviStateCallback bound to this controller. Callers test bit
 * value 2 of routeState before calling showOverview, which reveals the card. Lifecycle calls are
 * forwarded to the navi view until onDestroyView destroys it; the listener callbacks either return
 * to "MapStateRoute" or do nothing.
 */
package com.evvavio.views.navigation;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.velsanix.foundation.utils.BitmapManager;
import com.velsanix.foundation.utils.CacheManager;
import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.map.interfaces.MapCommandCallback;
import com.velsanix.map.interfaces.MapCommand;
import com.velsanix.map.interfaces.MapViewController;
import com.evvavio.api.DXMapApi;
import com.evvavio.model.NavigationSession;
import com.evvavio.model.RouteNavigator;
import com.evvavio.views.component.BitmainRelativeLayout;

import java.util.TimerTask;

public class AMapDriveNaviViewController extends AMapBaseNaviViewController implements AMapNaviViewListener{
	protected AMapNaviView naviView;
	/**
	 * Bit mask copied from the start command. Bit values 1 and 2 are tested by subclasses and
	 * callbacks; the default of 3 sets both.
	 */
	protected int routeState = 3;
	/**
	 * Pending lock-recovery task; restartTimer cancels it before scheduling a new one, so it
	 * leaves at most one scheduled.
	 */
	protected TimerTask timerTask = null;
    /**
     * Set to true by onLockMap when it receives false; resuming does not clear it.
     */
    protected boolean mapLocked = false;
    RelativeLayout arrivedLayout;
    
	/**
	 * Delay before DriveRecoverLockTask runs after restartTimer: 10000 ms, so 10 seconds.
	 */
	protected int timeoutMillis=10000;
	protected int intervalMillis=1000;
    
    @Override
    protected void initMapView(Bundle options) {
        // The root is a BitmainRelativeLayout so touches can be reported to DriveTimerListener;
        // the finished tree is handed to rootView3 at the end.
        rootLayout = new BitmainRelativeLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);
        rootLayout.setVisibility(View.VISIBLE);
        ((BitmainRelativeLayout)rootLayout).setTouchListener(new DriveTimerListener(this));
        
        naviView = new AMapNaviView(getActivity());
        naviView.setId(1);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(naviView,params4);
        
        // Options are read, changed and written back, so the traffic line is off before onCreate
        // receives the saved-state bundle.
        AMapNaviViewOptions options2 = naviView.getViewOptions();
        options2.setTrafficLine(false);
        naviView.setViewOptions(options2);
        naviView.onCreate(options);
        // This controller receives every AMapNaviViewListener callback implemented below.
        naviView.setAMapNaviViewListener(this);
        
        // The arrival card starts GONE; showOverview is the only code here that makes it visible.
        arrivedLayout = new RelativeLayout(getActivity());
        arrivedLayout.setId(overlayId);
        arrivedLayout.setGravity(Gravity.BOTTOM);
        arrivedLayout.setVisibility(View.GONE);
        
		RelativeLayout.LayoutParams arrivedParams =  new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pinned to the bottom edge and spanning the width, so the card covers the lower part of
		// the navi view.
		arrivedParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		arrivedParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        arrivedLayout.setBackgroundColor(UiUtils.colorWhite);
		ImageView closeButton = new ImageView(getActivity());
		closeButton.setImageBitmap(BitmapManager.getInstance().getBitmap("icon_close.png"));
		// The close button destroys the session and leaves the screen; see NaviCloseClickListener.
		closeButton.setOnClickListener(new NaviCloseClickListener(this));
		// A 20 by 20 dp icon, inset 10 dp from the top and right edges.
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(20), UiUtils.dpToPx(20));
		closeParams.topMargin = UiUtils.dpToPx(10);
		closeParams.rightMargin = UiUtils.dpToPx(10);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrivedLayout.addView(closeButton, closeParams);
		
        // 卡片上的垂直布局
        LinearLayout layout2 =  new LinearLayout(getActivity());
        layout2.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams22 = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 标题部分
        TextView titleView2 = new TextView(getActivity());
        titleView2.setText("您已到达目的地，导航结束");
        titleView2.setTextSize(18);
        titleView2.setTextColor(UiUtils.colorBlue);
        titleView2.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView2.setPadding(0, UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5));
        titleView2.setSingleLine(true);
        LinearLayout.LayoutParams textLayoutParam = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout2.addView(titleView2, textLayoutParam);
        
        // 副标题部分
        float dis = 1000;
        long time = 100;
        // The fallbacks 1000 and 100 stay in place if reading the current route throws, for
        // example when getCurrentRoute returns null and the field read raises a
        // NullPointerException. The distance shown comes from the route's score field.
        try{
        	dis = NavigationSession.getInstance().getCurrentRoute().score;
        	time = NavigationSession.getInstance().getCurrentRoute().duration;
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        // The text is formatted once, while the view is built, so the card shows the route values
        // from creation time, not from arrival.
        String distanceText = UiUtils.formatDistance(dis);
		String timeText = UiUtils.formatTime(time);
        TextView timeText2 = new TextView(getActivity());
        timeText2.setText("总耗时"+timeText+"，距离"+distanceText);
        timeText2.setTextSize(14);
        timeText2.setTextColor(UiUtils.colorGray);
        timeText2.setGravity(Gravity.CENTER_HORIZONTAL);
        timeText2.setPadding(0, UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5));
        timeText2.setSingleLine(true);
        layout2.addView(timeText2,new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // 起点终点部分
        LinearLayout trackContainer = new LinearLayout(getActivity());
        LinearLayout.LayoutParams colorLayoutParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 30 dp side margins and a 10 dp bottom gap inset the grey track box inside the card.
        colorLayoutParams.setMargins(UiUtils.dpToPx(30),0,UiUtils.dpToPx(30),UiUtils.dpToPx(10));
		// 背景灰色
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius(UiUtils.dpToPx(5));
		shape.setStroke(UiUtils.dpToPx(1), UiUtils.colorWhiteGray);
		shape.setColor(UiUtils.colorWhiteGray);
		trackContainer.setBackground(shape);
		
		LinearLayout.LayoutParams imagesLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Flag column: the start flag sits above the end flag, each 20 dp with 15 dp side margins
		// and 8 dp vertical margins, beside the start and end names.
		LinearLayout flagContainer = new LinearLayout(getActivity());
		flagContainer.setOrientation(LinearLayout.VERTICAL);
		ImageView startImage = new ImageView(getActivity());
		startImage.setImageBitmap(BitmapManager.getInstance().getBitmap("start_flag_3x.png"));
		LinearLayout.LayoutParams imgLayoutParams = new  LinearLayout.LayoutParams(UiUtils.dpToPx(20), UiUtils.dpToPx(20));
		imgLayoutParams.setMargins(UiUtils.dpToPx(15), UiUtils.dpToPx(8), UiUtils.dpToPx(15), UiUtils.dpToPx(8));
		flagContainer.addView(startImage, imgLayoutParams);
		ImageView endImage = new ImageView(getActivity());
		endImage.setImageBitmap(BitmapManager.getInstance().getBitmap("end_flag_3x.png"));
		// A separate params object is built for the end image instead of sharing the one already
		// attached to the start image.
		imgLayoutParams = new  LinearLayout.LayoutParams(UiUtils.dpToPx(20), UiUtils.dpToPx(20));
		imgLayoutParams.setMargins(UiUtils.dpToPx(15), UiUtils.dpToPx(8), UiUtils.dpToPx(15), UiUtils.dpToPx(8));
		flagContainer.addView(endImage, imgLayoutParams);
		trackContainer.addView(flagContainer, imagesLayoutParam);
		
		// 路径名称text
		LinearLayout trackTextLayout = new LinearLayout(getActivity());
		trackTextLayout.setOrientation(LinearLayout.VERTICAL);
		trackTextLayout.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
		// Both names are read from the shared MapViewController when the view is built.
		String startName = MapViewController.getInstance().startName;
		String endName = MapViewController.getInstance().targetName;
		// 起点
		TextView startText = new TextView(getActivity());
		startText.setText(startName);
		startText.setTextSize(16);
		startText.setTextColor(UiUtils.colorPrimaryBlue);
		startText.setSingleLine(true);
		LinearLayout.LayoutParams trackTextParams1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		trackTextParams1.setMargins(UiUtils.dpToPx(3), UiUtils.dpToPx(3), UiUtils.dpToPx(3), UiUtils.dpToPx(3));
		startText.setPadding(0, UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5));
		trackTextLayout.addView(startText, trackTextParams1);
		// 分割线
		LinearLayout split = new LinearLayout(getActivity());
		split.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,UiUtils.dpToPx(1));
		split.setBackgroundColor(UiUtils.colorLightAsh);
		// The 1 dp divider stops 15 dp short of the right edge.
		splitParams.setMargins(0, 0, UiUtils.dpToPx(15), 0);
		split.setLayoutParams(splitParams);
		trackTextLayout.addView(split);
		
		// 终点
		TextView endText = new TextView(getActivity());
		endText.setText(endName);
		endText.setTextSize(16);
		endText.setTextColor(UiUtils.colorRed);
		endText.setPadding(0, UiUtils.dpToPx(5), 0, UiUtils.dpToPx(5));
		endText.setSingleLine(true);
		LinearLayout.LayoutParams trackTextParams2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		trackTextParams2.setMargins(UiUtils.dpToPx(3), UiUtils.dpToPx(3), UiUtils.dpToPx(3), UiUtils.dpToPx(3));
		trackTextLayout.addView(endText, trackTextParams2);
		
		// 添加起点，终点部分
		trackContainer.addView(trackTextLayout);
		layout2.addView(trackContainer, colorLayoutParams);
        
        arrivedLayout.addView(layout2, layoutParams22);

		rootLayout.addView(arrivedLayout,arrivedParams);
        // Subclasses add further children to rootLayout after super.initMapView returns.
        rootView3 = rootLayout;
    }

    /**
     * onBind and handleResult both defer to confirmExit; binding always passes false, while
     * handleResult passes on the user's answer.
     */
    @Override
	public void onBind(MapCommandCallback status){
		confirmExit(false, status);
	}
	@Override
	public void handleResult(boolean yes, MapCommandCallback status){
		confirmExit(yes, status);
	}

    @Override
    protected void addControls() {    	
    }

	@Override
	public void onPendingCall(MapCommand cmd) {
		String command = cmd.command;
		if(command.equals("startNavigation")){
			routeState = (Integer) cmd.get("routeState");
			NavigationSession.getInstance().startNavigation(1,new DriveNaviStateCallback(this));					
		}
	}

	/**
	 * Each call cancels any pending task and starts a new 10 s countdown. For example, calls made
	 * 3 s apart keep pushing DriveRecoverLockTask back, so it never runs while the calls continue.
	 */
	private void restartTimer() {
		if(timerTask!=null){
			timerTask.cancel();
			timerTask = null;
		}
		timerTask = CacheManager.scheduleDelayed(new DriveRecoverLockTask(this),timeoutMillis);
	}

	/**
	 * Turns off the navi view's built-in layout and auto car lock, then displays the route
	 * overview and reveals the arrival card.
	 */
	public void showOverview(){
		AMapNaviViewOptions option = naviView.getViewOptions();
		option.setLayoutVisible(false);
		option.setAutoLockCar(false);
        naviView.setViewOptions(option);
		naviView.displayOverview();
		arrivedLayout.setVisibility(View.VISIBLE);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onDestroyView() {
        // The null check and clearing stop a repeated onDestroyView from destroying the navi view
        // twice. The navi view is destroyed before super tears down the rest.
        if(naviView!=null){
            naviView.onDestroy();
            naviView=null;
        }
        super.onDestroyView();
    }

    @Override
    public void onLockMap(boolean isLock) {
    	if(!isLock){
    		RouteNavigator.getInstance().pauseNavi();
    		mapLocked = true;
    	}else{
    		RouteNavigator.getInstance().resumeNavi();
    	}
    }

    @Override
    public void onMapTypeChanged(int arg0) {
        
    }

    // 返回
	@Override
	public boolean onNaviBackClick() {
		// Returns to "MapStateRoute" but leaves NavigationSession alive, unlike onNaviCancel.
		DXMapApi.getInstance().goBackToState("MapStateRoute");
    	return true;
	}

	@Override
	public void onNaviCancel() {
		// The session is destroyed before leaving, so navigation stops, and the screen then
		// returns to the same state as the back button.
		NavigationSession.getInstance().destroy();
		DXMapApi.getInstance().goBackToState("MapStateRoute");
	}
	
	@Override
	public void onNaviMapMode(int arg0) {
		
	}
	
	@Override
	public void onNaviSetting() {
		
	}
	
	@Override
	public void onNaviTurnClick() {
		
	}
	
	@Override
	public void onNaviViewLoaded() {
		Log.d("wlx","导航页面加载成功");
    	Log.d("wlx","请不要使用AMapNaviView.getMap().setOnMapLoadedListener();会overwrite导航SDK内部画线逻辑");
	}
	
	@Override
	public void onNaviViewShowMode(int arg0) {
		
	}
	
	@Override
	public void onNextRoadClick() {
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// naviView must not yet have been cleared by onDestroyView when pause or resume runs.
		naviView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
    	naviView.onResume();
	}
	
	@Override
	public void onScanViewButtonClick() {
		
	}

    /**
     * Left empty: every view is created in initMapView.
     */
    @Override
    protected void buildLayout() {
    }
}
