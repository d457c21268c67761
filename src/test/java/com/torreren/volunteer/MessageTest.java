/*
 * Drives the message screens under Robolectric against a test server that Screens.freshServer
 * resets before each test. One test seeds nine notifications and checks the unread badge on home.
 * It then pages the list, opens one message, and checks that its dot clears and the badge drops.
 * The other test checks that read dots come from the server and still hold when the list is built
 * again. The helpers find a row by title, click it to start the detail, and hand the detail's
 * result back to the list, in that order.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.torreren.volunteer.activity.MessageDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The message list with paging, a message's detail, marking it read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MessageTest {
    @Before
    public void seed() {
        Screens.freshServer();
    }

    @Test
    public void messagesArePagedOpenedAndMarkedRead() {
        for (int i = 1; i <= 9; i++) {
            Screens.server().notification("通知" + i, "内容" + i);
        }
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        // The badge counts the nine seeded notifications together with the unread ones the server
        // starts with; after one is read it shows 10.
        assertTrue(Screens.texts(home).contains("11"));
        Activity list = Screens.tap(Screens.tap(home, R.id.personal), R.id.rl_message);
        ListView rows = list.findViewById(R.id.listview);
        // The adapter count less two is taken as the number of messages. The first page holds 10
        // of the 12, and load more brings in the last 2.
        assertEquals(10, rows.getAdapter().getCount() - 2);
        Screens.tap(list.getWindow().getDecorView(), "加载更多");
        assertEquals(12, rows.getAdapter().getCount() - 2);
        assertTrue(Screens.texts(list).contains("欢迎加入"));

        View first = row(rows, "通知9");
        // The newest notification is still unread, so its dot shows.
        assertEquals(View.VISIBLE, first.findViewById(R.id.point).getVisibility());
        Activity detail = open(list, rows, "通知9");
        assertEquals(MessageDetailActivity.class, detail.getClass());
        assertTrue(Screens.texts(detail).containsAll(List.of("通知9", "内容9")));
        back(detail, list);
        // The dot is read again from the same ListView after the detail's result has been handed
        // to the list.
        assertEquals(View.INVISIBLE, row(rows, "通知9").findViewById(R.id.point).getVisibility());

        Screens.resume(home);
        assertTrue(Screens.texts(home).contains("10"));
    }

    @Test
    public void readStateComesFromTheServer() {
        Activity personal = Screens.tap(Screens.login(Screens.MOBILE, Screens.PASSWORD), R.id.personal);
        Activity list = Screens.tap(personal, R.id.rl_message);
        ListView rows = list.findViewById(R.id.listview);
        // A fresh server holds this one already read and the rules-change one unread.
        assertEquals(View.INVISIBLE, row(rows, "欢迎加入").findViewById(R.id.point).getVisibility());
        assertEquals(View.VISIBLE, row(rows, "积分规则调整").findViewById(R.id.point).getVisibility());
        back(open(list, rows, "积分规则调整"), list);

        // Tapping the entry again builds a new list from the server, so the dot staying hidden
        // shows that the read state was stored there.
        Activity again = Screens.tap(personal, R.id.rl_message);
        rows = again.findViewById(R.id.listview);
        assertEquals(View.INVISIBLE, row(rows, "积分规则调整").findViewById(R.id.point).getVisibility());
        assertEquals(View.VISIBLE, row(rows, "早高峰引导服务招募").findViewById(R.id.point).getVisibility());
    }

    /**
     * Scans only the rows the ListView has laid out as children, so a title scrolled out of view
     * fails with AssertionError instead of returning null.
     */
    private static View row(ListView rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Screens.texts(rows.getChildAt(i)).contains(title)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no message " + title);
    }

    private static Activity open(Activity list, ListView rows, String title) {
        View row = row(rows, title);
        // getPositionForView maps the child back to its adapter position, which performItemClick
        // needs along with the item id.
        int position = rows.getPositionForView(row);
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        // Lets time pass so the click's work finishes before Screens.next takes the activity the
        // list started.
        Screens.settle(800);
        return Screens.next(list);
    }

    /** Back from the detail: its result reaches the list that started it. */
    private static void back(Activity detail, Activity list) {
        detail.onBackPressed();
        // Robolectric does not deliver the result on its own. receiveResult matches the detail's
        // intent to the request that started it and calls the list's onActivityResult with the
        // detail's result code and data.
        shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Screens.settle(500);
    }
}
