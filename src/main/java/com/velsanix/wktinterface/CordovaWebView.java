package com.velsanix.wktinterface;

import android.webkit.WebView;

/**
 * The web view of one page, as the plugins and their callbacks reach it.
 */
public class CordovaWebView {
    private final WebView view;

    CordovaWebView(WebView view) {
        this.view = view;
    }

    public WebView getView() {
        return view;
    }

    /** Runs the script in the page, on the web view's thread. */
    public void sendJavascript(final String script) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.evaluateJavascript(script, null);
            }
        });
    }
}
