/*
 * Loads one lesson's details for the screens built on it and reports the lesson as viewed.
 * onCreate reads the extras and lets the subclass set its layout through findviewByid. It then
 * binds the shared views and, when a lesson was passed, requests the details with the stored
 * token. The reply goes to showDetails, which subclasses extend to show the content. They call
 * uploadViewed, whose reported flag keeps a screen from sending a second report while one is
 * pending or after one succeeded.
 */
package com.torreren.volunteer.activity;

import android.os.Bundle;
import android.text.TextUtils;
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
 * The part the lesson screens (TrainWordsActivity, TrainVideoPlayerActivity) share: loads the
 * lesson of the extra "lesson", shows its title and date, and with "changeState" reports it as
 * viewed to the server.
 */
public abstract class TrainLessonActivity extends BaseActivity {

    protected TrainBean.Data.Lesson lesson;
    protected boolean changeState;
    /**
     * Set while the viewed report is on its way and once it got through.
     */
    protected boolean reported;

    protected TextView lessonTitle;
    protected TextView date;
    protected TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lesson = (TrainBean.Data.Lesson) getIntent().getSerializableExtra("lesson");
        changeState = getIntent().getBooleanExtra("changeState", false);
        // The subclass calls setContentView here, so this must run before the findViewById calls
        // below, which would otherwise find nothing.
        findviewByid();
        findViewById(R.id.back_img).setOnClickListener(v -> finish());
        lessonTitle = findViewById(R.id.lesson_title);
        date = findViewById(R.id.date);
        content = findViewById(R.id.content);
        // Without the extra nothing is requested, and the title, date and content keep their
        // layout defaults.
        if (lesson != null) {
            lessonTitle.setText(lesson.title);
            getDetails();
        }
    }

    /**
     * Sets the screen's layout (with back_img, lesson_title, date and content) and its own views.
     */
    protected abstract void findviewByid();

    /**
     * 获取课程详情
     */
    private void getDetails() {
        // Without a network no request is sent and no progress dialog is shown.
        if (!getNetState()) {
            showError(1, "请检查网络");
            return;
        }
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getValue(this, "user", "token", ""));
        // The lesson id is appended to the path and the token is sent as a query parameter; each
        // of the three callbacks closes the progress dialog first.
        OkHttpHelper.getInstance().get(API.GetLessonDetails() + lesson.id + "?", params, new BaseCallback<TrainDetails>() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                showError(1, "加载失败");
            }

            @Override
            public void onSuccess(Response response, TrainDetails details) {
                dismissProgressDialog();
                // A reply counts only when success is set and data is present; otherwise the
                // server's own code and message are shown.
                if (details.success && details.data != null) {
                    showDetails(details.data);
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

    protected void showDetails(TrainDetails.Data data) {
        if (!TextUtils.isEmpty(data.title)) {
            lessonTitle.setText(data.title);
        }
        // A date of zero or less is treated as missing, and the layout's text stays.
        if (data.date > 0) {
            date.setText(DateUtils.formateDate(data.date, "yyyy-MM-dd"));
        }
    }

    /**
     * 上报学习记录. A failure leaves the lesson's state as it was; only an expired session is shown.
     */
    protected void uploadViewed() {
        // Set before the request goes out, so a second trigger while it is pending, such as
        // another video completion, is skipped by the subclass check.
        reported = true;
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getValue(this, "user", "token", ""));
        params.put("ApiVersion", BuildConfig.ApiVersion + "");
        params.put("id", lesson.id + "");
        OkHttpHelper.getInstance().post(API.UploadLessonViewed(), params, new BaseCallback<BeanObject>() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Cleared on a network failure so a later trigger can send the report again.
                reported = false;
            }

            @Override
            public void onSuccess(Response response, BeanObject beanObject) {
                if (beanObject.success) {
                    // RESULT_OK tells the caller the lesson's state changed; reported stays true
                    // so the report is not sent twice.
                    setResult(RESULT_OK);
                } else {
                    reported = false;
                    if (beanObject.code == 3010) {
                        showError(beanObject.code, beanObject.msg);
                    }
                }
            }
        });
    }
}
