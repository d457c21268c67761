/*
 * Checks the points screens, reached from the personal centre, against a test server reset before
 * each test, on a tall screen. The first test reads the totals and the month history with its year
 * headers, and checks that one month's listed events add up to its total. The second clicks events
 * from three months and checks what each one starts. The third opens the sleeve screen straight
 * from an intent. monthList picks this month's screen or a history row, tapRow sends the touches a
 * RecyclerView row needs, and openEvent clicks an event and returns the intent it started.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.torreren.volunteer.activity.MonthPointsActivity;
import com.torreren.volunteer.activity.MyTaskDetailActivity;
import com.torreren.volunteer.activity.PointsThisMonthActivity;
import com.torreren.volunteer.activity.SleeveActivity;
import com.torreren.volunteer.activity.UploadDetailActivity;
import com.torreren.volunteer.bean.IntegralBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.List;

/** Points total, this month, history by month and a month's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PointsTest {
    @Before
    public void seed() {
        Screens.freshServer();
    }

    /**
     * Logs in, then goes to the personal centre and on to points, each tap returning the next
     * activity.
     */
    private static Activity points() {
        Activity personal = Screens.tap(Screens.login(Screens.MOBILE, Screens.PASSWORD), R.id.personal);
        return Screens.tap(personal, R.id.rl_points);
    }

    /** Also catches the month detail asking for an unpadded month ("20269" for September 2026). */
    @Test
    public void totalsThisMonthHistoryWithYearHeadersAndAMonthsEvents() {
        Activity points = points();
        List<String> shown = Screens.texts(points);
        // On this screen a value comes just before its label, so the number is at the label's
        // index minus one.
        assertEquals("25", shown.get(shown.indexOf("累计贡献值") - 1));
        assertEquals("12", shown.get(shown.indexOf("服务贡献值") - 1));
        List<String> total = Screens.texts(Screens.tap(points, R.id.layout_total_point));
        // The breakdown screen lists each label before its value, hence plus one here.
        assertEquals("8", total.get(total.indexOf("任务") + 1));
        assertEquals("10", total.get(total.indexOf("考试") + 1));
        assertEquals(PointsThisMonthActivity.class, Screens.tap(points, R.id.layout_month_point).getClass());

        Activity history = Screens.tap(points, R.id.monthly_historical_points);
        RecyclerView months = history.findViewById(R.id.historical_integration);
        // The history starts with an earlier month, not the current one.
        assertNotEquals("the current month is left out", LocalDate.now().getMonthValue() + "月",
                Screens.texts(months.getChildAt(0)).get(0));
        View singleDigitMonth = null;
        // Stops at the first row whose first text is not a month name, or at the last laid-out
        // row.
        for (int i = 0; i < months.getChildCount() && Screens.texts(months.getChildAt(i)).get(0).endsWith("月"); i++) {
            List<String> row = Screens.texts(months.getChildAt(i));
            // History runs backward, so a year header, drawn as top decoration, sits above row 0
            // and above each 12月 row and nowhere else. With 3月, 2月, 1月, 12月 the headers are on
            // rows 0 and 3.
            assertEquals("a year header above each year's first month", i == 0 || row.get(0).equals("12月"),
                    months.getLayoutManager().getTopDecorationHeight(months.getChildAt(i)) > 0);
            // A two-character label such as 9月 is a single-digit month; a nonzero total keeps the
            // sum check from passing on zero.
            if (singleDigitMonth == null && row.get(0).length() == 2 && !row.get(1).equals("0")) {
                singleDigitMonth = months.getChildAt(i);
            }
        }
        int monthTotal = Integer.parseInt(Screens.texts(singleDigitMonth).get(1));
        tapRow(months, singleDigitMonth);
        Activity month = Screens.next(history);
        assertEquals(MonthPointsActivity.class, month.getClass());
        int listed = 0;
        for (String text : Screens.texts(month)) {
            // Each event's score shows as +N and other texts add nothing, so +8 and +10 sum to 18.
            listed += text.startsWith("+") ? Integer.parseInt(text.substring(1)) : 0;
        }
        assertEquals("the month's events add up to its total", monthTotal, listed);
    }

    @Test
    public void monthEventsOpenTheTaskOrTheReportAndOthersNothing() {
        Activity points = points();
        // Dates 20, 40 and 70 days back reach events on the fresh server; monthList turns each
        // date into the screen for its month.
        Intent task = openEvent(monthList(points, LocalDate.now().minusDays(20)), "春运服务");
        assertEquals(MyTaskDetailActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(51, task.getIntExtra("scheduleId", 0));

        Intent report = openEvent(monthList(points, LocalDate.now().minusDays(40)), "电扶梯故障");
        assertEquals(UploadDetailActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("1", report.getStringExtra("id"));

        // An exam event's click starts nothing, so getNextStartedActivity returns null.
        assertNull("an exam event has no detail", openEvent(monthList(points, LocalDate.now().minusDays(70)), "季度考核"));
    }

    /** Catches the score given to setText(int), which takes it as a resource id. */
    @Test
    public void sleeveShowsTheEventAndItsScore() {
        // Events is an inner class, so building one needs an IntegralBean instance.
        IntegralBean.Events event = new IntegralBean().new Events();
        event.event_name = "春运服务";
        event.score_value = 8;
        Activity sleeve = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SleeveActivity.class)
                .putExtra("integralBean", event));
        assertTrue(Screens.texts(sleeve).containsAll(List.of("8", "春运服务")));
    }

    /** The screen that lists a day's month: this month's screen, else the month from the history. */
    private static Activity monthList(Activity points, LocalDate day) {
        // Only a date in the current month and year goes to this month's screen.
        if (day.getMonthValue() == LocalDate.now().getMonthValue() && day.getYear() == LocalDate.now().getYear()) {
            return Screens.tap(points, R.id.layout_month_point);
        }
        Activity history = Screens.tap(points, R.id.monthly_historical_points);
        RecyclerView months = history.findViewById(R.id.historical_integration);
        for (int i = 0; i < months.getChildCount(); i++) {
            View row = months.getChildAt(i);
            // History rows are matched by month number alone, as in 9月.
            if (Screens.texts(row).get(0).equals(day.getMonthValue() + "月")) {
                tapRow(months, row);
                return Screens.next(history);
            }
        }
        throw new AssertionError("no month " + day);
    }

    /** Taps the event row with this name; returns what it started, or null. */
    private static Intent openEvent(Activity month, String name) {
        ListView events = month.findViewById(R.id.point_listview);
        for (int i = 0; i < events.getChildCount(); i++) {
            if (Screens.texts(events.getChildAt(i)).contains(name)) {
                // The child index counts from the first visible row, so the adapter position adds
                // getFirstVisiblePosition.
                int position = events.getFirstVisiblePosition() + i;
                // With earlier started activities forgotten, getNextStartedActivity returns the
                // one this click starts, or null.
                Screens.forgetStarted();
                events.performItemClick(events.getChildAt(i), position, events.getItemIdAtPosition(position));
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no event " + name + " in " + Screens.texts(month));
    }

    /** A finger tap on a RecyclerView row (its item clicks come from touch events). */
    private static void tapRow(RecyclerView list, View row) {
        // Row bounds are in the RecyclerView's own coordinates, which its dispatchTouchEvent
        // takes. A row at top 100 with height 60 is touched at y = 130.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down at the same point, so the pair reads as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Time moves on so the activity the tap started can be picked up by Screens.next.
        Screens.settle(800);
    }
}
