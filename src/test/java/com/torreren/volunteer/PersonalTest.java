/*
 * Checks the personal centre after login against a test server reset before each test. The first
 * test matches each entry to the screen it opens, toggles push and reads the stored setting, and
 * clears the image cache. It then logs out and asks the server directly whether the old token
 * still works. The second test checks the refusal and success paths of the feedback form and the
 * nickname form, and that the new nickname shows once the personal screen resumes.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.torreren.volunteer.activity.AccountIndexActivity;
import com.torreren.volunteer.activity.AgreementActivity;
import com.torreren.volunteer.activity.IdeaActivity;
import com.torreren.volunteer.activity.IntegralRuleActivity;
import com.torreren.volunteer.activity.LoginActivity;
import com.torreren.volunteer.activity.MessageListActivity;
import com.torreren.volunteer.activity.ModifyPersonalInfoActivity;
import com.torreren.volunteer.activity.PersonalActivity;
import com.torreren.volunteer.activity.PointsActivity;
import com.torreren.volunteer.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The personal centre and what it opens, push on/off, cache clearing, logout. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
    @Before
    public void seed() {
        Screens.freshServer();
    }

    @Test
    public void personalCentreOpensItsEntriesSwitchesPushClearsCacheAndLogsOut() throws Exception {
        Activity personal = Screens.tap(Screens.login(Screens.MOBILE, Screens.PASSWORD), R.id.personal);
        assertEquals(PersonalActivity.class, personal.getClass());
        assertTrue(Screens.texts(personal).containsAll(List.of("小明", "138****8000", "已开启")));
        // entries[i] must open screens[i]; the two arrays hold seven pairs in the same order.
        int[] entries = {R.id.rl_personal_info, R.id.rl_account, R.id.rl_points, R.id.rl_message, R.id.rl_idea,
                R.id.rl_integral_rule, R.id.rl_agreement};
        Class<?>[] screens = {ModifyPersonalInfoActivity.class, AccountIndexActivity.class, PointsActivity.class,
                MessageListActivity.class, IdeaActivity.class, IntegralRuleActivity.class, AgreementActivity.class};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(screens[i], Screens.tap(personal, entries[i]).getClass());
        }

        // Each click flips push and stores its label in the config preferences under tuisong, so
        // two clicks bring it back to 已开启.
        personal.findViewById(R.id.rl_push).performClick();
        Screens.settle(300);
        assertTrue(Screens.texts(personal).contains("已关闭"));
        assertEquals("已关闭", SharedPreferencesUtils.getValue(personal, "config", "tuisong", ""));
        personal.findViewById(R.id.rl_push).performClick();
        Screens.settle(300);
        assertEquals("已开启", SharedPreferencesUtils.getValue(personal, "config", "tuisong", ""));

        // A file inside the image cache folder gives the clear action something to delete;
        // createNewFile returning true shows it was not there before.
        File cached = new File(personal.getCacheDir(), "image_manager_disk_cache/one.0");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        personal.findViewById(R.id.rl_clear_cache).performClick();
        assertFalse(cached.exists());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

        // Read before logout, which empties the stored token.
        String token = SharedPreferencesUtils.getValue(personal, "user", "token", "");
        assertEquals(LoginActivity.class, Screens.tap(personal, R.id.logout).getClass());
        assertEquals("", SharedPreferencesUtils.getValue(personal, "user", "token", "x"));
        assertEquals("", SharedPreferencesUtils.getValue(personal, "Setting", "loginFlag", "x"));
        // Asks the test server over HTTP, outside the app, about the token read before logout; the
        // reply must contain 3010.
        try (InputStream in = new URL(Screens.server().baseUrl() + "/api/person/status?token=" + token).openStream()) {
            assertTrue("the server ended the session", new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("3010"));
        }
    }

    @Test
    public void feedbackAndNicknameAreCheckedThenSaved() {
        Activity personal = Screens.tap(Screens.login(Screens.MOBILE, Screens.PASSWORD), R.id.personal);
        Activity idea = Screens.tap(personal, R.id.rl_idea);
        // An empty suggestion is refused with a toast.
        idea.findViewById(R.id.sure_btn).performClick();
        assertEquals("请写下您的建议", ShadowToast.getTextOfLatestToast());
        EditText suggestion = idea.findViewById(R.id.suggestion);
        suggestion.setText("希望增加夜间任务");
        idea.findViewById(R.id.sure_btn).performClick();
        Screens.settle(800);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The field is emptied after a successful submit.
        assertEquals("", suggestion.getText().toString());

        Activity info = Screens.tap(personal, R.id.rl_personal_info);
        // Saving with nothing changed is refused.
        info.findViewById(R.id.sure_btn).performClick();
        assertEquals("没有需要修改的信息", ShadowToast.getTextOfLatestToast());
        EditText nick = info.findViewById(R.id.ed_nickname);
        // Nine characters, one over the limit of 8.
        nick.setText("一二三四五六七八九");
        info.findViewById(R.id.sure_btn).performClick();
        assertEquals("昵称长度不能大于8个字符", ShadowToast.getTextOfLatestToast());
        nick.setText("明明");
        info.findViewById(R.id.sure_btn).performClick();
        Screens.settle(800);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // A successful save finishes the form, and resuming the personal screen shows the new
        // nickname.
        assertTrue(info.isFinishing());
        Screens.resume(personal);
        assertTrue(Screens.texts(personal).contains("明明"));
    }
}
