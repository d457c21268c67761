/*
 * Runs a map request off the calling thread. It ensures a local file exists for the area and
 * version, signs a GET request for the URL, and hands the signed data to a background fetch. Any
 * Throwable thrown along the way, errors included, becomes a LEVEL_N message.
 */
package com.velsanix.foundation.utils;

import android.os.Handler;

class MapRequestThread extends Thread {
    final String url;
    final Handler handler;
    final String version;
    final String areaId;

    MapRequestThread(String areaId, String version, String url, Handler handler) {
        this.areaId = areaId;
        this.version = version;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            DownloadUtils.createFileIfMissing(areaId, version);
            String jsonData = SignUtils.signRequest(url, "get", "");
            DownloadUtils.startBackgroundFetch(handler, jsonData, areaId, version);
        } catch (Throwable localThrowable) {
            // Reported as the fetch reports its own failures, so the caller learns of it.
            handler.sendEmptyMessage(AppConfig.LEVEL_N);
        }
    }
}
