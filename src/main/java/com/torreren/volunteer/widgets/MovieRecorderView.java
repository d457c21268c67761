/*
 * Shows camera preview on a full-size SurfaceView and records video, with the surface callbacks
 * driving the camera: surfaceCreated opens it or restarts its preview, and surfaceDestroyed tears
 * everything down. record() opens the camera if needed, unlocks it and hands it to a MediaRecorder
 * writing an MP4, then a main-thread runnable counts seconds, reports progress and ends the
 * recording at the limit. stop() is the single teardown path used by the timer, recorder errors
 * and surface loss, and it releases the recorder before the camera. changeCamera flips the facing
 * and reopens the camera only while idle.
 */
package com.torreren.volunteer.widgets;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torreren.volunteer.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Camera preview plus video recording into &lt;sd path&gt;/MetroVideo/. A recording stops by itself
 * after getRecordMaxTime() seconds and then calls the finish listener given to record().
 */
public class MovieRecorderView extends FrameLayout implements SurfaceHolder.Callback, MediaRecorder.OnErrorListener {

    private static final String TAG = "MovieRecorderView";
    /** Preferred size of the recorded video (sensor orientation, 4:3 like the preview area). */
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;

    private final SurfaceHolder surfaceHolder;
    /**
     * Tracks whether the surface exists, so initCamera starts a preview only when there is
     * something to draw on; otherwise surfaceCreated starts it later.
     */
    private boolean surfaceReady = false;
    private Camera camera;
    /** Facing of the camera in use (back or front), not its index. */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private MediaRecorder mediaRecorder;
    private File recordFile;
    /**
     * True from a successful initRecord until stop(); record() and changeCamera() do nothing while
     * it is set, and secondTick exits once it is cleared.
     */
    private boolean recording = false;
    private int timeCount;
    private final int recordMaxTime = 10;
    /**
     * Bound to the main looper, so the tick and the listener calls it makes run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRecordFinishListener onRecordFinishListener;
    private OnRecordProgressListener onRecordProgressListener;

    /**
     * Posted one second after recording starts and reposted each second; with recordMaxTime 10 it
     * reports 1 through 10. On the tenth run it calls stop() before the finish listener, so the
     * recorder is already stopped and released when the listener runs.
     */
    private final Runnable secondTick = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            timeCount++;
            if (onRecordProgressListener != null) {
                onRecordProgressListener.onProgressChanged(recordMaxTime, timeCount);
            }
            if (timeCount >= recordMaxTime) {
                stop();
                if (onRecordFinishListener != null) {
                    onRecordFinishListener.onRecordFinish();
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public MovieRecorderView(Context context) {
        this(context, null);
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setKeepScreenOn(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        try {
            // When initCamera already ran before the surface existed, the camera is open but not
            // previewing, so only the preview is started.
            if (camera == null) {
                initCamera();
            } else {
                startPreview();
            }
        } catch (IOException e) {
            Log.e(TAG, "preview failed", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Losing the surface ends any recording and releases the camera, since both draw into it;
        // the next surfaceCreated opens the camera again.
        stop();
    }

    /**
     * Opens the current camera (back or front). The preview starts now if the surface exists,
     * otherwise once it is created.
     */
    public void initCamera() throws IOException {
        if (camera != null) {
            // Reopening, as changeCamera does, first releases the device in use so another one can
            // be opened.
            freeCameraResource();
        }
        try {
            camera = Camera.open(findCameraIndex());
        } catch (RuntimeException e) {
            freeCameraResource();
            throw new IOException("camera cannot be opened", e);
        }
        if (camera == null) {
            throw new IOException("no camera");
        }
        setCameraParams();
        // Turns only the on-screen preview for portrait; the recorded file gets its rotation from
        // setOrientationHint.
        camera.setDisplayOrientation(90);
        if (surfaceReady) {
            startPreview();
        }
    }

    /**
     * Index of the first camera with the wanted facing, or 0 when there is none.
     */
    private int findCameraIndex() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                return i;
            }
        }
        // With no camera of the wanted facing, index 0 is used, so a device with a single camera
        // still opens one.
        return 0;
    }

    private void startPreview() throws IOException {
        camera.setPreviewDisplay(surfaceHolder);
        camera.startPreview();
    }

    private void setCameraParams() {
        Camera.Parameters params = camera.getParameters();
        Camera.Size previewSize = pickSize(params.getSupportedPreviewSizes());
        if (previewSize != null) {
            params.setPreviewSize(previewSize.width, previewSize.height);
        }
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        // The recording hint lets the camera driver tune the preview for video capture.
        params.setRecordingHint(true);
        camera.setParameters(params);
    }

    /**
     * The size closest to 640x480 among the 4:3 sizes, or among all sizes when none is 4:3.
     */
    private Camera.Size pickSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        boolean bestIs43 = false;
        for (Camera.Size size : sizes) {
            // Integer test for 4:3: 640x480 gives 1920 == 1920, while 1280x720 gives 3840 against
            // 2880.
            boolean is43 = size.width * 3 == size.height * 4;
            // A 4:3 size always replaces a non-4:3 best; among sizes of the same kind, the width
            // nearer 640 wins and a tie keeps the earlier one. E.g. from 1280x720, 800x600 and
            // 320x240 it picks 800x600 (distance 160 against 320).
            if (best == null || (is43 && !bestIs43)
                    || (is43 == bestIs43 && Math.abs(size.width - VIDEO_WIDTH) < Math.abs(best.width - VIDEO_WIDTH))) {
                best = size;
                bestIs43 = is43;
            }
        }
        return best;
    }

    /**
     * Starts recording a new file; nothing happens when the camera cannot be opened.
     */
    public void record(OnRecordFinishListener onRecordFinishListener) {
        // A second call while recording is ignored and keeps the first listener.
        if (recording) {
            return;
        }
        this.onRecordFinishListener = onRecordFinishListener;
        timeCount = 0;
        try {
            if (camera == null) {
                initCamera();
            }
            File dir = new File(Utils.getSDPath(getContext()) + "/MetroVideo/");
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e(TAG, "cannot create " + dir);
                return;
            }
            // Each recording gets a new time-stamped file; older files are left in place.
            recordFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
            initRecord();
            // Set only after initRecord returned, so a failure there leaves it false and the tick
            // is never posted.
            recording = true;
            handler.postDelayed(secondTick, 1000);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "record failed", e);
            // On failure the half-built recorder is released and the camera is locked again, so
            // this process can keep using it for preview.
            releaseRecord();
            if (camera != null) {
                try {
                    camera.lock();
                } catch (RuntimeException ignored) {
                    // Never unlocked.
                }
            }
        }
    }

    private void initRecord() throws IOException {
        Camera.Parameters params = camera.getParameters();
        // getSupportedVideoSizes returns null when the camera has no separate video sizes; the
        // preview sizes are used then.
        List<Camera.Size> videoSizes = params.getSupportedVideoSizes();
        Camera.Size videoSize = pickSize(videoSizes != null ? videoSizes : params.getSupportedPreviewSizes());
        // The camera must be unlocked before setCamera so the recorder can use it; it is locked
        // again in freeCameraResource or in record's failure path.
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setOnErrorListener(this);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        // MediaRecorder requires this order: sources before the output format, the format before
        // encoders, size, rate and output file, and all of these before prepare(); reordering
        // throws IllegalStateException.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        if (videoSize != null) {
            mediaRecorder.setVideoSize(videoSize.width, videoSize.height);
        } else {
            mediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
        }
        // 1024 * 1024 bits per second, about 1 Mbit/s, at 30 frames per second.
        mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Portrait: the back sensor is turned 90 degrees, the front one (mirrored) 270.
        mediaRecorder.setOrientationHint(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
        mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
        mediaRecorder.prepare();
        mediaRecorder.start();
    }

    /**
     * Ends a recording (the file is kept) and releases the recorder and the camera.
     */
    public void stop() {
        handler.removeCallbacks(secondTick);
        // When nothing is recording, stop() still releases any recorder and camera, which makes it
        // the general teardown as well.
        if (recording && mediaRecorder != null) {
            // The error listener is cleared first so an error raised while stopping cannot
            // re-enter stop() through onError.
            mediaRecorder.setOnErrorListener(null);
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Stopped before any frame was written; the file holds no playable video.
                Log.e(TAG, "stop failed", e);
            }
        }
        recording = false;
        releaseRecord();
        // The camera is freed only after the recorder that was using it.
        freeCameraResource();
    }

    private void releaseRecord() {
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            try {
                mediaRecorder.release();
            } catch (RuntimeException e) {
                Log.e(TAG, "release failed", e);
            }
            mediaRecorder = null;
        }
    }

    private void freeCameraResource() {
        if (camera != null) {
            try {
                // Relocking takes the camera back from the recorder before stopPreview and
                // release.
                camera.lock();
            } catch (RuntimeException ignored) {
                // Already locked by this process.
            }
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Switches between the back and the front camera while not recording.
     */
    public void changeCamera() {
        // Needs at least two cameras and no recording, since initCamera would release the camera
        // the recorder is using.
        if (recording || Camera.getNumberOfCameras() < 2) {
            return;
        }
        // Only the facing flips; findCameraIndex turns it into an index.
        cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            initCamera();
        } catch (IOException e) {
            Log.e(TAG, "camera switch failed", e);
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Log.e(TAG, "recorder error " + what + "/" + extra);
        // A recorder error ends the recording like a manual stop; the finish listener is not
        // called.
        stop();
    }

    public void setOnRecordProgressListener(OnRecordProgressListener onRecordProgressListener) {
        this.onRecordProgressListener = onRecordProgressListener;
    }

    /** Whole seconds recorded so far. */
    public int getTimeCount() {
        // Keeps the last count after stop() until the next record() resets it.
        return timeCount;
    }

    /** Longest recording in seconds. */
    public int getRecordMaxTime() {
        return recordMaxTime;
    }

    public File getRecordFile() {
        // Null before the first record(); set at each attempt, before the recorder starts.
        return recordFile;
    }

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }

    public interface OnRecordProgressListener {
        /**
         * Called on the main thread once a second, e.g. with (10, 3) after three seconds.
         */
        void onProgressChanged(int maxTime, int currentTime);
    }
}
