/*
 * Checks how the app handles push notifications by broadcasting the push channel's actions to the
 * app, against a test server reset before each test. deliver sends a received or opened
 * notification with its title, summary and JSON extras. tapped sends an opened one and returns the
 * activity it started. The first test checks registration, the in-app tip and the unread badge,
 * and that touching the tip opens the message. The second checks where an opened notification
 * leads, based on its extras, and what changes once the user has logged out.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.torreren.volunteer.activity.LoginActivity;
import com.torreren.volunteer.activity.MessageDetailActivity;
import com.torreren.volunteer.activity.MyTaskDetailActivity;
import com.torreren.volunteer.activity.TaskDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push registration, a notification's in-app tip and badge, and where a tap on it leads. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Before
    public void seed() {
        Screens.freshServer();
    }

    /** What the push channel delivers for a notification the server sent (stubs push MessageReceiver). */
    private static void deliver(String action, String title, String summary, String extras) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to receivers in the app's own package.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra("title", title).putExtra("summary", summary).putExtra("extras", extras));
        Screens.settle(500);
    }

    private static Intent tapped(String extras) {
        // Earlier started activities are forgotten, so the intent returned is the one this tap
        // starts.
        Screens.forgetStarted();
        deliver("com.alibaba.push2.action.NOTIFICATION_OPENED", "新任务", "有新的任务", extras);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void notificationShowsTheTipRefreshesTheBadgeAndTheTipOpensTheMessage() {
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        // A non-empty device id shows the push service has registered by the time login returns.
        assertNotEquals("", PushServiceFactory.getCloudPushService().getDeviceId());
        assertTrue(Screens.texts(home).contains("2"));

        String uuid = Screens.server().notification("新任务", "有新的任务");
        // The extras carry the uuid the server gave the notification, which ties the tip to the
        // stored message.
        deliver("com.alibaba.sdk.android.push.RECEIVE", "新任务", "有新的任务", "{\"uuid\":\"" + uuid + "\"}");
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals(List.of("新任务", "有新的任务"), Screens.texts(tip.getContentView()));
        // 2 unread before, 3 after the new one.
        assertTrue("the badge counts the new message", Screens.texts(home).contains("3"));

        View body = tip.getContentView().findViewById(R.id.rl_tips);
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms and 2 px apart make a tap on the tip body, which closes the tip and
        // opens the message.
        body.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 12, 0));
        assertFalse(tip.isShowing());
        Activity message = Screens.next(home);
        assertEquals(MessageDetailActivity.class, message.getClass());
        assertTrue(Screens.texts(message).containsAll(List.of("新任务", "有新的任务")));
    }

    @Test
    public void tapsRouteByTypeAndNeedALogin() {
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        // type 1 opens a task's detail with its id as a long taskid; type 2 opens my task with an
        // int scheduleId.
        Intent task = tapped("{\"type\":1,\"id\":1}");
        assertEquals(TaskDetailActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(1L, task.getLongExtra("taskid", 0));
        Intent myTask = tapped("{\"type\":2,\"id\":51}");
        assertEquals(MyTaskDetailActivity.class.getName(), myTask.getComponent().getClassName());
        assertEquals(51, myTask.getIntExtra("scheduleId", 0));

        // Extras with only a uuid open that message.
        Intent message = tapped("{\"uuid\":\"n-0002\"}");
        assertEquals(MessageDetailActivity.class.getName(), message.getComponent().getClassName());
        Activity detail = Screens.start(message);
        detail.onBackPressed();
        assertEquals("back from a notification goes home", MainActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        Screens.resume(home);
        // n-0002 was one of the two unread, so the badge drops to 1.
        assertTrue("the message was marked read", Screens.texts(home).contains("1"));

        Screens.tap(Screens.tap(home, R.id.personal), R.id.logout);
        // Once logged out, a tap that would open a task leads to login instead.
        assertEquals(LoginActivity.class.getName(), tapped("{\"type\":1,\"id\":1}").getComponent().getClassName());
        // Null extras; the check passes if no tip is shown or the last one shown is not this
        // message.
        deliver("com.alibaba.sdk.android.push.RECEIVE", "又一条", "不显示", null);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no tip once logged out", tip == null || !Screens.texts(tip.getContentView()).contains("又一条"));
    }
}
