package com.torreren.volunteer.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.torreren.volunteer.BuildConfig;
import com.torreren.volunteer.MyApplication;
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
 * 培训视频: loads the lesson of the extra "lesson" and plays its video (url) through the video
 * cache. With "changeState" a video watched to the end is reported to the server, so the lesson
 * list shows it as completed when the caller reloads it in onResume.
 */
public class TrainVideoPlayerActivity extends BaseActivity {

    private TrainBean.Data.Lesson lesson;
    private boolean changeState;
    private boolean reported;

    private VideoView videoView;
    private TextView lessonTitle;
    private TextView date;
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_video_player);
        lesson = (TrainBean.Data.Lesson) getIntent().getSerializableExtra("lesson");
        changeState = getIntent().getBooleanExtra("changeState", false);
        findviewByid();
        if (lesson != null) {
            lessonTitle.setText(lesson.title);
            getDetails();
        }
    }

    private void findviewByid() {
        findViewById(R.id.back_img).setOnClickListener(v -> finish());
        videoView = findViewById(R.id.videoView);
        lessonTitle = findViewById(R.id.lesson_title);
        date = findViewById(R.id.date);
        content = findViewById(R.id.content);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(mp -> {
            if (changeState && !reported) {
                uploadViewed();
            }
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            showError(2, "视频播放失败");
            return true;
        });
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
        content.setText(data.detail == null ? "" : Html.fromHtml(data.detail));
        if (TextUtils.isEmpty(data.url)) {
            showError(1, "视频地址不存在");
            return;
        }
        // The cache proxy hands back the cached copy once the video has been fetched completely.
        videoView.setVideoPath(MyApplication.getProxy(this).getProxyUrl(data.url));
        videoView.start();
    }

    /**
     * 上报学习记录. A failure leaves the lesson's state as it was; only an expired session is shown.
     */
    private void uploadViewed() {
        reported = true;
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getValue(this, "user", "token", ""));
        params.put("ApiVersion", BuildConfig.ApiVersion + "");
        params.put("id", lesson.id + "");
        OkHttpHelper.getInstance().post(API.UploadLessonViewed(), params, new BaseCallback<BeanObject>() {
            @Override
            public void onFailure(Request request, IOException e) {
                reported = false;
            }

            @Override
            public void onSuccess(Response response, BeanObject beanObject) {
                if (beanObject.success) {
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

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
