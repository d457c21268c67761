/*
 * Plays one report video from the extra path2 with the standard playback controls, pausing it when
 * the screen goes to the background and releasing the player on destroy.
 */
package com.torreren.volunteer.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.torreren.volunteer.R;

/**
 * Plays the video of a report: the extra "path2" is the downloaded local copy or its URL.
 */
public class UploadVideoPlayerActivity extends BaseActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video_player);
        findViewById(R.id.back_img).setOnClickListener(v -> finish());
        videoView = findViewById(R.id.videoView);
        String path = getIntent().getStringExtra("path2");
        // A missing extra shows the error and leaves the view unconfigured; onPause and onDestroy
        // still call it on a view that never started.
        if (path == null) {
            showError(1, "视频地址不存在");
            return;
        }
        videoView.setMediaController(new MediaController(this));
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        videoView.setOnErrorListener((mp, what, extra) -> {
            showError(2, "视频播放失败");
            return true;
        });
        videoView.setVideoPath(path);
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
