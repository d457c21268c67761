package com.torreren.volunteer.activity;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torreren.volunteer.R;

import java.io.IOException;

/**
 * The part the camera screens (QRScanActivity, the ID-card CameraActivity) share: the back camera's
 * preview on the layout's R.id.preview_view, started once both the camera and the surface are
 * there, and the camera released in onPause.
 */
public abstract class CameraPreviewActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreviewActivity";

    protected Camera camera;
    private SurfaceHolder surfaceHolder;
    private boolean hasSurface;

    /**
     * Takes the preview surface of the layout just set.
     */
    protected void findPreviewView() {
        SurfaceView surfaceView = findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * Opens the back camera into camera, which stays null when it cannot be opened or the device
     * has no back camera (Camera.open() gives null then).
     */
    protected void openBackCamera() {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera failed", e);
            camera = null;
        }
    }

    /**
     * Starts the preview of the set-up camera now if the surface is there, else once it is.
     */
    protected void startPreviewWhenReady() {
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "start preview failed", e);
        }
    }

    protected void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
