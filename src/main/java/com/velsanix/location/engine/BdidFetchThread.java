/*
 * Fetches the device id into the shared AppConfig.captureResult, making up to 10 GET attempts
 * while it is empty, then trims it and sends MSG_CONNECT_ERROR if it is still empty. If
 * captureResult is already non-empty, no request is made; LocationResultLogger uploads only once
 * this value is set.
 */
package com.velsanix.location.engine;

import android.os.Handler;

import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.DownloadUtils;

class BdidFetchThread extends Thread {
    final Handler handler;
    final String url;
    final LocationResultLogger logger;

    BdidFetchThread(LocationResultLogger l, Handler h, String url) {
        logger = l;
        handler = h;
        this.url = url;
    }

    @Override
    public void run() {
        int retryCount = 0;
        while (AppConfig.getInstance().captureResult.length() <= 0) {
            // 最多尝试获取10次
            if (retryCount >= 10)
                break;
            retryCount++;

            AppConfig.getInstance().captureResult = DownloadUtils.httpGetWithBase(handler, url);
        }
        // 过滤字符串
        AppConfig.getInstance().captureResult = AppConfig.getInstance().captureResult.trim();

        // Trimming after the loop means a whitespace-only reply ends the retries yet still counts
        // as a failure here.
        if (AppConfig.getInstance().captureResult.length() <= 0) {
            handler.sendEmptyMessage(AppConfig.MSG_CONNECT_ERROR);
        }
    }
}
