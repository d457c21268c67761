/*
 * Runs a hold-to-record video screen. Pressing the shoot ring starts recording in
 * MovieRecorderView, releasing ends it, and sliding more than 100 pixels upward before releasing
 * cancels it. Recorder progress and completion are posted to MyHandler as RECORD_PROGRESS and
 * RECORD_FINISH, which update the ring and a 10-second countdown. The touch listener and the
 * handler share isFinish and isTouchOnUpToCancel. These decide whether a recording is thrown away
 * through resetData or handed to VideoPreviewActivity. On Android M and later, onResume checks
 * permissions and resets the recorder on every resume.
 */
package com.torreren.volunteer.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.torreren.volunteer.R;
import com.torreren.volunteer.widgets.MovieRecorderView;
import com.torreren.volunteer.widgets.RingProgressBar;

import es.dmoral.toasty.Toasty;

import java.lang.ref.WeakReference;

/**
 * 视频录制
 */
public class RecordVideoActivity extends Activity implements View.OnClickListener {
    private static final int RECORD_PROGRESS = 100;
    private static final int RECORD_FINISH = 101;
    private MovieRecorderView movieRecorderView;
    /**
     * True while no recording is in progress. It is set false on ACTION_DOWN and back to true by
     * resetData, by RECORD_FINISH and in onSaveInstanceState. finishActivity only proceeds while
     * it is true.
     */
    private boolean isFinish = true;
    private RingProgressBar buttonShoot;
    private TextView textViewCountDown;
    private TextView textViewUpToCancel;
    /**
     * Set by ACTION_MOVE while the finger is more than 100 pixels above where it went down. A
     * RECORD_FINISH that arrives in that state discards the clip instead of previewing it.
     */
    private boolean isTouchOnUpToCancel = false;
    private TextView textViewReleaseToCancel;
    private MyHandler mHandler;
    private float startY;
    /**
     * Last timeCount reported by the progress listener; MyHandler reads it to draw the ring and
     * the countdown.
     */
    private int currentTime = 0;
    private int useSpecialUploadType=0;
    /**
     * Both values are passed through to VideoPreviewActivity. fromActivity also chooses how the
     * preview is launched in finishActivity.
     */
    private int fromActivity=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        // Built on the main thread, so its messages run on the UI thread, where the views can be
        // touched.
        mHandler = new MyHandler(this);
        Intent intent = getIntent();
        useSpecialUploadType = intent.getIntExtra("useSpecialUploadType", 0);
        fromActivity = intent.getIntExtra("fromActivity", 0);
        initView();
    }

    public void initView() {
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(this);
        ImageView changecamera = findViewById(R.id.changecamera);
        changecamera.setOnClickListener(this);
        movieRecorderView = findViewById(R.id.movieRecorderView);
        buttonShoot = findViewById(R.id.button_shoot);
        // A maximum of 10 matches the "10s" countdown, so each reported second fills one tenth of
        // the ring.
        buttonShoot.setMax(10);
        RelativeLayout rlButtomLayout = findViewById(R.id.rl_bottom_root);
        textViewCountDown = findViewById(R.id.textView_count_down);
        textViewCountDown.setText("10s");
        textViewUpToCancel = findViewById(R.id.textView_up_to_cancel);
        textViewReleaseToCancel = findViewById(R.id.textView_release_to_cancel);
        Resources resources = getApplicationContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        //画面大小自适应改变
        FrameLayout.LayoutParams movieRecorderViewParams = (FrameLayout.LayoutParams) movieRecorderView.getLayoutParams();
        // The preview width is tied to screen height, for example 1920 tall gives 1440 wide.
        movieRecorderViewParams.width = screenHeight * 3 / 4;
        movieRecorderView.setLayoutParams(movieRecorderViewParams);

        FrameLayout.LayoutParams buttonBottomParams = (FrameLayout.LayoutParams) rlButtomLayout.getLayoutParams();
        // Integer division happens first, for example a width of 1080 gives 1080/3*2 = 720.
        buttonBottomParams.height = screenWidth / 3 * 2;
        rlButtomLayout.setLayoutParams(buttonBottomParams);
        //录制视频
        buttonShoot.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {//手指按下
                textViewUpToCancel.setVisibility(View.VISIBLE);
                isFinish = false;
                startY = event.getY();
                // Whenever the recorder invokes this callback, RECORD_FINISH is queued so
                // completion is handled in MyHandler.
                movieRecorderView.record(() -> mHandler.sendEmptyMessage(RECORD_FINISH));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {//手指抬起
                textViewUpToCancel.setVisibility(View.GONE);
                textViewReleaseToCancel.setVisibility(View.GONE);
                // Y grows downward, so a positive startY minus current Y means the finger moved
                // up.
                if (startY - event.getY() > 100) {//此时为取消录制
                    if (!isFinish) {
                        resetData();
                    }
                } else {
                    // More than 3 seconds is required, otherwise a toast says the clip is too
                    // short and it is discarded. With a count of 5 and a maximum of 10,
                    // RECORD_FINISH is sent now. At or past the maximum nothing is sent here,
                    // which leaves finishing to the callback passed to record.
                    if (movieRecorderView.getTimeCount() > 3) {
                        if (movieRecorderView.getTimeCount() < movieRecorderView.getRecordMaxTime()) {
                            mHandler.sendEmptyMessage(RECORD_FINISH);
                        }
                    } else {
                        Toast.makeText(this, "视频录制时间太短", Toast.LENGTH_SHORT).show();
                        resetData();
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (startY - event.getY() > 100) {
                    isTouchOnUpToCancel = true;
                    // The hints are swapped only when the zone actually changes, not on every move
                    // event.
                    if (textViewUpToCancel.getVisibility() == View.VISIBLE) {
                        textViewUpToCancel.setVisibility(View.GONE);
                        textViewReleaseToCancel.setVisibility(View.VISIBLE);
                    }
                } else {
                    isTouchOnUpToCancel = false;
                    if (textViewUpToCancel.getVisibility() == View.GONE) {
                        textViewUpToCancel.setVisibility(View.VISIBLE);
                        textViewReleaseToCancel.setVisibility(View.GONE);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture is treated as an aborted recording.
                resetData();
            }
            // Consuming ACTION_DOWN keeps the MOVE and UP events coming to this listener.
            return true;
        });

        buttonShoot.setMax(10);
        // The progress listener only stores the count and posts a message, so the views are
        // updated inside the handler.
        movieRecorderView.setOnRecordProgressListener((recordTime, timeCount) -> {
            currentTime = timeCount;
            mHandler.sendEmptyMessage(RECORD_PROGRESS);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkCameraPermission();
        }
    }

    private void checkCameraPermission() {
        int cameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int audioPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        // If either permission is missing, the screen closes with a toast and no request is made.
        // Only when both are granted does resetData prepare the camera.
        if (cameraPermission != PackageManager.PERMISSION_GRANTED ||
                audioPermission != PackageManager.PERMISSION_GRANTED) {
            Toasty.info(getApplicationContext(), "视频录制和录音没有授权", Toast.LENGTH_LONG).show();
            finish();
        } else {
            resetData();
        }
    }

    /**
     * Returns to the idle state: deletes any partial file, stops the recorder, restores 0 progress
     * and "10s", and reinitialises the camera. A failure in initCamera is printed and swallowed,
     * so the screen stays open.
     */
    private void resetData() {
        if (movieRecorderView.getRecordFile() != null) {
            movieRecorderView.getRecordFile().delete();
        }
        movieRecorderView.stop();
        isFinish = true;
        currentTime = 0;
        buttonShoot.setProgress(0);
        textViewCountDown.setText("10s");
        buttonShoot.setEnabled(true);
        textViewUpToCancel.setVisibility(View.GONE);
        textViewReleaseToCancel.setVisibility(View.GONE);
        try {
            movieRecorderView.initCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stops recording when state is being saved and marks it finished, so a later
        // RECORD_FINISH passes the isFinish check.
        isFinish = true;
        movieRecorderView.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so that no handler code runs against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep it
     * reachable.
     */
    static class MyHandler extends Handler {
        private WeakReference<RecordVideoActivity> mOuter;

        MyHandler(RecordVideoActivity recordVideoActivity) {
            mOuter = new WeakReference<>(recordVideoActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordVideoActivity recordVideoActivity = mOuter.get();
            switch (msg.what) {
                case RECORD_FINISH:
                    if (recordVideoActivity.isTouchOnUpToCancel) {
                        recordVideoActivity.resetData();
                    } else {
                        recordVideoActivity.isFinish = true;
                        // Disabling the ring blocks a new press while the preview is being opened.
                        recordVideoActivity.buttonShoot.setEnabled(false);
                        recordVideoActivity.finishActivity();
                    }
                    break;
                case RECORD_PROGRESS:
                    recordVideoActivity.buttonShoot.setProgress(recordVideoActivity.currentTime);
                    // Counts down from 10, for example currentTime 3 shows "7s".
                    recordVideoActivity.textViewCountDown.setText((10 - recordVideoActivity.currentTime) + "s");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stops the recorder before handing the file path to the preview so the file is complete. The
     * upload type and source are forwarded along with it.
     */
    private void finishActivity() {
        if (isFinish) {
            movieRecorderView.stop();
            Intent intent = new Intent(this, VideoPreviewActivity.class);
            intent.putExtra("path", movieRecorderView.getRecordFile().getAbsolutePath());
            intent.putExtra("useSpecialUploadType", useSpecialUploadType);
            intent.putExtra("fromActivity", fromActivity);
            // Values 0 and 2 open the preview and close this screen. Value 1 waits for a result
            // with request code 1, which onActivityResult relays. Any other value opens nothing.
            switch (fromActivity){
                case 0:
                    startActivity(intent);
                    finish();
                    break;
                case 1:
                    startActivityForResult(intent, 1);
                    break;
                case 2:
                    startActivity(intent);
                    finish();
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.changecamera:
                movieRecorderView.changeCamera();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the preview's result code and data back to this screen's own caller and then
        // closes.
        switch (requestCode){
            case 1:
                setResult(resultCode,data);
                finish();
                break;

        }
    }
}
