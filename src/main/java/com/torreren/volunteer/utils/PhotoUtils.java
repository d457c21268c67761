package com.torreren.volunteer.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Starts the system camera for a photo. The shot goes to <Utils.getSDPath>/Photo_Metro/<millis>.jpg,
 * handed to the camera through the FileProvider "com.torreren.volunteer.fileprovider". The result
 * comes back to the activity's onActivityResult with request code 3 (TAKE_PHOTO), where
 * getPhotoPath() names the file.
 */
public class PhotoUtils {

    private static final String TAG = "PhotoUtils";
    public static final int TAKE_PHOTO = 3;

    private static String photoPath = "";

    public static void takePhoto(Activity activity) {
        String sdPath = Utils.getSDPath(activity.getApplicationContext());
        File dir = new File(sdPath + "/Photo_Metro/");
        // If the folder neither exists nor can be made, the camera is not started.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File file = new File(sdPath + "/Photo_Metro/" + System.currentTimeMillis() + ".jpg");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "takePhoto: 创建图片失败", e);
            }
        }
        photoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(activity, "com.torreren.volunteer.fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, TAKE_PHOTO);
    }

    /**
     * The file of the last takePhoto call ("" before any).
     */
    public static String getPhotoPath() {
        return photoPath;
    }
}
