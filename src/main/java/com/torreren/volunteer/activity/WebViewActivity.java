package com.torreren.volunteer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torreren.volunteer.R;
import com.torreren.volunteer.utils.AndroidtoJs;
import com.torreren.volunteer.utils.SharedPreferencesUtils;

/**
 * Shows a web page inside the app. Extras: "webTitle" and "webUrl"; "shownotoken" true leaves the
 * URL as given, otherwise the stored token is appended; "hideTitle" hides the title bar;
 * "denyGoBack" makes Back close the screen instead of going back in the page history.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys; the literal "webTitle"/"webUrl" used by most callers are the same strings.
     */
    public static final String TITLE = "webTitle";
    public static final String URL = "webUrl";

    /**
     * Name under which pages reach AndroidtoJs, e.g. window.android.toast("...").
     */
    private static final String JS_NAME = "android";

    private WebView webView;
    private ProgressBar progressBar;
    private boolean denyGoBack;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        String title = getIntent().getStringExtra(TITLE);
        String url = getIntent().getStringExtra(URL);
        boolean showNoToken = getIntent().getBooleanExtra("shownotoken", false);
        boolean hideTitle = getIntent().getBooleanExtra("hideTitle", false);
        denyGoBack = getIntent().getBooleanExtra("denyGoBack", false);

        View titleLayout = findViewById(R.id.title_layout);
        TextView titleTv = findViewById(R.id.title);
        findViewById(R.id.back_img).setOnClickListener(this);
        titleTv.setText(title == null ? "" : title);
        titleLayout.setVisibility(hideTitle ? View.GONE : View.VISIBLE);

        progressBar = findViewById(R.id.progress);
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.addJavascriptInterface(new AndroidtoJs(this), JS_NAME);
        // Links on the given page's site open in this view. Other sites open in a browser, out of
        // reach of the bridge.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (TextUtils.equals(Uri.parse(link).getHost(), Uri.parse(getIntent().getStringExtra(URL)).getHost())) {
                    view.loadUrl(link);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });

        if (url == null) {
            showError(1, "页面地址不存在");
            return;
        }
        if (!showNoToken) {
            // The callers without "shownotoken" pass a URL ending in "token=", so the token goes
            // straight after it.
            url += SharedPreferencesUtils.getValue(this, "user", "token", "");
        }
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_img) {
            goBack();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        if (!denyGoBack && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.removeJavascriptInterface(JS_NAME);
            webView.destroy();
        }
        super.onDestroy();
    }
}
