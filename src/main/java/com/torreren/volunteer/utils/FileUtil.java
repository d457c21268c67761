/*
 * Provides a fixed image path in the app's internal files directory, and downloads a file over
 * HTTP into a fixed-named APK file while reporting byte progress to a ProgressDialog.
 */
package com.torreren.volunteer.utils;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {

    /**
     * Makes sure the files directory exists, then returns a handle to pic.jpg inside it; the image
     * file itself is not created here.
     */
    public static File getSaveFile(Context context) {
        File file = new File(context.getFilesDir().getPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(context.getFilesDir().getPath(), "pic.jpg");
    }

    /**
     * 从服务器获取文件
     * @param context
     * @param path
     * @param dialog
     * @return
     * @throws Exception
     */
    public static File getFileFromServer(Context context, String path, ProgressDialog dialog) throws Exception {
        String sdPath = Utils.getSDPath(context);
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        //连接超时10秒
        conn.setConnectTimeout(10*1000);
        //要下载的文件大小
        int size = conn.getContentLength();
        // getContentLength returns -1 when the server sends no length, and that value then becomes
        // the dialog's maximum.
        dialog.setMax(size);
        // An existing file with this name is overwritten once the output stream opens it.
        File apkFie = new File(sdPath,"volunteerUpdata.apk");
        try (InputStream inputStream = conn.getInputStream();
             BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
             FileOutputStream outputStream = new FileOutputStream(apkFie)) {
            byte[] data = new byte[1024];
            int len = 0;
            int total = 0;
            while((len = bufferedInputStream.read(data))!=-1){
                outputStream.write(data,0,len);
                total += len;
                // Progress is the running byte count, matching the maximum taken from the content
                // length.
                dialog.setProgress(total);
            }
        } finally {
            // Runs after the streams close, also when reading or writing throws, and the exception
            // still reaches the caller.
            conn.disconnect();
        }
        return apkFie;
    }
}
