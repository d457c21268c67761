/*
 * Chrome client for a DXPoiDetailView that shows load progress on the view's progress bar, hands
 * JavaScript prompts to the view's JS bridge and logs page console output.
 */
package com.evvavio.views.component;

import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class PoiDetailChromeClient extends WebChromeClient {

    final DXPoiDetailView view;

    public PoiDetailChromeClient(DXPoiDetailView detailView) {
        this.view = detailView;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // Reaching 100 hides the bar; a lower value such as 30 redisplays a hidden bar and sets it
        // to 30.
        if (newProgress == 100) {
            view.progressBar.setVisibility(View.GONE);
        }
        else {
            if (view.progressBar.getVisibility() == View.GONE)
                view.progressBar.setVisibility(View.VISIBLE);
            view.progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(webView, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Every prompt, whatever its URL, goes to the bridge first; those it does not handle get
        // the default prompt handling.
        if (this.view.jsBridge.callJsPrompt(message, result)) {
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("JsBridgeDebug", consoleMessage.message());
        return true;
    }
}
