/*
 * Covers small screens. On home, a birthday dialog and a holiday popup are driven by the server's
 * date; the test logs in, then resumes home with Screens.resume to prove each shows only once a
 * day. It also checks that the navigation hint stores the user's choice and returns its result
 * codes, that the records list shows its rows and toasts the clicked row, and that the bus-card
 * completion screen closes with RESULT_OK.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.torreren.volunteer.activity.HolidayActivity;
import com.torreren.volunteer.activity.ModifyBusCardCompleteActivity;
import com.torreren.volunteer.activity.NaviHintActivity;
import com.torreren.volunteer.activity.RefreshListActivity;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.widgets.BirthdayDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

/** Birthday dialog and holiday popup of home, navigation hint, refresh list, bus card complete. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {
    @Before
    public void seed() {
        Screens.freshServer();
    }

    @Test
    public void birthdayDialogAndHolidayPopupShowOnTheirDayOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // The server's date is set so home shows the birthday dialog straight after login.
        Screens.server().today(LocalDate.of(2026, 5, 17));
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        Dialog birthday = ShadowDialog.getLatestDialog();
        assertTrue(birthday instanceof BirthdayDialog && birthday.isShowing());
        ImageView boy = birthday.findViewById(R.id.birthdayImg);
        // The drawable the image was made from shows which picture the dialog picked.
        assertEquals(R.drawable.birthday_boy, shadowOf(boy.getDrawable()).getCreatedFromResId());
        birthday.findViewById(R.id.popup_image_delete).performClick();
        assertFalse(birthday.isShowing());
        Screens.resume(home);
        // Resuming home makes no new dialog, so the latest dialog is still the same object.
        assertSame("once a day", birthday, ShadowDialog.getLatestDialog());

        Screens.server().today(LocalDate.of(2026, 10, 1));
        // Drops screens started so far, so next() gives the holiday screen that this resume
        // starts.
        Screens.forgetStarted();
        Screens.resume(home);
        Activity holiday = Screens.next(home);
        assertEquals(HolidayActivity.class, holiday.getClass());
        assertEquals(Screens.server().baseUrl() + "/volunteer-media/holiday/1", holiday.getIntent().getStringExtra("imageUrl"));
        holiday.findViewById(R.id.fullscreenImg).performClick();
        // Tapping the full-screen image closes the popup.
        assertTrue(holiday.isFinishing());
        Screens.resume(home);
        // A second resume on the same day starts nothing.
        assertEquals("once a day", null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void naviHintRefreshListAndBusCardCompleteScreens() {
        Application app = RuntimeEnvironment.getApplication();
        Activity hint = Screens.start(new Intent(app, NaviHintActivity.class));
        hint.findViewById(R.id.check_false).performClick();
        // check_false stores 0 and check_true stores 1; the -1 default would mean nothing was
        // stored.
        assertEquals(0, SharedPreferencesUtils.getValue(app, "Setting", "ShowNaviHint", -1));
        hint.findViewById(R.id.check_true).performClick();
        assertEquals(1, SharedPreferencesUtils.getValue(app, "Setting", "ShowNaviHint", -1));
        hint.findViewById(R.id.action).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(hint).getResultCode());
        // A second instance shows that leaving by the back image gives RESULT_CANCELED instead.
        Activity closed = Screens.start(new Intent(app, NaviHintActivity.class));
        closed.findViewById(R.id.back_img).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
        assertTrue(closed.isFinishing());

        // The records list loads from the server with the session this login stores.
        Screens.login(Screens.MOBILE, Screens.PASSWORD);
        Activity records = Screens.start(new Intent(app, RefreshListActivity.class));
        assertTrue(Screens.texts(records).containsAll(List.of("现场培训", "+3", "通过")));
        ListView rows = records.findViewById(R.id.listview);
        // Clicking the row at position 1 toasts its title, the same training text checked above.
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        assertEquals("现场培训", ShadowToast.getTextOfLatestToast());

        Activity done = Screens.start(new Intent(app, ModifyBusCardCompleteActivity.class));
        done.findViewById(R.id.sure_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        assertTrue(done.isFinishing());
    }
}
