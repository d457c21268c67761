/*
 * Drives registration through the real screens against the seeded server. The first test opens the
 * register screen from the login screen's link and sends an SMS code, checking the resend
 * countdown. It then reads the issued code back from the server, agrees in the terms dialog once
 * its timer ends, and expects the ID-card camera to open with the session stored. The second test
 * walks the local field checks one at a time and then a wrong SMS code, expecting each refusal
 * toast and no stored token. fill() sets the mobile and, when they are given, the code and both
 * password fields.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torreren.volunteer.activity.LoginActivity;
import com.torreren.volunteer.activity.RegisterActivity;
import com.torreren.volunteer.activity.WebViewActivity;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.widgets.ocrui.camera.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * A number absent from the seed, so the server treats it as new; Screens.MOBILE is the known
     * one.
     */
    private static final String NEW_MOBILE = "13900139000";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() {
        Screens.freshServer();
    }

    /** From the login screen: SMS code with its countdown, the 30-second terms, then the ID-card camera. */
    @Test
    public void registerWithSmsCodeAndTermsThenCaptureTheIdCard() {
        Activity login = Screens.start(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.volunteer_application_tv).performClick();
        Screens.settle(500);
        Activity register = Screens.next(login);
        assertEquals(RegisterActivity.class, register.getClass());
        // The login screen finishes itself when it opens the register screen.
        assertTrue(login.isFinishing());

        fill(register, NEW_MOBILE, null, null);
        TextView send = register.findViewById(R.id.send_sms_code_btn);
        send.performClick();
        Screens.settle(1000);
        assertFalse(send.isEnabled());
        // After about one second, the countdown text shows a value from 50 to 59 seconds.
        assertTrue(send.getText().toString().matches("5\\ds后重发"));
        // The code is read back from the server, so the test does not depend on how codes are
        // made; "abc_123" shows that an underscore passes the password rule.
        fill(register, NEW_MOBILE, Screens.server().lastSmsCode(NEW_MOBILE), "abc_123");

        register.findViewById(R.id.register).performClick();
        // Pressing register first raises the terms dialog; registration waits for agreement.
        View terms = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screens.tap(terms, "《平安地铁志愿服务告知书》");
        Intent term = shadowOf(register).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), term.getComponent().getClassName());
        assertEquals("https://terms.example/term2/gaozhishu.html", term.getStringExtra("webUrl"));
        // The agree button is not shown while the terms countdown runs.
        assertFalse(Screens.texts(terms).contains("同意"));
        // 31.5 seconds outlasts the 30-second countdown with some margin.
        Screens.settle(31500);
        Screens.tap(terms, "同意");
        Screens.settle(500);

        // Once agreement is given, registration completes and the register screen moves on to
        // capturing the front of the ID card, finishing itself.
        Intent camera = shadowOf(register).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("IDCardFront", camera.getStringExtra("contentType"));
        assertTrue(register.isFinishing());
        assertEquals("US_000", SharedPreferencesUtils.getValue(app, "Setting", "loginFlag", ""));
        String uuid = SharedPreferencesUtils.getValue(app, "user", "uuid", "");
        assertFalse(uuid.isEmpty());
        // The same uuid is also stored as the push account.
        assertEquals(uuid, app.getSharedPreferences("alicloud_push", 0).getString("account", null));
    }

    /** A known mobile, a bad number, missing or bad fields and a wrong SMS code each show their message. */
    @Test
    public void registerRulesShowTheirMessages() {
        Activity register = Screens.start(new Intent(app, RegisterActivity.class));
        TextView send = register.findViewById(R.id.send_sms_code_btn);
        fill(register, Screens.MOBILE, null, null);
        send.performClick();
        Screens.settle(500);
        assertEquals("该手机号已存在，请直接登录", ShadowToast.getTextOfLatestToast());
        // A refused request leaves the button enabled with its label, so no countdown started.
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());

        // Each row gives mobile, code, password and the expected toast; an empty string sets the
        // field to empty, unlike null in fill().
        String[][] cases = {
                {"2390013900", "", "", "请您输入正确的手机号"},
                {NEW_MOBILE, "", "abc123", "验证码不能为空"},
                {NEW_MOBILE, "123456", "abc12", "密码6-20位"},
                {NEW_MOBILE, "123456", "abc-123", "请您按规定形式输入密码"},
        };
        for (String[] c : cases) {
            fill(register, c[0], c[1], c[2]);
            register.findViewById(R.id.register).performClick();
            // These checks answer at once with a toast, before any dialog or network call, so no
            // settle is needed.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        fill(register, NEW_MOBILE, "123456", "abc123");
        ((EditText) register.findViewById(R.id.fim_psw)).setText("abc124");
        register.findViewById(R.id.register).performClick();
        assertEquals("您两次输入的登录密码不一致，请重新确认", ShadowToast.getTextOfLatestToast());

        send.performClick();
        Screens.settle(500);
        String code = Screens.server().lastSmsCode(NEW_MOBILE);
        // Picks a code that cannot equal the one sent: 111111 if the server sent 000000, otherwise
        // 000000.
        fill(register, NEW_MOBILE, code.equals("000000") ? "111111" : "000000", "abc123");
        register.findViewById(R.id.register).performClick();
        // The terms countdown is waited out in the test above; here the agreement is given at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Screens.settle(500);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The "" default coming back means no token was stored for the refused registration.
        assertEquals("", SharedPreferencesUtils.getValue(app, "user", "token", ""));
    }

    /**
     * A null code or password leaves that field as it was; a password goes into both fields, so
     * they match unless changed later.
     */
    private static void fill(Activity register, String mobile, String code, String password) {
        ((EditText) register.findViewById(R.id.mobile_tv)).setText(mobile);
        if (code != null) {
            ((EditText) register.findViewById(R.id.verification_code_tv)).setText(code);
        }
        if (password != null) {
            ((EditText) register.findViewById(R.id.psw)).setText(password);
            ((EditText) register.findViewById(R.id.fim_psw)).setText(password);
        }
    }
}
