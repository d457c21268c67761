package com.torreren.volunteer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import com.torreren.volunteer.activity.RuleActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Static helpers for storage paths, bitmaps, input checks and sizes.
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * The app's storage root: its folder on external storage when that is mounted, else its
     * internal files folder. Photos go to Photo_Metro, video caches to MetroVideoCache below it.
     */
    public static String getSDPath(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * True when the camera can be opened, which fails without the camera permission or while
     * another app holds it.
     */
    public static boolean isCameraUseable() {
        Camera camera = null;
        try {
            camera = Camera.open();
            // Some devices only refuse at this call when the permission is missing.
            camera.setParameters(camera.getParameters());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    /**
     * Writes bitmap as a JPEG to <getSDPath>/Photo_Metro/<name>.
     */
    public static void saveBitmap2file(Context context, Bitmap bitmap, String name) {
        saveBitmap(bitmap, new File(getSDPath(context) + "/Photo_Metro/" + name));
    }

    /**
     * Writes bitmap as a JPEG to <getSDPath>/MetroVideoCache/<name>.
     */
    public static void saveBitmap2Cahefile(Context context, Bitmap bitmap, String name) {
        saveBitmap(bitmap, new File(getSDPath(context) + "/MetroVideoCache/" + name));
    }

    private static void saveBitmap(Bitmap bitmap, File file) {
        // A video whose frame cannot be read gives a null bitmap; then no file is written.
        if (bitmap == null) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            Log.e(TAG, "saveBitmap " + file, e);
        }
    }

    /**
     * Makes a smaller JPEG copy of the image at path for upload and returns the copy's path, in
     * <getSDPath>/Photo_Metro/upload/. The longer side is scaled down to at most 1280 px and the
     * quality is 80. A file that cannot be decoded is copied unchanged. The original is never
     * returned, since callers delete the returned file after the upload. When no complete copy
     * could be written, the returned path names no file, so its upload fails.
     */
    public static String compressImageUpload(Context context, String path) {
        File source = new File(path);
        File dir = new File(getSDPath(context) + "/Photo_Metro/upload");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File target = new File(dir, System.currentTimeMillis() + "_" + source.getName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 1280) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        try {
            if (bitmap != null) {
                int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
                if (longer > 1280) {
                    float scale = 1280f / longer;
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                            Math.round(bitmap.getHeight() * scale), true);
                    bitmap.recycle();
                    bitmap = scaled;
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
                bitmap.recycle();
            } else if (source.exists()) {
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "compressImageUpload " + path, e);
            target.delete();
        }
        return target.getAbsolutePath();
    }

    /**
     * A mainland mobile number: 11 digits starting with 1 and 3 to 9.
     */
    public static boolean isMobilPhoneNumber(String number) {
        return number != null && Pattern.matches("^1[3-9]\\d{9}$", number);
    }

    public static int dip2px(Context context, float dpValue) {
        return RuleActivity.dip2px(context, dpValue);
    }

    public static int sp2px(Context context, float spValue) {
        return RuleActivity.sp2px(context, spValue);
    }

    /**
     * True if the text holds an emoji: a character outside the basic plane, or one of the
     * symbol/dingbat blocks, variation selector 16 or the zero-width joiner.
     */
    public static boolean hasEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(codePoint)
                    || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                    || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                    || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                    || codePoint == 0xFE0F || codePoint == 0x200D) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * The phone number with its middle four digits masked, as shown on the account screens.
     */
    public static String replacePhoneNum(String phone) {
        return HideStringUtil.HindTel(phone);
    }

    /**
     * The text of an asset file (read as UTF-8), e.g. the bundled update.json.
     */
    public static String getjsonfromlocal(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (Exception e) {
            Log.e(TAG, "getjsonfromlocal " + fileName, e);
        }
        return builder.toString();
    }
}
