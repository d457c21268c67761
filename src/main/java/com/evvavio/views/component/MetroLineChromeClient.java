/*
 * Chrome client for a DXMetroLine that shows load progress on the line's progress bar, passes
 * JavaScript prompts from the configured POI detail host to the line's JS bridge, and logs page
 * console output. It keeps no state of its own beyond the DXMetroLine it was built with.
 */
package com.evvavio.views.component;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.velsanix.foundation.utils.MapConfigManager;

public class MetroLineChromeClient extends WebChromeClient {

    final DXMetroLine metroLine;

    public MetroLineChromeClient(DXMetroLine metroLine) {
        this.metroLine = metroLine;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // At 100 the bar hides; a lower value such as 40 redisplays a hidden bar and sets it to
        // 40, so a new load after a finished one shows progress again.
        if (newProgress == 100) {
            metroLine.progressBar.setVisibility(View.GONE);
        }
        else {
            if (metroLine.progressBar.getVisibility() == View.GONE)
                metroLine.progressBar.setVisibility(View.VISIBLE);
            metroLine.progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Prompts from the app's own site that the bridge recognises are consumed here. All others,
        // and any prompt from another site, fall back to the default prompt handling.
        if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(MapConfigManager.getInstance().getPoiDetailUrl()).getHost())
                && metroLine.jsBridge.callJsPrompt(message, result)) {
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("JsBridgeDebug", consoleMessage.message());
        // Returning true marks the message as handled, so the WebView does no default console
        // logging of its own.
        return true;
    }
}
