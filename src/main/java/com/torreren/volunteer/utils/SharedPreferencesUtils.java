package com.torreren.volunteer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Static access to the app's SharedPreferences files ("user", "Setting", "config", "requestCode",
 * "update"). Values are written with commit, so they are on disk when putValue returns.
 * Objects go to the file "object" as Base64 text of their Java serialization; they must be
 * Serializable.
 */
public class SharedPreferencesUtils {

    private static final String TAG = "SharedPreferencesUtils";
    private static final String OBJECT_FILE = "object";

    private static SharedPreferences getPreferences(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String file, String key, String defValue) {
        return getPreferences(context, file).getString(key, defValue);
    }

    public static boolean getValue(Context context, String file, String key, boolean defValue) {
        return getPreferences(context, file).getBoolean(key, defValue);
    }

    public static int getValue(Context context, String file, String key, int defValue) {
        return getPreferences(context, file).getInt(key, defValue);
    }

    public static void putValue(Context context, String file, String key, String value) {
        getPreferences(context, file).edit().putString(key, value).commit();
    }

    public static void putValue(Context context, String file, String key, boolean value) {
        getPreferences(context, file).edit().putBoolean(key, value).commit();
    }

    public static void putValue(Context context, String file, String key, int value) {
        getPreferences(context, file).edit().putInt(key, value).commit();
    }

    /**
     * Stores a Serializable object under key. A null object removes the key, so readObject then
     * returns null.
     */
    public static void saveObject(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getPreferences(context, OBJECT_FILE).edit();
        if (object == null) {
            editor.remove(key).commit();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            editor.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            // A non-serializable object leaves the stored value unchanged.
            Log.e(TAG, "saveObject " + key, e);
        }
    }

    /**
     * Returns the object stored under key, or null when nothing is stored or it cannot be read
     * back (for example after its class changed).
     */
    public static Object readObject(Context context, String key) {
        String text = getPreferences(context, OBJECT_FILE).getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            Log.e(TAG, "readObject " + key, e);
            return null;
        }
    }
}
