/*
 * Wraps WebView with a horizontal progress bar that it owns, hidden at the start and kept at the
 * current scroll offset so it stays at the top of what is visible. The constructor applies fixed
 * settings: JavaScript on, no zoom, no file access and no cache. setupChromeClient hands this view
 * to ProgressChromeClient, and setMaxHeight caps the measured height.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.velsanix.foundation.utils.AppConfig;

public class ProgressWebView extends WebView {

    protected ProgressBar progressBar;
    protected int maxHeight = -1;

    public ProgressWebView(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // AbsoluteLayout params place the bar at (0, 0), and onScrollChanged moves those x and y
        // values.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
        progressBar.setVisibility(View.GONE);
        addView(progressBar);
        WebSettings webSettings = getSettings();
        applySettings(webSettings);
        // This switch is static, so it applies to every WebView in the process.
        setWebContentsDebuggingEnabled(AppConfig.getInstance().isFlag());
    }

    public WebSettings applySettings(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 文件读取
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        return webSettings;
    }

    public void setupChromeClient() {
        setWebChromeClient(new ProgressChromeClient(this));
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The default of -1 disables the cap, while a cap of 600 with a measured height of 900
        // gives 600.
        if (maxHeight > -1) {
            int mh = getMeasuredHeight();
            if (mh > maxHeight) {
                setMeasuredDimension(getMeasuredWidth(), maxHeight);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        // Moving the bar to the scroll offset keeps it at the top-left of what is visible.
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
	
}
