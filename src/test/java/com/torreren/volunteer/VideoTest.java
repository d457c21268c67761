/*
 * Tests the hold-to-record video screen: a held recording goes to preview, then the report form,
 * and after submission plays back from the report detail as the same bytes; a hold that is too
 * short or one swiped up is discarded. No real recorder writes the file, so the tests write bytes
 * into the file the MovieRecorderView names and advance the main looper's clock to model the time
 * held. Setup grants permissions and registers storage room before each test; record is static and
 * is also called by TaskReportTest.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torreren.volunteer.activity.RecordVideoActivity;
import com.torreren.volunteer.activity.UploadDetailActivity;
import com.torreren.volunteer.activity.UploadInfoActivity;
import com.torreren.volunteer.activity.UploadVideoPlayerActivity;
import com.torreren.volunteer.activity.VideoPreviewActivity;
import com.torreren.volunteer.utils.Utils;
import com.torreren.volunteer.widgets.MovieRecorderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

/** A video held-to-record, previewed, reported, and played back from the report's detail. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    @Before
    public void seed() {
        Screens.freshServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The phone's storage has room for a recording (5 MB are needed).
        ShadowStatFs.registerStats(Utils.getSDPath(RuntimeEnvironment.getApplication()), 100_000, 50_000, 50_000);
    }

    /**
     * Down, move and up all use the same time and x 50; only y changes, so a smaller y models the
     * finger sliding up off the button.
     */
    private static void touch(View view, int action, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, y, 0));
    }

    /**
     * Holds the record button for four seconds while the recorder (a device) writes the clip into
     * the MetroVideo folder; returns the clip.
     */
    static byte[] record(Activity recorder) throws Exception {
        View shoot = recorder.findViewById(R.id.button_shoot);
        touch(shoot, MotionEvent.ACTION_DOWN, 100);
        // Read after ACTION_DOWN, since the test needs the file the view names for this recording.
        File clip = ((MovieRecorderView) recorder.findViewById(R.id.movieRecorderView)).getRecordFile();
        assertTrue(clip.getParent().endsWith("MetroVideo"));
        byte[] video = new byte[64 * 1024];
        // A fixed seed gives the same 64 KB each run; the bytes are returned so a caller can
        // compare them with the copy played later.
        new Random(7).nextBytes(video);
        Files.write(clip.toPath(), video);
        // Advancing the main looper by 4 seconds runs the countdown's posted steps as if the
        // button were held that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        touch(shoot, MotionEvent.ACTION_UP, 100);
        Screens.settle(200);
        return video;
    }

    @Test
    public void heldRecordingIsPreviewedReportedAndPlayedFromTheDetail() throws Exception {
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        Screens.tap(home.getWindow().getDecorView(), "我的上报");
        Activity mine = Screens.next(home);
        Screens.tap(mine.getWindow().getDecorView(), "我要上报");
        Screens.tap(Screens.dialog(), "视频");
        Activity recorder = Screens.nextForResult(mine);

        byte[] video = record(recorder);
        // Held 4 seconds of a 10 second limit, the countdown reads 10 - 4 = 6 seconds.
        assertEquals("6s", ((TextView) recorder.findViewById(R.id.textView_count_down)).getText().toString());

        Activity preview = Screens.next(recorder);
        assertEquals(VideoPreviewActivity.class, preview.getClass());
        // Opening the preview finishes the recorder.
        assertTrue(recorder.isFinishing());
        Screens.tap(preview.getWindow().getDecorView(), "使用视频");
        Activity form = Screens.next(preview);
        assertEquals(UploadInfoActivity.class, form.getClass());
        // A video stands alone: no cell to add more.
        assertEquals(1, ((GridView) form.findViewById(R.id.gv_yj)).getAdapter().getCount());
        // Shared helpers from EventReportTest fill station, place and event type, which the form
        // needs before it sends.
        EventReportTest.pickStation(form, 0, 2);
        EventReportTest.pickPlace(form, "站台", "站台");
        EventReportTest.pickType(form, "设施设备", "电扶梯故障");
        Screens.tap(form.getWindow().getDecorView(), "提交");
        Screens.settle(2000);
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());

        Activity list = Screens.next(form);
        ((ListView) list.findViewById(R.id.train_listview)).performItemClick(null, 1, 0);
        Activity detail = Screens.next(list);
        assertEquals(UploadDetailActivity.class, detail.getClass());
        Screens.settle(1000);
        detail.findViewById(R.id.video_img).performClick();
        Activity player = Screens.next(detail);
        assertEquals(UploadVideoPlayerActivity.class, player.getClass());
        // It plays the copy downloaded from the report's video URL: the recorded clip.
        assertArrayEquals(video, Files.readAllBytes(new File(player.getIntent().getStringExtra("path2")).toPath()));
    }

    @Test
    public void aShortRecordingAndOneSwipedUpAreThrownAway() throws Exception {
        Activity recorder = Screens.start(new Intent(RuntimeEnvironment.getApplication(), RecordVideoActivity.class)
                .putExtra("fromActivity", 0));
        View shoot = recorder.findViewById(R.id.button_shoot);
        MovieRecorderView view = recorder.findViewById(R.id.movieRecorderView);
        touch(shoot, MotionEvent.ACTION_DOWN, 300);
        File shortClip = view.getRecordFile();
        Files.write(shortClip.toPath(), new byte[1024]);
        // A 2 second hold is below the minimum: release toasts that the clip is too short and
        // deletes the file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(shoot, MotionEvent.ACTION_UP, 300);
        assertEquals("视频录制时间太短", ShadowToast.getTextOfLatestToast());
        assertFalse(shortClip.exists());

        touch(shoot, MotionEvent.ACTION_DOWN, 300);
        File swiped = view.getRecordFile();
        Files.write(swiped.toPath(), new byte[1024]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Moving 150 pixels up, from y 300 to 150, after 5 seconds switches the hint to the
        // release-to-cancel text.
        touch(shoot, MotionEvent.ACTION_MOVE, 150);
        assertTrue(Screens.texts(recorder).contains("松手取消"));
        touch(shoot, MotionEvent.ACTION_UP, 150);
        // Releasing while swiped up deletes the clip, resets the countdown to the full 10 seconds,
        // opens no preview and leaves the recorder open.
        assertFalse(swiped.exists());
        assertEquals("10s", ((TextView) recorder.findViewById(R.id.textView_count_down)).getText().toString());
        assertNull(shadowOf(recorder).getNextStartedActivity());
        assertFalse(recorder.isFinishing());
    }
}
