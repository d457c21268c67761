package com.torreren.volunteer.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import com.torreren.volunteer.MainActivity;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.ImgAndVideoBean;
import com.torreren.volunteer.utils.Utils;

import java.io.File;

/**
 * 视频预览: plays the video at the extra "path" in a loop. With "hidden" it only plays (an item
 * already in a report); otherwise "使用视频" hands the recording on according to "fromActivity":
 * 0 starts UploadInfoActivity and 2 UploadTrainingActivity with the extra "bean" (ImgAndVideoBean
 * of type "video" whose imgsrc is the first frame), 1 returns "imgPath"/"videoPath" as RESULT_OK.
 * "useSpecialUploadType" 1 adds the quick-upload event settings of the home screen.
 */
public class VideoPreviewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "VideoPreviewActivity";

    private VideoView videoView;
    private String path;
    private boolean hidden;
    private int useSpecialUploadType;
    private int fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        hidden = intent.getBooleanExtra("hidden", false);
        useSpecialUploadType = intent.getIntExtra("useSpecialUploadType", 0);
        fromActivity = intent.getIntExtra("fromActivity", 0);

        findViewById(R.id.back_img).setOnClickListener(this);
        View bottom = findViewById(R.id.ll_bottom);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.sure_btn).setOnClickListener(this);
        bottom.setVisibility(hidden ? View.GONE : View.VISIBLE);

        videoView = findViewById(R.id.videoView);
        if (path == null) {
            showError(1, "视频地址不存在");
            return;
        }
        videoView.setOnPreparedListener(mp -> mp.setLooping(true));
        videoView.setVideoPath(path);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (path != null) {
            videoView.start();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_img) {
            finish();
        } else if (id == R.id.cancel_btn) {
            // The recording is discarded.
            if (path != null) {
                new File(path).delete();
            }
            finish();
        } else if (id == R.id.sure_btn) {
            if (path != null) {
                useVideo();
            }
        }
    }

    private void useVideo() {
        videoView.stopPlayback();
        String imgPath = saveFirstFrame();
        if (fromActivity == 1) {
            Intent data = new Intent();
            data.putExtra("imgPath", imgPath);
            data.putExtra("videoPath", path);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        ImgAndVideoBean bean = new ImgAndVideoBean();
        bean.setType("video");
        bean.setVideosrc(path);
        bean.setImgsrc(imgPath);
        Intent intent = new Intent();
        intent.setClass(this, fromActivity == 2 ? UploadTrainingActivity.class : UploadInfoActivity.class);
        intent.putExtra("bean", bean);
        if (fromActivity == 0 && useSpecialUploadType == 1) {
            intent.putExtra("action1", MainActivity.eventAction);
            intent.putExtra("code1", MainActivity.eventCode);
            intent.putExtra("code2", MainActivity.eventCode2);
            intent.putExtra("event_type1_name", MainActivity.event_type1_name);
            intent.putExtra("event_type2_name", MainActivity.event_type2_name);
            intent.putExtra("event_type2_id", MainActivity.event_type2_id);
        }
        // An upload screen already open below (it started the recording) gets the bean through
        // onNewIntent; otherwise a new one opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Saves the video's first frame as a JPEG under Photo_Metro, like the album branches of the
     * upload screens, and returns its path.
     */
    private String saveFirstFrame() {
        String picName = System.currentTimeMillis() + ".jpg";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap bitmap = retriever.getFrameAtTime();
            if (bitmap != null) {
                Utils.saveBitmap2file(getApplicationContext(), bitmap, picName);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "read first frame failed", e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e(TAG, "release failed", e);
            }
        }
        return Utils.getSDPath(getApplicationContext()) + "/Photo_Metro/" + picName;
    }
}
