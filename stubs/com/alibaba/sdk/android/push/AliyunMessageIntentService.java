// Stand-in for the Alibaba Cloud push SDK's AliyunMessageIntentService (com.alibaba.sdk.android.push,
// not served here): an IntentService with the same callbacks as MessageReceiver. An intent started
// at the service with one of MessageReceiver's actions and extras is dispatched the same way
// (including the channel check), on the service's worker thread. Nothing in this build starts it
// by itself: the stand-in push channel delivers to the manifest MessageReceiver.
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class AliyunMessageIntentService extends IntentService {

    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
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
        }.dispatch(this, intent);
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
