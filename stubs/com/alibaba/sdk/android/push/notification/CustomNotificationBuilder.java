// Stand-in for the Alibaba Cloud push SDK's CustomNotificationBuilder (not served here): keeps the
// custom notification styles by id. The stand-in push channel builds no status-bar
// notifications, so the styles are only kept.
package com.alibaba.sdk.android.push.notification;

import java.util.HashMap;
import java.util.Map;

public class CustomNotificationBuilder {

    private static final CustomNotificationBuilder instance = new CustomNotificationBuilder();

    private final Map<Integer, BasicCustomPushNotification> notifications = new HashMap<>();

    public static CustomNotificationBuilder getInstance() {
        return instance;
    }

    public boolean setCustomNotification(int id, BasicCustomPushNotification notification) {
        if (notification == null) {
            return false;
        }
        notifications.put(id, notification);
        return true;
    }
}
