// Part of the stand-in for the Alibaba Cloud push SDK (not served here): turns a delivery intent
// into the callbacks shared by MessageReceiver and AliyunMessageIntentService. The intent format
// is described in MessageReceiver.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns a delivery intent into one of six abstract callbacks, which MessageReceiver and
 * AliyunMessageIntentService each forward to their own handlers. dispatch picks the branch by the
 * intent's action and does nothing for any other action. A RECEIVE of type "message" gets through
 * even while the channel is off; the other RECEIVE types are dropped while CloudPushService
 * records the channel as off. toMap turns extras into a map, or null.
 */
abstract class PushDelivery {

    static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    private static final String TAG = "MPS";

    abstract void notification(Context context, String title, String summary, Map<String, String> extraMap);

    abstract void notificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                            int openType, String openActivity, String openUrl);

    abstract void message(Context context, CPushMessage message);

    abstract void notificationOpened(Context context, String title, String summary, String extraMap);

    abstract void notificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    abstract void notificationRemoved(Context context, String messageId);

    void dispatch(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            String type = intent.getStringExtra("type");
            if ("message".equals(type)) {
                message(context, new CPushMessage(intent.getStringExtra("title"), intent.getStringExtra("content")));
                return;
            }
            if (!CloudPushService.isChannelOn(context)) {
                Log.i(TAG, "push channel is off, notification dropped: " + intent.getStringExtra("title"));
                return;
            }
            String title = intent.getStringExtra("title");
            String summary = intent.getStringExtra("summary");
            Map<String, String> extraMap = toMap(intent.getStringExtra("extras"));
            if ("inapp".equals(type)) {
                notificationReceivedInApp(context, title, summary, extraMap, intent.getIntExtra("openType", 0),
                        intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl"));
            } else {
                notification(context, title, summary, extraMap);
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            String title = intent.getStringExtra("title");
            String summary = intent.getStringExtra("summary");
            String extras = intent.getStringExtra("extras");
            if (intent.getBooleanExtra("noAction", false)) {
                notificationClickedWithNoAction(context, title, summary, extras);
            } else {
                notificationOpened(context, title, summary, extras);
            }
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            notificationRemoved(context, intent.getStringExtra("messageId"));
        }
    }

    /**
     * The JSON object text as a map of its values' text; null when absent or not a JSON object.
     */
    private static Map<String, String> toMap(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
            return map;
        } catch (Exception e) {
            Log.w(TAG, "extras are not a JSON object: " + json);
            return null;
        }
    }
}
