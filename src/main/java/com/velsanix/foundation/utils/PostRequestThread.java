/*
 * Performs an HTTP GET with the given parameters on a worker thread. The body is delivered to the
 * handler as a STATUS_LOADING message carrying the text under "result". A non-200 response still
 * arrives this way with an empty result, while an IOException sends LEVEL_N instead.
 */
package com.velsanix.foundation.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.Map;

class PostRequestThread extends Thread {
    final Handler handler;
    final String url;
    final Map params;
    final String charset;

    PostRequestThread(Handler handler, String url, Map params, String charset) {
        this.handler = handler;
        this.url = url;
        this.params = params;
        this.charset = charset;
    }

    @Override
    public void run() {
        try {
            String result = HttpUtils.getRequest(handler, url, params, charset);
            Message msg = new Message();
            msg.what = AppConfig.STATUS_LOADING;
            Bundle data = new Bundle();
            data.putString("result", result);
            msg.setData(data);
            handler.sendMessage(msg);
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(AppConfig.LEVEL_N);
        }
    }
}
