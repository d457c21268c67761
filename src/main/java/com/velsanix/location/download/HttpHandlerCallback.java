/*
 * Performs the GET request of a queued download step on a signed URL, reads the body only on
 * status 200, records on the task how complete the reply was and moves the step on to its decode
 * stage. The task is posted back to the manager's task handler even when the request failed.
 */
package com.velsanix.location.download;

import android.os.Handler;
import android.os.Message;

import com.velsanix.foundation.utils.LocationDataManager;
import com.velsanix.foundation.utils.SignUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the HTTP request of a CHECKVERSION or DOWNLOADFINGER step on the "DownloadHttp" thread,
 * keeps the reply in the task and hands it back to the task thread to be decoded.
 */
class HttpHandlerCallback implements Handler.Callback {
    final DownloadManager manager;

    HttpHandlerCallback(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Other message codes return false, so the Handler's own handleMessage can deal with them.
        if (msg.what != DownloadManager.MSG_EXECUTE_TASK) {
            return false;
        }
        DownloadTask task = (DownloadTask) msg.obj;
        // Cleared first so a retried task never decodes an earlier attempt's reply; on failure
        // these stay null and RESPONSE_NONE.
        task.data = null;
        task.responseType = ResponseType.RESPONSE_NONE;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(SignUtils.signRequest(task.url, "get", "")).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int expected = connection.getContentLength();
                InputStream in = connection.getInputStream();
                task.data = LocationDataManager.readStreamBytes(in);
                in.close();
                // A missing Content-Length (-1) counts as complete; otherwise, for example, 2048
                // announced and 1500 read gives RESPONSE_PART.
                task.responseType = expected < 0 || expected == task.data.length
                        ? ResponseType.RESPONSE_ALL : ResponseType.RESPONSE_PART;
            }
        } catch (Exception e) {
            com.velsanix.foundation.utils.DebugLog.logException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // CHECKVERSION becomes DECODEVERSION; every other step becomes DECODEFINGER.
        task.workType = task.workType == WorkType.CHECKVERSION ? WorkType.DECODEVERSION : WorkType.DECODEFINGER;
        manager.postTask(manager.taskHandler, task);
        return true;
    }
}
