package com.velsanix.location.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velsanix.foundation.utils.AppConfig;
import com.velsanix.foundation.utils.DownloadUtils;
import com.velsanix.foundation.utils.HttpUtils;
import com.velsanix.foundation.utils.MapConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Position sharing in a group. Keeps the group and user ids of the share page, uploads the user's
 * position to the share server (MapConfigManager's sharePositionGroupUrl + "updatePosition") and
 * hands the reply, the group's members as JSON, to the listener on the main thread.
 */
public class SharePositionManager {

    private static SharePositionManager instance;

    private String groupId = "";
    private String userId = "";
    private ResponseListener listener = null;

    /** Replies of report(); a request that failed gives the listener nothing. */
    private final Handler replyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AppConfig.STATUS_LOADING && listener != null) {
                String result = msg.getData().getString("result");
                listener.onResponse(result == null ? "" : result);
            }
        }
    };

    public static synchronized SharePositionManager getInstance() {
        if (instance == null) {
            instance = new SharePositionManager();
        }
        return instance;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId == null ? "" : groupId;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    /** null stops the delivery of replies. */
    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the fix as a form body: groupId, userId, token (the app key), lng, lat, bdid (the
     * building id, empty outdoors) and floorId. Waits for the server, so it must run off the main
     * thread. Nothing is sent before a group is set.
     */
    public void report(LocationState location) {
        if (groupId.length() == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("userId", userId);
        params.put("token", MapConfigManager.getInstance().getAppKey());
        params.put("lng", String.valueOf(location.longitude));
        params.put("lat", String.valueOf(location.latitude));
        params.put("bdid", location.resultId);
        params.put("floorId", location.resultName);
        String body = HttpUtils.buildQuery(params, "utf-8").toString();
        DownloadUtils.httpPostBody(replyHandler,
                MapConfigManager.getInstance().getSharePositionGroupUrl() + "updatePosition", body);
    }
}
