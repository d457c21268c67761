/*
 * Fills the shared captureResult field of the AppConfig singleton by calling httpGetWithBase until
 * it returns non-empty text, making at most ten attempts. It then trims the result and sends
 * LEVEL_N if nothing is left. If captureResult is already non-empty, no request is made.
 */
package com.velsanix.foundation.utils;

import android.os.Handler;

class UrlFetchThread extends Thread {
    final Handler handler;
    final String url;

    UrlFetchThread(Handler handler, String url) {
        this.handler = handler;
        this.url = url;
    }

    @Override
    public void run() {
        // Retry up to 10 times until a non-empty result arrives
        int index = 0;
        while (AppConfig.getInstance().captureResult.length() <= 0) {
            if (index < 10) {
                index++;
                AppConfig.getInstance().captureResult = DownloadUtils.httpGetWithBase(handler, url);
            } else {
                break;
            }
        }

        // Trimming before the final check means a whitespace-only response stops the retries yet
        // is still reported as a failure.
        AppConfig.getInstance().captureResult = AppConfig.getInstance().captureResult.trim();
        if (AppConfig.getInstance().captureResult.length() <= 0) {
            handler.sendEmptyMessage(AppConfig.LEVEL_N);
        }
    }
}
