/*
 * Covers the event report flow that starts from home's photo button. form() logs in and opens the
 * report form with one photo, and each pick helper drives one picker or result screen and returns
 * to the form. Tests combine the helpers in the order the form validates: time, station, specific
 * place, type, then the text. They check a successful upload landing in the volunteer's own list,
 * each refusal message in turn, the nine-photo cap with its full-screen pager, and that specific
 * places follow the station's line.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torreren.volunteer.activity.ImagePagerActivity;
import com.torreren.volunteer.activity.MyUploadListActivity;
import com.torreren.volunteer.activity.UploadInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** An event report from the home screen's photo button, uploaded with its photos. */
@RunWith(RobolectricTestRunner.class)
public class EventReportTest {
    @Before
    public void seed() {
        Screens.freshServer();
        // Granted for every test, so no permission prompt interrupts the camera flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The report form opened from home with one photo. */
    static Activity form() throws Exception {
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        // The home button opens a menu dialog; choosing the camera entry and shooting gives the
        // one photo the form starts with.
        Screens.tap(home.getWindow().getDecorView(), "拍照上报");
        Screens.tap(Screens.dialog(), "拍照");
        Screens.shoot(home);
        Activity form = Screens.next(home);
        // Guards the helpers below, which all assume the form is an UploadInfoActivity.
        assertEquals(UploadInfoActivity.class, form.getClass());
        return form;
    }

    /** Picks the time in the form's time picker, moved from now by the given years. */
    static void pickTime(Activity form, int years) {
        form.findViewById(R.id.action_time).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker year = picker.findViewById(R.id.year);
        // The year column moves relative to its current value, so -1 gives last year and +1 a
        // future year, which the form refuses.
        year.setValue(year.getValue() + years);
        // The positive button applies the picked time to the form.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(200);
    }

    /** Picks line and station (list positions) on the station screen the form opens. */
    static void pickStation(Activity form, int line, int station) {
        form.findViewById(R.id.action_place).performClick();
        // Positions are list indices, so (0, 2) picks the third station of the first line.
        Activity stations = Screens.nextForResult(form);
        ((ListView) stations.findViewById(R.id.search_station_linelist)).performItemClick(null, line, line);
        ((ListView) stations.findViewById(R.id.TheLine_StationLv)).performItemClick(null, station, station);
        stations.findViewById(R.id.sure).performClick();
        // Returning to the form delivers the choice, so checks on the form's station text must
        // come after this call.
        Screens.back(form, stations);
    }

    /** Opens the specific place screen, taps a section and then a place in it, and confirms. */
    static void pickPlace(Activity form, String section, String place) {
        form.findViewById(R.id.specific_place).performClick();
        Activity places = Screens.nextForResult(form);
        View root = places.getWindow().getDecorView();
        // Section and place are passed as shown text, so they must match the screen's labels
        // exactly.
        Screens.tap(root, section);
        Screens.tap(root, place);
        Screens.tap(root, "确定");
        Screens.back(form, places);
    }

    /**
     * Follows the same pattern as pickPlace on the event type screen: a row label, then an event
     * under it, then the confirm button.
     */
    static void pickType(Activity form, String row, String event) {
        form.findViewById(R.id.action_type).performClick();
        Activity types = Screens.nextForResult(form);
        View root = types.getWindow().getDecorView();
        Screens.tap(root, row);
        Screens.tap(root, event);
        Screens.tap(root, "确定");
        Screens.back(form, types);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reportWithPickedTimePlaceTypeTextAndTwoPhotosIsUploaded() throws Exception {
        Activity form = form();
        pickTime(form, -1);
        String time = ((TextView) form.findViewById(R.id.tv_time)).getText().toString();
        // Moving back one year makes the shown time start with last year's number followed by a
        // dash.
        assertTrue(time.startsWith((Calendar.getInstance().get(Calendar.YEAR) - 1) + "-"));
        pickStation(form, 0, 2);
        assertEquals("1号线-市政府", ((TextView) form.findViewById(R.id.station)).getText().toString());
        pickPlace(form, "车厢", "3号车厢-开往公园路方向");
        pickType(form, "设施设备", "电扶梯故障");
        ((EditText) form.findViewById(R.id.action_detail)).setText("A口上行电扶梯停运");
        GridView grid = form.findViewById(R.id.gv_yj);
        // Position 1 is the add cell after form()'s single photo; one more shot gives three cells,
        // two photos plus the add cell.
        grid.performItemClick(null, 1, 1);
        Screens.tap(Screens.dialog(), "拍照");
        Screens.shoot(form);
        assertEquals(3, grid.getAdapter().getCount());

        Screens.tap(form.getWindow().getDecorView(), "提交");
        Screens.settle(2000);
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        // After a successful upload the form opens the volunteer's own report list.
        Activity mine = Screens.next(form);
        assertEquals(MyUploadListActivity.class, mine.getClass());
        Screens.settle(500);
        // The tab of the event's category, the new report among its reports by time.
        List<String> rows = Screens.texts(mine);
        // In the row layout, the event type sits just before the time and the status two rows
        // after it, so these lookups depend on that order.
        int at = rows.indexOf(time);
        assertEquals("电扶梯故障", rows.get(at - 1));
        assertEquals("待审核", rows.get(at + 2));
    }

    @Test
    public void submitIsRefusedUntilTimePlaceTypeAndTextAreRight() throws Exception {
        Activity form = form();
        View root = form.getWindow().getDecorView();
        TextView time = form.findViewById(R.id.tv_time);
        // The shown time is kept so the test can check that a refused future time leaves the date,
        // its first ten characters, unchanged.
        String now = time.getText().toString();
        pickTime(form, 1);
        assertEquals("发生时间不能大于当前时间", ShadowToast.getTextOfLatestToast());
        assertTrue(time.getText().toString().startsWith(now.substring(0, 10)));

        // Each submit is refused by the first missing field in the validation order, so the picks
        // follow that order to reach each next message.
        Screens.tap(root, "提交");
        assertEquals("请选择事件的发生地点", ShadowToast.getTextOfLatestToast());
        // Without a station the specific place screen does not open; a toast asks for the place
        // first.
        form.findViewById(R.id.specific_place).performClick();
        assertEquals("请先选择发生地点", ShadowToast.getTextOfLatestToast());
        pickStation(form, 0, 2);
        Screens.tap(root, "提交");
        assertEquals("请选择事件发生的的具体地点", ShadowToast.getTextOfLatestToast());
        pickPlace(form, "出入口", "A口");
        Screens.tap(root, "提交");
        assertEquals("请选择上报的事件类型", ShadowToast.getTextOfLatestToast());
        pickType(form, "乘客行为", "翻越闸机");

        EditText text = form.findViewById(R.id.action_detail);
        // A surrogate-pair character in the text triggers the refusal of emoji.
        text.setText("乘客翻越闸机\uD83D\uDE00");
        Screens.tap(root, "提交");
        assertEquals("事件概述不能包含表情", ShadowToast.getTextOfLatestToast());
        // 101 copies of one character, one over the limit; the live counter shows the length
        // before submit.
        text.setText(new String(new char[101]).replace('\0', '闸'));
        assertEquals("101", ((TextView) form.findViewById(R.id.now_num)).getText().toString());
        Screens.tap(root, "提交");
        assertEquals("事件概述字数超过100字符", ShadowToast.getTextOfLatestToast());
        // No refusal closes the form.
        assertTrue(!form.isFinishing());
    }

    @Test
    public void photosStopAtNineWithoutAVideoChoiceAndOpenFullScreen() throws Exception {
        Activity form = form();
        GridView grid = form.findViewById(R.id.gv_yj);
        // Starting from form()'s one photo, the add cell sits at index photos, so eight more shots
        // make nine photos.
        for (int photos = 1; photos < 9; photos++) {
            // The last cell adds; beside photos the menu offers no video.
            grid.performItemClick(null, photos, photos);
            // Beside existing photos the add menu must not list a video entry.
            assertFalse(Screens.texts(Screens.dialog()).contains("视频"));
            Screens.tap(Screens.dialog(), "拍照");
            Screens.shoot(form);
        }
        // Nine cells with no add cell show that adding stops at nine photos.
        assertEquals(9, grid.getAdapter().getCount());
        // With nine photos, index 8 is a photo, so the tap opens the pager at that photo instead
        // of the menu.
        grid.performItemClick(null, 8, 8);
        Activity pager = Screens.next(form);
        assertEquals(ImagePagerActivity.class, pager.getClass());
        ViewPager pages = pager.findViewById(R.id.pager);
        assertEquals(9, pages.getAdapter().getCount());
        assertEquals(8, pages.getCurrentItem());

        // Removing one brings the add cell back.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete_img).performClick();
        Screens.settle(200);
        assertEquals(9, grid.getAdapter().getCount());
        grid.performItemClick(null, 8, 8);
        assertTrue(Screens.texts(Screens.dialog()).contains("拍照"));
    }

    @Test
    public void specificPlacesFollowTheChosenStationAndItsLine() throws Exception {
        Activity form = form();
        pickStation(form, 0, 2);
        // carriages lists what the specific place screen shows under the carriage section for the
        // current station.
        List<String> first = carriages(form);
        assertTrue(first.contains("6号车厢-开往公园路方向"));
        assertTrue(first.contains("1号车厢-开往中心广场方向"));
        // Line 2 is a ring of four-car trains.
        pickStation(form, 1, 1);
        List<String> second = carriages(form);
        assertTrue(second.contains("4号车厢-开往中心广场方向"));
        assertTrue(second.contains("4号车厢-开往体育馆方向"));
        // With four-car trains there is no fifth carriage in either direction.
        assertFalse(second.contains("5号车厢-开往中心广场方向"));
    }

    /** The carriage choices the specific place screen lists for the form's station. */
    private static List<String> carriages(Activity form) {
        form.findViewById(R.id.specific_place).performClick();
        Activity places = Screens.nextForResult(form);
        Screens.tap(places.getWindow().getDecorView(), "车厢");
        List<String> shown = Screens.texts(places.findViewById(R.id.metrobox));
        // The screen is finished without confirming, so no choice is returned to the form.
        places.finish();
        return shown;
    }
}
