/*
 * Brings one indoor map's local data in line with the server on a background thread, reporting
 * each stage to the handler as empty messages. It reads the saved info text and fetches the remote
 * info, which also supplies the download URL, then stops early when nothing needs downloading.
 * Otherwise it downloads the zip, checks its MD5 against the md5 field of the remote info JSON,
 * and installs or updates according to the app version. A checksum mismatch deletes the zip and
 * schedules another attempt through DownloadUtils.startWithRetry; an install, update or JSON error
 * ends with the request count set to 0.
 */
package com.velsanix.foundation.utils;

import android.os.Handler;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.velsanix.foundation.resource.ResourceManager;

class MapDataDownloadThread2 extends Thread {
    final String mapId;
    final String mapName;
    final Handler handler;

    MapDataDownloadThread2(String mapId, String mapName, Handler h) {
        this.mapId = mapId;
        this.mapName = mapName;
        this.handler = h;
    }

    @Override
    public void run() {
        try {
            // Map folder for this mapId under map_data; the zip is saved directly here, while the
            // info file sits in a subfolder named after mapName.
            String mapDir = AppConfig.getInstance().getIndoorNaviDir() + "map_data" + AppConfig.SEPARATOR + this.mapId + AppConfig.SEPARATOR;
            String zipFile = this.mapName + ".zip";
            String localInfo = ResourceManager.getInstance().readText(mapDir + this.mapName + AppConfig.SEPARATOR + "info");
            // One-element out-parameter: the fetch call is expected to leave the download URL in
            // urlRef[0], which is read later as downloadUrl.
            String[] urlRef = new String[1];
            String remoteInfo = DownloadUtils.fetchBdidConfig(this.handler, this.mapName, mapDir + this.mapName + AppConfig.SEPARATOR, "info", urlRef);

            // Ensure directories exist
            String baseDir = AppConfig.getInstance().getIndoorNaviDir();
            File noMediaDir = new File(baseDir + ".nomedia" + AppConfig.SEPARATOR);
            if (!noMediaDir.exists()) {
                noMediaDir.mkdirs();
            }
            File mapDirFile = new File(mapDir + this.mapName + AppConfig.SEPARATOR);
            if (!mapDirFile.exists()) {
                mapDirFile.mkdirs();
            }

            // Check what needs updating based on info comparison
            if (localInfo.equals("")) {
                // Cases: both empty gives UNSET_STATE; local present with remote empty, or both
                // equal, gives STATE_IDLE and keeps the local copy; remote present with local
                // empty, or the two differing, falls through to download.
                if (remoteInfo.equals("")) {
                    this.handler.sendEmptyMessage(AppConfig.UNSET_STATE);
                    return;
                }
            } else if (remoteInfo.equals("")) {
                this.handler.sendEmptyMessage(AppConfig.STATE_IDLE);
                return;
            } else if (remoteInfo.equals(localInfo)) {
                this.handler.sendEmptyMessage(AppConfig.STATE_IDLE);
                return;
            }

            // Download the zip
            this.handler.sendEmptyMessage(AppConfig.STATUS_RUNNING);
            String downloadUrl = urlRef[0];
            boolean downloaded = DownloadUtils.downloadToCache(this.handler, downloadUrl, mapDir, zipFile);
            // A failed download reports STATE_IDLE if a local info exists, otherwise UNSET_STATE.
            if (!downloaded) {
                if (!localInfo.equals("")) {
                    this.handler.sendEmptyMessage(AppConfig.STATE_IDLE);
                } else {
                    this.handler.sendEmptyMessage(AppConfig.UNSET_STATE);
                }
                return;
            }

            // Verify MD5 checksum
            String localZipPath = mapDir + zipFile;
            String localMd5 = CodecUtils.fileMd5(localZipPath, 16);
            // Remote info that is not valid JSON throws here and ends in the catch below; a
            // missing md5 key yields an empty expected value, which sends any non-empty digest
            // into the retry path.
            JSONObject infoJson = new JSONObject(remoteInfo);
            String expectedMd5 = infoJson.optString("md5", "");

            if (localMd5 == null || !localMd5.equalsIgnoreCase(expectedMd5)) {
                // Checksum mismatch - delete and retry
                File targetZip = new File(localZipPath);
                if (targetZip.exists()) {
                    targetZip.delete();
                }
                // The request count grows with every retry; this path returns before the reset at
                // the end of run, so the count keeps growing across consecutive retries until an
                // install or the refusal in startWithRetry resets it.
                MapConfigManager.getInstance().incrementRequestCount();
                DownloadUtils.startWithRetry(this.handler, this.mapName, this.mapId,
                        MapConfigManager.getInstance().getRequestCount());
                return;
            }

            // Checksum valid - install based on version
            int versionMode = Integer.valueOf(AppConfig.getInstance().getVersion()).intValue();
            if (1 == versionMode || 2 == versionMode) {
                DownloadUtils.installMapData(this.handler, this.mapId, this.mapName, mapDir, remoteInfo);
            } else if (versionMode == 0) {
                DownloadUtils.updateMapData(this.handler, this.mapName, mapDir, this.mapName + AppConfig.SEPARATOR, this.mapId, remoteInfo);
            } else {
                DownloadUtils.installMapData(this.handler, this.mapId, this.mapName, mapDir, remoteInfo);
            }
        } catch (JSONException je) {
            je.printStackTrace();
            // Falls through to the count reset below.
            this.handler.sendEmptyMessage(AppConfig.UNSET_STATE);
        }
        MapConfigManager.getInstance().setRequestCount(0);
    }
}
