/*
 * Web view for a place detail page, linked to native code through JsBridge. The constructor
 * registers DXPoiDetailViewJsBridge under the "MyBridge" protocol. setupChromeClient then loads
 * that module and installs the place chrome and web clients. Bridge calls end up at the
 * PoiDetailCallback set through setListener, and destroy releases the bridge after the web view
 * itself.
 */
package com.evvavio.views.component;

import android.content.Context;

import com.apkfuns.jsbridge.JsBridge;
import com.apkfuns.jsbridge.JsBridgeConfig;

public class DXPoiDetailView extends ProgressWebView {
    public JsBridge jsBridge = null;
    public PoiDetailCallback listener = null;

    public DXPoiDetailView(Context context) {
        super(context);
        JsBridgeConfig.getSetting().setProtocol("MyBridge").registerDefaultModule(DXPoiDetailViewJsBridge.class);
    }

    @Override
    public void setupChromeClient() {
        jsBridge = JsBridge.loadModule();
        setWebChromeClient(new PoiDetailChromeClient(this));
        setWebViewClient(new PoiDetailWebViewClient(this));
    }

    public void setListener(PoiDetailCallback listener) {
        this.listener = listener;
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
}
