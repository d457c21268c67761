package com.evvavio.views.component;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MetroLineWebViewClient extends WebViewClient {

    final DXMetroLine metroLine;

    MetroLineWebViewClient(DXMetroLine metroLine) {
        this.metroLine = metroLine;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The bridge is injected again after every finished load, so each new page gets it.
        metroLine.jsBridge.injectJs(view);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // This callback fires for failed subresources too, so only a main frame failure replaces
        // the whole page with a blank one.
        if (request.isForMainFrame()) {
            view.loadUrl("about:blank");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every link loads inside this WebView instead of being handed to another app.
        view.loadUrl(url);
        return true;
    }
}
