package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.torreren.volunteer.activity.TaskDetailALLActivity;
import com.torreren.volunteer.activity.TaskDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Squadron task pages, all tasks page by page (and a failed page), task detail and its full text, enrolment. */
@RunWith(RobolectricTestRunner.class)
public class TaskEnrolTest {
    @Before
    public void seed() {
        Screens.freshServer();
    }

    private static Activity taskScreen() {
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        home.findViewById(R.id.point_rl).performClick();
        return Screens.next(home);
    }

    /** The task screen with 12 more tasks than the seed, 16 in all: its first page of 10 shown. */
    private static Activity tasksOfTwoPages() {
        publishWeekendTasks();
        Activity tasks = taskScreen();
        assertEquals(10, rows(tasks.findViewById(R.id.listview)));
        return tasks;
    }

    private static void publishWeekendTasks() {
        for (int i = 0; i < 12; i++) {
            Screens.server().publishTask(4, "周末服务" + i, "周末疏导");
        }
    }

    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void squadronCardOpensDetailAndEnrolsInTheCheckedSlot() {
        Screens.server().publishTask(1, "晚高峰引导服务", "一、引导进站\n二、引导换乘\n三、协助购票\n四、问询服务\n五、秩序维护");
        Activity tasks = taskScreen();
        // Four tasks of the user's squadron: a page of three cards and a page of one.
        ViewPager pager = tasks.findViewById(R.id.viewpager_searchtask);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(5, rows(tasks.findViewById(R.id.listview)));

        Screens.tap(tasks.getWindow().getDecorView(), "晚高峰引导服务");
        Activity detail = Screens.next(tasks);
        assertEquals(TaskDetailActivity.class, detail.getClass());
        assertTrue(Screens.texts(detail).contains("(0/2人)"));

        Screens.tap(detail.getWindow().getDecorView(), "查看更多");
        Activity all = Screens.next(detail);
        assertEquals(TaskDetailALLActivity.class, all.getClass());
        assertTrue(Screens.texts(all).contains("一、引导进站\n二、引导换乘\n三、协助购票\n四、问询服务\n五、秩序维护"));

        // Station 市政府 has a slot now and one tomorrow; enrol in tomorrow's.
        ViewGroup slots = detail.findViewById(R.id.ll_time);
        ((CheckBox) slots.getChildAt(1).findViewById(R.id.select)).setChecked(true);
        Screens.tap(detail.getWindow().getDecorView(), "我要报名");
        Screens.tap(Screens.dialog(), "报名参加");
        Screens.settle(500);
        assertEquals("报名成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.texts(detail).contains("(已报名)"));
        assertFalse(detail.findViewById(R.id.next_btn).isEnabled());
    }

    @Test
    public void allTasksLoadPageByPageAndARefreshStartsAgainFromPageOne() {
        Activity tasks = tasksOfTwoPages();
        ListView list = tasks.findViewById(R.id.listview);
        loadMore(list);
        assertEquals(16, rows(list));

        pullToRefresh(list);
        assertEquals(10, rows(list));
        // The next page after a refresh is page 2 again.
        loadMore(list);
        assertEquals(16, rows(list));
        // Below the list's two header rows, the last row is the oldest task.
        list.performItemClick(null, 2 + 15, 0);
        Intent opened = shadowOf(tasks).peekNextStartedActivityForResult().intent;
        assertTrue(Screens.texts(Screens.next(tasks)).contains("随手公益拍"));

        // Back from the task both lists load again: the squadron pages replace the old ones, and
        // the next page is page 2 again.
        shadowOf(tasks).receiveResult(opened, Activity.RESULT_OK, null);
        Screens.settle(1500);
        ViewPager pager = tasks.findViewById(R.id.viewpager_searchtask);
        assertEquals(pager.getAdapter().getCount(), pager.getChildCount());
        assertEquals(10, rows(list));
        loadMore(list);
        assertEquals(16, rows(list));
    }

    @Test
    public void aFailedLoadIsToldAndItsPageAskedForAgain() {
        Activity tasks = tasksOfTwoPages();
        ListView list = tasks.findViewById(R.id.listview);
        Screens.server().stop();
        loadMore(list);
        assertEquals("网络失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(10, rows(list));

        // The server is back (a new session): the next load asks for page 2 again.
        Screens.freshServer();
        publishWeekendTasks();
        Screens.login(Screens.MOBILE, Screens.PASSWORD);
        loadMore(list);
        assertEquals(16, rows(list));

        // A refresh that fails leaves an empty list, with no rows of the old tasks left to tap.
        Screens.server().stop();
        pullToRefresh(list);
        assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
    }

    @Test
    public void leavingBeforeTheTasksArriveIsHarmless() throws Exception {
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        home.findViewById(R.id.point_rl).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().pause().stop().destroy();
        Screens.settle(1500);
    }

    @Test
    public void enrolNeedsASlotAndRefusesOneClashingWithAnEnrolledSlot() throws Exception {
        long evening = Screens.server().publishTask(1, "晚高峰引导服务", "引导进站");
        Screens.login(Screens.MOBILE, Screens.PASSWORD);
        Screens.enrol(12);
        Activity detail = Screens.start(new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("taskid", evening));
        View root = detail.getWindow().getDecorView();
        Screens.tap(root, "我要报名");
        Screens.tap(Screens.dialog(), "报名参加");
        assertEquals("请选择服务时间", ShadowToast.getTextOfLatestToast());

        // Tomorrow's slot of this task is at the time of schedule 12.
        ((CheckBox) ((ViewGroup) detail.findViewById(R.id.ll_time)).getChildAt(1).findViewById(R.id.select)).setChecked(true);
        Screens.tap(root, "我要报名");
        Screens.tap(Screens.dialog(), "报名参加");
        Screens.settle(500);
        assertEquals("所选时段与已报名时段冲突", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.texts(detail).contains("(0/2人)"));
    }

    private static void pullToRefresh(ListView list) {
        list.setSelection(0);
        Screens.settle(200);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 500; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
        Screens.settle(1500);
    }

    private static void loadMore(ListView list) {
        list.setSelection(list.getCount() - 2);
        Screens.settle(200);
        Screens.tap(list, "加载更多");
        Screens.settle(1500);
    }
}
