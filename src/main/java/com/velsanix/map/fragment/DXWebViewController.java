/*
 * Base controller for a screen whose content is a web page inside a CordovaFragment. It builds the
 * view once and queues MapCommand objects stamped with the view name. Commands are delivered
 * either by loading the page URL built from the command or, once ready and pageLoaded are set,
 * over the page's JSBridge with the command name under method. The stored goBack command is sent
 * by onBind and, with isSilent, by handleResult. The unload methods release the web view and clear
 * pageLoaded, so the next onPendingCall here reloads the page.
 */
package com.velsanix.map.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velsanix.map.interfaces.MapConfig;
import com.velsanix.map.interfaces.view.LoadingView;
import com.velsanix.navigation.plugins.api.JSBridge;
import com.velsanix.wktinterface.CordovaContext;
import com.velsanix.wktinterface.CordovaFragment;

public
class DXWebViewController
extends DXBaseViewController
implements com.velsanix.wktinterface.CordovaFragment.OnPageInitListener {

	/**
	 * Static, so one value is shared by every controller; getBaseUrl returns it.
	 */
	public static String baseUrl = "";

	public com.velsanix.map.interfaces.MapCommandCallback callback  = null;

	public String pageName = "";
	public boolean pageLoaded = false;
	public boolean showLoading = false; //加载页时是否显示加载中

	/**
	 * Read and written by isKeepAlive and setKeepAlive, and in DXWebMapViewFragment by isShowing
	 * and setShowing.
	 */
	public boolean keepAlive2 = false;
	protected CordovaFragment cordovaFragment = null;
	protected FrameLayout webContainer = null;
	protected FrameLayout rootView2 = null;
	protected RelativeLayout navContainer = null;
	protected RelativeLayout overlayContainer = null;
	protected LoadingView loadingView;

	/**
	 * The goBack message that onBind and handleResult send to the page; both constructors set it.
	 */
	protected com.velsanix.map.interfaces.MapCommand command = null;

	public DXWebViewController() {
		super();

		com.velsanix.map.interfaces.MapCommand c = new com.velsanix.map.interfaces.MapCommand();
		c.put("method", "goBack");
		command = c;
	}

	public DXWebViewController(String p) {
		super();
		pageName = p;

		com.velsanix.map.interfaces.MapCommand c = new com.velsanix.map.interfaces.MapCommand();
		c.put("method", "goBack");
		command = c;
	}

	@Override
	public void addPendingCall(com.velsanix.map.interfaces.MapCommand command) {
		command.put("view", viewName);
		command.put("pushToStack", "false");
		super.addPendingCall(command);
	}

	@Override
	public void buildLayout() {

	}

	@Override
	public void onBind(ViewState vs) {

	}

	@Override
	public void onBind(com.velsanix.map.interfaces.MapCommandCallback cb) {
		if (cordovaFragment == null) return;

		callback = cb;
		JSBridge jb = cordovaFragment.mJSBridge;
		if (jb != null) {
			jb.onMessageTransmitted(command.params);
		}
	}

	@Override
	public void handleResult(boolean silent, com.velsanix.map.interfaces.MapCommandCallback cb) {
		if (cordovaFragment == null) return;

		callback = cb;
		JSBridge jb = cordovaFragment.mJSBridge;
		if (jb != null) {
			com.velsanix.map.interfaces.MapCommand mc = command.copy();
			mc.put("isSilent", silent);
			jb.onMessageTransmitted(mc.params);
		}
	}

	@Override
	public void onPendingCall(com.velsanix.map.interfaces.MapCommand command) {
		if (cordovaFragment == null) return;

		if (!ready || !pageLoaded) {
			Log.d("OpenBuildList:loadURL", String.valueOf(System.currentTimeMillis()));
			String url = MapConfig.getInstance().buildUrl(pageName, command);
			cordovaFragment.loadUrl(url);
			ready = true;
			pageLoaded = true;
		} else {
			JSBridge jb = cordovaFragment.mJSBridge;
			if (jb != null) {
				com.velsanix.map.interfaces.MapCommand mc = command.copy();
				mc.put("method", command.command);
				jb.onMessageTransmitted(mc.params);
			}
		}
	}

	@Override
	public void onLoadFinished() {
	}

	@Override
	public void onPrepare() {}

	@Override
	public void onUnbind(ViewState vs) {

	}

	public void runCallback(com.velsanix.map.interfaces.MapCommand command) {
		if (callback != null) callback.run(command);
	}

	public int goBack(boolean value) {
		com.velsanix.map.interfaces.MapCommand command = com.velsanix.map.interfaces.MapCommand.create("goBack");
		this.addPendingCall(command);
		return 0;
	}

	public boolean isKeepAlive() {
		return keepAlive2;
	}

	public void setKeepAlive(boolean keepAlive) {
		keepAlive2 = keepAlive;
	}

	/**
	 * With forceClear, a retained controller keeps its page; without it, the page is unloaded even
	 * when retained. ready stays as it is, so only the cleared pageLoaded makes a later
	 * onPendingCall reload.
	 */
	public void unloadPage(boolean forceClear) {
		if (forceClear && retained) return;
		if (this.ready) {
			cordovaFragment.unloadView();
		}

		this.pageLoaded = false;
	}

	/**
	 * A retained controller keeps its page; otherwise the web view is unloaded without being
	 * destroyed.
	 */
	public void unloadKeepView() {
		if (retained) return;
		if (this.ready)
			cordovaFragment.unloadViewNoDestory();

		this.pageLoaded = false;
	}

	/**
	 * Same steps as unloadKeepView.
	 */
	public void unloadKeep() {
		if (retained) return;
		if (this.ready)
			cordovaFragment.unloadViewNoDestory();

		this.pageLoaded = false;
	}

	/**
	 * Clears only ready and leaves pageLoaded alone; either flag being false sends the next
	 * onPendingCall down the URL-loading path.
	 */
	public void resetLoaded() {
		this.ready = false;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView2 == null) {
			rootView2 = new FrameLayout(com.velsanix.map.interfaces.MapViewController.getInstance().activity);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			rootView2.setLayoutParams(lp);

			webContainer = new FrameLayout(new CordovaContext(com.velsanix.map.interfaces.MapViewController.getInstance().activity));
			FrameLayout.LayoutParams glp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			rootView2.addView(webContainer, glp);

			cordovaFragment = CordovaFragment.newInstance(getArguments());
			cordovaFragment.mTag = viewName;
			cordovaFragment.initFragment(com.velsanix.map.interfaces.MapViewController.getInstance().activity, getArguments(), webContainer, com.velsanix.map.interfaces.MapViewController.getInstance());
			cordovaFragment.setPageInitListener(this);
		} else {
			ViewGroup vg = (ViewGroup) rootView2.getParent();
			if (vg != null) vg.removeView(rootView2);
		}

		if (showLoading) {
			loadingView = new LoadingView(com.velsanix.map.interfaces.MapViewController.getInstance().activity);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			rootView2.addView(loadingView, lp);
			loadingView.show();
		}

		setupViews();

		this.flushPendingCalls();

		this.ready = true;
		return rootView2;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Expects cordovaFragment to exist, since onCreateView creates it before any view is
		// destroyed.
		cordovaFragment.unloadView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding a view named NavigationPage, in any letter case, queues stopNavigation.
		if (hidden && "NavigationPage".equalsIgnoreCase(viewName)) {
			this.stopNavigation();
		}
	}

	@Override
	public void onPageInitFinished() {
		// runOnUiThread runs the WebViewRemoveTask at once when already on the UI thread, or posts
		// it there from any other thread.
		com.velsanix.map.interfaces.MapViewController.getInstance().activity.runOnUiThread(new WebViewRemoveTask(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		if (cordovaFragment != null) cordovaFragment.onPause(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (cordovaFragment != null) cordovaFragment.onResume(false);
	}

	public void stopNavigation() {
		com.velsanix.map.interfaces.MapCommand c =
				com.velsanix.map.interfaces.MapCommand.create("stopNavigation");
		this.addPendingCall(c);
	}
}
