/*
 * Sets up app-wide services when the process starts and keeps a static handle to the application
 * instance. onCreate stores that handle first and configures the QR-code display and toast style
 * at once. After a one-second main-thread delay it registers the cloud push channel, requests an
 * OCR access token and initialises the image loader. Push setup creates the system notification
 * channel and registers the device; on success it applies the default sound and icons found by
 * resource name, and the stored push preference switches the channel on or off. getProxy hands out
 * the video cache proxy and rebuilds it on every call.
 */
package com.torreren.volunteer;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import androidx.appcompat.content.res.AppCompatResources;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.AdvancedCustomPushNotification;
import com.alibaba.sdk.android.push.notification.BasicCustomPushNotification;
import com.alibaba.sdk.android.push.notification.CustomNotificationBuilder;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.danikula.videocache.HttpProxyCacheServer;
import com.torreren.volunteer.push.MyMessageIntentService;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import es.dmoral.toasty.Toasty;

public class MyApplication extends Application {
    private static final String TAG = "Init";
    /**
     * Latest cache proxy built by getProxy; null until the first call, and replaced on each later
     * call.
     */
    private HttpProxyCacheServer proxy;

    /**
     * Each call shuts down any existing proxy, so a proxy or URL handed out by an earlier call
     * stops being served once the next caller arrives. The context's application context must be
     * this class or the cast throws ClassCastException.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        if (app.proxy!=null){
            app.proxy.shutdown();
            // Waits 300 ms after shutdown before building the replacement; any exception,
            // including interruption, is swallowed, so the wait may be cut short.
            try{Thread.sleep(300);}catch(Exception e){}
            app.proxy = null;
        }

        return app.proxy = app.newProxy();
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }

    public static MyApplication getAppContext() {
        return appContext;
    }
    /**
     * Null until onCreate runs; it is assigned before the delayed tasks are posted, so those tasks
     * can rely on it.
     */
    public static MyApplication appContext;
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A builder with no detections or penalties, so the installed VM policy replaces any
            // earlier one and reports nothing.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs on the main thread about 1000 ms after onCreate, in order: push, OCR token, image
        // loader. Code that uses ImageLoader must not run before this task has completed, because
        // the loader is uninitialised until then.
        handler.postDelayed(() -> {
            //初始化推送通道
            initCloudChannel(appContext);
            //获取百度OCR权限
            initAccessTokenWithAkSk();
            //初始化ImageLoader
            initImageLoader();
        }, 1000);
        //初始化二维码
        ZXingLibrary.initDisplayOpinion(this);
        // Global toast style: icons keep their own colours, text size 13, and toasts shown in
        // quick succession are queued instead of replacing each other.
        Toasty.Config.getInstance()
                .tintIcon(false)
                .setTextSize(13)
                .allowQueue(true)
                .apply();
    }

    /**
     * 创建NotificationChannels，为8.0建立通道
     */
    private void createNotificationChannel() {
        // 只有8.0需要这个通道
        if (Build.VERSION.SDK_INT >= 26) {
            // Create the NotificationChannel
            CharSequence name = "notification channel";
            String description = "notification description";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Channel id "1" at high importance; on later launches the system keeps the
            // importance, lights and vibration first stored for this id.
            NotificationChannel mChannel = new NotificationChannel("1", name, importance);
            mChannel.setDescription(description);
            // 是否需要亮灯
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // 是否需要震动
            mChannel.enableVibration(true);
            // Durations in milliseconds, alternating off and on and starting with a 100 ms pause;
            // the final int 400 is widened to long.
            mChannel.setVibrationPattern(new long[] {100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400});
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
        }
    }
    /**
     * Resource names looked up at runtime with getIdentifier, so a rename in res/raw or
     * res/drawable only shows up as a logged error, not a build failure. DEFAULT names are used
     * after registration; ASSIGN names only by the custom setters.
     */
    final String DEFAULT_NOTIFY_SOUND = "alicloud_notification_sound";
    final String ASSIGN_NOTIFY_SOUND = "alicloud_notification_sound_assign";
    final String DEFAULT_NOTIFY_LARGE_ICON = "alicloud_notification_largeicon";
    final String DEFAULT_NOTIFY_SMALL_ICON = "alicloud_notification_smallicon";
    final String ASSIGN_NOTIFY_LARGE_ICON = "alicloud_notification_largeicon_assign";
    final String ASSIGN_NOTICE_SMALL_ICON = "alicloud_notification_smallicon_assign";

    /**
     * 默认通知通道设置
     */
    private void setDefaultNotifySound() {
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        // The service is null before PushServiceFactory.init; these setters are only reached from
        // the registration success callback, after init.
        if (cloudPushService == null) {
            return;
        }
        Resources res = getResources();
        // getIdentifier returns 0 when no raw resource has this name, which selects the error
        // branch.
        int id = res.getIdentifier(DEFAULT_NOTIFY_SOUND, DEFAULT_RES_SOUND_TYPE, getPackageName());
        if (id != 0) {
            cloudPushService.setNotificationSoundFilePath(DEFAULT_RES_PATH_PREFIX + getPackageName() + "/" + id);
        }else {
            Log.e(TAG,"Set push notification sound path error, R.raw." + DEFAULT_NOTIFY_SOUND + " not found.");
        }
    }


    /**
     * 自定义通知通道设置
     */
    private void setCustomNotifySound() {
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        if (cloudPushService == null) {
            return;
        }
        Resources res = getResources();
        // Same steps as the default sound, using the ASSIGN sound resource name.
        int id = res.getIdentifier(ASSIGN_NOTIFY_SOUND, DEFAULT_RES_SOUND_TYPE, getPackageName());
        if (id != 0) {
            cloudPushService.setNotificationSoundFilePath(DEFAULT_RES_PATH_PREFIX + getPackageName() + "/" + id);
            Log.i(TAG,"Set notification sound res id to R.raw." + ASSIGN_NOTIFY_SOUND);
        } else {
            Log.e(TAG,  "Set notification sound path error, R.raw." + ASSIGN_NOTIFY_SOUND + " not found.");
        }
    }

    /**
     * 默认通知通道largeIcon设置
     */
    private void setDefaultNotifyLargeIcon() {
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        if (cloudPushService == null) {
            return;
        }
        Resources res = getResources();
        int id = res.getIdentifier(DEFAULT_NOTIFY_LARGE_ICON, DEFAULT_RES_ICON_TYPE, getPackageName());
        if (id != 0) {
            // The resource must be a bitmap image, because its Bitmap is taken by casting the
            // loaded drawable to BitmapDrawable.
            Drawable drawable = AppCompatResources.getDrawable(getAppContext(), id);
            if (drawable != null) {
                cloudPushService.setNotificationLargeIcon(((BitmapDrawable) drawable).getBitmap());
                Log.i(TAG,"Set notification largeIcon res id to R.drawable." + DEFAULT_NOTIFY_LARGE_ICON);
            }
        } else {
            Log.e(TAG,  "Set largeIcon bitmap error, R.drawable." + DEFAULT_NOTIFY_LARGE_ICON  + " not found.");
        }
    }

    /**
     * 自定义通知通道通知栏icon设置
     */
    private void setCustomNotifyIcon() {
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        if (cloudPushService == null) {
            return;
        }
        Resources res = getResources();
        // Loads the ASSIGN large icon and passes it to setNotificationLargeIcon, like the default
        // large-icon setter.
        int id = res.getIdentifier(ASSIGN_NOTIFY_LARGE_ICON, DEFAULT_RES_ICON_TYPE, getPackageName());
        if (id != 0) {
            Drawable drawable = AppCompatResources.getDrawable(getAppContext(), id);
            if (drawable != null) {
                cloudPushService.setNotificationLargeIcon(((BitmapDrawable) drawable).getBitmap());
                Log.i(TAG,"Set notification largeIcon res id to R.drawable." + ASSIGN_NOTIFY_LARGE_ICON);
            }
        } else {
            Log.e(TAG,  "Set largeIcon bitmap error, R.drawable." + ASSIGN_NOTIFY_LARGE_ICON  + " not found.");
        }
    }

    /**
     * 默认通知通道通知栏icon设置
     */
    private void setDefaultNotifySmallIcon() {
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        if (cloudPushService == null) {
            return;
        }
        Resources res = getResources();
        int id = res.getIdentifier(DEFAULT_NOTIFY_SMALL_ICON, DEFAULT_RES_ICON_TYPE, getPackageName());
        if (id != 0) {
            // The small icon is passed as a resource id, unlike the large icon, which is passed as
            // a decoded Bitmap.
            cloudPushService.setNotificationSmallIcon(id);
            Log.i(TAG,  "Set notification smallIcon res id to R.drawable." + DEFAULT_NOTIFY_SMALL_ICON);
        } else {
            Log.e(TAG,   "Set notification smallIcon error, R.drawable." + DEFAULT_NOTIFY_SMALL_ICON + " not found.");
        }
    }

    /**
     * 自定义通知通道smallIcon设置
     */
    private void setCustomNotifySmallIcon() {
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        if (cloudPushService == null) {
            return;
        }
        Resources res = getResources();
        int id = res.getIdentifier(ASSIGN_NOTICE_SMALL_ICON, DEFAULT_RES_ICON_TYPE, getPackageName());
        if (id != 0) {
            cloudPushService.setNotificationSmallIcon(id);
            Log.i(TAG,  "Set notification smallIcon res id to R.drawable." + ASSIGN_NOTICE_SMALL_ICON);
        } else {
            Log.e(TAG,   "Set notification smallIcon error, R.drawable." + ASSIGN_NOTICE_SMALL_ICON + " not found.");
        }
    }

    /**
     * 基础样式自定义通知
     */
    final int BASIC_CUSTOM_NOTIFY_ID = 1;
    /**
     * Compile-time constants, so the sound and icon methods above can use them even though they
     * are declared later in the class.
     */
    final String DEFAULT_RES_PATH_PREFIX = "android.resource://";
    final String DEFAULT_RES_SOUND_TYPE = "raw";
    final String DEFAULT_RES_ICON_TYPE = "drawable";
    private void setBasicCustomNotify() {
        //创建基于基础样式的自定义通知
        BasicCustomPushNotification push = new BasicCustomPushNotification();
        push.setRemindType(2);
        // 设置状态栏自定义图标
        push.setStatusBarDrawable(R.drawable.alicloud_notification_largeicon);
        //将配置好的样式模板设置给通知管理者
        CustomNotificationBuilder.getInstance().setCustomNotification(BASIC_CUSTOM_NOTIFY_ID, push);
    }

    /**
     * 高级样式自定义通知
     */
    final int ADVANCED_CUSTOM_NOTIFY_ID = 2;
    private void setAdvancedCustomNotify() {
        //创建基于扩展高级样式的自定义通知
        AdvancedCustomPushNotification push = new AdvancedCustomPushNotification(R.layout.demo_notification_cus_notify,
                R.id.m_icon, R.id.m_title, R.id.m_text);
        push.setServerOptionFirst(true);
        // 设置是否允许在前台时生效
        push.setBuildWhenAppInForeground(false);
        // 将配置好的样式模板设置给通知管理者
        CustomNotificationBuilder.getInstance().setCustomNotification(ADVANCED_CUSTOM_NOTIFY_ID, push);
    }

    /**
     * 初始化云推送通道
     */
    private void initCloudChannel(Context applicationContext) {
        // The channel is created before push init, so channel "1" exists on API 26+ before any
        // push notification is posted.
        createNotificationChannel();
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Registration is asynchronous; only on success are the default sound and icons applied
        // and incoming messages routed to MyMessageIntentService. On failure only the error code
        // and message are logged.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                setDefaultNotifySound();
                setDefaultNotifyLargeIcon();
                setDefaultNotifySmallIcon();
                pushService.setPushIntentService(MyMessageIntentService.class);
                Log.i(TAG,"init cloudchannel success, device id:" + pushService.getDeviceId());
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG,"init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        // 小米推送初始化
        MiPushRegister.register(applicationContext, "XIAOMI_ID", "XIAOMI_KEY");
        // 华为推送初始化
        HuaWeiRegister.register(this);
        // vivo推送初始化
        VivoRegister.register(applicationContext);
        // oppo推送初始化
        OppoRegister.register(applicationContext, "OPPO_KEY", "OPPO_SECRET");
        // 魅族推送初始化
        MeizuRegister.register(applicationContext, "MEIZU_ID", "MEIZU_KEY");

        // Reads key "tuisong" from preferences file "config"; when absent the default "已开启" is
        // used, so push is switched on unless another value was stored.
        String isOpenPush = SharedPreferencesUtils.getValue(this, "config", "tuisong", "已开启");
        // Runs right after register returns, not inside its callback, so it reads whatever device
        // id the service holds at that moment; with a null or empty id neither switch call is
        // made.
        if (pushService.getDeviceId() != null && !pushService.getDeviceId().equals("")) {
            if (isOpenPush.equals("已开启")) {
                // Both result callbacks are empty, so a failed switch leaves no trace.
                pushService.turnOnPushChannel(new CommonCallback() {
                    @Override
                    public void onSuccess(String s) {

                    }

                    @Override
                    public void onFailed(String s, String s1) {

                    }
                });
            } else {
                pushService.turnOffPushChannel(new CommonCallback() {
                    @Override
                    public void onSuccess(String s) {

                    }

                    @Override
                    public void onFailed(String s, String s1) {

                    }
                });
            }
        }
    }

    /**
     * 使用AK， SK生成access token. 调用本地图片文字识别服务必须要有此步骤
     */
    private void initAccessTokenWithAkSk() {
        // The key pair comes from string resources oss_ak and oss_sk; the token arrives
        // asynchronously in onResult.
        OCR.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                // 调用成功，返回AccessToken对象
                String token = result.getAccessToken();
                // Initialises the OCR client with the fresh token, which the recognition service
                // needs before it can be called.
                OCR.getInstance().initWithToken(getApplicationContext(), token);
            }
            @Override
            public void onError(OCRError error) {
                // On failure only the stack trace is printed; the OCR client stays without a token
                // and nothing retries.
                error.printStackTrace();
            }
        }, getApplicationContext(), getResources().getString(R.string.oss_ak), getResources().getString(R.string.oss_sk));
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader() {
        // Default configuration for the application context; init must come before any ImageLoader
        // display or load call.
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
    }


}
