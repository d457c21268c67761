/*
 * WebChromeClient that mirrors page loading progress onto the web view's progress bar.
 */
package com.evvavio.views.component;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressChromeClient extends WebChromeClient {

    final ProgressWebView view;

    public ProgressChromeClient(ProgressWebView v) {
        view = v;
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        // At 100 the bar is hidden; any lower value reshows a hidden bar before updating it, so a
        // new load after completion is visible again.
        if (progress == 100) view.progressBar.setVisibility(View.GONE);
        else {
            if (view.progressBar.getVisibility() == View.GONE) view.progressBar.setVisibility(View.VISIBLE);
            view.progressBar.setProgress(progress);
        }
        super.onProgressChanged(webView, progress);
    }

}
