/*
 * Keeps one location package of a map current. It compares the stored info text with freshly
 * fetched info, downloads the zip only when they differ or no local copy exists, checks the
 * archive's MD5 against the info, and then installs it. Progress and results go to the handler as
 * empty messages. A checksum mismatch increments the request counter in MapConfigManager and
 * starts a retry. The counter is reset to zero only after the install call or a caught I/O or JSON
 * exception; every early return leaves it unchanged.
 */
package com.velsanix.foundation.utils;

import android.os.Handler;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class MapDataDownloadThread extends Thread {
    final Handler handler;
    final String fileName;
    final String mapId;

    MapDataDownloadThread(String mapId, String fileName, Handler handler) {
        this.mapId = mapId;
        this.fileName = fileName;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            String locationDir = (AppConfig.getInstance().getIndoorNaviDir() + "map_data" + AppConfig.SEPARATOR + mapId) + AppConfig.SEPARATOR
                    + "location" + AppConfig.SEPARATOR;

            String locationFile = fileName + ".zip";
            // This text is compared with "" below, and the code treats an empty value as having no
            // local copy yet.
            String localInfo = DownloadUtils.readFileText(locationDir
                    + fileName + AppConfig.SEPARATOR + "info");

            String[] locationUrl = new String[1];
            // locationUrl is passed as a one-element array so that the package URL read at the
            // download step can come back alongside the returned info text.
            String jsonInfo = DownloadUtils.fetchLocationConfig(handler, fileName, locationDir
                    + fileName + AppConfig.SEPARATOR, "info", locationUrl);
            String temp2 = AppConfig.getInstance().getIndoorNaviDir() + ".nomedia" + AppConfig.SEPARATOR;
            File dirFile = new File(temp2);

            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            dirFile = new File(locationDir
                    + fileName + AppConfig.SEPARATOR);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // No local and no remote info sends UNSET_STATE. Local info with missing or identical
            // remote info sends STATE_IDLE. Anything else starts a download; for example, local
            // "v1" with remote "v1" is idle, and local "" with remote "v2" downloads.
            if (localInfo.equals("")) {
                if (jsonInfo.equals("")) {
                    handler.sendEmptyMessage(AppConfig.UNSET_STATE);
                    return;
                }
            } else {
                if (jsonInfo.equals("")) {
                    handler.sendEmptyMessage(AppConfig.STATE_IDLE);
                    return;
                } else if (jsonInfo.equals(localInfo)) {
                    handler.sendEmptyMessage(AppConfig.STATE_IDLE);
                    return;
                }
            }

            handler.sendEmptyMessage(AppConfig.STATUS_RUNNING);
            String locationInfoUrl = locationUrl[0];

            // A failed download falls back to STATE_IDLE when an older local copy exists, and to
            // UNSET_STATE otherwise.
            if (!DownloadUtils.downloadToCache(handler, locationInfoUrl, locationDir, locationFile)) {
                if (!localInfo.equals("")) {
                    handler.sendEmptyMessage(AppConfig.STATE_IDLE);
                    return;
                } else {
                    handler.sendEmptyMessage(AppConfig.UNSET_STATE);
                    return;
                }
            }

            String temp = locationDir + locationFile;
            String fileMd5 = CodecUtils.fileMd5(temp, 16);
            // The comparison below ignores case, so uppercase and lowercase hex digests match.
            String md5 = new JSONObject(jsonInfo).optString("md5", "");

            // On checksum mismatch the archive is discarded and the download retried
            if (fileMd5 == null || !fileMd5.equalsIgnoreCase(md5)) {
                File file = new File(temp);
                if (file.exists()) file.delete();
                // The count after the increment is what retryBackgroundFetch receives.
                MapConfigManager.getInstance().incrementRequestCount();
                DownloadUtils.retryBackgroundFetch(handler, fileName, mapId, MapConfigManager.getInstance().getRequestCount());
                // Returning here skips the reset at the end of run, so the raised count carries
                // into the retry.
                return;
            } else {
                DownloadUtils.updateMapData(handler, fileName, locationDir, fileName + AppConfig.SEPARATOR, mapId, jsonInfo);
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            handler.sendEmptyMessage(AppConfig.UNSET_STATE);
        } catch (JSONException e2) {
            e2.printStackTrace();
            handler.sendEmptyMessage(AppConfig.UNSET_STATE);
        }
        // Reached only after updateMapData returns or one of the two exceptions is caught.
        MapConfigManager.getInstance().setRequestCount(0);
    }
}
