/*
 * Exercises the home hub on a reset server. It checks what a logged-in volunteer sees and the
 * daily check-in, how tiles route by the stored loginFlag, logout on an expired session, the
 * update prompt, location uploads tied to home's lifetime, and a push tip tied to the screen's
 * lifetime. Results are read from views on the activity, the "user" and "Setting" preferences, and
 * Screens.server(), which also lets a test publish a version or read uploaded locations.
 * Screens.forgetStarted is called before each tap whose started intent is read next.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torreren.volunteer.activity.ApplicationTrainingActivity;
import com.torreren.volunteer.activity.LoginActivity;
import com.torreren.volunteer.activity.TaskActivity;
import com.torreren.volunteer.activity.WebViewActivity;
import com.torreren.volunteer.bean.UpdateInfo;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.widgets.ocrui.camera.CameraActivity;
import com.velsanix.location.MapHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** The home hub. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The application context serves preference reads, permission grants and broadcasts in every
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() {
        Screens.freshServer();
    }

    /** Logged in: state, exam tiles, unread badge, cached station/rule data, banner page, check-in. */
    @Test
    public void homeShowsTheVolunteersStateAndChecksIn() {
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        assertEquals(View.VISIBLE, home.findViewById(R.id.card).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.kaoshiLayout).getVisibility());
        // The unread badge reads 2 for the seeded volunteer.
        assertEquals("2", ((TextView) home.findViewById(R.id.sig)).getText().toString());
        assertEquals("张明", SharedPreferencesUtils.getValue(app, "user", "name", ""));
        // The station and rule data arrive a moment after home opens.
        MapHost.waitFor(() -> SharedPreferencesUtils.readObject(app, "updateInfos") != null);
        UpdateInfo data = (UpdateInfo) SharedPreferencesUtils.readObject(app, "updateInfos");
        assertFalse(data.data.stationList.isEmpty());
        assertFalse(data.data.ruleList.isEmpty());

        Screens.forgetStarted();
        // The banner view holds the ViewPager as its first child; clicking the pager's first child
        // taps the banner page shown.
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.banners)).getChildAt(0);
        pager.getChildAt(0).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page URL is built on the test server's base URL under /banner/.
        assertTrue(page.getStringExtra("webUrl").startsWith(Screens.server().baseUrl() + "/banner/"));

        TextView checkIn = home.findViewById(R.id.singe);
        assertTrue(checkIn.isShown());
        checkIn.performClick();
        Screens.settle(500);
        // After one check-in the button shows a one-day streak.
        assertEquals("1天\n连续签到", checkIn.getText().toString());
        // A second home started after checking in no longer shows the check-in button.
        Activity later = Screens.start(new Intent(app, MainActivity.class));
        assertFalse(later.findViewById(R.id.singe).isShown());
    }

    /** The status label and a tile tap follow the stored status (no token, so nothing is fetched). */
    @Test
    public void tilesRouteByAccountStatusAndHotlineCalls() {
        // Built without logging in, so no token is stored and each resume reflects only the stored
        // loginFlag.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        // Each row holds the stored loginFlag, the expected status label (null when the card shows
        // instead), and either the activity the tile opens or the toast shown when it opens
        // nothing.
        Object[][] cases = {
                {"", "登录", LoginActivity.class},
                {"US_000", "申请", CameraActivity.class},
                {"US_007", "申请", CameraActivity.class},
                {"US_100", "考试", ApplicationTrainingActivity.class},
                {"US_001", "待审核", "您的申请正在等待审核，请您耐心等候"},
                {"US_004", "审核中", "您的申请正在审核中，请您耐心等候"},
                {"US_012", null, TaskActivity.class},
        };
        for (Object[] c : cases) {
            String flag = (String) c[0];
            SharedPreferencesUtils.putValue(app, "Setting", "loginFlag", flag);
            // Pausing and resuming makes home pick up the flag just written.
            controller.pause().resume();
            TextView status = home.findViewById(R.id.audit_status_tv);
            // The card is shown exactly when no label is expected; the flag is the failure
            // message, so a failing row names itself.
            assertEquals(flag, c[1] == null, home.findViewById(R.id.card).isShown());
            if (c[1] != null) {
                assertEquals(flag, c[1], status.getText().toString());
            }
            Screens.forgetStarted();
            home.findViewById(R.id.point_rl).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            // For example, US_000 expects CameraActivity with contentType IDCardFront, while
            // US_001 expects no intent and the waiting toast.
            if (c[2] instanceof Class) {
                assertEquals(flag, ((Class<?>) c[2]).getName(), next.getComponent().getClassName());
                if (c[2] == CameraActivity.class) {
                    assertEquals("IDCardFront", next.getStringExtra("contentType"));
                }
            } else {
                assertNull(next);
                assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            }
        }

        // With CALL_PHONE granted, confirming the dialog starts a direct call intent to the
        // hotline number.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.hotline).performClick();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "呼叫");
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-55501234", call.getDataString());
    }

    /** Code 3010 (the session is gone after a backend restart) logs out to the login screen. */
    @Test
    public void expiredSessionLogsOut() {
        Screens.login(Screens.MOBILE, Screens.PASSWORD);
        Screens.freshServer();
        Activity home = Screens.start(new Intent(app, MainActivity.class));
        // Home finishes itself and opens login; the "x" defaults prove the token and flag were
        // stored as empty, not just absent.
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class, Screens.next(home).getClass());
        assertEquals("", SharedPreferencesUtils.getValue(app, "user", "token", "x"));
        assertEquals("", SharedPreferencesUtils.getValue(app, "Setting", "loginFlag", "x"));
    }

    /** A newer build on the server asks once (a day) to update; the button opens its download. */
    @Test
    public void newerVersionAsksToUpdateOnce() {
        // Publishes build 2 as version 1.1.0 with its notes; the dialog shows the version name
        // with a V prefix.
        Screens.server().publishVersion(2, "1.1.0", "修复已知问题");
        Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(Screens.server().baseUrl() + "/download/volunteer.apk"));
        // Registers a resolvable activity for the download intent, so starting it from the update
        // button finds a handler.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(download, browser);

        Activity home = Screens.start(new Intent(app, MainActivity.class));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(update.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("发现新版本 V1.1.0", "修复已知问题")));
        Screens.forgetStarted();
        Screens.tap(update.getWindow().getDecorView(), "立即更新");
        // Only the data URI is compared, since the started intent may differ from the one built
        // here in other fields.
        assertEquals(download.getData(), shadowOf(home).getNextStartedActivity().getData());

        Screens.start(new Intent(app, MainActivity.class));
        // Starting home again adds no dialog: the latest is still the first, so the prompt is
        // shown only once.
        assertSame(update, ShadowDialog.getLatestDialog());
    }

    /** Location fixes go to the server while home is open; closing home stops them (MainActivity.onDestroy). */
    @Test
    public void locationUploadsStopWhenHomeCloses() {
        Screens.login(Screens.MOBILE, Screens.PASSWORD);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The GPS provider is enabled on the shadow so home's location request receives the
        // simulated fixes.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Home is built after login and the permission grants, so it starts listening with a token
        // present.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        gps.simulateLocation(fix(116.3512, 39.9087));
        Screens.settle(500);
        // One fix gives one upload; index 1 of the stored entry holds the longitude.
        assertEquals(1, Screens.server().locations(Screens.MOBILE).size());
        assertEquals(116.3512, Screens.server().locations(Screens.MOBILE).get(0)[1], 1e-6);

        home.destroy();
        // Destroying home must remove every listener, so the later fix adds no upload and the
        // count stays at one.
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        gps.simulateLocation(fix(116.3600, 39.9100));
        Screens.settle(500);
        assertEquals(1, Screens.server().locations(Screens.MOBILE).size());
    }

    /** A push notification's tip over the current screen closes when that screen goes (BaseActivity.onDestroy). */
    @Test
    public void pushTipClosesWithTheScreen() {
        Screens.login(Screens.MOBILE, Screens.PASSWORD);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The broadcast is limited to the app's own package and carries the title and summary as
        // extras.
        app.sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", "早高峰引导服务招募").putExtra("summary", "欢迎报名"));
        Screens.settle(300);
        // Robolectric records the latest popup window on the application shadow, which here is the
        // tip.
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        home.destroy();
        assertFalse(tip.isShowing());
    }

    /**
     * Builds a GPS fix at the given coordinates, stamped with the current time.
     */
    private static Location fix(double longitude, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
