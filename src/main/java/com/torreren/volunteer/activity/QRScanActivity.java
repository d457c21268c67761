package com.torreren.volunteer.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torreren.volunteer.R;

import java.util.List;

/**
 * 扫一扫: decodes a QR code from the camera preview frames and returns it to the caller (request
 * 555) as "result_type" 1 with the text in "result_string". "result_type" 2 means the camera could
 * not be used, so nothing could be decoded.
 */
public class QRScanActivity extends CameraPreviewActivity implements Camera.PreviewCallback {

    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAILED = 2;

    private int previewWidth;
    private int previewHeight;
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Set once a code has been read, so frames still queued are ignored.
     */
    private boolean decoded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscan);
        findPreviewView();
        findViewById(R.id.back_img).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    private void openCamera() {
        openBackCamera();
        if (camera == null) {
            returnResult(RESULT_FAILED, null);
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // The sensor is landscape; the screen is portrait.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        startPreviewWhenReady();
    }

    /**
     * Each preview frame (NV21: the luminance plane comes first) is searched for a QR code; a
     * frame without one is skipped and the next is tried.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (decoded || data == null || data.length < previewWidth * previewHeight) {
            return;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = reader.decode(bitmap);
            decoded = true;
            returnResult(RESULT_SUCCESS, result.getText());
        } catch (NotFoundException | ChecksumException | FormatException e) {
            // No readable code in this frame.
        } finally {
            reader.reset();
        }
    }

    private void returnResult(int type, String text) {
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", type);
        bundle.putString("result_string", text);
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
