/*
 * Walks the welfare screens from a logged-in home: the welfare summary, the authorization gate and
 * ID binding. It goes on to the ride app's download page, the journey list and the ride vouchers.
 * Screens.tap opens a screen from a view and hands it back for checks. Values are read from
 * Screens.texts as the text right after their label, so the tests depend on the order of the shown
 * texts. Each test starts from Screens.freshServer.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.torreren.volunteer.activity.CarRollActivity;
import com.torreren.volunteer.activity.CheckedPidAndNameActivity;
import com.torreren.volunteer.activity.GrantAuthorizationActivity;
import com.torreren.volunteer.activity.HistoricalJourneyActivity;
import com.torreren.volunteer.activity.RuleActivity;
import com.torreren.volunteer.activity.WelfareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Welfare, binding, the ride app (not installed: its download page), journeys, ride vouchers. */
@RunWith(RobolectricTestRunner.class)
public class WelfareTest {
    @Before
    public void seed() {
        Screens.freshServer();
    }

    @Test
    public void welfareBindsTheIdThenOpensTheRideAppDownloadPageAndJourneys() {
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        // R.id.singe is tapped and the main looper given 500 ms before the welfare screen is
        // opened.
        home.findViewById(R.id.singe).performClick();
        Screens.settle(500);
        Activity welfare = Screens.tap(home, R.id.carroll);
        assertEquals(WelfareActivity.class, welfare.getClass());
        List<String> shown = Screens.texts(welfare);
        assertEquals("7张", shown.get(shown.indexOf("累计福利") + 1));
        assertEquals("tasks and reports only, not the day's check-in", "+0", shown.get(shown.indexOf("说明") + 1));

        // Before agrre_select is tapped, the welfare tile only raises a toast. Tapping
        // agrre_select opens GrantAuthorizationActivity, after which the same tile leads to
        // binding.
        welfare.findViewById(R.id.frm_welfare).performClick();
        assertEquals("请您同意授权", ShadowToast.getTextOfLatestToast());
        assertEquals(GrantAuthorizationActivity.class, Screens.tap(welfare, R.id.agrre_select).getClass());

        Activity bind = Screens.tap(welfare, R.id.frm_welfare);
        assertEquals(CheckedPidAndNameActivity.class, bind.getClass());
        // The binding screen opens with a dialog, which is dismissed with "确定" before the ID
        // number and name are entered.
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        ((EditText) bind.findViewById(R.id.pid)).setText("110105199005171233");
        ((EditText) bind.findViewById(R.id.name)).setText("张明");
        bind.findViewById(R.id.sure_btn).performClick();
        Screens.settle(1000);
        assertTrue(bind.isFinishing());

        // Back on the resumed welfare screen, the tile now starts an ACTION_VIEW for the ride
        // app's download page. That intent is read from the application's started intents rather
        // than the screen's.
        Screens.resume(welfare);
        welfare.findViewById(R.id.frm_welfare).performClick();
        Screens.settle(1000);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://www.ruubypay.com/download/ruubypay", download.getDataString());

        Activity journeys = Screens.tap(welfare, R.id.history_welfare);
        assertEquals(HistoricalJourneyActivity.class, journeys.getClass());
        RecyclerView list = journeys.findViewById(R.id.historical_journey);
        // Row 0 holds a normal station journey and row 1 a pending one, and both rows must have a
        // top decoration, the month header.
        assertTrue(Screens.texts(list.getChildAt(0)).contains("中心广场(正常进出站)"));
        assertTrue(Screens.texts(list.getChildAt(1)).contains("(待使用)"));
        for (int i = 0; i < 2; i++) {
            assertTrue("each month's journeys under its header",
                    list.getLayoutManager().getTopDecorationHeight(list.getChildAt(i)) > 0);
        }
    }

    @Test
    public void rideVouchersShowEachQuartersState() {
        Screens.login(Screens.MOBILE, Screens.PASSWORD);
        Activity vouchers = Screens.start(new Intent(RuntimeEnvironment.getApplication(), CarRollActivity.class));
        List<String> shown = Screens.texts(vouchers);
        // All three quarter states must appear, with pending listed before received.
        assertTrue(shown.toString(), shown.containsAll(List.of("待领取", "已领取", "过期未领取")));
        assertTrue(shown.indexOf("待领取") < shown.indexOf("已领取"));
        assertEquals(RuleActivity.class, Screens.tap(vouchers, R.id.riding_rules).getClass());
    }

    @Test
    public void bindingChecksTheIdNumberAndAChineseNameAgainstTheAccount() {
        Screens.login(Screens.MOBILE, Screens.PASSWORD);
        Activity bind = Screens.start(new Intent(RuntimeEnvironment.getApplication(), CheckedPidAndNameActivity.class));
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Opening the binding screen directly shows the mismatch dialog first, and it is dismissed
        // before the cases run.
        assertTrue(Screens.texts(root).contains("经验证，您的身份证号与姓名不符，请您重新输入"));
        Screens.tap(root, "确定");
        // Each case is ID number, name and expected toast. A 14-digit ID number fails the format
        // check and a Latin name fails the Chinese-name check. A valid ID number with a name other
        // than the account's is reported as a mismatch.
        String[][] cases = {
                {"11010519900517", "张明", "请输入正确身份证号"},
                {"110105199005171233", "Zhang", "请输入由汉字组成的真实姓名"},
                {"110105199005171233", "李四", "绑定信息不匹配"},
        };
        for (String[] c : cases) {
            ((EditText) bind.findViewById(R.id.pid)).setText(c[0]);
            ((EditText) bind.findViewById(R.id.name)).setText(c[1]);
            bind.findViewById(R.id.sure_btn).performClick();
            Screens.settle(800);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // A failed check keeps the screen open, so the next case reuses the same screen.
            assertTrue(!bind.isFinishing());
        }
    }
}
