/*
 * Drives the report of a casual task for enrolled schedule 31 under Robolectric, from the task
 * detail screen through a hint screen and the camera or video recorder to the report form and its
 * submission to the test server. Each test starts from a freshly seeded server with camera, audio
 * and storage permissions granted, logs in, enrols and opens the detail screen by schedule id. No
 * real camera or recorder runs, so results of started screens are handed back by hand and photos
 * are small JPEGs written to the path PhotoUtils gives. Success is checked by the toast and by a
 * newly built detail screen showing the reported state.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;

import com.torreren.volunteer.activity.EmergencyUploadInfoActivity;
import com.torreren.volunteer.activity.HintPhotoActivity;
import com.torreren.volunteer.activity.HintVideoActivity;
import com.torreren.volunteer.activity.MyTaskDetailActivity;
import com.torreren.volunteer.utils.PhotoUtils;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/** The report of a casual task, after its hint screens: two photos, or a recorded video. */
@RunWith(RobolectricTestRunner.class)
public class TaskReportTest {
    /**
     * Runs before each test: reseeding keeps one test's enrolments and reports out of the next,
     * and the grant makes the app's permission checks for camera, audio and storage pass.
     */
    @Before
    public void seed() {
        Screens.freshServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Opens the detail screen straight from an intent instead of by tapping through lists; the
     * extra is put as an int, so the long id is narrowed, which keeps small ids such as 31
     * unchanged.
     */
    private static Activity detail(long scheduleId) {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyTaskDetailActivity.class)
                .putExtra("scheduleId", (int) scheduleId));
    }

    @Test
    public void casualTaskHintThenTwoPhotosAreReported() throws Exception {
        Screens.login(Screens.MOBILE, Screens.PASSWORD);
        Screens.enrol(31);
        Activity detail = detail(31);
        assertTrue(Screens.texts(detail).contains("未上报"));
        Screens.tap(detail.getWindow().getDecorView(), "去上报");
        Screens.tap(Screens.dialog(), "拍照");

        // The hint screen is started for a result; the test starts it itself to check its text,
        // then hands the detail a cancelled result, after which the detail goes on to the camera
        // that Screens.shoot answers.
        Intent hint = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(HintPhotoActivity.class.getName(), hint.getComponent().getClassName());
        Activity hintScreen = Screens.start(hint);
        assertTrue(Screens.texts(hintScreen).contains("拍摄时请注意保护乘客隐私"));
        Screens.tap(hintScreen.getWindow().getDecorView(), "我知道了");
        shadowOf(detail).receiveResult(hint, Activity.RESULT_CANCELED, null);
        Screens.shoot(detail);

        Activity report = Screens.next(detail);
        assertEquals(EmergencyUploadInfoActivity.class, report.getClass());
        assertTrue(Screens.texts(report).contains("随手任务"));
        GridView grid = report.findViewById(R.id.gv_yj);
        // Position 1 is the cell after the first photo, and tapping it opens the same photo-source
        // dialog; after the second photo the grid counts 3, two photos and one further cell.
        grid.performItemClick(null, 1, 1);
        Screens.tap(Screens.dialog(), "拍照");
        Screens.shoot(report);
        assertEquals(3, grid.getAdapter().getCount());

        Screens.tap(report.getWindow().getDecorView(), "提交");
        Screens.settle(2000);
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        // After a successful send the form finishes itself, and a detail screen built anew loads
        // the reported state from the server.
        assertTrue(report.isFinishing());
        assertTrue(Screens.texts(detail(31)).contains("已上报"));
    }

    @Test
    public void aPhotoBackAtADetailScreenMadeAgainIsStillReported() throws Exception {
        Screens.login(Screens.MOBILE, Screens.PASSWORD);
        Screens.enrol(31);
        Activity detail = detail(31);
        Screens.tap(detail.getWindow().getDecorView(), "去上报");
        Screens.tap(Screens.dialog(), "拍照");
        // Cancelling the hint result lets the detail start the camera; that capture request is
        // kept so its request code can be answered on the rebuilt screen.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        // The phone let the detail screen go while the camera was open; the photo comes back to
        // the screen made again, while its detail cannot load again (the server is away).
        ShadowActivity.IntentForResult capture = shadowOf(detail).getNextStartedActivityForResult();
        // Stopping the server before rebuilding means the remade screen cannot load its detail, so
        // the test shows the report form opens without it.
        Screens.server().stop();
        Activity remade = Screens.recreate(detail);
        try (FileOutputStream out = new FileOutputStream(PhotoUtils.getPhotoPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivered to the remade activity with the original request code, as happens when the
        // phone rebuilt the screen while the camera was open.
        shadowOf(remade).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        Activity report = Screens.next(remade);
        assertEquals(EmergencyUploadInfoActivity.class, report.getClass());
        assertTrue(Screens.texts(report).contains("随手任务"));
    }

    @Test
    public void casualVideoHintCanBeSilencedAndTheClipComesBackThroughRecorderAndPreview() throws Exception {
        // Needed here because this class does not run VideoTest's setup, which registers the same
        // storage figures for the recorder.
        ShadowStatFs.registerStats(Utils.getSDPath(RuntimeEnvironment.getApplication()), 100_000, 50_000, 50_000);
        Screens.login(Screens.MOBILE, Screens.PASSWORD);
        Screens.enrol(31);
        Activity detail = detail(31);
        Screens.tap(detail.getWindow().getDecorView(), "去上报");
        Screens.tap(Screens.dialog(), "视频");
        Activity hint = Screens.nextForResult(detail);
        assertEquals(HintVideoActivity.class, hint.getClass());
        assertTrue(Screens.texts(hint).contains("视频不超过10秒"));
        Screens.tap(hint.getWindow().getDecorView(), "不再提示");
        // The flag is stored per schedule under the key with the id appended, 1 when absent, so
        // silencing it for 31 leaves other tasks' hints on.
        assertEquals(0, SharedPreferencesUtils.getValue(hint, "Setting", "showHintVideo-31", 1));
        Screens.back(detail, hint);

        // Recorder and preview are each started for a result; their results are passed back up in
        // reverse order, preview to recorder and recorder to detail, before the report form opens.
        Activity recorder = Screens.nextForResult(detail);
        VideoTest.record(recorder);
        Activity preview = Screens.nextForResult(recorder);
        Screens.tap(preview.getWindow().getDecorView(), "使用视频");
        Screens.back(recorder, preview);
        Screens.back(detail, recorder);

        Activity report = Screens.next(detail);
        assertEquals(EmergencyUploadInfoActivity.class, report.getClass());
        // A single cell: the clip alone, with no cell for adding more.
        assertEquals(1, ((GridView) report.findViewById(R.id.gv_yj)).getAdapter().getCount());
        Screens.tap(report.getWindow().getDecorView(), "提交");
        Screens.settle(2000);
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.texts(detail(31)).contains("已上报"));
    }
}
