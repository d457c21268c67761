/*
 * Exercises the my-reports screens against a test server reset before each test, with camera,
 * audio and storage permissions granted up front for the report form. The first test posts eleven
 * reports through the API, then pages the first category tab, switches tabs, and opens one
 * report's detail, its photo pager and the notice screen. The second test makes two reports fail
 * while the server is stopped, then brings the server back with fresh data. It checks that both
 * failed copies are still listed, resends one and deletes the other. myReports, rows and fill are
 * steps both tests share.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.torreren.volunteer.activity.ImagePagerActivity;
import com.torreren.volunteer.activity.MyUploadListActivity;
import com.torreren.volunteer.activity.RuleActivity;
import com.torreren.volunteer.activity.UploadDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** My reports by category and page, a report's detail and photos, the notice; cached failures. */
@RunWith(RobolectricTestRunner.class)
public class MyReportsTest {
    @Before
    public void seed() {
        Screens.freshServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static Activity myReports(Activity home) {
        Screens.tap(home.getWindow().getDecorView(), "我的上报");
        Activity mine = Screens.next(home);
        assertEquals(MyUploadListActivity.class, mine.getClass());
        return mine;
    }

    /**
     * Counts only the wrapped adapter's items, so header and footer rows, such as the load-more
     * footer, are left out.
     */
    private static int rows(Activity mine) {
        ListView list = mine.findViewById(R.id.train_listview);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void categoryTabsPageOnAndADetailShowsItsPhotosFullScreen() throws Exception {
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        // Each report's date is i minutes before now, for i from 0 to 10, all in category 1003
        // with one photo path.
        for (int i = 0; i < 11; i++) {
            Screens.api("/api/report", "\"type\":1003,\"date\":\"" + (System.currentTimeMillis() - i * 60_000L)
                    + "\",\"detail\":\"翻越闸机\",\"station\":\"0101\",\"position_type\":1,\"position_id\":1,"
                    + "\"photo\":[\"report/seed/photo/1\"]");
        }
        Activity mine = myReports(home);
        // The first category tab (安全隐患) opens: 13 reports, 10 a page.
        assertEquals(10, rows(mine));
        ListView list = mine.findViewById(R.id.train_listview);
        // Scrolling to the second-last position lays out the footer, so the text tap below can
        // find 加载更多.
        list.setSelection(list.getCount() - 2);
        Screens.settle(200);
        Screens.tap(list, "加载更多");
        Screens.settle(500);
        // The second page brings the remaining 3, giving 10 + 3 = 13.
        assertEquals(13, rows(mine));
        Screens.tap(mine.getWindow().getDecorView(), "全部");
        // 全部 starts again from its own first page of 10.
        assertEquals(10, rows(mine));
        Screens.tap(mine.getWindow().getDecorView(), "文明乘车");
        assertEquals(1, rows(mine));

        // Clicks the single 文明乘车 item by its position in the header-wrapped adapter, with a null
        // view.
        list.performItemClick(null, 1, 0);
        Activity detail = Screens.next(mine);
        assertEquals(UploadDetailActivity.class, detail.getClass());
        assertTrue(Screens.texts(detail).containsAll(Arrays.asList("车厢内饮食", "未通过", "审核反馈:照片不清晰")));
        ViewGroup photos = detail.findViewById(R.id.layout_nine_grid);
        // The grid and the pager both hold one image for this report.
        assertEquals(1, photos.getChildCount());
        photos.getChildAt(0).performClick();
        Activity pager = Screens.next(detail);
        assertEquals(ImagePagerActivity.class, pager.getClass());
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
        // A tap on the full-screen image closes the pager.
        pager.findViewById(R.id.image).performClick();
        assertTrue(pager.isFinishing());

        mine.findViewById(R.id.rule).performClick();
        Activity rule = Screens.next(mine);
        assertEquals(RuleActivity.class, rule.getClass());
        assertTrue(Screens.texts(rule).contains("上报须知"));
    }

    @Test
    public void reportsFailedOfflineAreKeptThenResentOrDeleted() throws Exception {
        Activity form = EventReportTest.form();
        fill(form);
        // With the server stopped, the submit fails and the report is kept as a failed entry.
        Screens.server().stop();
        Screens.tap(form.getWindow().getDecorView(), "提交");
        Screens.settle(1000);
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        // After the failure the form gives way to the report list, where the entry shows as 发送失败.
        Activity mine = Screens.next(form);
        Screens.settle(500);
        assertTrue(Screens.texts(mine).contains("发送失败"));

        // A second one, from the report list's own button.
        Screens.tap(mine.getWindow().getDecorView(), "我要上报");
        // The list's report button asks for a photo first, and taking one leads to a form started
        // for a result from the list.
        Screens.tap(Screens.dialog(), "拍照");
        Screens.shoot(mine);
        form = Screens.nextForResult(mine);
        fill(form);
        // The server is still stopped, so this second submit fails as well.
        Screens.tap(form.getWindow().getDecorView(), "提交");
        Screens.settle(1000);

        // A fresh server and a new login leave the failed reports in place, so both are listed
        // below.
        Screens.freshServer();
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        mine = myReports(home);
        ListView list = mine.findViewById(R.id.train_listview);
        assertEquals(2, Screens.texts(list).stream().filter("发送失败"::equals).count());
        // The first failed entry is resent; it succeeds now and its state turns to 待审核.
        list.performItemClick(null, 1, 0);
        Activity detail = Screens.next(mine);
        Screens.tap(detail.getWindow().getDecorView(), "重新上报");
        Screens.settle(2000);
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.texts(detail).contains("待审核"));

        mine = myReports(home);
        // Reopening the list shows one failed entry left.
        assertEquals(1, Screens.texts(mine).stream().filter("发送失败"::equals).count());
        ((ListView) mine.findViewById(R.id.train_listview)).performItemClick(null, 1, 0);
        detail = Screens.next(mine);
        // Deleting asks for confirmation before it removes the failed copy.
        Screens.tap(detail.getWindow().getDecorView(), "删除");
        Screens.tap(Screens.dialog(), "确认");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        mine = myReports(home);
        assertFalse(Screens.texts(mine).contains("发送失败"));
        // The resent one is on the server now.
        assertEquals(3, rows(mine));
    }

    /**
     * Makes the same three choices for both reports: station by indices 0 and 2, place 出入口 / A口,
     * and type 设施设备 / 电扶梯故障.
     */
    private static void fill(Activity form) {
        EventReportTest.pickStation(form, 0, 2);
        EventReportTest.pickPlace(form, "出入口", "A口");
        EventReportTest.pickType(form, "设施设备", "电扶梯故障");
    }
}
