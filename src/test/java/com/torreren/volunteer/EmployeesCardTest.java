/*
 * Drives the volunteer ID card screen against a freshly seeded server. It logs in, builds the card
 * activity directly, checks the profile fields shown, rotates the screen both ways, then takes one
 * photo, submits it and confirms the upload. The single test carries state between its steps: the
 * login token, the photo URL and the can_modify_photo flag in the "user" preferences, and the
 * latest dialog Robolectric records. The photo change comes last because once the one allowed
 * change is spent, a second tap on the photo must open nothing.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.torreren.volunteer.activity.EmployeesCardActivity;
import com.torreren.volunteer.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/**
 * The volunteer ID card. Home's card tile starts it with an Intent it then re-targets without
 * starting again (a device copies it at the start; Robolectric keeps the object), so the card is
 * started here from the intent the tile builds.
 */
@RunWith(RobolectricTestRunner.class)
public class EmployeesCardTest {
    /**
     * The test needs a freshly seeded server, so the volunteer can still change the photo once and
     * the profile fields match the expected values.
     */
    @Before
    public void seed() {
        Screens.freshServer();
    }

    @Test
    public void cardShowsTurnsToLandscapeAndChangesItsPhotoOnce() throws Exception {
        Screens.login(Screens.MOBILE, Screens.PASSWORD);
        // setup() takes the card through create, start and resume before any view is read.
        ActivityController<EmployeesCardActivity> controller = Robolectric.buildActivity(EmployeesCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EmployeesCardActivity.class)).setup();
        Activity card = controller.get();
        Screens.settle(1000);
        // Passing the collected texts as the message makes a failure show everything the card
        // actually displayed.
        assertTrue(Screens.texts(card).toString(), Screens.texts(card).containsAll(List.of("张明", "男", "企业职员", "V000001",
                "110105199005171233", "西山中队", "1号线-市政府")));

        // A copy of the current configuration, so only orientation differs between the two
        // configurationChange calls; the same object is reused for the turn back.
        Configuration turned = new Configuration(card.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        // In landscape the enlarged image replaces the card, which is made INVISIBLE rather than
        // GONE.
        assertEquals(View.VISIBLE, card.findViewById(R.id.max_img).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.card).getVisibility());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(turned);
        assertEquals(View.VISIBLE, card.findViewById(R.id.card).getVisibility());

        // Both permissions are granted before the tap, so no permission request stands between the
        // tap and the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        card.findViewById(R.id.photo).performClick();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        // TrainTest.takePhoto supplies the picture and returns its file, whose bytes are compared
        // with the server's copy below.
        File photo = TrainTest.takePhoto(card);
        card.findViewById(R.id.sure).performClick();
        Screens.settle(2000);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The card stores the returned photo URL under user/photo; if it were missing, the empty
        // default would make the URL constructor throw and fail the test.
        String url = SharedPreferencesUtils.getValue(card, "user", "photo", "");
        try (InputStream stored = new URL(url).openStream()) {
            assertArrayEquals("the server keeps the photo taken", Files.readAllBytes(photo.toPath()), stored.readAllBytes());
        }

        // Remembering the latest dialog proves the second tap opens none: a new dialog would make
        // getLatestDialog return a different object.
        Dialog before = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.photo).performClick();
        assertEquals("the photo may be changed once", before, ShadowDialog.getLatestDialog());
        // With a default of true, this passes only if the card has actually stored false.
        assertFalse(SharedPreferencesUtils.getValue(card, "user", "can_modify_photo", true));
    }
}
