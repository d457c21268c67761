/*
 * Receives Aliyun mobile push callbacks as an intent service and only writes them to the log under
 * the tag push_receiver. No handler starts an activity, stores data or replies. Each override
 * takes the SDK's arguments for one event: a notification arriving, a pass-through message, a
 * notification opened, clicked with no action, removed, or received while the app is in front.
 */
package com.torreren.volunteer.push;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/**
 * 阿里移动推送推送消息接受者
 */
public class MyMessageIntentService extends AliyunMessageIntentService {

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.i("push_receiver", "收到一条推送通知 ： " + title + ", summary:" + summary);
    }

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        // The pass-through message is logged by title and content only; any other fields of
        // CPushMessage are ignored.
        Log.i("push_receiver", "收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
    }

    @Override
    protected void onNotificationOpened(Context context, String s, String s1, String s2) {
        Log.i("push_receiver", "onNotificationOpened ：  : " + s + " : " + s1 + " : " + s2);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String s, String s1, String s2) {
        Log.i("push_receiver", "onNotificationClickedWithNoAction ：  : " + s + " : " + s1 + " : " + s2);
    }
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.i("push_receiver", "onNotificationRemoved ： " + messageId);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.i("push_receiver", "onNotificationReceivedInApp ：  : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);
    }

}
