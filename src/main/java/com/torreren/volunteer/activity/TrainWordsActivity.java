package com.torreren.volunteer.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torreren.volunteer.BuildConfig;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.BeanObject;
import com.torreren.volunteer.bean.TrainBean;
import com.torreren.volunteer.bean.TrainDetails;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.DateUtils;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 培训文章: loads the lesson of the extra "lesson" and shows its page (url) in a WebView or its
 * text (detail) in a TextView. With "changeState" the reading is reported to the server, so the
 * lesson list shows it as learned when the caller reloads it in onResume.
 */
public class TrainWordsActivity extends BaseActivity {

    private TrainBean.Data.Lesson lesson;
    private boolean changeState;

    private TextView lessonTitle;
    private TextView date;
    private TextView content;
    private View contentLayout;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_words);
        lesson = (TrainBean.Data.Lesson) getIntent().getSerializableExtra("lesson");
        changeState = getIntent().getBooleanExtra("changeState", false);
        findviewByid();
        if (lesson != null) {
            lessonTitle.setText(lesson.title);
            getDetails();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void findviewByid() {
        findViewById(R.id.back_img).setOnClickListener(v -> finish());
        lessonTitle = findViewById(R.id.lesson_title);
        date = findViewById(R.id.date);
        content = findViewById(R.id.content);
        contentLayout = findViewById(R.id.content_layout);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * 获取课程详情
     */
    private void getDetails() {
        if (!getNetState()) {
            showError(1, "请检查网络");
            return;
        }
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getValue(this, "user", "token", ""));
        OkHttpHelper.getInstance().get(API.GetLessonDetails() + lesson.id + "?", params, new BaseCallback<TrainDetails>() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                showError(1, "加载失败");
            }

            @Override
            public void onSuccess(Response response, TrainDetails details) {
                dismissProgressDialog();
                if (details.success && details.data != null) {
                    showDetails(details.data);
                    if (changeState) {
                        uploadViewed();
                    }
                } else {
                    showError(details.code, details.msg);
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                dismissProgressDialog();
                showError(1, "加载失败");
            }
        });
    }

    private void showDetails(TrainDetails.Data data) {
        if (!TextUtils.isEmpty(data.title)) {
            lessonTitle.setText(data.title);
        }
        if (data.date > 0) {
            date.setText(DateUtils.formateDate(data.date, "yyyy-MM-dd"));
        }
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
    }

    /**
     * 上报学习记录. A failure leaves the lesson's state as it was; only an expired session is shown.
     */
    private void uploadViewed() {
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getValue(this, "user", "token", ""));
        params.put("ApiVersion", BuildConfig.ApiVersion + "");
        params.put("id", lesson.id + "");
        OkHttpHelper.getInstance().post(API.UploadLessonViewed(), params, new BaseCallback<BeanObject>() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onSuccess(Response response, BeanObject beanObject) {
                if (beanObject.success) {
                    setResult(RESULT_OK);
                } else if (beanObject.code == 3010) {
                    showError(beanObject.code, beanObject.msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
