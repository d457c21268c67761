/*
 * Runs DownloadUtils.httpGet off the caller's thread and posts whatever it returns to the handler
 * as a STATUS_LOADING message under "result"; no error message is sent from here.
 */
package com.velsanix.foundation.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class RemoteFetchThread extends Thread {
    final Handler handler;
    final String url;

    RemoteFetchThread(Handler h, String url) {
        this.handler = h;
        this.url = url;
    }

    @Override
    public void run() {
        String response = DownloadUtils.httpGet(this.handler, this.url);
        Message msg = new Message();
        msg.what = AppConfig.STATUS_LOADING;
        Bundle data = new Bundle();
        data.putString("result", response);
        msg.setData(data);
        this.handler.sendMessage(msg);
    }
}
