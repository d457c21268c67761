// Stand-in for the Alibaba Cloud push SDK's MessageReceiver (com.alibaba.sdk.android.push, not
// served here). There is no push server in this build: deliveries reach the app as broadcasts to
// the manifest receiver (a subclass of this class), and onReceive turns them into the callbacks.
//
// Broadcast format (all extras are Strings unless noted):
//   action com.alibaba.sdk.android.push.RECEIVE
//     type      "notification" (also when absent), "inapp" or "message"
//     notification / inapp: title, summary, extras (a JSON object text, e.g. {"type":"1","id":"42"};
//       each value is passed as its text in the Map; absent or not an object → null Map)
//       → onNotification(context, title, summary, extraMap)
//     inapp also: openType (int), openActivity, openUrl
//       → onNotificationReceivedInApp(context, title, summary, extraMap, openType, openActivity, openUrl)
//     message: title, content → onMessage(context, CPushMessage)
//     While the push channel is turned off (CloudPushService.turnOffPushChannel), notifications
//     (notification and inapp) are dropped; messages are still delivered.
//   action com.alibaba.push2.action.NOTIFICATION_OPENED
//     title, summary, extras (JSON text, passed on as is; may be absent → null),
//     noAction (boolean, default false)
//       → onNotificationOpened(context, title, summary, extras), or with noAction=true
//         onNotificationClickedWithNoAction(context, title, summary, extras)
//   action com.alibaba.push2.action.NOTIFICATION_REMOVED
//     messageId → onNotificationRemoved(context, messageId)
// A manifest receiver only gets explicit broadcasts (API 26+), so a sender names the package or
// the receiver, e.g. context.sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE")
//   .setPackage(context.getPackageName()).putExtra("title", "T").putExtra("summary", "S")
//   .putExtra("extras", "{\"type\":\"1\",\"id\":\"42\"}"));
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new PushDelivery() {
            @Override
            void notification(Context context, String title, String summary, Map<String, String> extraMap) {
                onNotification(context, title, summary, extraMap);
            }

            @Override
            void notificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                           int openType, String openActivity, String openUrl) {
                onNotificationReceivedInApp(context, title, summary, extraMap, openType, openActivity, openUrl);
            }

            @Override
            void message(Context context, CPushMessage message) {
                onMessage(context, message);
            }

            @Override
            void notificationOpened(Context context, String title, String summary, String extraMap) {
                onNotificationOpened(context, title, summary, extraMap);
            }

            @Override
            void notificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
                onNotificationClickedWithNoAction(context, title, summary, extraMap);
            }

            @Override
            void notificationRemoved(Context context, String messageId) {
                onNotificationRemoved(context, messageId);
            }
        }.dispatch(context, intent);
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage cPushMessage);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
                                                        Map<String, String> extraMap, int openType,
                                                        String openActivity, String openUrl);
}
