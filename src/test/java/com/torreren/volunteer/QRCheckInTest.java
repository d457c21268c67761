/*
 * Exercises QR check-in and check-out under Robolectric. A screen starts the scanner for a result;
 * scan() runs that scanner activity, feeds its camera preview frames built by frame(), and hands
 * the scanner's result back to the starting screen. The first test checks in from the task list,
 * checks out from the task detail, and expects the scan button to disappear once nothing is left
 * to scan. The second feeds codes the server refuses and expects a toast for each. Every test
 * starts from a freshly seeded server with the camera permission granted.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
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
import com.torreren.volunteer.activity.MyTaskDetailActivity;
import com.torreren.volunteer.activity.QRScanSuccessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Check in and out by scanning the site's QR code with the camera. */
@RunWith(RobolectricTestRunner.class)
public class QRCheckInTest {
    @Before
    public void seed() {
        Screens.freshServer();
        // Granted before any screen starts, so the scanner screen finds the camera permission
        // already held when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Opens the scanner the screen started for a result, holds the camera over a code (text null:
     * a frame without one first), and hands the scanner's result back.
     */
    private static void scan(Activity from, String text) throws Exception {
        // Takes the intent most recently started for a result, so scan() must follow right after
        // the tap that opens the scanner.
        Intent scanner = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity scan = Screens.start(scanner);
        // Reads the scanner's private camera field; its preview size sets the frame dimensions, so
        // the fed bytes match what the preview callback expects.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A frame with no code comes first, to prove the scanner keeps running when nothing is
        // decoded.
        shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
        assertTrue(!scan.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
        assertTrue(scan.isFinishing());
        // Passing back the scanner's own intent keeps the request code the starting screen asked
        // with.
        shadowOf(from).receiveResult(scanner, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        Screens.settle(500);
    }

    /** An NV21 preview frame showing the QR code of text in its middle (blank for null). */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 is a full-size luma plane followed by a half-size interleaved chroma plane; for
        // example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        // Chroma 128 means no colour, and luma 255 over the first width*height bytes makes the
        // picture white.
        Arrays.fill(nv21, 0, width * height, (byte) 255);
        if (text != null) {
            // The code is a square as wide as the shorter side; in a 640x480 frame that is 480,
            // with left 80 and top 0.
            int side = Math.min(width, height);
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Only the luma of dark modules is set to 0, so the code appears black on
                    // white in grey scale.
                    if (code.get(x, y)) {
                        nv21[(top + y) * width + left + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    @Test
    public void checkInFromTheTaskScreenThenOutFromTheDetailHidesTheScanButton() throws Exception {
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        // Enrolment goes through the API with the login's token, so the task screen has a schedule
        // waiting for check-in.
        Screens.enrol(11);
        home.findViewById(R.id.point_rl).performClick();
        Activity tasks = Screens.next(home);
        View qr = tasks.findViewById(R.id.qrscan);
        assertEquals(View.VISIBLE, qr.getVisibility());

        qr.performClick();
        // Here true gives the check-in code for the schedule, and false (below) gives its
        // check-out code.
        scan(tasks, Screens.server().qrCode(11, true));
        Activity success = Screens.next(tasks);
        assertEquals(QRScanSuccessActivity.class, success.getClass());
        assertTrue(Screens.texts(success).contains("签到成功"));
        Screens.tap(success.getWindow().getDecorView(), "确定");
        assertTrue(success.isFinishing());
        // The button is still shown after check-in, because check-out remains.
        assertEquals(View.VISIBLE, qr.getVisibility());

        // The detail screen is started directly, with scheduleId 11, not from a tap.
        Activity detail = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyTaskDetailActivity.class)
                .putExtra("scheduleId", 11));
        Screens.tap(detail.getWindow().getDecorView(), "扫一扫签退");
        scan(detail, Screens.server().qrCode(11, false));
        success = Screens.next(detail);
        assertTrue(Screens.texts(success).contains("签退成功"));
        // The success screen gets the schedule as its "id" extra; 0 would mean the extra is
        // missing.
        assertEquals(11, success.getIntent().getIntExtra("id", 0));
        // "FrshQR" makes the task screen check again: nothing is left to scan.
        Screens.tap(success.getWindow().getDecorView(), "确定");
        // This is the same task-screen view as before, read again after the tap.
        assertEquals(View.GONE, qr.getVisibility());
    }

    @Test
    public void foreignCodesAndCheckOutBeforeCheckInAreRefused() throws Exception {
        Screens.login(Screens.MOBILE, Screens.PASSWORD);
        Screens.enrol(11);
        Activity detail = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyTaskDetailActivity.class)
                .putExtra("scheduleId", 11));
        View root = detail.getWindow().getDecorView();
        Screens.tap(root, "扫一扫签到");
        // A code that is not a volunteer task code.
        scan(detail, "https://shop.example/coupon/42");
        assertEquals("非志愿者任务二维码", ShadowToast.getTextOfLatestToast());

        Screens.tap(root, "扫一扫签到");
        // A check-out code before any check-in.
        scan(detail, Screens.server().qrCode(11, false));
        assertEquals("请先签到", ShadowToast.getTextOfLatestToast());

        // A code of another schedule of the same task.
        Screens.tap(root, "扫一扫签到");
        scan(detail, Screens.server().qrCode(12, true));
        assertEquals("未报名此时段任务", ShadowToast.getTextOfLatestToast());
        // After all three refusals the detail still offers check-in, so no scan changed the
        // schedule's state.
        assertTrue(Screens.texts(detail).contains("扫一扫签到"));
    }
}
