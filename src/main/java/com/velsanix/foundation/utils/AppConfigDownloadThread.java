/*
 * Downloads the configuration archive for one map on a worker thread and passes it to
 * updateAppConfig for installation. Nothing is returned to the caller; outcomes reach it as empty
 * messages on the handler.
 */
package com.velsanix.foundation.utils;

import android.os.Handler;

import java.io.File;

class AppConfigDownloadThread extends Thread {
    final Handler handler;
    final String mapId;

    AppConfigDownloadThread(String mapId, Handler handler) {
        this.mapId = mapId;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // The archive is saved under map_data/<mapId>/ in the navigation directory, while
            // updateAppConfig receives the parent map_data directory.
            String mapDataDir = AppConfig.getInstance().getIndoorNaviDir() + "map_data" + AppConfig.SEPARATOR;
            String appConfigUrl = AppConfig.getInstance().getConfigUrl() + mapId;
            String appConfigDir = mapDataDir + mapId + AppConfig.SEPARATOR;

            File dirFile = new File(appConfigDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            // A false result is reported as a network error and ends the run before the
            // installation step.
            if (!DownloadUtils.downloadToCache(handler, appConfigUrl, appConfigDir, "appConfig.zip")) {
                handler.sendEmptyMessage(AppConfig.ERROR_NETWORK);
                return;
            }

            DownloadUtils.updateAppConfig(handler, mapId, mapDataDir);
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception is reported as the unset state.
            handler.sendEmptyMessage(AppConfig.UNSET_STATE);
        }
    }
}
