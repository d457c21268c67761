/*
 * JavaScript module named "native" exposed to the route detail page. Every method finds the
 * hosting DXRouteDetailView and ignores the call when the view or its RouteDetailCallback is
 * missing. Otherwise each page event maps to one callback: page ready goes to onRouteRefresh, step
 * click to onRouteStepChanged, start navigation from a step to onRouteScrolled, and the data
 * request to onRouteQuery. onActiveSegment schedules a scroll task instead of calling the
 * listener.
 */
package com.evvavio.views.component;

import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsModule;

public class DXRouteDetailViewJsBridge extends JsModule {
    @Override
    public String getModuleName() {
        return "native";
    }

    @JSBridgeMethod
    public void onWebViewInited(JBCallback callback, JBCallback errCallback) {
        DXRouteDetailView webView = (DXRouteDetailView) getWebView();
        if (webView != null && webView.listener != null) {
            webView.listener.onRouteRefresh();
        }
    }

    @JSBridgeMethod
    public void onRouteStepClick(int index, JBCallback callback, JBCallback errCallback) {
        DXRouteDetailView webView = (DXRouteDetailView) getWebView();
        if (webView != null && webView.listener != null) {
            webView.listener.onRouteStepChanged(index);
        }
    }

    @JSBridgeMethod
    public void onRouteStepStartNavigation(int index, JBCallback callback, JBCallback errCallback) {
        DXRouteDetailView webView = (DXRouteDetailView) getWebView();
        if (webView != null && webView.listener != null) {
            webView.listener.onRouteScrolled(index);
        }
    }

    @JSBridgeMethod
    public void getRouteData(JBCallback callback, JBCallback errCallback) {
        DXRouteDetailView webView = (DXRouteDetailView) getWebView();
        if (webView != null && webView.listener != null) {
            // The page's success and error callbacks are handed to the listener, which is
            // responsible for answering the page through them. When no listener is set, neither
            // callback is invoked here.
            webView.listener.onRouteQuery(callback, errCallback);
        }
    }

    @JSBridgeMethod
    public void onActiveSegment(int index, JBCallback callback, JBCallback errCallback) {
        DXRouteDetailView webView = (DXRouteDetailView) getWebView();
        if (webView != null && webView.listener != null) {
            // The scroll task runs 300ms later on the view's message queue, carrying this module,
            // the view and the segment index sent by the page.
            webView.postDelayed(new RouteDetailScrollTask(this,  webView, index), 300L);
        }
    }
}
