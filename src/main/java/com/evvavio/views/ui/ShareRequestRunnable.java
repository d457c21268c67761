/*
 * Encodes the share parameters as a UTF-8 query string. It then posts that string as the request
 * body through DownloadUtils, passing the controller's handler and quitAction.
 */
package com.evvavio.views.ui;

import com.velsanix.foundation.utils.DownloadUtils;
import com.velsanix.foundation.utils.HttpUtils;

import java.util.Map;

class ShareRequestRunnable implements Runnable {
    final Map params;
    final ShareGroupDialogListener listener;

    ShareRequestRunnable(ShareGroupDialogListener listener, Map params) {
        this.listener = listener;
        this.params = params;
    }

    @Override // java.lang.Runnable
    public void run() {
        String data = HttpUtils.buildQuery(this.params, "utf-8").toString();
        DownloadUtils.httpPostBody(this.listener.controller.handler, this.listener.controller.quitAction, data);
    }
}
