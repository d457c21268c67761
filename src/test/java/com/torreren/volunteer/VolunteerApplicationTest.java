/*
 * Drives the volunteer application flow end to end under Robolectric. An account sent back to
 * apply again logs in and taps its status to reach the camera screen. It photographs an ID card,
 * fills in and submits the form, and lands on the training screen. A second test walks the form's
 * required-field checks in order. The CardCamera shadow replaces the device camera, and its static
 * picture must be set before the shutter is tapped.
 */
package com.torreren.volunteer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.torreren.volunteer.activity.ApplicationTrainingActivity;
import com.torreren.volunteer.activity.VolunteerInfoActivity;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.widgets.ocrui.camera.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The volunteer application (ID card, OCR, form, photo upload, submit). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VolunteerApplicationTest.CardCamera.class)
public class VolunteerApplicationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() {
        Screens.freshServer();
    }

    /** A volunteer sent back to apply again (US_007) photographs the ID card and submits the form. */
    @Test
    public void applyWithTheIdCardAndAPhotoThenTrain() throws Exception {
        // The account's server status is set before login, which is what makes the home status
        // label read "申请" and lets its tap lead to the camera screen.
        Screens.server().setStatus(Screens.MOBILE, "US_007", null);
        Activity home = Screens.login(Screens.MOBILE, Screens.PASSWORD);
        TextView status = home.findViewById(R.id.audit_status_tv);
        assertEquals("申请", status.getText().toString());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        status.performClick();
        Activity camera = Screens.next(home);
        assertEquals(CameraActivity.class, camera.getClass());

        // The form fields checked below must come from this EXIF description, since the image
        // itself is blank.
        CardCamera.picture = jpeg("name=%E5%BC%A0%E6%98%8E;id=110105199005171233");
        camera.findViewById(R.id.take_photo).performClick();
        Activity form = Screens.next(camera);
        assertEquals(VolunteerInfoActivity.class, form.getClass());
        assertEquals("张明", text(form, R.id.name));
        assertEquals("110105199005171233", text(form, R.id.id_number));

        form.findViewById(R.id.occupation_tv).performClick();
        ListView jobs = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popupwind_list);
        String job = ((TextView) jobs.getAdapter().getView(0, null, jobs).findViewById(R.id.title)).getText().toString();
        // The clicked view is a second, freshly built row for position 0, so the test relies on
        // getView attaching the row's click handling itself.
        jobs.getAdapter().getView(0, null, jobs).findViewById(R.id.title).performClick();
        assertEquals(job, text(form, R.id.occupation_tv));

        form.findViewById(R.id.metro_line_station).performClick();
        // Robolectric only records a start-for-result, so the test starts the station picker from
        // the captured intent and then passes the picker's result intent back to the form itself.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        Activity stations = Screens.start(pick.intent);
        ((ListView) stations.findViewById(R.id.search_station_linelist)).performItemClick(null, 1, 1);
        ((ListView) stations.findViewById(R.id.TheLine_StationLv)).performItemClick(null, 1, 1);
        stations.findViewById(R.id.sure).performClick();
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(stations).getResultIntent());
        // Only the first four characters are compared: "2号线-" is the line part of the shown value,
        // so whichever station follows it doesn't matter.
        assertEquals("2号线-", text(form, R.id.metro_line_station).substring(0, 4));

        form.findViewById(R.id.head_image).performClick();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "系统相册");
        ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File photo = new File(app.getCacheDir(), "head.jpg");
        Files.write(photo.toPath(), jpeg("portrait"));
        // The album result is a file Uri to a real JPEG in the cache directory, so the form has an
        // image to read back.
        shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        form.findViewById(R.id.submit_application).performClick();
        Screens.settle(3000);
        assertEquals(ApplicationTrainingActivity.class, Screens.next(form).getClass());
        // A successful submission leaves the stored login flag under "Setting" at US_100.
        assertEquals("US_100", SharedPreferencesUtils.getValue(app, "Setting", "loginFlag", ""));
    }

    /** Once the server allows applying, the form names the first field still missing. */
    @Test
    public void formNamesTheFirstMissingField() {
        Activity form = Screens.start(new Intent(app, VolunteerInfoActivity.class)
                .putExtra("contentType", "IDCardFront").putExtra("pidurl", "card.jpg"));
        // fields and messages pair up by index, and the leading 0 fills nothing, so the first
        // submit has every field empty and must name the real name. Each pass then fills one more
        // field: at i = 2 name and ID number hold "x", so occupation is named. At i = 4 all four
        // text fields are filled and only the head photo is missing.
        int[] fields = {0, R.id.name, R.id.id_number, R.id.occupation_tv, R.id.metro_line_station};
        String[] messages = {"真实姓名不能为空", "身份证号不能为空", "职业不能为空", "常用线路与车站不能为空", "请上传头像"};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != 0) {
                ((TextView) form.findViewById(fields[i])).setText("x");
            }
            form.findViewById(R.id.submit_application).performClick();
            Screens.settle(500);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A small JPEG whose EXIF ImageDescription carries this text (what the OCR stand-in reads). */
    private static byte[] jpeg(String description) throws IOException {
        File file = File.createTempFile("card", ".jpg");
        // A new BufferedImage starts zeroed, so this is a plain black 64×40 image; only the EXIF
        // text matters.
        ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, description);
        exif.saveAttributes();
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    /** The device camera: its picture is the JPEG the test puts in front of it. */
    @Implements(Camera.class)
    public static class CardCamera extends ShadowCamera {
        static byte[] picture;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the jpeg callback is called, at once, with the static picture and a null
            // Camera; the shutter and raw callbacks are ignored, and an unset picture is passed on
            // as null.
            jpeg.onPictureTaken(picture, null);
        }
    }
}
