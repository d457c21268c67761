// Stand-in for the Alibaba Cloud push SDK's CloudPushService (com.alibaba.sdk.android.push, not
// served here). There is no push server in this build, so this is a plain local push channel:
//   register(context, cb): derives the device id from the device (SHA-256 of
//     Settings.Secure.ANDROID_ID and the package name, first 32 hex digits), keeps it and answers
//     cb.onSuccess(deviceId). getDeviceId() gives the kept id ("" before the first registration;
//     it persists, as with the SDK, so later starts have it at once).
//   bindAccount(account, cb): records the account; fails with "NOT_REGISTERED" before register and
//     "INVALID_ACCOUNT" for an empty account.
//   turnOnPushChannel / turnOffPushChannel(cb): record the channel state (on by default). While it
//     is off, MessageReceiver delivers no notifications.
//   setPushIntentService, setNotificationSoundFilePath, setNotificationLargeIcon,
//     setNotificationSmallIcon: record the setting. Deliveries still go to the manifest
//     MessageReceiver as broadcasts (see MessageReceiver for their format); an
//     AliyunMessageIntentService handles intents started at it directly.
// The state lives in the SharedPreferences file "alicloud_push". Every callback runs on the main
// thread. Calls before PushServiceFactory.init fail with "NOT_INITIALIZED".
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CloudPushService {

    static final String PREFS = "alicloud_push";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_CHANNEL_ON = "channelOn";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private Class<?> pushIntentService;
    private String notificationSoundFilePath;
    private Bitmap notificationLargeIcon;
    private int notificationSmallIcon;

    /**
     * Made by PushServiceFactory; the context is set by PushServiceFactory.init.
     */
    public CloudPushService() {
    }

    /**
     * Called by PushServiceFactory.init.
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void register(Context context, CommonCallback callback) {
        if (this.context == null) {
            setContext(context);
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceId = sha256(androidId + ":" + context.getPackageName()).substring(0, 32);
        prefs(this.context).edit().putString(KEY_DEVICE_ID, deviceId).commit();
        handler.post(() -> callback.onSuccess(deviceId));
    }

    public String getDeviceId() {
        if (context == null) {
            return "";
        }
        return prefs(context).getString(KEY_DEVICE_ID, "");
    }

    public void bindAccount(String account, CommonCallback callback) {
        if (context == null) {
            fail(callback, "NOT_INITIALIZED", "PushServiceFactory.init has not been called");
        } else if (getDeviceId().isEmpty()) {
            fail(callback, "NOT_REGISTERED", "the device is not registered");
        } else if (account == null || account.isEmpty()) {
            fail(callback, "INVALID_ACCOUNT", "the account is empty");
        } else {
            prefs(context).edit().putString(KEY_ACCOUNT, account).commit();
            handler.post(() -> callback.onSuccess(account));
        }
    }

    public void turnOnPushChannel(CommonCallback callback) {
        setChannel(true, callback);
    }

    public void turnOffPushChannel(CommonCallback callback) {
        setChannel(false, callback);
    }

    private void setChannel(boolean on, CommonCallback callback) {
        if (context == null) {
            fail(callback, "NOT_INITIALIZED", "PushServiceFactory.init has not been called");
            return;
        }
        prefs(context).edit().putBoolean(KEY_CHANNEL_ON, on).commit();
        handler.post(() -> callback.onSuccess(on ? "on" : "off"));
    }

    public void setPushIntentService(Class<?> serviceClass) {
        this.pushIntentService = serviceClass;
    }

    public void setNotificationSoundFilePath(String path) {
        this.notificationSoundFilePath = path;
    }

    public void setNotificationLargeIcon(Bitmap icon) {
        this.notificationLargeIcon = icon;
    }

    public void setNotificationSmallIcon(int iconId) {
        this.notificationSmallIcon = iconId;
    }

    /**
     * The recorded channel state; on unless turnOffPushChannel was called.
     */
    static boolean isChannelOn(Context context) {
        return prefs(context).getBoolean(KEY_CHANNEL_ON, true);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void fail(CommonCallback callback, String code, String message) {
        handler.post(() -> callback.onFailed(code, message));
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
