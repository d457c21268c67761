/*
 * Runs DownloadUtils.httpGetResult with the handler and text on its own thread, off the caller's
 * thread.
 */
package com.velsanix.foundation.utils;

import android.os.Handler;

class NotifyThread extends Thread {
    final Handler handler;
    final String text;

    NotifyThread(Handler h, String text) {
        this.handler = h;
        this.text = text;
    }

    @Override
    public void run() {
        DownloadUtils.httpGetResult(handler, text);
    }
}
