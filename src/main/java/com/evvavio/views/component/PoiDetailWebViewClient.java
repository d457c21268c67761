/*
 * WebView client for DXPoiDetailView that injects the view's JS bridge after each page finishes,
 * blanks and hides the WebView on main-frame errors, and loads every navigated URL in the same
 * WebView.
 */
package com.evvavio.views.component;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PoiDetailWebViewClient extends WebViewClient {

    final DXPoiDetailView view;

    PoiDetailWebViewClient(DXPoiDetailView detailView) {
        this.view = detailView;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // Injection runs on each finished page, so pages reached by navigation also get the
        // bridge.
        view.jsBridge.injectJs(webView);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        // On a main-frame error the page is blanked and the WebView is hidden. Nothing here makes
        // it visible again.
        if (!request.isForMainFrame()) {
            return;
        }
        webView.loadUrl("about:blank");
        webView.setVisibility(View.GONE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
