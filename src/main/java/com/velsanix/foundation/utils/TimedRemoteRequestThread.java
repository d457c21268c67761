/*
 * Posts a JSON body with a token on a background thread and reports to the handler, echoing the
 * caller's startTime under "time" in every message. Success sends STATUS_LOADING with the response
 * under "result"; a ConnectException sends MSG_CONNECT_ERROR and any other exception
 * MSG_REQUEST_ERROR, both without a "result" key.
 */
package com.velsanix.foundation.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.ConnectException;

class TimedRemoteRequestThread extends Thread {
    final Handler handler;
    final String url;
    final String body;
    final String token;
    final long startTime;

    TimedRemoteRequestThread(Handler h, String url, String body, String token, long startTime) {
        this.handler = h;
        this.url = url;
        this.body = body;
        this.token = token;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        String response;
        // One Message and one Bundle are created before the try and filled by whichever branch
        // runs.
        Message msg = new Message();
        Bundle data = new Bundle();
        int resultCode;
        try {
            response = HttpUtils.postBody(this.handler, this.url, this.body, this.token, "application/json");
            msg.what = AppConfig.STATUS_LOADING;
            data.putString("result", response);
            data.putLong("time", this.startTime);
            msg.setData(data);
            this.handler.sendMessage(msg);
        } catch (ConnectException ce) {
            ce.printStackTrace();
            resultCode = AppConfig.MSG_CONNECT_ERROR;
            msg.what = resultCode;
            data.putLong("time", this.startTime);
            msg.setData(data);
            this.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            resultCode = AppConfig.MSG_REQUEST_ERROR;
            msg.what = resultCode;
            data.putLong("time", this.startTime);
            msg.setData(data);
            this.handler.sendMessage(msg);
        }
    }
}
