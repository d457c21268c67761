/*
 * Singleton that reads named text resources in one of three storage modes, chosen in initialize
 * from AppConfig.getInstance().getVersion(). Mode 0 reads the name as a file path; modes 1 and 2
 * read through LocationDataManager, whose database initialize opens and finalize closes.
 * initialize must run before readText for the database modes, because storageMode starts at 0.
 */
package com.velsanix.foundation.resource;

import android.content.Context;

import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.DownloadUtils;
import com.velsanix.foundation.utils.LocationDataManager;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Handler;

/**
 * 静态资源加载器
 */
public class ResourceManager {

    public boolean prepareResource(Handler handler, String domain,String name) {

        return true;
    }

    public String readText(String name) {
        // Stays empty when a mode 0 file is missing or storageMode is outside 0 to 2.
        String text = "";
        switch(storageMode) {
            case 0: {

                File file=new File(name);
                if(file.exists())
                    text = DownloadUtils.readFileLines(name);


                break; }
            case 1:
                text = LocationDataManager.getInstance().readText(name);

                break;
            case 2:
                text = LocationDataManager.getInstance().readText(name);

                break;
        }
        return text;
    }

    public byte[] readBytes(String name) {return null; }

    public InputStream openStream(String name) {return null; }



    private static ResourceManager instance;

    public static ResourceManager getInstance(){
        if(instance == null){
            instance = new ResourceManager();
        }
        return instance;
    }

    public void initialize(final Context context){
        // Integer.valueOf throws NumberFormatException for a non-numeric version; any number other
        // than 0, 1 or 2 is still stored, leaving readText returning an empty string.
        this.context = context; final int version = Integer.valueOf(AppConfig.getInstance().getVersion());this.storageMode = version;
        switch (this.storageMode = version) {
            case 0: // 0：直接读取文件
                break;
            case 2:
            case 1: { // 1、2：通过FileCacheDb读取
                // 打开FileCacheDb
                final LocationDataManager db = LocationDataManager.getInstance();db.initialize(this.context);
                break; }
        }
    }

    @Override
    public void finalize() {

        // Mirrors initialize: only the database modes have anything to close.
        switch(storageMode) {
            case 0:

                break;
            case 2:
            case 1: {
                // 关闭FileCacheDb
                LocationDataManager.getInstance().closeDatabase();
                break; }
        }
    }

    private Context context = null;
    private int storageMode = 0;
}
