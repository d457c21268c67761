package com.torreren.volunteer.activity;

import android.text.Html;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.torreren.volunteer.MyApplication;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.TrainDetails;

/**
 * 培训视频: loads the lesson of the extra "lesson" and plays its video (url) through the video
 * cache. With "changeState" a video watched to the end is reported to the server, so the lesson
 * list shows it as completed when the caller reloads it in onResume.
 */
public class TrainVideoPlayerActivity extends TrainLessonActivity {

    private VideoView videoView;

    @Override
    protected void findviewByid() {
        setContentView(R.layout.activity_train_video_player);
        videoView = findViewById(R.id.videoView);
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

    @Override
    protected void showDetails(TrainDetails.Data data) {
        super.showDetails(data);
        content.setText(data.detail == null ? "" : Html.fromHtml(data.detail));
        if (TextUtils.isEmpty(data.url)) {
            showError(1, "视频地址不存在");
            return;
        }
        // The cache proxy hands back the cached copy once the video has been fetched completely.
        videoView.setVideoPath(MyApplication.getProxy(this).getProxyUrl(data.url));
        videoView.start();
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
