/*
 * Tests the login screen against a reset server. It covers a successful login with its stored
 * session, status and push binding, the masked display of a saved account, logging in after the
 * screen resumes, the input checks and server error, and a disabled account. Results are read from
 * the started activity, toasts and dialogs, the "user" and "Setting" preferences, and the account
 * entry in the push preferences. Screens.login is the shared way to log in, and it returns null
 * when no home opens.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.torreren.volunteer.activity.LoginActivity;
import com.torreren.volunteer.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Application context used for every preference read here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() {
        Screens.freshServer();
    }

    /** The seeded volunteer logs in: home opens, the session and status are kept, push is bound to the uuid. */
    @Test
    public void loginOpensHomeAndBindsThePushAccount() {
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        assertEquals(MainActivity.class, home.getClass());
        // After login the seeded volunteer's stored status is US_011.
        assertEquals("US_011", SharedPreferencesUtils.getValue(app, "Setting", "loginFlag", ""));
        assertFalse(SharedPreferencesUtils.getValue(app, "user", "token", "").isEmpty());
        // The push account is bound to the seeded volunteer's uuid, stored under "account".
        assertEquals("a7d3c1e2-0001-4f00-9a00-000000000001",
                app.getSharedPreferences("alicloud_push", 0).getString("account", null));
    }

    /** The saved account shows masked (phone or ID number) and still logs in as the real one. */
    @Test
    public void savedAccountShowsMaskedAndLogsIn() {
        // Logging in with the ID number first makes it the saved account for the next login
        // screen.
        Screens.login("110105199005171233", Screens.PASSWORD);
        Activity login = Screens.start(new Intent(app, LoginActivity.class));
        EditText account = login.findViewById(R.id.username);
        // The 18-character ID number keeps its first six and last four characters, with the eight
        // between masked.
        assertEquals("110105********1233", account.getText().toString());
        ((EditText) login.findViewById(R.id.password)).setText(Screens.PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        Screens.settle(1500);
        assertEquals(MainActivity.class, Screens.next(login).getClass());

        Screens.login(Screens.MOBILE, Screens.PASSWORD);
        login = Screens.start(new Intent(app, LoginActivity.class));
        // The 11-digit phone number keeps three leading and four trailing digits around four
        // stars.
        assertEquals("138****8000", ((EditText) login.findViewById(R.id.username)).getText().toString());
    }

    /** Coming back to the login screen, e.g. from the forgot-password screen, still logs in the saved account. */
    @Test
    public void savedAccountLogsInAfterTheScreenResumesAgain() {
        Screens.login(Screens.MOBILE, Screens.PASSWORD);
        Activity login = Screens.start(new Intent(app, LoginActivity.class));
        // Screens.resume takes the screen through another resume, as when returning from another
        // screen.
        Screens.resume(login);
        Screens.forgetStarted();
        ((EditText) login.findViewById(R.id.password)).setText(Screens.PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        Screens.settle(1500);
        assertEquals(MainActivity.class, Screens.next(login).getClass());
    }

    /** Empty fields and the password rules are checked before any request; a wrong password shows the server's message. */
    @Test
    public void passwordRulesAndAWrongPasswordShowTheirMessages() {
        // Each row holds an account, a password and the expected toast; the first four fail local
        // checks, and only the last reaches the server.
        String[][] cases = {
                {"", "abc123", "请您输入账号"},
                {Screens.MOBILE, "", "请您输入密码"},
                {Screens.MOBILE, "abc12", "密码6-20位"},
                {Screens.MOBILE, "abc-123", "密码由字母、数字、下划线组成"},
                {Screens.MOBILE, "wrong1", "账号或密码错误"},
        };
        Activity login = Screens.start(new Intent(app, LoginActivity.class));
        // One login screen serves every row, and each row overwrites both fields.
        for (String[] c : cases) {
            ((EditText) login.findViewById(R.id.username)).setText(c[0]);
            ((EditText) login.findViewById(R.id.password)).setText(c[1]);
            login.findViewById(R.id.login_btn).performClick();
            Screens.settle(500);
            // The password is the failure message, so a failing row names itself.
            assertEquals(c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // No row opens home or stores a token.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SharedPreferencesUtils.getValue(app, "user", "token", ""));
    }

    /** A disabled account is told so, stays logged out, and the home behind the login closes. */
    @Test
    public void disabledAccountIsRefused() {
        // The server marks the account disabled with status US_014 and a reason.
        Screens.server().setStatus(Screens.MOBILE, "US_014", "账号已停用");
        // Home is opened first so the test can see it close when the disabled login is refused.
        Activity home = Screens.start(new Intent(app, MainActivity.class));
        Screens.forgetStarted();
        // Screens.login returns null because no home opens.
        assertNull(Screens.login(Screens.MOBILE, Screens.PASSWORD));
        assertTrue(home.isFinishing());
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
                "据系统检测并经确认，当前用户账号由于不符合平安地铁志愿者相关要求，已被停用。"));
        assertEquals("", SharedPreferencesUtils.getValue(app, "user", "token", ""));
        assertEquals("", SharedPreferencesUtils.getValue(app, "Setting", "loginFlag", ""));
        // The push account stays unbound.
        assertNull(app.getSharedPreferences("alicloud_push", 0).getString("account", null));
    }
}
