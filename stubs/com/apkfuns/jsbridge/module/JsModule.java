/*
 * Stand-in for the JsBridge library's JsModule (com.apkfuns.jsbridge is not served, so the bridge
 * classes com.evvavio uses are plain stand-ins). A group of methods (those marked @JSBridgeMethod)
 * the page reaches as window.<protocol>.<module name>.<method>(...).
 */
package com.apkfuns.jsbridge.module;

import android.webkit.WebView;

public abstract class JsModule {
    private WebView webView;

    public abstract String getModuleName();

    protected WebView getWebView() {
        return webView;
    }

    /**
     * Set by JsBridge to the page the module serves (null once released).
     */
    public final void setWebView(WebView webView) {
        this.webView = webView;
    }
}
