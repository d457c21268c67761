/*
 * Static Android helpers grouped around a few jobs: scheduling TimerTasks; finding, starting,
 * toggling and probing packages, services, activities and processes; switching Wi-Fi; checking the
 * SIM; copying raw resources to files; and scaling a bitmap to the screen. Every scheduling method
 * feeds the same static Timer, so all tasks run one after another on its single thread.
 * scheduleSimCheck and restartWifi build on these pieces: each turns Wi-Fi off and may queue a
 * ClearCacheTask to run 3000 ms later.
 */
package com.velsanix.foundation.utils;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 提供Android系统下各种操作的快捷方法
 */
public class CacheManager {

    public static String getFilesDirPath(Context context) {
        // Going through the application context gives the same directory whichever context is
        // passed in.
        return context.getApplicationContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Created once when the class loads and never cancelled here; if any scheduled task throws,
     * the Timer thread ends and every later schedule call throws IllegalStateException.
     */
    private static Timer timer = new Timer();

    public static TimerTask scheduleDelayed(TimerTask task, int delay) {

        // A TimerTask can be scheduled only once, so passing a task already scheduled or cancelled
        // throws IllegalStateException; a negative delay throws IllegalArgumentException. The task
        // is returned so the caller can cancel it.
        timer.schedule(task, delay);

        return task;
    }

    public static void scheduleRepeatingNow(TimerTask task, int interval) {
        final int delay = 0; // 立即执行
        // The first run happens at once, then every interval milliseconds; interval must be
        // positive or the Timer rejects it.
        timer.scheduleAtFixedRate(task, delay, interval);
    }

    /**
     * @param task     将被执行的计划任务
     * @param delay    计划任务将在首次计划执行前经过 delay 毫秒数
     * @param interval 计划任务将在第一次计划执行后，每隔 interval 毫秒的时间间隔执行
     */
    public static void scheduleRepeating(TimerTask task, int delay, int interval) {

        // Fixed-rate timing: if runs fall behind, the Timer fires the missed runs back to back to
        // keep the average rate.
        timer.scheduleAtFixedRate(task, delay, interval);

    }

    public static PackageInfo getPackageInfo(Context context, String categoryName) {
        // categoryName is passed to getPackageInfo as the package name; an uninstalled package
        // yields null rather than an exception.
        PackageInfo pi = null;
        final PackageManager pm = context.getPackageManager();
        try {
            pi = pm.getPackageInfo(categoryName, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            pi = null;
        }
        return pi;
    }

    public static void startActivityByName(Context context, String pkgName, String className) {
        Intent intent = new Intent();
        intent.setClassName(pkgName, className);
        // NEW_TASK is required when starting an activity from a non-Activity context; resolving
        // first means an unknown component is skipped silently instead of throwing
        // ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PackageManager pm = context.getPackageManager();
        if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivity(intent);
        }
    }

    public static void startServiceByName(Context context, String pkgName, String className) {
        Intent intent = new Intent();
        intent.setPackage(pkgName);
        intent.setClassName(pkgName, className);
        final PackageManager pm = context.getPackageManager();
        // As with activities, a service that does not resolve is skipped without any error.
        if (pm.resolveService(intent, 0) != null) {
            context.startService(intent);
        }
    }

    public static boolean toggleComponentEnabled(Context context, String pkgName, String className) {
        final PackageManager pm = context.getPackageManager();
        ComponentName nameFlag = new ComponentName(pkgName, className);
        // Returns the state it switched to: an enabled or default component is disabled and the
        // result is false; any other state, such as disabled, is reset to default and the result
        // is true. DONT_KILL_APP keeps the owning app running across the change.
        switch (pm.getComponentEnabledSetting(nameFlag)) {
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                pm.setComponentEnabledSetting(nameFlag, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                return false;
            default:
                pm.setComponentEnabledSetting(nameFlag, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
                break;
        }
        return true;
    }

    /**
     * Only processes the system considers background are killed, and the caller needs the
     * KILL_BACKGROUND_PROCESSES permission.
     */
    public static void killBackgroundProcess(Context context, String pkgName) {
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(pkgName);
    }

    public static boolean isServiceRunning(Context context, String pkgName, String className) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 200 running services are examined; the class name must be the fully qualified
        // one, for example package "com.a" with class "com.a.SyncService", because
        // ComponentName.getClassName returns that form.
        List<ActivityManager.RunningServiceInfo> lpsi = am.getRunningServices(200);
        if (lpsi == null) return false;
        for (ActivityManager.RunningServiceInfo i : lpsi) {
            String fullName = i.service.getPackageName();
            String shortName = i.service.getClassName();
            if (fullName.equals(pkgName) && shortName.equals(className)) return true;
        }
        return false;
    }

    @Deprecated
    public static boolean isProcessPrefixRunning(Context context, String pkgName) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lpai = am.getRunningAppProcesses();
        if (lpai == null) return false;
        boolean ret = false;
        for (ActivityManager.RunningAppProcessInfo i : lpai) {
            String pacName = i.processName;
            // A prefix match, so pkgName "com.x" also counts a running "com.xyz" process.
            if (pacName.startsWith(pkgName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Deprecated
    public static boolean isProcessNameRunning(Context context, String pkgName, String className) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lpai = am.getRunningAppProcesses();
        if (lpai == null) return false;
        else {
            // Builds the exact process name, for example "com.x" and "remote" give "com.x.remote".
            final String pkgName_clssName = pkgName + "." + className;
            for (ActivityManager.RunningAppProcessInfo i : lpai) {
                if (i.processName.equals(pkgName_clssName)) return true;
            }
            return false;
        }
    }

    /**
     * 只检查第一个名称以 pkgName 开头的进程：其重要性既不是前台也不是可见时返回 true。
     */
    @Deprecated
    public static boolean isProcessForeground(Context context, String pkgName) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lpai = am.getRunningAppProcesses();
        if (lpai == null) return false;
        // When no process name starts with pkgName, the result stays false.
        boolean ret = false;
        for (ActivityManager.RunningAppProcessInfo i : lpai) {
            String pacName = i.processName;
            if (pacName.startsWith(pkgName)) {
                ret = (i.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && i.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
                break;
            }
        }
        return ret;
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        return getPackageInfo(context, pkgName) != null;
    }

    public static void launchComponentIfStopped(Context context, String pkgName, String serviceName, String activityName) {
        try {
            // If the service is not running, the package's background processes are killed first
            // and the activity is then started in a new task; any exception, such as an activity
            // that cannot be found, is printed and swallowed, so the caller gets no failure
            // signal.
            if (!isServiceRunning(context, pkgName, serviceName)) {
                killBackgroundProcess(context, pkgName);
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(pkgName, activityName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setWallpaperResource(Context context, int resId) {
        WallpaperManager wpm = WallpaperManager.getInstance(context);
        // Setting is skipped when this resource is already the wallpaper, and an IOException from
        // setResource is ignored.
        if (!wpm.hasResourceWallpaper(resId)) {
            try {
                wpm.setResource(resId);
            } catch (IOException ioe) {
            }
        }
    }

    public static void startServiceIfStopped(Context context, String pkgName, String svrName) {
        if (!isServiceRunning(context, pkgName, svrName)) startServiceByName(context, pkgName, svrName);
    }

    public static boolean enableWifi(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The boolean returned comes from reconnect; the outcome of setWifiEnabled is discarded.
        wm.setWifiEnabled(true);
        return wm.reconnect();
    }

    /**
     * An instance method, unlike the rest; returns null when the package is not installed.
     */
    public Drawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 0).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {

            return null;
        }
    }

    public static void copyRawResourceToFile(Context context, int resId, String fileName, String relPath) {
        // relPath is created as a directory tree if missing, then the file goes to relPath plus
        // the separator plus fileName, for example "/data/maps" and "a.db" give "/data/maps/a.db".
        InputStream is = context.getResources().openRawResource(resId);
        File file = new File(relPath);
        if (!file.exists()) file.mkdirs();
        writeStreamToFile(relPath + fileSeparator + fileName, is);
    }

    public static void writeStreamToFile(String pathname, InputStream is) {
        File file = new File(pathname);
        try {
            // Writes only when the file does not exist yet, so an existing copy is never replaced;
            // the input stream is closed in the finally block whether or not anything was written.
            if (!file.exists()) {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // The buffer is the larger of available() and 4096 bytes: 10000 available
                    // gives 10000, 0 gives 4096.
                    byte[] data = new byte[Math.max(is.available(), 4096)];
                    int n; // 数据大小
                    while ((n = is.read(data)) != -1) {
                        fos.write(data, 0, n);
                    }
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scales the image so it covers the screen, then returns the largest centered square of it
     * with that scale applied. Example: a 400x300 image on a 1080x1920 screen scales by 1920/300 =
     * 6.4, crops a 300x300 square starting at x = 50, and returns 1920x1920.
     */
    public static Bitmap scaleBitmapToScreen(Context context, int resid) {
        Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), resid);
        Matrix mMatrix = new Matrix();
        int mBitW = mBitmap.getWidth();
        int mBitH = mBitmap.getHeight();
        boolean bWidthisSmall = mBitW > mBitH ? true : false;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point point = new Point();
        disp.getSize(point);
        int mScreenWidth = point.x; // 得到当前屏幕的宽
        int mScreenHeight = point.y; // 得到当前屏幕的高
        int MScaleTo = 0;
        // Cross-multiplying compares aspect ratios without division: true when the image is wider
        // relative to the screen, so heights are matched.
        if (mBitW * mScreenHeight > mScreenWidth * mBitH) {
            MScaleTo = mScreenHeight;
            mMatrix.setScale((float) MScaleTo / mBitH, (float) MScaleTo / mBitH);
        } else {
            MScaleTo = mScreenWidth;
            mMatrix.setScale((float) MScaleTo / mBitW, (float) MScaleTo / mBitW);
        }
        Bitmap bmtRet = null;
        // True when the image is wider than tall; a square image takes the else branch with zero
        // offset.
        if (bWidthisSmall) {
            bmtRet = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - mBitmap.getHeight()) / 2, 0, mBitmap.getHeight(), mBitmap.getHeight(), mMatrix, true);
        } else {
            bmtRet = Bitmap.createBitmap(mBitmap, 0, (mBitmap.getHeight() - mBitmap.getWidth()) / 2, mBitmap.getWidth(), mBitmap.getWidth(), mMatrix, true);
        }
        return bmtRet;
    }

    public static void scheduleSimCheck(Context context) {
        // Wi-Fi is turned off first in both branches. The ClearCacheTask is queued for 3000 ms
        // later only when the SIM is not ready; otherwise it is cancelled before ever being
        // scheduled, and purge drops cancelled tasks from the Timer queue.
        disableWifi(context);
        boolean ready = false;
        ready = isSimReady(context);
        TimerTask task = new ClearCacheTask(context);
        if (!ready) {
            final int delay = 3000;
            scheduleDelayed(task, delay);
        } else {
            task.cancel();
            timer.purge();
        }
    }

    public static boolean isSimReady(Context context) {
        // Only SIM_STATE_READY yields true; every other state, including ones not listed in the
        // switch, leaves the result false.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean ready = false;
        int simState = tm.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                ready = false;
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                ready = false;
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                ready = false;
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                ready = false;
                break;
            case TelephonyManager.SIM_STATE_READY:
                ready = true;
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                ready = false;
                break;
        }
        return ready;
    }

    public static boolean disableWifi(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Disconnects before disabling, and returns the result of setWifiEnabled(false).
        wm.disconnect();
        return wm.setWifiEnabled(false);
    }

    public static void restartWifi(Context context) {
        // Unlike scheduleSimCheck, the follow-up ClearCacheTask is always queued, 3000 ms after
        // Wi-Fi is disabled.
        disableWifi(context);
        final int delay = 3000;
        scheduleDelayed(new ClearCacheTask(context), delay);
    }

    private static final String logTag = "AndroidUtils";
    private static final String fileSeparator = File.separator;
    private static final String serviceLabel = "\u5b88\u62a4\u670d\u52a1";

}
