/*
 * Scans QR codes from the map by drawing each code into a fake camera frame for the scanner
 * activity the map starts, then handing the scanner's result back to the map. A code that is not a
 * place's JSON leaves QR positioning off. A place's code turns it on, sets the location result to
 * the code's coordinates, shows the exit button and queues a setLocationResult call with the
 * code's floor to the indoor web page. Tapping the exit button turns QR positioning off and hides
 * the button.
 */
package com.evvavio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torreren.volunteer.Screens;
import com.torreren.volunteer.activity.QRScanActivity;
import com.velsanix.location.api.DXIntegratedLocationManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** QR-code positioning: scan a place's code from the map, be placed there, leave it again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class QrPositionTest {
    /**
     * View ids of the scan button and the QR exit button, looked up with findViewById.
     */
    static final int SCAN = 1999, QR_EXIT = 1998;

    @Before
    public void setUp() {
        MapScreens.server();
        // Granted before launch so the scanner activity started by scan can open the camera that
        // scan later reads from its field.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void positionByQrCode() throws Exception {
        DXMapActivity activity = MapScreens.launch();
        DXIntegratedLocationManager location = DXIntegratedLocationManager.getInstance();
        // Another kind of code changes nothing.
        MapScreens.tap(activity.findViewById(SCAN));
        scan(activity, "https://shop.example/coupon/42");
        assertFalse(location.isEnableQRCode());

        // A place's code: the map is placed there, indoors on the code's floor, and offers the way out.
        MapScreens.tap(activity.findViewById(SCAN));
        scan(activity, "{\"bdid\":\"B000A11DAN\",\"floorId\":\"B1\",\"lng\":116.3779,\"lat\":39.8648}");
        assertTrue(location.isEnableQRCode());
        assertEquals(116.3779, location.mLocationResult.longitude, 1e-9);
        View exit = activity.findViewById(QR_EXIT);
        assertEquals(View.VISIBLE, exit.getVisibility());
        MapPage indoor = MapPage.await(activity, "map/mapPage.html").open();
        // Keeps the last setLocationResult call in the page's queue; if there is none, placed
        // stays null and the next line fails with a NullPointerException.
        JSONObject placed = null;
        for (JSONObject c : indoor.queue()) {
            placed = "setLocationResult".equals(c.optString("method")) ? c : placed;
        }
        assertEquals("B1", placed.getString("floorId"));
        assertEquals("39.8648", placed.getString("lat"));

        // "退出扫码定位" ends QR-code positioning.
        MapScreens.tap(exit);
        assertFalse(location.isEnableQRCode());
        assertEquals(View.GONE, exit.getVisibility());
    }

    /** The scanner the map started for a result, held over a code; its result goes back to the map. */
    static void scan(Activity from, String text) throws Exception {
        // The tap must have started the scanner for a result, with the QR request code, or this
        // fails.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(EvvaVio.QRSCAN_REQUEST_CODE, started.requestCode);
        assertEquals(QRScanActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity scanner = Screens.start(started.intent);
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame is a full-size luminance plane followed by chroma at a quarter size each
        // for two channels; 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Every byte is set to 255 so the luminance plane starts white.
        Arrays.fill(nv21, (byte) 255);
        // A square code of the frame's shorter side fits in the frame; QRCodeWriter scales the
        // code and its quiet margin to that size.
        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only the top-left square of the luminance plane is written, row by row at width
                // bytes per row; dark modules become 0.
                nv21[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        // Hands the frame to the scanner's preview callback as if the camera had delivered it.
        shadowOf(camera).invokePreviewCallback(nv21);
        Intent result = shadowOf(scanner).getResultIntent();
        // Passes the scanner's result code and intent to the map as its activity result.
        shadowOf(from).receiveResult(started.intent, shadowOf(scanner).getResultCode(), result);
        MapScreens.settle(500);
    }
}
