/*
 * Posts a JSON body with a token on a background thread; on success the handler gets
 * STATUS_LOADING with the response under "result", a ConnectException gives MSG_CONNECT_ERROR and
 * any other exception MSG_REQUEST_ERROR.
 */
package com.velsanix.foundation.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.ConnectException;

class RemoteRequestThread extends Thread {
    final Handler handler;
    final String url;
    final String body;
    final String token;

    RemoteRequestThread(Handler h, String url, String body, String token) {
        this.handler = h;
        this.url = url;
        this.body = body;
        this.token = token;
    }

    @Override
    public void run() {
        try {
            String response = HttpUtils.postBody(this.handler, this.url, this.body, this.token, "application/json");

            Message msg = new Message();
            msg.what = AppConfig.STATUS_LOADING;
            Bundle data = new Bundle();
            data.putString("result", response);
            msg.setData(data);
            this.handler.sendMessage(msg);
        } catch (ConnectException ce) {
            ce.printStackTrace();
            this.handler.sendEmptyMessage(AppConfig.MSG_CONNECT_ERROR);
        } catch (Exception e) {
            e.printStackTrace();
            this.handler.sendEmptyMessage(AppConfig.MSG_REQUEST_ERROR);
        }
    }
}
