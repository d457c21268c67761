// Stand-in for the Alibaba Cloud push SDK's BasicCustomPushNotification (not served here): a
// notification style that records its settings, kept by CustomNotificationBuilder. The stand-in
// push channel builds no status-bar notifications, so the style is only recorded.
package com.alibaba.sdk.android.push.notification;

public class BasicCustomPushNotification {

    private int remindType;
    private int statusBarDrawable;

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public void setStatusBarDrawable(int statusBarDrawable) {
        this.statusBarDrawable = statusBarDrawable;
    }
}
