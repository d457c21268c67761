/*
 * Opens an installed app at a given activity, handing it a user id and a type as extras. When the
 * package is not installed, it opens a download page with a VIEW intent instead.
 */
package com.torreren.volunteer.widgets;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class StartAppWithPackageName {
    public static void doStartApplicationWithPackageName(Context context, String packagename, String className,
                                                         String UserId, String type) {
        // 通过包名获取此APP的信息，未安装时为null
        PackageInfo packageinfo = null;
        // getPackageInfo throws NameNotFoundException for a missing package; the catch leaves
        // packageinfo null, which selects the download branch below.
        try {
            packageinfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            // 未安装时打开下载页
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("http://www.ruubypay.com/download/ruubypay");
            intent.setData(content_url);
            context.startActivity(intent);
            // Returning here keeps the code from trying to start a component in an app that isn't
            // there.
            return;
        }
        Intent resolveIntent = new Intent();
        // If the installed version lacks the named activity class, startActivity throws; the catch
        // turns that into a short toast asking the user to upgrade.
        try {
            resolveIntent.putExtra("UserId", UserId);
            resolveIntent.putExtra("type", type);
            // 参数1 包名 参数2 要启动的Activity类名
            resolveIntent.setComponent(new ComponentName(packagename, className));
            // 开启
            context.startActivity(resolveIntent);
        } catch (Exception e) {
            Toast.makeText(context, "请升级 易通行 版本", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
