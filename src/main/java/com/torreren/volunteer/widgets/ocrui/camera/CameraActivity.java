package com.torreren.volunteer.widgets.ocrui.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.torreren.volunteer.R;
import com.torreren.volunteer.activity.CameraPreviewActivity;
import com.torreren.volunteer.activity.VolunteerInfoActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 身份证拍照: shows the camera preview, takes a picture of the ID card, writes the JPEG to the
 * extra "outputFilePath" and continues to the volunteer application form with "contentType" (e.g.
 * "IDCardFront", which makes the form recognise the picture) and "pidurl" (the picture's path).
 */
public class CameraActivity extends CameraPreviewActivity implements View.OnClickListener {

    private static final String TAG = "CameraActivity";
    private static final int PERMISSIONS_REQUEST_CAMERA = 800;

    /**
     * True from the shutter until the picture is saved, so a second tap does not take another.
     */
    private boolean taking;
    private String outputFilePath;
    private String contentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        outputFilePath = getIntent().getStringExtra("outputFilePath");
        contentType = getIntent().getStringExtra("contentType");
        findPreviewView();
        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.take_photo).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callers open this screen without asking for the camera first.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showError(1, "请允许使用相机拍摄身份证");
                finish();
            }
        }
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        openBackCamera();
        if (camera == null) {
            showError(2, "无法打开相机");
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // The sensor is landscape and the screen portrait: the preview and the saved JPEG are
        // both turned to match what the user sees.
        parameters.setRotation(90);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(90);
        startPreviewWhenReady();
    }

    @Override
    protected void closeCamera() {
        super.closeCamera();
        taking = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_img) {
            finish();
        } else if (id == R.id.take_photo) {
            takePicture();
        }
    }

    private void takePicture() {
        if (camera == null || taking) {
            return;
        }
        taking = true;
        camera.takePicture(null, null, (data, cam) -> savePicture(data));
    }

    private void savePicture(byte[] data) {
        try (FileOutputStream out = new FileOutputStream(outputFilePath)) {
            out.write(data);
        } catch (IOException e) {
            Log.e(TAG, "save picture failed", e);
            showError(2, "照片保存失败，请重新拍摄");
            taking = false;
            if (camera != null) {
                camera.startPreview();
            }
            return;
        }
        Intent intent = new Intent(this, VolunteerInfoActivity.class);
        intent.putExtra("contentType", contentType);
        intent.putExtra("pidurl", outputFilePath);
        startActivity(intent);
        finish();
    }
}
