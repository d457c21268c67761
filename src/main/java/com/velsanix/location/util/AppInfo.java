/*
 * Reads the app's label, version name, package name and signing key hash from the package manager.
 * The first three are cached in static fields once a value is found. Every method logs any
 * exception and returns the cached or default value instead of throwing.
 */
package com.velsanix.location.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.velsanix.foundation.utils.DebugLog;

import java.security.MessageDigest;

/**
 * App信息
 *
 */
public class AppInfo {

    static String appName = "";
    static String versionName = "";
    static String packageName;

    public static String getAppName(Context context) {
        try {
            // The cache counts as empty only while it is the empty string, so an empty label is
            // looked up again on each call.
            if (!"".equals(appName))
                return appName;
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return appName;
    }

    public static String getVersionName(Context context) {
        try {
            // If the package reports a null version name, null is stored and, as it is not the
            // empty string, returned by every later call without another lookup.
            if (!"".equals(versionName))
                return versionName;

            PackageInfo packageInfo = null;
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return versionName;
    }

    public static String getPackageName2(Context paramContext) {
        String str = null;
        try {
            // Cached only when non-null and non-empty; the value comes from the application
            // context.
            if ((str = packageName) != null && !"".equals(packageName)) {
                return packageName;
            }
            str = paramContext.getApplicationContext().getPackageName();
            packageName = str;
        } catch (Throwable e) {
            DebugLog.logException(e);

        }
        return packageName;
    }

    /*
     * 获取签名的SHA1密钥哈希
     */
    public static String getKeyHash(Context context) {
        String ret = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Hashes only the first signature; an app with none gives an empty string.
            if (packageInfo.signatures.length == 0)
                return "";
            Signature signature = packageInfo.signatures[0];

            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");

            // 对签名计算摘要
            messageDigest.update(signature.toByteArray());

            // 将摘要转为以冒号分隔的16进制字符串
            byte[] hash_bytes = messageDigest.digest();

            String str = "";
            // Each digest byte becomes two zero-padded hex digits followed by a colon, the last
            // byte included: bytes 0x0A and 0xFF give 0a:ff:, which becomes 0A:FF: after the
            // upper-casing below. The value is logged before upper-casing.
            for (int i = 0; i < hash_bytes.length; i++) {
                String hexstring = Integer.toString(hash_bytes[i] & 0xFF, 16);
                String data = "00" + hexstring;
                str += data.substring(data.length() - 2) + ":";
            }
            ret = str;
            DebugLog.log("MY KEY HASH:" + ret);
            ret = ret.toUpperCase();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return ret;
    }
}
