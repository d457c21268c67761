/*
 * Web view for a route's step list, linked to JavaScript through JsBridge. The constructor
 * registers DXRouteDetailViewJsBridge, and setupChromeClient loads the bridge and installs the
 * route chrome and web clients. loadRoute points the page at the configured detail URL. Native
 * code drives the page through highlightSegment. Scroll and overscroll events are forwarded to the
 * RouteDetailLayoutListener so a containing layout can react as the page moves.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.view.ViewGroup;

import com.apkfuns.jsbridge.JsBridge;
import com.apkfuns.jsbridge.JsBridgeConfig;
import com.velsanix.foundation.utils.MapConfigManager;

public class DXRouteDetailView extends ProgressWebView {
    public JsBridge jsBridge = null;

    public RouteDetailCallback listener = null;
    public RouteDetailLayoutListener scrollListener = null;

    public int lastHeight = -1;
    String currentUrl = "";

    public DXRouteDetailView(Context context) {
        super(context);
        JsBridgeConfig.getSetting().setProtocol("MyBridge").registerDefaultModule(DXRouteDetailViewJsBridge.class);
    }

    @Override
    public void setupChromeClient() {
        jsBridge = JsBridge.loadModule();
        setWebChromeClient(new RouteDetailChromeClient(this));
        setWebViewClient(new RouteDetailWebViewClient(this));
    }

    public void highlightSegment(int index) {
        if (jsBridge != null) {
            // Calls the page's activeSegment function with the given index. Before
            // setupChromeClient has run, or after destroy, jsBridge is null and the call is
            // silently dropped.
            jsBridge.evaluateJavascript("activeSegment(" + index + ");");
        }
    }

    public void setListener(RouteDetailCallback listener) {
        this.listener = listener;
    }

    public void setScrollListener(RouteDetailLayoutListener listener) {
        this.scrollListener = listener;
    }

    public void loadRoute() {
        // The current time in milliseconds is appended as a t parameter, so every load uses a
        // distinct URL. The configured URL must already end so that "t=" can follow directly, for
        // example with "?" or "&".
        currentUrl = MapConfigManager.getInstance().getDetailRouteUrl() + "t=" + System.currentTimeMillis();
        loadUrl(currentUrl);
    }

    public void setHeight(int height) {
        // The view must already have layout params, from being added to a parent or set
        // explicitly, because the height is written into the existing params object.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
    }

    @Override
    public void destroy() {
        super.destroy();
        // The null check plus clearing the field means a second destroy call does not release the
        // bridge again.
        if (jsBridge != null) {
            jsBridge.release();
            jsBridge = null;
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (scrollListener == null) {
            return;
        }
        // at the top the vertical clamp is reported as the first flag, otherwise as the second
        if(scrollY == 0){
            scrollListener.onStateChanged(clampedY, false);
        } else {
           scrollListener.onStateChanged(false, clampedY);
        }

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            // Passes the new and old scroll offsets straight through, so the listener can compute
            // the scroll delta itself.
            scrollListener.onBoundsChanged(l, t, oldl, oldt);
        }
    }


}
