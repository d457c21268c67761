/*
 * Covers the training screen reached from home: lessons listed by type with a done marker, the
 * on-site training report with a photo and a picked place, and refreshing the on-site records. Row
 * state is read from the flat list of texts Screens.texts returns, by finding a title and reading
 * a fixed offset after it, 2 for video rows, 1 for article rows and 3 for records, so a change in
 * row layout moves these offsets. Two helpers serve the tests: takePhoto answers the camera a
 * screen started with a written JPEG, and openRow taps a list row by its title and returns the
 * screen that row opens.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.view.View;
import android.widget.VideoView;

import com.torreren.volunteer.activity.TrainVideoPlayerActivity;
import com.torreren.volunteer.activity.TrainWordsActivity;
import com.torreren.volunteer.activity.UploadDetailActivity;
import com.torreren.volunteer.activity.UploadTrainingActivity;
import com.torreren.volunteer.utils.PhotoUtils;
import com.torreren.volunteer.widgets.RefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Lessons by type, read and played, and the on-site training report. */
@RunWith(RobolectricTestRunner.class)
public class TrainTest {
    @Before
    public void seed() {
        Screens.freshServer();
    }

    @Test
    public void lessonsAreListedByTypeAndMarkedDoneOnceReadOrPlayed() {
        // Screens.tap with a view id returns the screen the tap opened, here the training screen
        // with the video tab shown first.
        Activity train = Screens.tap(Screens.login(Screens.MOBILE, Screens.PASSWORD), R.id.train_rl);
        List<String> videos = Screens.texts(train);
        assertEquals("未学习", videos.get(videos.indexOf("应急疏散演练") + 2));
        // An article title missing from the video tab shows the list holds one lesson type at a
        // time.
        assertFalse(videos.contains("志愿者守则"));

        Activity player = openRow(train, "应急疏散演练");
        assertEquals(TrainVideoPlayerActivity.class, player.getClass());
        assertTrue(Screens.texts(player).contains("车站突发情况下的疏散流程。"));
        VideoView video = player.findViewById(R.id.videoView);
        assertTrue(shadowOf(video).getVideoPath().endsWith("lesson/video/2.mp4"));
        // Firing the completion listener by hand models the video playing to its end; the wait
        // lets work started by it finish before the list reloads.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Screens.settle(800);
        player.finish();
        // Resuming the training screen reloads its list, which now marks the played lesson done.
        Screens.resume(train);
        videos = Screens.texts(train);
        assertEquals("已完成", videos.get(videos.indexOf("应急疏散演练") + 2));

        // Switches to the articles tab, whose list loads after the wait.
        train.findViewById(R.id.words).performClick();
        Screens.settle(1000);
        Activity article = openRow(train, "安全隐患上报须知");
        assertEquals(TrainWordsActivity.class, article.getClass());
        assertTrue(Screens.texts(article).contains("发现安全隐患时，请拍摄清晰照片，准确选择车站与具体位置后上报。"));
        article.finish();
        Screens.resume(train);
        List<String> articles = Screens.texts(train);
        // Article rows carry the marker one text after the title, not two as video rows do.
        assertEquals("已完成", articles.get(articles.indexOf("安全隐患上报须知") + 1));
    }

    /** Also catches the report screen keeping the captured photo after sending (files cleared before deleting). */
    @Test
    public void onSiteTrainingIsReportedWithAPhotoThatIsThenDeleted() throws Exception {
        Activity train = Screens.tap(Screens.login(Screens.MOBILE, Screens.PASSWORD), R.id.train_rl);
        train.findViewById(R.id.xianchang).performClick();
        Screens.settle(1000);
        assertTrue(Screens.texts(train).contains("+3"));
        Activity upload = Screens.tap(train, R.id.upload_btn);
        assertEquals(UploadTrainingActivity.class, upload.getClass());

        // Sending with no place chosen is refused with a toast, and nothing has been photographed
        // yet either.
        upload.findViewById(R.id.sure_btn).performClick();
        assertEquals("请选择培训地点", ShadowToast.getTextOfLatestToast());

        // Permissions are granted only now, after the refused send, so the camera can start from
        // the grid's first cell.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((GridView) upload.findViewById(R.id.gv_yj)).performItemClick(null, 0, 0);
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        File photo = takePhoto(upload);
        upload.findViewById(R.id.action_place).performClick();
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        // The picker is answered with line code 01 and station code 0103, which the form then
        // shows as the line and station name checked below.
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("lineCode", "01").putExtra("stationCode", "0103"));
        ((EditText) upload.findViewById(R.id.action_detail)).setText("站务知识培训");
        assertTrue(Screens.texts(upload).contains("1号线-市政府"));

        upload.findViewById(R.id.sure_btn).performClick();
        Screens.settle(2500);
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        assertTrue(upload.isFinishing());
        // The photo file written by takePhoto is gone after sending, so the form deletes it once
        // its files are sent.
        assertFalse("the captured photo is deleted after sending", photo.exists());

        // The upload screen was started for a result; even a cancelled result makes the training
        // screen reload its records, where the new one shows as pending three texts after its
        // title.
        shadowOf(train).receiveResult(upload.getIntent(), Activity.RESULT_CANCELED, null);
        Screens.settle(1000);
        List<String> records = Screens.texts(train);
        assertEquals("待审核", records.get(records.indexOf("现场培训") + 3));
        ListView rows = train.findViewById(R.id.train_listview);
        // Clears earlier started intents so the intent read next is the one this row click starts.
        Screens.forgetStarted();
        // Row position 2 is passed with its own child view and item id; its detail must carry id
        // 2, the seeded record.
        rows.performItemClick(rows.getChildAt(2), 2, rows.getItemIdAtPosition(2));
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UploadDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("the seeded training record", "2", detail.getStringExtra("id"));
    }

    @Test
    public void pullingTheOnSiteRecordsDownShowsEachRecordOnce() {
        Activity train = Screens.tap(Screens.login(Screens.MOBILE, Screens.PASSWORD), R.id.train_rl);
        train.findViewById(R.id.xianchang).performClick();
        Screens.settle(1000);
        ListView rows = train.findViewById(R.id.train_listview);
        int shown = rows.getAdapter().getCount();
        ((RefreshListView.IWaterDropListViewListener) train).onRefresh();
        Screens.settle(2500);
        assertEquals(shown, rows.getAdapter().getCount());
    }

    /** Answers the camera the screen started: writes a JPEG where PhotoUtils told the camera to. */
    static File takePhoto(Activity activity) throws Exception {
        // The camera intent is read before the file is written, and the result is delivered only
        // after, so the screen finds a complete 64 by 48 JPEG at quality 90.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = new File(PhotoUtils.getPhotoPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        return photo;
    }

    /** Taps the row of a RefreshListView (one header row) that shows this title; returns the screen it opens. */
    private static Activity openRow(Activity list, String title) {
        ListView view = list.findViewById(R.id.train_listview);
        // Starts at 1 to skip the one header row; getChildAt is indexed from the first visible
        // position, and rows off screen give null and are skipped, so only a visible row can
        // match.
        for (int i = 1; i < view.getCount(); i++) {
            View row = view.getChildAt(i - view.getFirstVisiblePosition());
            if (row != null && Screens.texts(row).contains(title)) {
                view.performItemClick(row, i, view.getItemIdAtPosition(i));
                Screens.settle(1000);
                return Screens.next(list);
            }
        }
        // Reached when no visible row shows the title.
        throw new AssertionError("no row " + title);
    }
}
