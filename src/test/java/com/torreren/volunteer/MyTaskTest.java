/*
 * Checks the my-tasks screen, reached from home's points entry, against a test server reset before
 * each test. Each state tab on that screen has its own list. Tests enrol in tasks through
 * Screens.enrol, switch tabs, and count the shown list's rows. That count needs the recursive
 * search in shownList, because the tabs' lists share one id. The first test opens a not-started
 * task and cancels it. The second uses up the monthly allowance of two cancels and checks that a
 * running task offers none.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.torreren.volunteer.activity.MyTaskDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My tasks by tab, the detail of one, cancelling with the limit of two a month. */
@RunWith(RobolectricTestRunner.class)
public class MyTaskTest {
    @Before
    public void seed() {
        Screens.freshServer();
    }

    /**
     * point_rl on home opens a screen, then its mytask view is clicked and that same activity is
     * returned.
     */
    private static Activity myTasks(Activity home) {
        home.findViewById(R.id.point_rl).performClick();
        Activity tasks = Screens.next(home);
        tasks.findViewById(R.id.mytask).performClick();
        Screens.settle(500);
        return tasks;
    }

    /** The list of the tab shown. */
    private static ListView shownList(View view) {
        // isShown is true only when the view and all its ancestors are visible, which tells the
        // current tab's list apart from hidden lists with the same id.
        if (view instanceof ListView && view.isShown() && view.getId() == R.id.listview) {
            return (ListView) view;
        }
        // Searches depth-first, children in order; the first match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int rows(Activity tasks, String tab) {
        Screens.tap(tasks.getWindow().getDecorView(), tab);
        Screens.settle(300);
        ListView list = shownList(tasks.getWindow().getDecorView());
        // An empty list gives way to its empty view.
        return list == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void tabsListByStateDetailOpensAndCancelFreesTheSlot() throws Exception {
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        Screens.enrol(11);
        Screens.enrol(12);
        Activity tasks = myTasks(home);
        // Three tasks in all, one in each state tab.
        assertEquals(3, rows(tasks, "全部"));
        assertEquals(1, rows(tasks, "进行中"));
        assertTrue(Screens.texts(tasks).contains("任务中"));
        assertEquals(1, rows(tasks, "已结束"));
        assertTrue(Screens.texts(tasks).contains("8积分"));
        assertEquals(1, rows(tasks, "未开始"));

        // The 未开始 tab is still the one shown from the last rows call.
        ListView list = shownList(tasks.getWindow().getDecorView());
        list.performItemClick(null, 1, 0);
        Activity detail = Screens.next(tasks);
        assertEquals(MyTaskDetailActivity.class, detail.getClass());
        assertTrue(Screens.texts(detail).contains("早高峰引导服务"));
        assertTrue(Screens.texts(detail).contains("审核通过"));

        // The cancel button sits in the list row, so the tap searches the list, not the detail.
        Screens.tap(list, "取消");
        Screens.tap(Screens.dialog(), "是");
        Screens.settle(500);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // The slot is free: the tab now shows 暂无任务.
        assertEquals(0, rows(tasks, "未开始"));
        assertTrue(Screens.texts(tasks).contains("暂无任务"));
    }

    @Test
    public void thirdCancelOfTheMonthIsRefusedAndARunningTaskHasNoCancel() throws Exception {
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        Screens.enrol(11);
        Activity tasks = null;
        // Three rounds of enrolling in task 12 and cancelling it.
        for (int i = 0; i < 3; i++) {
            Screens.enrol(12);
            tasks = myTasks(home);
            rows(tasks, "未开始");
            Screens.tap(shownList(tasks.getWindow().getDecorView()), "取消");
            if (i < 2) {
                // The dialog counts down what remains: 2 on the first cancel (i = 0), then 1 on
                // the second; the third tap gets no dialog.
                assertTrue(Screens.texts(Screens.dialog()).contains("本月剩余取消次数 " + (2 - i) + " 次, 是否继续取消?"));
                Screens.tap(Screens.dialog(), "是");
            }
        }
        // The third cancel is refused with a toast instead.
        assertEquals("本月取消次数已达上限2次", ShadowToast.getTextOfLatestToast());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());

        // A running task's row gives no confirm dialog when 取消 is tapped.
        rows(tasks, "进行中");
        Screens.tap(shownList(tasks.getWindow().getDecorView()), "取消");
        shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());
    }
}
