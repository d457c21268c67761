package com.torreren.volunteer.activity;

import android.annotation.SuppressLint;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.TrainDetails;

/**
 * 培训文章: loads the lesson of the extra "lesson" and shows its page (url) in a WebView or its
 * text (detail) in a TextView. With "changeState" the reading is reported to the server, so the
 * lesson list shows it as learned when the caller reloads it in onResume.
 */
public class TrainWordsActivity extends TrainLessonActivity {

    private View contentLayout;
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void findviewByid() {
        setContentView(R.layout.activity_train_words);
        contentLayout = findViewById(R.id.content_layout);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void showDetails(TrainDetails.Data data) {
        super.showDetails(data);
        // A lesson with a page address shows that page; otherwise its text is shown.
        if (!TextUtils.isEmpty(data.url)) {
            contentLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(data.url);
        } else {
            webView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            content.setText(data.detail == null ? "" : Html.fromHtml(data.detail));
        }
        if (changeState) {
            uploadViewed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
