/*
 * Exercises the account screens against a fresh test server: changing the phone number, changing
 * the password by the old one or by SMS code and ID number, cancelling the account, and the input
 * rules of the new-password and new-phone forms. Each test logs in with the seeded mobile and
 * password, then walks screens with Screens.tap, which returns the activity the tap started. SMS
 * codes are read back from the server after a settle, and rules are checked through the latest
 * toast. Screens.login gives null when login fails and the main activity when it succeeds.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.torreren.volunteer.activity.CancelAccountSuccessActivity;
import com.torreren.volunteer.activity.CheckedPidActivity;
import com.torreren.volunteer.activity.ModifyPassWordSuccessActivity;
import com.torreren.volunteer.activity.ModifyPhoneNumCompleteActivity;
import com.torreren.volunteer.activity.SetNewPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Change phone, change password (old password, or SMS and ID check), cancel account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Must differ from the seeded mobile, which the server already reports as registered.
     */
    private static final String NEW_MOBILE = "13900139000";

    @Before
    public void seed() {
        // A fresh server per test keeps one test's account changes out of the next.
        Screens.freshServer();
    }

    /**
     * Logs in, opens the personal tab, then the account settings screen, and returns that screen.
     */
    private static Activity account() {
        Activity personal = Screens.tap(Screens.login(Screens.MOBILE, Screens.PASSWORD), R.id.personal);
        return Screens.tap(personal, R.id.rl_account);
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void phoneAndPasswordAreChangedAndLogInTakesTheNewOnes() {
        Activity account = account();
        // Two taps: the phone-change screen, then its button to the form for the new number.
        Activity second = Screens.tap(Screens.tap(account, R.id.modify_phonenum), R.id.modify_btn);
        type(second, R.id.et_phone, NEW_MOBILE);
        second.findViewById(R.id.send_sms_code_btn).performClick();
        // Lets the SMS request reach the server before its code is read.
        Screens.settle(800);
        type(second, R.id.verifycode, Screens.server().lastSmsCode(NEW_MOBILE));
        // The current password is asked for with a phone change.
        type(second, R.id.pwd, Screens.PASSWORD);
        assertEquals(ModifyPhoneNumCompleteActivity.class, Screens.tap(second, R.id.sure_btn).getClass());
        // Resuming the account screen makes it show the new number, masked in its middle four
        // digits.
        Screens.resume(account);
        assertTrue(Screens.texts(account).contains("139****9000"));

        Activity old = Screens.tap(Screens.tap(account, R.id.modify_pwd), R.id.inputoldpassword);
        type(old, R.id.oldpwd, Screens.PASSWORD);
        Activity fresh = Screens.tap(old, R.id.next_btn);
        // The right old password leads to the new-password screen.
        assertEquals(SetNewPasswordActivity.class, fresh.getClass());
        type(fresh, R.id.pwd1, "new_pw1");
        type(fresh, R.id.pwd2, "new_pw1");
        assertEquals(ModifyPassWordSuccessActivity.class, Screens.tap(fresh, R.id.next_btn).getClass());

        // After both changes the old password fails with the new number implied below, and the old
        // number fails with the old password; only the new pair logs in.
        assertNull(Screens.login(Screens.MOBILE, "new_pw1"));
        assertNull(Screens.login(NEW_MOBILE, Screens.PASSWORD));
        assertEquals(MainActivity.class, Screens.login(NEW_MOBILE, "new_pw1").getClass());
    }

    @Test
    public void forgottenPasswordIsResetBySmsAndIdNumber() {
        // The forgotten-password path starts from the password-change screen.
        Activity forget = Screens.tap(Screens.tap(account(), R.id.modify_pwd), R.id.forgetpassword);
        type(forget, R.id.phone, Screens.MOBILE);
        forget.findViewById(R.id.send_sms_code_btn).performClick();
        // Lets the code request reach the server before the code is read.
        Screens.settle(800);
        type(forget, R.id.verify, Screens.server().lastSmsCode(Screens.MOBILE));
        Activity pid = Screens.tap(forget, R.id.next_btn);
        assertEquals(CheckedPidActivity.class, pid.getClass());
        // This ID number is expected to be refused, and the one typed after it to pass.
        type(pid, R.id.pid, "110105199005171234");
        pid.findViewById(R.id.next_btn).performClick();
        // The check waits on the server, so the toast appears only after settling.
        Screens.settle(800);
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        type(pid, R.id.pid, "110105199005171233");
        Activity fresh = Screens.tap(pid, R.id.next_btn);
        type(fresh, R.id.pwd1, "reset_2");
        type(fresh, R.id.pwd2, "reset_2");
        assertEquals(ModifyPassWordSuccessActivity.class, Screens.tap(fresh, R.id.next_btn).getClass());
        assertEquals(MainActivity.class, Screens.login(Screens.MOBILE, "reset_2").getClass());
    }

    @Test
    public void cancellingTheAccountAsksFirstThenEndsIt() {
        Activity cancel = Screens.tap(account(), R.id.cancel_account);
        cancel.findViewById(R.id.next_btn).performClick();
        // The confirmation is the latest dialog; its texts are read from its decor view.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Screens.texts(dialog).contains("注销账号会清空所有信息和数据，\n您是否确认注销？"));
        Screens.tap(dialog, "我再想想");
        // Declining closes the dialog and leaves the cancel screen open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(cancel.isFinishing());

        cancel.findViewById(R.id.next_btn).performClick();
        // The confirming button ends the account.
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "狠心离开");
        // Screens.next gives the activity the cancel screen started.
        assertEquals(CancelAccountSuccessActivity.class, Screens.next(cancel).getClass());
        assertTrue(cancel.isFinishing());
        // Login now fails and says the account does not exist.
        assertNull(Screens.login(Screens.MOBILE, Screens.PASSWORD));
        assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newPasswordAndNewPhoneRules() {
        Activity account = account();
        Activity old = Screens.tap(Screens.tap(account, R.id.modify_pwd), R.id.inputoldpassword);
        // A wrong old password is refused by the server, so the toast is read after settling.
        type(old, R.id.oldpwd, "wrong1");
        old.findViewById(R.id.next_btn).performClick();
        Screens.settle(800);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        type(old, R.id.oldpwd, Screens.PASSWORD);
        Activity fresh = Screens.tap(old, R.id.next_btn);
        // Each row is new password, confirmation, expected toast. The rows follow the order of the
        // checks: empty first, then format (five characters, or a hyphen, both refused), then a
        // missing confirmation, then a mismatch; a valid first entry is needed to reach the last
        // two.
        String[][] passwords = {
                {"", "", "请输入新登录密码"},
                {"abc12", "abc12", "请按规定格式设置密码"},
                {"abc-123", "abc-123", "请按规定格式设置密码"},
                {"abc123", "", "请再次输入新登录密码"},
                {"abc123", "abc124", "您两次输入的登录密码不一致，请重新确认"},
        };
        for (String[] p : passwords) {
            type(fresh, R.id.pwd1, p[0]);
            type(fresh, R.id.pwd2, p[1]);
            fresh.findViewById(R.id.next_btn).performClick();
            // The new password is the message, so a failure names the row.
            assertEquals(p[0], p[2], ShadowToast.getTextOfLatestToast());
        }

        Activity second = Screens.tap(Screens.tap(account, R.id.modify_phonenum), R.id.modify_btn);
        // An empty field and a ten-digit number, each refused before any request.
        String[][] phones = {{"", "手机号不能为空"}, {"1390013900", "请输入正确的手机号"}};
        for (String[] p : phones) {
            type(second, R.id.et_phone, p[0]);
            second.findViewById(R.id.sure_btn).performClick();
            assertEquals(p[1], ShadowToast.getTextOfLatestToast());
        }
        type(second, R.id.et_phone, "12900139000");
        // An eleven-digit number is refused by the send-code button at once, with no settle.
        second.findViewById(R.id.send_sms_code_btn).performClick();
        assertEquals("请您输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(second, R.id.et_phone, Screens.MOBILE);
        second.findViewById(R.id.send_sms_code_btn).performClick();
        // A number already registered is refused by the server, so the toast comes after settling.
        Screens.settle(800);
        assertEquals("手机号已注册", ShadowToast.getTextOfLatestToast());
        type(second, R.id.et_phone, NEW_MOBILE);
        // No code was sent to the new number in this test, so any code is wrong.
        type(second, R.id.verifycode, "000000");
        type(second, R.id.pwd, Screens.PASSWORD);
        second.findViewById(R.id.sure_btn).performClick();
        Screens.settle(800);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A refused code leaves the form open.
        assertFalse(second.isFinishing());
    }
}
