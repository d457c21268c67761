/*
 * Downloads a map's configuration archive again into that map's own directory and hands it to
 * updateAppConfigFromTemp, sending result codes to the handler. Unlike the download thread,
 * mapDataDir here already ends with the map id and its separator, so the update step receives the
 * per-map directory. Zip and I/O exceptions are both reported as network errors, and anything else
 * as the unset state.
 */
package com.velsanix.foundation.utils;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

class AppConfigUpdateThread extends Thread {
    final Handler handler;
    final String mapId;

    AppConfigUpdateThread(String mapId, Handler handler) {
        this.mapId = mapId;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            String mapDataDir = (AppConfig.getInstance().
                    getIndoorNaviDir() + "map_data" + AppConfig.SEPARATOR + mapId) + AppConfig.SEPARATOR;
            String dirName = "appConfig" + AppConfig.SEPARATOR;
            String zipFile = "appConfig" + ".zip";
            String zipPath = mapDataDir + dirName;
            String destPath = "" + mapDataDir;
            String configUrl = AppConfig.getInstance().getConfigUrl() + mapId;
            DownloadUtils.readFileText(zipPath + "info");

            File dirFile = new File(destPath);

            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            // A failed download is reported as a network error and stops the run before the update
            // step.
            if (!DownloadUtils.downloadToCache(handler, configUrl, destPath, zipFile)) {
                handler.sendEmptyMessage(AppConfig.ERROR_NETWORK);
                return;
            }

            DownloadUtils.updateAppConfigFromTemp(handler, mapId, mapDataDir);
        } catch (ZipException e) {
            e.printStackTrace();
            // ZipException extends IOException, so this clause has to precede the IOException one
            // to compile. Both clauses send the same code.
            handler.sendEmptyMessage(AppConfig.ERROR_NETWORK);
        } catch (IOException e2) {
            e2.printStackTrace();
            handler.sendEmptyMessage(AppConfig.ERROR_NETWORK);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(AppConfig.UNSET_STATE);
        }
    }
}
