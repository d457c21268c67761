/*
 * Installs itself as the process-wide uncaught-exception handler, keeping the previous one. On a
 * crash it starts a looper thread, gathers the app version and every Build field into a shared
 * map, and writes them with the full cause chain to a timestamped file in the configured
 * directory's crash folder. Then, unless the earlier handler takes over, it sleeps three seconds
 * and kills the process. init must be called with a Context before any crash, because
 * collectDeviceInfo reads from it. saveLogcat works separately: it clears the log buffer and
 * starts a logcat process writing error-level lines to a file.
 */
package com.velsanix.foundation.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler{

    private static final String TAG = "CrashHandler";

    private Thread.UncaughtExceptionHandler defaultHandler;

    private static CrashHandler instance = new CrashHandler();

    private Context context;

    /**
     * Filled by collectDeviceInfo and never cleared; a later call overwrites keys of the same
     * name.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();

    /**
     * Uses hyphens only, so the formatted time can sit directly inside a file name.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private static final String LOG_CRASH_DIR = "/Log/crash/";

    private static final String LOG_LOGCAT_DIR = "/Log/logcat/";

    private static final int RESTART_DELAY_MS = 3000;

    /**
     * Returns the written file name, or null when external storage is not mounted or the write
     * fails.
     */
    private String saveCrashLog(Throwable ex) {

        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\r\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        Throwable cause = ex;
        // Prints the thrown exception and then each nested cause in turn, so wrapped failures keep
        // their own traces in the log.
        do {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        } while (cause != null);
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        String time = dateFormat.format(new Date());
        long timetamp = System.currentTimeMillis();
        // The millisecond stamp after the second-level time keeps two crashes within the same
        // second from sharing a file name.
        String fileName = "crash-" + time + "-" + timetamp + ".log";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File dir = new File(AppConfig.getInstance().getIndoorNaviDir()+ LOG_CRASH_DIR);
                Log.e(TAG, dir.toString());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
                try {
                    fos.write(sb.toString().getBytes());
                } finally {
                    fos.close();
                }
                return fileName;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // Kept before replacing so uncaughtException can hand the crash on to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The earlier handler runs only when handleException returns false, which happens only for
        // a null throwable, and only if one was saved.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(RESTART_DELAY_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    public boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // The looper thread is started before device info and the log are gathered on the crashing
        // thread.
        new CrashLooperThread(this).start();
        collectDeviceInfo(context);
        // The returned file name is ignored, so true is returned even when nothing was written.
        saveCrashLog(ex);
        return true;
    }

    public void saveLogcat() {
        try {
            String name = DownloadUtils.formatNow("yyyyMMddHHmmss") + ".txt";
            String dir = AppConfig.getInstance().getIndoorNaviDir() + LOG_LOGCAT_DIR;
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            File file = new File(dir + name);
            if (!file.exists()) {
                file.createNewFile();
            }

            // The first process clears the existing log buffer, so the file gets entries logged
            // after this call.
            String[] commandClear =new String[]{"logcat", "-c"};
            ProcessBuilder processBuilderClear = new ProcessBuilder(commandClear);
            processBuilderClear.directory(new File("/system/bin"));
            processBuilderClear.redirectErrorStream(true);
            processBuilderClear.start();

            // "*:E" keeps error level and above from every tag, and "-v time" prefixes each line
            // with its time.
            String[] commands = new String[] { "logcat", "-v", "time", "-f", dir + name, "*:E", "&"};

            ProcessBuilder processBuilder = new ProcessBuilder(commands);
            processBuilder.directory(new File("/system/bin"));
            processBuilder.redirectErrorStream(true);
            processBuilder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // versionName can be null, so the literal text "null" is stored instead.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each declared Build field is read by reflection; for static fields the "" receiver is
        // ignored, and array values are stored through Arrays.toString.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                Object value = field.get("");
                deviceInfo.put(field.getName(), value instanceof Object[] ? Arrays.toString((Object[]) value) : value.toString());
                Log.d(TAG, field.getName() + ":" + field.get(""));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
