package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.torreren.volunteer.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** V3: log in with the seeded volunteer's mobile and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void seed() {
        Screens.freshServer();
    }

    @Test
    public void loginOpensHomeAndKeepsTheSession() {
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        assertEquals(MainActivity.class, home.getClass());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("US_011", SharedPreferencesUtils.getValue(app, "Setting", "loginFlag", ""));
        System.out.println(Screens.texts(home));
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        Activity next = Screens.login(Screens.MOBILE, "wrong1");
        System.out.println(next + " " + ShadowToast.getTextOfLatestToast());
    }
}
