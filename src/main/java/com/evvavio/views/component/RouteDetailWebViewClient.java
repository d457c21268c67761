/*
 * WebView client for DXRouteDetailView that injects the JS bridge only once the view's currentUrl
 * has fully loaded, blanks the page on main-frame errors, and keeps all navigation inside the
 * WebView.
 */
package com.evvavio.views.component;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class RouteDetailWebViewClient extends WebViewClient {

    final DXRouteDetailView view;

    RouteDetailWebViewClient(DXRouteDetailView routeDetailView) {
        this.view = routeDetailView;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // Finished events for any other URL, such as a redirect step or about:blank after an
        // error, inject nothing.
        if (!view.currentUrl.equals(url))
            return;

        if (webView.getProgress() == 100) {
            view.jsBridge.injectJs(webView);

        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        if (request.isForMainFrame())
            webView.loadUrl("about:blank");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
