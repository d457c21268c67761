package com.torreren.volunteer.utils;

import com.torreren.volunteer.MyApplication;

/**
 * The last login account and its kind ("tel", "id15", "id18" or ""), kept in the prefs file
 * "config" through the application context, so callers need no Context.
 */
public class PreferencesSetUtil {

    private static final String FILE = "config";

    public static String getNum() {
        return SharedPreferencesUtils.getValue(MyApplication.getAppContext(), FILE, "num", "");
    }

    public static void setNum(String num) {
        SharedPreferencesUtils.putValue(MyApplication.getAppContext(), FILE, "num", num);
    }

    public static String getNumType() {
        return SharedPreferencesUtils.getValue(MyApplication.getAppContext(), FILE, "numType", "");
    }

    public static void setNumType(String numType) {
        SharedPreferencesUtils.putValue(MyApplication.getAppContext(), FILE, "numType", numType);
    }
}
