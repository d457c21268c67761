/*
 * Renders the home screen and gates every tile on the status code saved under the Setting
 * preferences. The screen holds a banner carousel, a status button or employee card, a check-in
 * button, an unread badge and feature tiles. onCreate binds the views, restores the quick-upload
 * settings, requests storage and location permissions and starts location uploads. Each onResume
 * then refreshes status, unread count, app version, banners and cached station, rule and
 * dictionary data through OkHttpHelper callbacks that write to SharedPreferencesUtils and redraw.
 * Photo, video and album picks go through checkCameraPermission and onRequestPermissionsResult
 * (resumed via flag1) to onActivityResult, which hands an ImgAndVideoBean to UploadInfoActivity;
 * much of the shared state, including the handler, exit flag and quick-upload fields, is static.
 */
package com.torreren.volunteer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torreren.volunteer.activity.ApplicationTrainingActivity;
import com.torreren.volunteer.activity.BaseActivity;
import com.torreren.volunteer.activity.CarRollActivity;
import com.torreren.volunteer.activity.EmployeesCardActivity;
import com.torreren.volunteer.activity.HolidayActivity;
import com.torreren.volunteer.activity.LoginActivity;
import com.torreren.volunteer.activity.MyUploadListActivity;
import com.torreren.volunteer.activity.PersonalActivity;
import com.torreren.volunteer.activity.RecordVideoActivity;
import com.torreren.volunteer.activity.TaskActivity;
import com.torreren.volunteer.activity.TrainActivity;
import com.torreren.volunteer.activity.UploadInfoActivity;
import com.torreren.volunteer.activity.WebViewActivity;
import com.torreren.volunteer.activity.WelfareActivity;
import com.torreren.volunteer.basebanner.RuuByPayBanner;
import com.torreren.volunteer.bean.BannerBean;
import com.torreren.volunteer.bean.CheckInBean;
import com.torreren.volunteer.bean.ImgAndVideoBean;
import com.torreren.volunteer.bean.Update;
import com.torreren.volunteer.bean.UpdateInfo;
import com.torreren.volunteer.bean.User;
import com.torreren.volunteer.bean.VersionInfo;
import com.torreren.volunteer.push.MyMessageReceiver;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.FileUtil;
import com.torreren.volunteer.utils.GPSUtils;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.PhotoUtils;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.utils.Utils;
import com.torreren.volunteer.widgets.BirthdayDialog;
import com.torreren.volunteer.widgets.ConfirmDialog;
import com.torreren.volunteer.widgets.SelectDialog;
import com.torreren.volunteer.widgets.VersionDialog;
import com.torreren.volunteer.widgets.ocrui.camera.CameraActivity;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Banner carousel. getBanner refills it on every resume, and the delegate set in
     * myFindViewById handles taps on its slides.
     */
    RuuByPayBanner banners;
    /**
     * Target file of the camera capture started by takePhoto. It is assigned just before the
     * capture intent is launched.
     */
    private File saveFile;//存储照片
    /**
     * Static so it is still set when onActivityResult runs and when RecordVideoActivity is
     * launched. It is 0 for the single or left upload button and 1 for the right one, which adds
     * the quick-upload event extras to the UploadInfoActivity intent.
     */
    public static int uploadType = 0;
    /**
     * Static so the static checkLatestInformation can post on it. Each onCreate replaces it, and
     * onDestroy drops its pending callbacks and messages.
     */
    public static MyHandler mHandler;
    /**
     * Set by the first back press and cleared by MyHandler two seconds later. A second press while
     * it is true ends the app.
     */
    private static boolean isExit = false;
    private Context context;
    private GPSUtils gpsUtils;
    /**
     * The pb block from the last getState reply. A roll-call tap opens WelfareActivity when PB_001
     * or PB_002 is true, and CarRollActivity otherwise, including while pb is still null.
     */
    private User.PbItem pb;
    private LinearLayout kaoshiLayout;
    private View kaoshiLine;

    /**
     * Mirrors appShowExaminationMenu == 1 from the last successful getState reply; the exam row
     * and its divider are shown or hidden at the same moment.
     */
    private static boolean appShowExaminationMenu = false;

    //定义红点
    private TextView unreadBadge;
    /**
     * Epoch millis of the last update dialog. It is static and starts at 0, so the first
     * getVersion in a process sends its request, and later ones are throttled to one per
     * 86,400,000 ms (24 × 60 × 60 × 1000).
     */
    public static long updateAppAlertTime = 0;
    /**
     * Permission request code for CALL_PHONE. onRequestPermissionsResult dials on grant, or offers
     * the permission dialog when the result is a denial.
     */
    private final int REQUEST_CODE = 0x1001;
    /**
     * LOCATION_CODE asks for fine and coarse location in one call, so its result carries two
     * entries and both are read.
     */
    private static final int LOCATION_CODE = 111;//定位GPS权限
    private static final int STORAGE_WRITE_CODE = 112;//写入手机存储卡权限
    private static final int STORAGE_READ_CODE = 113;//读取手机存储卡权限

    /**
     * TAKE_PHOTO and CHOOSE_IMG are activity-result codes handled in onActivityResult.
     * REQUEST_CAMERA is the permission-request code used by checkCameraPermission and handled in
     * onRequestPermissionsResult.
     */
    private static final int TAKE_PHOTO = 3;
    private static final int CHOOSE_IMG = 2;//选取图片
    private static final int REQUEST_CAMERA = 0;

    /**
     * 1 when the server enables the two-button quick upload, 0 otherwise. It is persisted under
     * Setting and read back in onCreate, before any server reply arrives.
     */
    public static int quick_upload_enable = 0;

    /**
     * The quick-upload fields below start with built-in values. onCreate replaces them from the
     * Setting preferences when quick_upload_enable > 0, and getState rewrites them whenever the
     * server values differ. They are static, so every MainActivity instance in the process sees
     * the same values.
     */
    public static String event_type1_name = "出行现场服务类";
    public static String event_type2_name = "现场服务类";
    public static int event_type2_id = 2;

    public static int eventCode = 60;
    public static int eventCode2 = 72;
    public static String eventAction = "劝告、上报乘客不佩戴口罩乘车、随地吐痰、在车站聚集驻留等不安全行为";

    public static String uploadButtonLeft = "";
    public static String uploadButtonRight = "";


    /**
     * Records which action checkCameraPermission was asked for: 1 records video, 2 takes a photo,
     * 3 opens the album. The REQUEST_CAMERA permission result reads it to resume that action.
     */
    private static int flag1 = 0;
    private ImageView auditAlert;
    /**
     * Prevents overlapping getLatestInformation requests. It is set before the request and cleared
     * in both callbacks and in the exception handler.
     */
    private static boolean loadingLatestInfo = false;
    /**
     * Statuses rendered as 审核中. getLoginFlag and onClick test membership with
     * Arrays.asList(...).contains.
     */
    private final String[] inAuditStatus = new String[]{// 审核中的状态
            "US_002",
            "US_003",
            "US_004",
            "US_008",
            "US_009",
            "US_006"
    };
    /**
     * Only a status in this list unlocks check-in, the card, tasks, training, uploads and roll
     * call.
     */
    private final String[] enable = new String[]{"US_011", "US_012", "US_013"};// 有权限可以签到
    /**
     * Checked before video recording. VIDEO_PERMISSION2 below drops RECORD_AUDIO and is checked
     * before taking a photo.
     */
    private final String[] VIDEO_PERMISSION = new String[]{// 申请的权限
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private final String[] VIDEO_PERMISSION2 = new String[]{// 申请的权限
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Scratch list that each checkCameraPermission call clears and refills with the permissions
     * still missing; the result is then turned into the request array.
     */
    private final List<String> NO_VIDEO_PERMISSION = new ArrayList<>();// 没有权限的权限组
    private ImageView card;
    private TextView auditStatusTv;
    private TextView singe;//签到按钮
    /**
     * Day key that limits the birthday and holiday prompts to once per calendar day: the stored
     * yyyy-MM-dd string is compared with today's.
     */
    DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private Animation animation1;
    private Animation animation2;
    private Animation animation3;
    /**
     * Cached status code. It is re-read from preferences in getLoginFlag and at the start of
     * onClick, because getState may have stored a newer value in between.
     */
    private String loginFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before the delayed fetch below is posted, and before
        // checkLatestInformation or exit use it.
        mHandler = new MyHandler(this);
        setContentView(R.layout.activity_main);
        context = this;
        gpsUtils = GPSUtils.getInstance(context);
        // Views are bound first because switchUpload and the later getLoginFlag and getState
        // callbacks write to them.
        myFindViewById();

        // Fetches station, rule and dictionary data 500 ms after creation. If a fetch is already
        // running, the loadingLatestInfo flag makes this call return immediately.
        mHandler.postDelayed(() -> getLatestInformation(context), 500);

        //接收新消息状态回调
        MyMessageReceiver.setNumeCallback(MainActivity.this::getUnRead);

        // Restores the quick-upload settings saved by getState. Example: a saved 1 loads all eight
        // saved fields and shows the left/right button pair labelled with the saved texts. A 0
        // keeps the static values and shows the single upload button.
        quick_upload_enable = SharedPreferencesUtils.getValue(this, "Setting", "quick_upload_enable", 0);
        if (quick_upload_enable > 0) {
            event_type1_name = SharedPreferencesUtils.getValue(this, "Setting", "event_type1_name", "");
            event_type2_name = SharedPreferencesUtils.getValue(this, "Setting", "event_type2_name", "");
            event_type2_id = SharedPreferencesUtils.getValue(this, "Setting", "event_type2_id", 0);

            eventCode = SharedPreferencesUtils.getValue(this, "Setting", "eventCode", 0);
            eventCode2 = SharedPreferencesUtils.getValue(this, "Setting", "eventCode2", 0);
            eventAction = SharedPreferencesUtils.getValue(this, "Setting", "eventAction", "");

            uploadButtonLeft = SharedPreferencesUtils.getValue(this, "Setting", "uploadButtonLeft", "");
            uploadButtonRight = SharedPreferencesUtils.getValue(this, "Setting", "uploadButtonRight", "");

            switchUpload(true);
        } else {
            switchUpload(false);
        }


        // Storage permissions are requested before the location check; both requests may produce
        // system prompts.
        checkStoragePermission();

        //获取定位授权(6.0以上)
        if (Build.VERSION.SDK_INT >= 23) {
            checkGpsPermission();
        } else {

            // Below API 23 permissions are granted at install, so location updates start directly.
            // Only OnLocationChange uploads; the one-off onLocationResult callback is ignored.
            gpsUtils.getLngAndLat(new GPSUtils.OnLocationResultListener() {
                @Override
                public void onLocationResult(Location location) {
                }

                @Override
                public void OnLocationChange(Location location) {
                    uploadLocation(location);
                }
            });

        }

    }

    /**
     * 判断定位权限是否打开
     */
    private void checkGpsPermission() {
        // Location updates start only when both fine and coarse location are already granted.
        // Otherwise both are requested together under LOCATION_CODE, and
        // onRequestPermissionsResult starts the same listener on grant.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            gpsUtils.getLngAndLat(new GPSUtils.OnLocationResultListener() {
                @Override
                public void onLocationResult(Location location) {
                }

                @Override
                public void OnLocationChange(Location location) {
                    uploadLocation(location);
                }
            });

        } else {
            //申请开启相应权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
        }
    }

    /**
     * 判断文件存储权限是否打开
     */
    private void checkStoragePermission() {
        // Write and read access are requested in two separate calls with their own codes.
        // onRequestPermissionsResult has no branch for STORAGE_WRITE_CODE or STORAGE_READ_CODE, so
        // these requests only show the system prompt.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            //申请开启相应权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_WRITE_CODE);
        }

        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            //申请开启相应权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_READ_CODE);
        }
    }


    /**
     * Binds the header, tiles and upload buttons, routes every tappable view to onClick, and
     * installs the banner tap delegate.
     */
    private void myFindViewById() {

        RelativeLayout hotline = (RelativeLayout) findViewById(R.id.hotline);
        RelativeLayout personal = (RelativeLayout) findViewById(R.id.personal);
        RelativeLayout point = (RelativeLayout) findViewById(R.id.point_rl);
        RelativeLayout train = (RelativeLayout) findViewById(R.id.train_rl);
        RelativeLayout myupload = (RelativeLayout) findViewById(R.id.myupload);
        RelativeLayout carroll = (RelativeLayout) findViewById(R.id.carroll);

        RelativeLayout ksDaily = (RelativeLayout) findViewById(R.id.ks_daily_rl);
        RelativeLayout ksSpecial = (RelativeLayout) findViewById(R.id.ks_special_rl);

        TextView uploadnow = (TextView) findViewById(R.id.uploadnow);
        TextView uploadnowLeft = (TextView) findViewById(R.id.uploadLeft);
        TextView uploadnowRight = (TextView) findViewById(R.id.uploadRight);
        auditStatusTv = (TextView) findViewById(R.id.audit_status_tv);
        auditAlert = (ImageView) findViewById(R.id.alert);
        card = (ImageView) findViewById(R.id.card);
        singe = (TextView) findViewById(R.id.singe);
        unreadBadge = (TextView) findViewById(R.id.sig);

        banners = (RuuByPayBanner) findViewById(R.id.banners);

        // A tap does nothing unless the slide has a non-empty URL. Otherwise the tap is logged to
        // the server and the URL opens in WebViewActivity.
        banners.setDelegate((RuuByPayBanner.Delegate<ImageView, BannerBean.Info>) (banner, itemView, model, position) -> {
            if (model != null && model.getUrl() != null && !"".equals(model.getUrl())) {
                //记录点击banner操作
                String token = SharedPreferencesUtils.getValue(context, "user", "token", "");

                // The log request runs without waiting: both callbacks are empty and the WebView
                // opens immediately. The token and the banner URL are concatenated into the query
                // string as they are.
                OkHttpHelper.getInstance().get(API.logToServer() + "token=" + token + "&action=viewBanner&url=" + model.getUrl(), null, new BaseCallback<BannerBean>() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                    }

                    @Override
                    public void onSuccess(Response response, BannerBean data) {
                    }
                });


                // The title extra is an empty string. The shownotoken and hideTitle flags are
                // passed for WebViewActivity to interpret.
                Intent intent = new Intent(this, WebViewActivity.class);
                String webName = "";
                intent.putExtra("webTitle", webName);

                String webUrl = model.getUrl();

                intent.putExtra("webUrl", webUrl);
                intent.putExtra("shownotoken", true);
                intent.putExtra("hideTitle", true);
                startActivity(intent);
            }
        });

        singe.setOnClickListener(this);
        hotline.setOnClickListener(this);
        personal.setOnClickListener(this);
        point.setOnClickListener(this);
        train.setOnClickListener(this);
        myupload.setOnClickListener(this);
        uploadnow.setOnClickListener(this);
        uploadnowLeft.setOnClickListener(this);
        uploadnowRight.setOnClickListener(this);

        auditStatusTv.setOnClickListener(this);
        carroll.setOnClickListener(this);

        card.setOnClickListener(this);

        ksDaily.setOnClickListener(this);
        ksSpecial.setOnClickListener(this);

        // The exam row and its divider are kept in fields so getState can show or hide them after
        // each status reply.
        kaoshiLine = findViewById(R.id.kaoshiLine);
        kaoshiLayout = (LinearLayout) findViewById(R.id.kaoshiLayout);

    }

    /**
     * With true, the single upload button is hidden and the two-button row is shown, labelled with
     * uploadButtonLeft and uploadButtonRight. With false, the single button is shown and the row
     * hidden. The views are looked up on each call, so it does not depend on myFindViewById's
     * fields.
     */
    private void switchUpload(boolean isChanged) {

        TextView uploadnow = (TextView) findViewById(R.id.uploadnow);
        LinearLayout upload2 = (LinearLayout) findViewById(R.id.upload2);

        TextView uploadnowLeft = (TextView) findViewById(R.id.uploadLeft);
        TextView uploadnowRight = (TextView) findViewById(R.id.uploadRight);

        if (isChanged) {
            uploadnow.setVisibility(View.GONE);
            uploadnowLeft.setText(uploadButtonLeft);
            uploadnowRight.setText(uploadButtonRight);
            upload2.setVisibility(View.VISIBLE);
        } else {
            uploadnow.setVisibility(View.VISIBLE);
            upload2.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onResume() {
        // Refreshes whatever can change while another screen is on top: status and profile, unread
        // count, app version (throttled), the status button, banners, and the cached update info
        // if none is saved.
        super.onResume();
        // getState answers asynchronously and then calls getLoginFlag again. The getLoginFlag call
        // below first renders the status already stored in preferences.
        getState();
        getUnRead();
        getVersion();
        getLoginFlag();

        // Banners are reloaded on every resume, so server-side changes appear without restarting
        // the screen.
        getBanner();

        checkLatestInformation(this);
    }

    /**
     * Static so any caller can pass its own context. It schedules a fetch only when no UpdateInfo
     * object is saved under updateInfos. It posts on the static mHandler, so an onCreate must have
     * run first.
     */
    public static void checkLatestInformation(Context context) {
        UpdateInfo updateInfo = (UpdateInfo) SharedPreferencesUtils.readObject(context, "updateInfos");
        if (updateInfo == null) {
            mHandler.postDelayed(() -> getLatestInformation(context), 500);
        }
    }

    //获取首页轮播图
    private void getBanner() {
        // Loads the slide list. A failed request and an empty reply end the same way: the single
        // local bannerbg drawable is shown with autoplay off.
        OkHttpHelper.getInstance().get(API.getBanner(), null, new BaseCallback<BannerBean>() {
            @Override
            public void onSuccess(Response response, BannerBean model) {
                // A null model, null data or an empty list counts as no slides.
                if (model == null || model.getData() == null || model.getData().getList().size() <= 0) {
                    banners.setAutoPlayAble(false);
                    banners.setData(new int[]{R.drawable.bannerbg});
                } else {

                    // Autoplay is enabled only for two or more slides. Example: 1 slide gives
                    // false, 3 slides give true.
                    banners.setAutoPlayAble(model.getData().getList().size() > 1);

                    // The server interval is in seconds: 5 becomes 5000 ms. A value of 0 or less
                    // leaves the banner's current interval unchanged.
                    if (model.getData().getInterval() > 0) {
                        banners.setAutoPlayInterval(model.getData().getInterval()*1000);
                    }

                    // Each slide loads its image with bannerbg as placeholder and error image,
                    // center-cropped to fill the ImageView.
                    banners.setAdapter((RuuByPayBanner.Adapter<ImageView, BannerBean.Info>) (banner, itemView, model1, position) -> {
                        if (model1 != null) {
                            RequestOptions options = new RequestOptions()
                                    .placeholder(R.drawable.bannerbg)
                                    .error(R.drawable.bannerbg)
                                    .centerCrop();
                            Glide.with(itemView.getContext()).load(model1.getImage()).apply(options).into(itemView);
                        }
                    });
                    banners.setData(model.getData().getList(), null);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                banners.setAutoPlayAble(false);
                banners.setData(new int[]{R.drawable.bannerbg});

            }
        });
    }

    /**
     * 获取当前认证状态
     */
    @SuppressLint("ResourceAsColor")
    private void getLoginFlag() {
        // Starts from a base state (card hidden, status text shown, alert dot hidden), then each
        // status branch adjusts it. Example: US_007 gives the 申请 button with the alert dot. US_012
        // hides the status text and shows the card. An empty or unknown value gives the 登录 button
        // and hides the check-in button.
        loginFlag = SharedPreferencesUtils.getValue(this, "Setting", "loginFlag", "");
        card.setVisibility(View.GONE);

        auditStatusTv.setVisibility(View.VISIBLE);
        auditAlert.setVisibility(View.GONE);
        // US_000 and US_007 share the same rendering, and onClick also treats them alike.
        if ("US_000".equals(loginFlag) || "US_007".equals(loginFlag)) {
            auditStatusTv.setText("申请");
            auditStatusTv.setBackgroundResource(R.drawable.bg_btn);
            auditStatusTv.setTextColor(getResources().getColor(R.color.color_ffffff));
            auditAlert.setVisibility(View.VISIBLE);


        } else if ("US_100".equals(loginFlag)) {
            auditStatusTv.setText("考试");
            auditStatusTv.setBackgroundResource(R.drawable.bg_btn);
            auditStatusTv.setTextColor(getResources().getColor(R.color.color_ffffff));
            auditAlert.setVisibility(View.VISIBLE);

        } else if ("US_001".equals(loginFlag)) {
            auditStatusTv.setText("待审核");
            auditStatusTv.setBackgroundResource(R.drawable.state_bg);
            auditStatusTv.setTextColor(getResources().getColor(R.color.color_E65F2E));

        } else if (Arrays.asList(inAuditStatus).contains(loginFlag)) {
            auditStatusTv.setText("审核中");
            auditStatusTv.setBackgroundResource(R.drawable.state_bg);
            auditStatusTv.setTextColor(getResources().getColor(R.color.color_E65F2E));


        } else if (Arrays.asList(enable).contains(loginFlag)) {
            auditStatusTv.setVisibility(View.GONE);
            card.setVisibility(View.VISIBLE);

        } else {
            singe.setVisibility(View.GONE);
            auditStatusTv.setText("登录");
            auditStatusTv.setBackgroundResource(R.drawable.bg_btn);
            auditStatusTv.setTextColor(getResources().getColor(R.color.color_ffffff));

        }
    }

    /**
     * 获取签到状态 等信息
     */
    private void getState() {


        // Without a stored token no request is made, and the screen keeps the status already in
        // preferences.
        String token = SharedPreferencesUtils.getValue(context, "user", "token", "");
        if (token.equals("")) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("way", "android");


        // The reply is decoded into User. The branches below only act on a successful reply with
        // non-null data.
        OkHttpHelper.getInstance().get(API.GetIndexState(), params, new BaseCallback<User>() {

            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onSuccess(Response response, User data) {
                // A successful reply overwrites the stored status and profile fields. A failed
                // reply shows an error only for code 3010.
                if (data.success) {
                    if (data.data != null) {
                        // The button is reset to 签到 only when the user has not checked in, and it
                        // is made visible only for a status in enable. When the user has already
                        // checked in, the button's text and visibility are left as they are.
                        if (!data.data.checkin) {
                            singe.setText("签到");
                            if (Arrays.asList(enable).contains(data.data.status)) {//判断签到权限
                                singe.setVisibility(View.VISIBLE);
                            }
                        }

                        // The status must be stored before getLoginFlag runs, because getLoginFlag
                        // reads it back from preferences, not from the reply.
                        SharedPreferencesUtils.putValue(MainActivity.this, "Setting", "loginFlag", data.data.status);
                        getLoginFlag();

                        // Profile fields are copied as they are into the user preferences. Null
                        // values from the reply are passed straight to putValue.
                        SharedPreferencesUtils.putValue(MainActivity.this, "user", "nick", data.data.nick);
                        SharedPreferencesUtils.putValue(MainActivity.this, "user", "can_modify_photo", data.data.can_modify_photo);
                        SharedPreferencesUtils.putValue(MainActivity.this, "user", "avatar", data.data.avatar);
                        SharedPreferencesUtils.putValue(MainActivity.this, "user", "gender", data.data.gender);

                        SharedPreferencesUtils.putValue(MainActivity.this, "user", "line", data.data.line);
                        SharedPreferencesUtils.putValue(MainActivity.this, "user", "station", data.data.station);
                        SharedPreferencesUtils.putValue(MainActivity.this, "user", "phone", data.data.phone);
                        SharedPreferencesUtils.putValue(MainActivity.this, "user", "name", data.data.name);
                        SharedPreferencesUtils.putValue(MainActivity.this, "user", "signup", data.data.signup);
                        SharedPreferencesUtils.putValue(MainActivity.this, "user", "jobtype", data.data.jobtype);
                        SharedPreferencesUtils.putValue(MainActivity.this, "user", "pid", data.data.pid);
                        SharedPreferencesUtils.putValue(MainActivity.this, "user", "code", data.data.code);
                        SharedPreferencesUtils.putValue(MainActivity.this, "user", "photo", data.data.photo);
                        SharedPreferencesUtils.putValue(MainActivity.this, "user", "squadron_name", data.data.squadron_name);
                        SharedPreferencesUtils.putValue(MainActivity.this, "user", "ryxid", data.data.ryxid);

                        // pb is kept in memory for the roll-call tap, and its two flags are
                        // persisted as pb001 and pb002.
                        if (data.data.pb != null) {
                            pb = data.data.pb;
                            SharedPreferencesUtils.putValue(MainActivity.this, "user", "pb001", pb.PB_001);
                            SharedPreferencesUtils.putValue(MainActivity.this, "user", "pb002", pb.PB_002);
                        }

                        // Shown at most once per day. Example: if show_birthday already holds
                        // today's yyyy-MM-dd string, nothing happens; otherwise the dialog opens
                        // and today is stored. Gender GX_001 passes 1 to the dialog, any other
                        // value passes 0.
                        if (data.data.isBirthday != null && data.data.isBirthday == 1) {
                            String currentDate = dayFormat.format(new Date());
                            String showDate = SharedPreferencesUtils.getValue(MainActivity.this, "user", "show_birthday", "");
                            if (!showDate.equalsIgnoreCase(currentDate)) {
                                //今天生日，显示
                                if (data.data.gender.equalsIgnoreCase("GX_001")) {
                                    showBirthdayDialog(1);
                                } else {
                                    showBirthdayDialog(0);
                                }
                                SharedPreferencesUtils.putValue(MainActivity.this, "user", "show_birthday", currentDate);
                            }
                        }

                        // Same once-per-day rule, keyed by show_holiday. The holiday string is
                        // handed to HolidayActivity as its image URL.
                        if (data.data.holiday != null) {
                            String currentDate = dayFormat.format(new Date());
                            String showDate = SharedPreferencesUtils.getValue(MainActivity.this, "user", "show_holiday", "");
                            if (!showDate.equalsIgnoreCase(currentDate)) {
                                //今天节假日，显示
                                showHoliday(data.data.holiday);
                                SharedPreferencesUtils.putValue(MainActivity.this, "user", "show_holiday", currentDate);
                            }
                        }

                        // This has no daily gate: every successful getState with a non-null
                        // weekReport opens the report page again.
                        if (data.data.weekReport != null) {//有显示的时候
                            showWeekReport();
                        }
                        // The exam menu is shown only for a value of exactly 1. A null or any
                        // other value hides it and clears the static flag.
                        if (data.data.appShowExaminationMenu != null && data.data.appShowExaminationMenu == 1) {//有考试权限

                            appShowExaminationMenu = true;
                            kaoshiLayout.setVisibility(View.VISIBLE);
                            kaoshiLine.setVisibility(View.VISIBLE);
                        } else {
                            appShowExaminationMenu = false;
                            kaoshiLayout.setVisibility(View.GONE);
                            kaoshiLine.setVisibility(View.GONE);
                        }

                        // Null server values are replaced with empty strings or 0 before
                        // comparison, so a missing field compares equal to a cleared local field.
                        if (data.data.quickUploadTypeEnable != null && data.data.quickUploadTypeEnable > 0) {
                            String name1 = data.data.quickUploadTypeName1 != null ? data.data.quickUploadTypeName1 : "";
                            String name2 = data.data.quickUploadTypeName2 != null ? data.data.quickUploadTypeName2 : "";
                            Integer id2 = data.data.quickUploadTypeId2 != null ? data.data.quickUploadTypeId2 : 0;
                            Integer code = data.data.quickUploadTypeCode != null ? data.data.quickUploadTypeCode : 0;
                            Integer code2 = data.data.quickUploadTypeCode2 != null ? data.data.quickUploadTypeCode2 : 0;


                            String action = data.data.quickUploadTypeAction != null ? data.data.quickUploadTypeAction : "";

                            String leftButton = data.data.quickUploadTypeButtonLeft != null ? data.data.quickUploadTypeButtonLeft : "";
                            String rightButton = data.data.quickUploadTypeButtonRight != null ? data.data.quickUploadTypeButtonRight : "";

                            //判断有没有变化

                            boolean changed;
                            // The chain works as an OR: once changed is true, the remaining
                            // comparisons are skipped. The Integer values unbox to numeric
                            // comparisons with the static ints. Example: locally enabled with
                            // eventCode 60 and server code 72 sets changed at the eventCode step.
                            changed = quick_upload_enable == 0;// enable状态有变化

                            changed = changed ? true : !name1.equals(event_type1_name);// 主类型名称有变化
                            changed = changed ? true : !name2.equals(event_type2_name);// 子类型名称有变化

                            changed = changed ? true : !(id2 == event_type2_id);// 子类型ID有变化


                            changed = changed ? true : !(code == eventCode);// eventCode
                            changed = changed ? true : !(code2 == eventCode2);// eventCode2

                            changed = changed ? true : !action.equals(eventAction);// action

                            changed = changed ? true : !leftButton.equals(uploadButtonLeft);// 左按钮
                            changed = changed ? true : !rightButton.equals(uploadButtonRight);// 右按钮

                            // Statics and preferences are written only when something differs, so
                            // identical replies leave preferences untouched.
                            if (changed) {
                                event_type1_name = name1;
                                event_type2_name = name2;
                                event_type2_id = id2;

                                eventCode = code;
                                eventCode2 = code2;
                                eventAction = action;

                                uploadButtonLeft = leftButton;
                                uploadButtonRight = rightButton;

                                quick_upload_enable = 1;

                                SharedPreferencesUtils.putValue(MainActivity.this, "Setting", "quick_upload_enable", quick_upload_enable);

                                SharedPreferencesUtils.putValue(MainActivity.this, "Setting", "event_type1_name", event_type1_name);
                                SharedPreferencesUtils.putValue(MainActivity.this, "Setting", "event_type2_name", event_type2_name);
                                SharedPreferencesUtils.putValue(MainActivity.this, "Setting", "event_type2_id", event_type2_id);

                                SharedPreferencesUtils.putValue(MainActivity.this, "Setting", "eventCode", eventCode);
                                SharedPreferencesUtils.putValue(MainActivity.this, "Setting", "eventCode2", eventCode2);
                                SharedPreferencesUtils.putValue(MainActivity.this, "Setting", "eventAction", eventAction);

                                SharedPreferencesUtils.putValue(MainActivity.this, "Setting", "uploadButtonLeft", uploadButtonLeft);
                                SharedPreferencesUtils.putValue(MainActivity.this, "Setting", "uploadButtonRight", uploadButtonRight);
                            }

                            // uploadType is reset to 0 and the two-button row is shown, whether or
                            // not anything changed.
                            uploadType = 0;
                            switchUpload(true);
                        } else {
                            boolean changed;
                            // Disabling clears every quick-upload field to empty or 0 and persists
                            // that, so the next onCreate shows the single button. If quick upload
                            // was already 0, nothing is written.
                            changed = quick_upload_enable != 0;// enable状态有变化

                            if (changed) {
                                quick_upload_enable = 0;
                                event_type1_name = "";
                                event_type2_name = "";
                                event_type2_id = 0;

                                eventCode = 0;
                                eventCode2 = 0;
                                eventAction = "";

                                uploadButtonLeft = "";
                                uploadButtonRight = "";

                                SharedPreferencesUtils.putValue(MainActivity.this, "Setting", "quick_upload_enable", quick_upload_enable);

                                SharedPreferencesUtils.putValue(MainActivity.this, "Setting", "event_type1_name", event_type1_name);
                                SharedPreferencesUtils.putValue(MainActivity.this, "Setting", "event_type2_name", event_type2_name);
                                SharedPreferencesUtils.putValue(MainActivity.this, "Setting", "event_type2_id", event_type2_id);

                                SharedPreferencesUtils.putValue(MainActivity.this, "Setting", "eventCode", eventCode);
                                SharedPreferencesUtils.putValue(MainActivity.this, "Setting", "eventCode2", eventCode2);
                                SharedPreferencesUtils.putValue(MainActivity.this, "Setting", "eventAction", eventAction);

                                SharedPreferencesUtils.putValue(MainActivity.this, "Setting", "uploadButtonLeft", uploadButtonLeft);
                                SharedPreferencesUtils.putValue(MainActivity.this, "Setting", "uploadButtonRight", uploadButtonRight);
                            }


                            switchUpload(false);
                        }


                    }

                } else {
                    // Only error code 3010 is shown. Any other unsuccessful reply is dropped
                    // without a message.
                    if (data.code == 3010) {
                        showError(data.code, data.msg);
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every tap also schedules the update-info fetch again if nothing is cached yet.
        checkLatestInformation(this);

        // The status is re-read because a getState reply may have stored a new one since the last
        // render.
        loginFlag = SharedPreferencesUtils.getValue(this, "Setting", "loginFlag", "");

        Intent intent = new Intent();
        String token = SharedPreferencesUtils.getValue(context, "user", "token", "");
        // This first switch runs the tapped view's own action. The second switch below then
        // applies the status-based redirect to every view except personal and hotline.
        switch (v.getId()) {

            case R.id.card:
                if (Arrays.asList(enable).contains(loginFlag)) {
                    intent.setClass(context, EmployeesCardActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.hotline:
                // Opens the call confirmation dialog for the hotline number passed here.
                initDialog("010-55501234");
                break;

            case R.id.personal://个人中心
                // Any non-empty status opens the personal page. An empty status opens
                // LoginActivity instead.
                if (!"".equals(loginFlag)) {
                    startActivity(new Intent(this, PersonalActivity.class));
                } else {
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.point_rl://点位

                // Tasks, training, uploads, the card and roll call open only for a status in
                // enable. For other statuses the second switch decides.
                if (Arrays.asList(enable).contains(loginFlag)) {
                    startActivity(new Intent(this, TaskActivity.class));
                }

                break;

            case R.id.train_rl://培训

                if (Arrays.asList(enable).contains(loginFlag)) {
                    startActivity(new Intent(this, TrainActivity.class));
                }

                break;

            case R.id.myupload://我的上传

                if (Arrays.asList(enable).contains(loginFlag)) {
                    startActivity(new Intent(this, MyUploadListActivity.class));
                }

                break;

            case R.id.uploadnow:
            // The single and left buttons both use uploadType 0. The right button uses 1, which
            // makes onActivityResult attach the quick-upload event fields.
            case R.id.uploadLeft://上报
                if (Arrays.asList(enable).contains(loginFlag)) {
                    uploadType = 0;
                    showSelectPictureAndVideoMenu();
                }

                break;

            case R.id.uploadRight://上报
                if (Arrays.asList(enable).contains(loginFlag)) {
                    uploadType = 1;
                    showSelectPictureAndVideoMenu();
                }

                break;

            case R.id.audit_status_tv://认证状态
                // Enabled users and users with no status both go to LoginActivity. Every other
                // status is handled by the second switch.
                if (Arrays.asList(enable).contains(loginFlag)) {

                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);

                } else if ("".equals(loginFlag)) {

                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.carroll://点名

                if (Arrays.asList(enable).contains(loginFlag)) {

                    // Either pb flag routes to WelfareActivity. A null pb falls through to
                    // CarRollActivity.
                    if (pb != null && (pb.PB_001 || pb.PB_002)) {
                        startActivity(new Intent(this, WelfareActivity.class));
                    } else {
                        startActivity(new Intent(this, CarRollActivity.class));
                    }
                }
                break;

            case R.id.ks_daily_rl://每日答题

                // The exam pages require status US_011 exactly and a non-empty token. Returning
                // early on an empty token also skips the second switch and the transition
                // animation.
                if ("US_011".equals(loginFlag)) {
                    if (token == null || token.equals("")) {
                        return;
                    }
                    Intent intent1 = new Intent(this, WebViewActivity.class);
                    intent1.putExtra("webTitle", "每日答题");
                    // The token is appended to the exam page URL. denyGoBack is an extra passed
                    // for WebViewActivity to interpret.
                    intent1.putExtra("webUrl", "https://exam.example/volunterrExam/dailyExam?token=" + token);
                    intent1.putExtra("shownotoken", true);
                    intent1.putExtra("hideTitle", true);
                    intent1.putExtra("denyGoBack", true);
                    startActivity(intent1);
                }
                break;
            case R.id.ks_special_rl://专项答题

                if ("US_011".equals(loginFlag)) {
                    if (token == null || token.equals("")) {
                        return;
                    }
                    Intent intent1 = new Intent(this, WebViewActivity.class);
                    intent1.putExtra("webTitle", "专项答题");
                    intent1.putExtra("webUrl", "https://exam.example/volunterrExam/specialExam?token=" + token);
                    intent1.putExtra("shownotoken", true);
                    intent1.putExtra("hideTitle", true);
                    intent1.putExtra("denyGoBack", true);
                    startActivity(intent1);
                }
                break;

            case R.id.singe://签到

                // The network check comes before the enable check, so a tap without a connection
                // shows the error whatever the status is.
                if (!getNetState()) {
                    showError(1, "请检查网络");
                    return;
                }

                if (Arrays.asList(enable).contains(loginFlag)) {
                    // The progress dialog covers the POST, and both callbacks dismiss it before
                    // doing anything else.
                    showProgressDialog();
                    Map<String, String> params = new HashMap<>();
                    params.put("token", token);
                    params.put("ApiVersion", BuildConfig.ApiVersion + "");

                    OkHttpHelper.getInstance().post(API.CheckIn(), params, new BaseCallback<CheckInBean>() {

                        @Override
                        public void onFailure(Request request, IOException e) {
                            dismissProgressDialog();
                            showError(2, "服务器连接失败");
                        }

                        @Override
                        public void onSuccess(Response response, CheckInBean data) {
                            dismissProgressDialog();

                            // State 0 shows the consecutive-day count on two lines, e.g. days 5
                            // gives 5天 with 连续签到 below it. Any other state shows 已签到. Either way
                            // the zoom animation chain then starts.
                            if (data.isSuccess()) {
                                if (data.getData().getState() == 0) {

                                    String days = data.getData().getDays() + "天" + "\n" + "连续签到";

                                    singe.setText(days);

                                } else {
                                    singe.setText("已签到");

                                }
                                singe.startAnimation(animation1);
                            } else {
                                showError(data.code, data.msg);


                            }
                        }
                    });

                    // Three zoom animations run in sequence: the end of zoom1 starts zoom2, and
                    // the end of zoom2 starts zoom3 and hides the check-in button.
                    animation1 = AnimationUtils.loadAnimation(context, R.anim.zoom1);
                    animation2 = AnimationUtils.loadAnimation(context, R.anim.zoom2);
                    animation3 = AnimationUtils.loadAnimation(context, R.anim.zoom3);
                    animation1.setAnimationListener(new Animation.AnimationListener() {


                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            singe.startAnimation(animation2);
                        }
                    });
                    animation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            singe.startAnimation(animation3);
                            singe.setVisibility(View.GONE);
                        }
                    });
                }

                break;

            default:
                break;
        }
        // Example: with status US_000, a tap on the point tile does nothing in the first switch
        // and opens CameraActivity for the ID-card front here. With an empty status, the status
        // button already started LoginActivity above, and the id check in the last branch keeps it
        // from being started twice.
        switch (v.getId()) {
            case R.id.personal:
            case R.id.hotline:
                break;
            default:
                if ("US_000".equals(loginFlag) || "US_007".equals(loginFlag)) {
                    intent.setClass(context, CameraActivity.class);
                    // The camera's output path comes from FileUtil.getSaveFile on the application
                    // context.
                    intent.putExtra("outputFilePath", FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                    intent.putExtra("contentType", "IDCardFront");
                    startActivity(intent);
                } else if ("US_100".equals(loginFlag)) {
                    intent.setClass(context, ApplicationTrainingActivity.class);
                    startActivity(intent);
                } else if ("US_001".equals(loginFlag)) {
                    showError(1, "您的申请正在等待审核，请您耐心等候");
                } else if (Arrays.asList(inAuditStatus).contains(loginFlag)) {
                    showError(1, "您的申请正在审核中，请您耐心等候");
                } else if (Arrays.asList(enable).contains(loginFlag)) {

                    intent.setClass(context, LoginActivity.class);

                } else if (v.getId() != R.id.audit_status_tv) {
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
        // The slide transition is applied after both switches for every tap that reaches this
        // point.
        overridePendingTransition(R.anim.in_from_right,
                R.anim.out_from_left);

    }

    /**
     * app申请选择图片或视频
     */
    private void showSelectPictureAndVideoMenu(){
        // The video option goes through recordVideo, which checks free space first. The photo
        // option checks only camera and write permissions, with flag 2.
        new SelectDialog(context)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSelectItem("视频", SelectDialog.SelectItemColor.lightblack, someThing -> recordVideo())
                .addSelectItem("拍照", SelectDialog.SelectItemColor.lightblack, someThing -> {
                    checkCameraPermission(VIDEO_PERMISSION2, 2);

                })
                .show();
    }

    /**
     * 显示今日生日祝福
     *
     * @param num1
     */
    public void showBirthdayDialog(int num1) {
        // num1 is 1 or 0, as chosen by getState from the gender code. The dialog closes on a touch
        // outside it.
        BirthdayDialog birthdayDialog = new BirthdayDialog(this, num1);
        birthdayDialog.show();
        birthdayDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * 显示本周成就
     */
    public void showWeekReport() {
        // Needs a token because the token is put into the report URL. Without one, nothing opens.
        String token = SharedPreferencesUtils.getValue(context, "user", "token", "");
        if (token == null || token.equals("")) {
            return;
        }

        // The time is set to midnight. Only the date is formatted, so the milliseconds that are
        // not cleared have no effect.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // Each offset lands on the Monday of the previous Monday-to-Sunday week. Example: on a
        // Thursday, -10 is 3 days back to this week's Monday plus 7 more. On a Sunday, -13 is 6
        // days back to this week's Monday plus 7.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                calendar.add(Calendar.DAY_OF_YEAR, -13);
                break;
            case Calendar.MONDAY:
                calendar.add(Calendar.DAY_OF_YEAR, -7);
                break;
            case Calendar.TUESDAY:
                calendar.add(Calendar.DAY_OF_YEAR, -8);
                break;
            case Calendar.WEDNESDAY:
                calendar.add(Calendar.DAY_OF_YEAR, -9);
                break;
            case Calendar.THURSDAY:
                calendar.add(Calendar.DAY_OF_YEAR, -10);
                break;
            case Calendar.FRIDAY:
                calendar.add(Calendar.DAY_OF_YEAR, -11);
                break;
            case Calendar.SATURDAY:
                calendar.add(Calendar.DAY_OF_YEAR, -12);
                break;
            default:
                break;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);


        Intent intent = new Intent(this, WebViewActivity.class);
        String webName = "本周成就";

        intent.putExtra("webTitle", webName);
        String webUrl = API.weekReport();
        webUrl += "?token=" + token;
        // day1 is that Monday formatted as yyyy-MM-dd.
        webUrl += "&day1=" + simpleDateFormat.format(calendar.getTime());
        intent.putExtra("webUrl", webUrl);
        intent.putExtra("shownotoken", true);
        intent.putExtra("hideTitle", true);
        startActivity(intent);
    }

    /**
     * 显示节假日祝福
     *
     * @param url
     */
    public void showHoliday(String url) {
        // The holiday value from getState is passed on unchanged as imageUrl.
        Intent intent = new Intent(this, HolidayActivity.class);
        intent.putExtra("imageUrl", url);
        startActivity(intent);
    }


    public void initDialog(final String number) {

        // The dialog shows the number with 取消 and 呼叫 buttons. Both buttons dismiss it before
        // acting.
        final ConfirmDialog confirmDialog = new ConfirmDialog(context, number, "取消", "呼叫", false);
        confirmDialog.show();
        confirmDialog.setClickListener(new ConfirmDialog.ClickListenerInterface() {

            /**
             * 确定点击事件
             */
            @Override
            public void doConfirm() {
                confirmDialog.dismiss();

                // On API 23+ a missing CALL_PHONE is requested under REQUEST_CODE, and the call
                // happens later in onRequestPermissionsResult. With the permission present, or on
                // older versions, the call is placed at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE);
                    } else {
                        callPhone(number);
                    }
                } else {
                    callPhone(number);
                }
            }

            @Override
            public void doCancel() {
                confirmDialog.dismiss();

            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request code is handled independently. Codes without a branch, such as the two
        // storage codes, end here with no action.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == LOCATION_CODE) {
            // Both entries are read because LOCATION_CODE asked for fine and coarse location
            // together. Location updates start only when both were granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                gpsUtils.getLngAndLat(new GPSUtils.OnLocationResultListener() {
                    @Override
                    public void onLocationResult(Location location) {
                    }

                    @Override
                    public void OnLocationChange(Location location) {
                        uploadLocation(location);
                    }
                });

            }
        }

        if (requestCode == REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On grant the fixed hotline number is dialled. On a denial DialogParmin offers to
                // enable the permission. An empty result array, which Android returns when the
                // request is interrupted, does nothing.
                callPhone("010-55501234");
            } else if (grantResults.length > 0) {
                DialogParmin("是否打开拨打电话权限");
            }
        }

        if (requestCode == REQUEST_CAMERA) {
            // granted ends true only if every result is granted, because the loop stops at the
            // first denial. With an empty array it stays false.
            boolean granted = false;
            for (int grantResult : grantResults) {
                granted = grantResult == PackageManager.PERMISSION_GRANTED;

                if (!granted) {
                    break;
                }
            }

            if (granted) {
                // flag1 resumes the action chosen before the prompt: 1 opens RecordVideoActivity
                // with the current uploadType, 2 takes a photo through PhotoUtils, 3 opens the
                // album.
                if (flag1 == 1) {
                    Toast.makeText(this, "已授权", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, RecordVideoActivity.class);
                    intent.putExtra("useSpecialUploadType", uploadType);
                    intent.putExtra("fromActivity", 0);
                    startActivity(intent);
                }
                if (flag1 == 2) {
                    PhotoUtils.takePhoto(this);
                }

                if (flag1 == 3) {
                    startAlbum();
                }
            } else {

                // The first denial only records camerflag, a flag that takePhoto also uses. From
                // the second denial on, a dialog names the permission taken from permissions[0].
                if (!SharedPreferencesUtils.getValue(context, "config", "camerflag", false)) {

                    SharedPreferencesUtils.putValue(context, "config", "camerflag", true);

                } else {

                    String msg = "是否打开";

                    // Example: a request array starting with RECORD_AUDIO gives 是否打开录制音频权限, and
                    // any other first entry gives 是否打开拍照权限.
                    if (permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
                        msg += "录制音频";
                    } else {
                        msg += "拍照";
                    }

                    msg += "权限";

                    // A first entry of WRITE_EXTERNAL_STORAGE replaces the whole message with the
                    // file-access text.
                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        msg = "是否打开读写本地文件权限";
                    }
                    DialogParmin(msg);

                }
            }
        }

    }


    /**
     * 拨打号码
     *
     * @param number
     */
    private void callPhone(String number) {
        // ACTION_CALL dials without showing the dialer first and needs CALL_PHONE.
        Uri uri = Uri.parse("tel:" + number);
        Intent intent = new Intent(Intent.ACTION_CALL, uri);

        // Without the permission the method returns silently and no call is placed.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);

    }

    private void recordVideo() {
        // Requires at least 5 * 1024 * 1024 = 5,242,880 free bytes. Example: 1,000 free blocks of
        // 4,096 bytes is 4,096,000, too little, so the toast is shown instead.
        if (getFreeSpace() >= 5 * 1024 * 1024) {
            checkCameraPermission(VIDEO_PERMISSION, 1);
        } else {
            Toast.makeText(this, "剩余空间不够充足，请清理一下再试一次", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从相册获取
     */
    private void startAlbum() {
        // ACTION_PICK with a combined image and video MIME type. The chosen item comes back in
        // onActivityResult as CHOOSE_IMG.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*,video/*");
        startActivityForResult(intent, CHOOSE_IMG);
    }

    private void takePhoto() {
        // Captures into getSDPath/Photo_Metro/<current millis>.jpg, creating the folder first if
        // it does not exist. If the folder cannot be created, nothing happens.
        String dirPath = Utils.getSDPath(getApplicationContext());

        // When the camera is unusable, the camerflag rule applies: the first time the flag is only
        // recorded, and later times show the permission dialog.
        if (Utils.isCameraUseable()) {
            File dir = new File(dirPath + "/Photo_Metro/");
            if (dir.exists() || dir.mkdirs()) {
                String fileName = String.valueOf(System.currentTimeMillis());
                saveFile = new File(dirPath + "/Photo_Metro/" + fileName + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));
                startActivityForResult(intent, TAKE_PHOTO);
            }
        } else {
            if (!SharedPreferencesUtils.getValue(context, "config", "camerflag", false)) {

                SharedPreferencesUtils.putValue(context, "config", "camerflag", true);

            } else {

                DialogParmin("是否打开拍照权限");

            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // dirPath is used only to build the thumbnail path for a picked video.
        String dirPath = Utils.getSDPath(getApplicationContext());
        // Result codes 555 and 0x1C8 only show messages. The upload flow lives in the CHOOSE_IMG
        // and TAKE_PHOTO branches below.
        if (requestCode == 555 && data != null) { // 识别成功回调
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // result_type 1 shows the decoded text, 2 shows a failure toast, and any other value
            // shows nothing.
            if (bundle.getInt("result_type") == 1) {
                Toast.makeText(this, "解析结果:" + bundle.getString("result_string"), Toast.LENGTH_LONG).show();
            } else if (bundle.getInt("result_type") == 2) {
                Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == 0x1C8 && resultCode == RESULT_OK) {

            DialogParmin("是否打开拍照权限");

        }

        // A picked image or video becomes an ImgAndVideoBean for UploadInfoActivity. A cancel or
        // missing data skips this branch.
        if (requestCode == CHOOSE_IMG && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            String filePath = "";
            // A URI with an authority is treated as a content URI, and the path is read from the
            // DATA column of its first row. A URI without an authority uses its path directly.
            if (imageUri != null && imageUri.getAuthority() != null && imageUri.getAuthority().length() != 0) {
                Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
                if (cursor == null) {
                    Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // If moveToFirst fails the index is -1, so an empty cursor is treated like a
                    // missing column. The cursor is closed before the toast-and-return either way.
                    int index = cursor.moveToFirst() ? cursor.getColumnIndex(MediaStore.Images.Media.DATA) : -1;
                    if (index >= 0) {
                        filePath = cursor.getString(index);
                    }
                    cursor.close();
                    if (index < 0) {
                        Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } else {

                if (imageUri != null) {
                    filePath = imageUri.getPath();
                }
            }

            ImgAndVideoBean bean = new ImgAndVideoBean();
            // Only paths ending in .mp4 are handled as video. Any other path, including other
            // video formats, is passed on as an image.
            if (filePath != null && filePath.endsWith(".mp4")) {
                bean.setVideosrc(filePath);

                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(filePath);
                // The duration is read in milliseconds. A null duration is rejected, and every
                // exit path releases the retriever.
                String ti = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (ti == null) {
                    Toast.makeText(getApplicationContext(), "视频时长不正确，请重新选择", Toast.LENGTH_SHORT).show();
                    releaseRetriever(mmr);
                    return;
                }
                // Example: 10,999 passes, while 11,000 and above is rejected with the 10-second
                // message.
                int duration = Integer.parseInt(ti);
                if (duration >= 11 * 1000) {
                    Toast.makeText(getApplicationContext(), "视频时长超过10秒请重新选择", Toast.LENGTH_SHORT).show();
                    releaseRetriever(mmr);
                    return;
                }
                // A frame taken from the video is saved as <millis>.jpg through
                // Utils.saveBitmap2file.
                Bitmap bmp = mmr.getFrameAtTime();
                releaseRetriever(mmr);

                String picName = System.currentTimeMillis() + ".jpg";
                Utils.saveBitmap2file(getApplicationContext(), bmp, picName);

                // imgsrc is built from getSDPath, Photo_Metro and the same generated name.
                // videosrc keeps the original video path, and the type is marked video.
                filePath = dirPath + "/Photo_Metro/" + picName;


                bean.setType("video");
            }
            bean.setImgsrc(filePath);
            Intent intent = new Intent();
            intent.setClass(this, UploadInfoActivity.class);
            intent.putExtra("bean", bean);

            // Right-button uploads (uploadType 1) carry the quick-upload action, both codes, both
            // type names and the sub-type id to UploadInfoActivity.
            if (uploadType == 1) {
                intent.putExtra("action1", eventAction);

                intent.putExtra("code1", eventCode);
                intent.putExtra("code2", eventCode2);

                intent.putExtra("event_type1_name", event_type1_name);
                intent.putExtra("event_type2_name", event_type2_name);

                intent.putExtra("event_type2_id", event_type2_id);
            }

            startActivity(intent);

        }

        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            // The photo path comes from PhotoUtils.getPhotoPath(). If no file exists there, for
            // example because the capture wrote nothing, no upload screen opens.
            if (new File(PhotoUtils.getPhotoPath()).exists()) {
                ImgAndVideoBean bean = new ImgAndVideoBean();
                Intent intent = new Intent();
                intent.setClass(this, UploadInfoActivity.class);
                bean.setImgsrc(PhotoUtils.getPhotoPath());
                intent.putExtra("bean", bean);

                if (uploadType == 1) {
                    intent.putExtra("action1", eventAction);

                    intent.putExtra("code1", eventCode);
                    intent.putExtra("code2", eventCode2);

                    intent.putExtra("event_type1_name", event_type1_name);
                    intent.putExtra("event_type2_name", event_type2_name);

                    intent.putExtra("event_type2_id", event_type2_id);
                }

                startActivity(intent);
            }
        }
    }

    /**
     * Exceptions from release() are printed and swallowed, so callers can return normally right
     * after.
     */
    private void releaseRetriever(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Free bytes = available blocks × block size on the filesystem that holds getSDPath. Example:
     * 2,000 blocks × 4,096 bytes = 8,192,000.
     */
    public long getFreeSpace() {
        String dirPath = Utils.getSDPath(getApplicationContext());
        File path = new File(dirPath);
        StatFs stat = new StatFs(path.getPath());
        long availableBlocks;
        long blockSize;
        // Below API 18 only the int getters exist. From 18 on, the long versions are used so large
        // volumes do not overflow.
        if (Build.VERSION.SDK_INT < 18) {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        } else {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        }
        return availableBlocks * blockSize;
    }

    /**
     * 权限检查
     */
    private void checkCameraPermission(String[] permission, int flag) {
        // flag1 is stored before any request, so the permission result can tell which action to
        // resume.
        NO_VIDEO_PERMISSION.clear();
        flag1 = flag;
        if (Build.VERSION.SDK_INT >= 23) {

            // Only the missing permissions are collected, and only those are requested.
            for (String aVIDEO_PERMISSION : permission) {
                int check = ActivityCompat.checkSelfPermission(this, aVIDEO_PERMISSION);
                if (check != PackageManager.PERMISSION_GRANTED) {
                    NO_VIDEO_PERMISSION.add(aVIDEO_PERMISSION);
                }

            }
            // If nothing is missing, the chosen action runs at once: 1 video, 2 photo, 3 album.
            if (NO_VIDEO_PERMISSION.size() == 0) {
                if (flag == 1) {
                    Intent intent = new Intent(this, RecordVideoActivity.class);
                    intent.putExtra("useSpecialUploadType", uploadType);
                    intent.putExtra("fromActivity", 0);
                    startActivity(intent);
                }
                if (flag == 2) {
                    PhotoUtils.takePhoto(this);
                }

                if (flag == 3) {
                    startAlbum();
                }
            } else {
                // The list is copied into a correctly sized array and requested under
                // REQUEST_CAMERA.
                String[] NO_PERMISSION = new String[NO_VIDEO_PERMISSION.size()];
                ActivityCompat.requestPermissions(this, NO_VIDEO_PERMISSION.toArray(NO_PERMISSION), REQUEST_CAMERA);
            }

        } else {

            // Below API 23 permissions are granted at install, so the action runs directly. Video
            // is started for a result with request code 456 here.
            if (flag == 1) {
                Intent intent = new Intent(this, RecordVideoActivity.class);
                intent.putExtra("useSpecialUploadType", uploadType);
                intent.putExtra("fromActivity", 0);
                startActivityForResult(intent, 456);
            }

            if (flag == 2) {
                PhotoUtils.takePhoto(this);
            }

            if (flag == 3) {
                startAlbum();
            }
        }
    }


    /**
     * 监听返回键，按两次返回退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is routed to exit() and returns false without calling super.onKeyDown, so
        // the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {   //监听到点击了后退键
            exit();
            return false;
        }

        return super.onKeyDown(keyCode, event);

    }

    private void exit() {
        // The first press arms isExit and shows the prompt. A second press while armed finishes
        // the activity and ends the process with System.exit(0).
        if (!isExit) {
            isExit = true;
            Toast.makeText(this.getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // Message 0 arrives after 2000 ms, and MyHandler clears isExit then, closing the
            // double-press window.
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            this.finish();
            System.exit(0);
        }
    }


    /**
     * 获取更新信息
     */
    public static void getLatestInformation(Context context) {
        // Static and context-based, so other screens can trigger it. While a request is running,
        // later calls return at once.
        if (loadingLatestInfo) {
            return;
        }
        // The callback uses the application context for preferences. The passed context is used
        // only to show an error.
        Context mContext = context.getApplicationContext();
        try {
            loadingLatestInfo = true;

            Map<String, String> params = new HashMap<>();
            // All four update times are sent as 0, regardless of the times stored in the update
            // preferences below.
            params.put("dicUpdateTime", "0");

            params.put("stationUpdateTime", "0");
            params.put("stationAreaUpdateTime", "0");

            params.put("ruleListUpdateTime", "0");

            // The reply is decoded into UpdateInfo. Every path out of the callback clears
            // loadingLatestInfo.
            OkHttpHelper.getInstance().get(API.UpdateInfos(), params, new BaseCallback<UpdateInfo>() {

                @Override
                public void onFailure(Request request, IOException e) {
                    loadingLatestInfo = false;
                }

                @Override
                public void onSuccess(Response response, UpdateInfo updateInfo) {
                    // Only a successful reply is merged. An unsuccessful one shows its code and
                    // message when possible.
                    if (updateInfo.success) {

                        // Merges into the cached object, or into a new one when nothing is cached.
                        // Example: a reply with 40 stations and an empty rule list saves the new
                        // stations and keeps the cached rules.
                        UpdateInfo updateInfo1 = (UpdateInfo) SharedPreferencesUtils.readObject(mContext, "updateInfos");
                        if (updateInfo1 == null) {
                            updateInfo1 = new UpdateInfo();
                        }

                        boolean saveNew = false;

                        // 站点信息
                        if (updateInfo.data.stationList != null && updateInfo.data.stationList.size() > 0) {
                            // The container and list are created on demand. A non-empty reply list
                            // then replaces the cached list as a whole, and its update time is
                            // stored under update.
                            if (updateInfo1.data == null) {
                                updateInfo1.data = new Update();
                            }
                            if (updateInfo1.data.stationList == null) {
                                updateInfo1.data.stationList = new ArrayList<>();
                            }
                            updateInfo1.data.stationList = updateInfo.data.stationList;
                            saveNew = true;
                            SharedPreferencesUtils.putValue(mContext, "update", "stationUpdateTime", updateInfo.data.stationUpdateTime);
                        }

                        // 规章制度
                        if (updateInfo.data.ruleList != null && updateInfo.data.ruleList.size() > 0) {
                            // Rules follow the same replace-when-non-empty rule and store
                            // ruleListUpdateTime.
                            if (updateInfo1.data == null) {
                                updateInfo1.data = new Update();
                            }
                            updateInfo1.data.ruleList = updateInfo.data.ruleList;
                            saveNew = true;
                            SharedPreferencesUtils.putValue(mContext, "update", "ruleListUpdateTime", updateInfo.data.ruleListUpdateTime);
                        }


                        // 字典信息
                        if (updateInfo.data.dicList != null && updateInfo.data.dicList.size() > 0) {
                            // Dictionary entries follow the same rule and store dicUpdateTime.
                            if (updateInfo1.data == null) {
                                updateInfo1.data = new Update();
                            }
                            if (updateInfo1.data.dicList == null) {
                                updateInfo1.data.dicList = new ArrayList<>();
                            }
                            updateInfo1.data.dicList = updateInfo.data.dicList;
                            saveNew = true;
                            SharedPreferencesUtils.putValue(mContext, "update", "dicUpdateTime", updateInfo.data.dicUpdateTime);
                        }


                        // The object is rewritten only when at least one list was replaced. An
                        // all-empty reply on an empty cache leaves nothing saved, so
                        // checkLatestInformation keeps scheduling fetches.
                        if (saveNew) {
                            SharedPreferencesUtils.saveObject(mContext, "updateInfos", updateInfo1);
                        }
                    } else {
                        // An error is shown only when the original context is a BaseActivity.
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showError(updateInfo.code, updateInfo.msg);
                        }
                    }
                    // Cleared after handling so the next call can fetch again.
                    loadingLatestInfo = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A synchronous failure while building or queuing the request also clears the flag.
            loadingLatestInfo = false;
        }
    }

    public void updateDialog(String description, boolean force, String url, String versionName) {
        // The dialog cannot be dismissed by back or an outside touch. force and the version name
        // are handed to VersionDialog.
        final VersionDialog confirmDialog = new VersionDialog(context, description, force, versionName);
        confirmDialog.setCancelable(false);
        confirmDialog.show();
        confirmDialog.setClicklistener(new VersionDialog.ClickListenerInterface() {

            /**
             * 确定点击事件
             */
            @Override
            public void doConfirm() {

                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                // Opens the download URL with ACTION_VIEW only if some activity resolves it.
                // Otherwise an error is shown.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    showError(1, "没有安装浏览器，无法下载");
                }
            }

            @Override
            public void doCancel() {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * 检查APP更新信息
     */
    public void getVersion() {

        // The 24-hour window is checked twice. The first check skips the request; the check in the
        // callback stops a reply to an earlier request from showing a second dialog once
        // updateAppAlertTime has been refreshed.
        long currentTime = System.currentTimeMillis();

        if (currentTime - updateAppAlertTime < 24 * 60 * 60 * 1000) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("platform", "android");
        // The request reports version 1 along with the device's manufacturer, product and SDK
        // level.
        params.put("version", "1");
        params.put("manufacture", Build.MANUFACTURER);
        params.put("product", Build.PRODUCT);
        params.put("sdk", Build.VERSION.SDK_INT + "");

        OkHttpHelper.getInstance().get(API.getVersion(), params, new BaseCallback<VersionInfo>() {

            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onSuccess(Response response, VersionInfo getModel) {
                // Example: updateAppAlertTime 0 and a reply with code 2 shows the dialog and
                // stamps the time, so resumes in the next 86,400,000 ms send no request.
                // Exceptions from a malformed reply are printed and ignored.
                try {
                    if (getModel.data != null) {

                        if (getModel.data.code != null && getModel.data.code > 1) {

                            if (System.currentTimeMillis() - updateAppAlertTime > 24 * 60 * 60 * 1000) {
                                updateAppAlertTime = System.currentTimeMillis();
                                updateDialog(getModel.data.description, getModel.data.force, getModel.data.download, getModel.data.name);
                            }

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * 系统未读消息接口
     */
    public void getUnRead() {

        // Called on resume and through the push receiver callback registered in onCreate. The
        // request is sent even when the token is empty.
        String token = SharedPreferencesUtils.getValue(context, "user", "token", "");

        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        // The reply is read as a raw String and parsed by hand below.
        OkHttpHelper.getInstance().get(API.UnRead(), params, new BaseCallback<String>() {

            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onSuccess(Response response, String data) {
                try {
                    // A reply with success true and countNumber above 0 shows the badge, e.g. 3
                    // gives the text 3. A count of 0 or a false success hides it. A parse error
                    // leaves the badge unchanged.
                    JSONObject jsonObject = new JSONObject(data);


                    if (jsonObject.getBoolean("success")) {
                        int number = jsonObject.getJSONObject("data").getInt("countNumber");

                        if (number > 0) {
                            unreadBadge.setVisibility(View.VISIBLE);
                            unreadBadge.setText("" + number + "");
                        } else {
                            unreadBadge.setVisibility(View.GONE);
                        }
                    } else {
                        unreadBadge.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location listener, so location changes are no longer uploaded after the screen
        // is gone.
        gpsUtils.removeListener();
        // The handler is a static field, so its pending posts (the delayed fetch and the exit
        // reset) are removed here.
        mHandler.removeCallbacksAndMessages(null);
    }


    /*更新位置信息*/
    public void uploadLocation(Location location) {
        // Posts each location change with the stored token and the API version. The reply is
        // ignored on success and on failure.
        String token = SharedPreferencesUtils.getValue(context, "user", "token", "");
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("ApiVersion", BuildConfig.ApiVersion + "");
        params.put("longitude", location.getLongitude() + "");
        params.put("latitude", location.getLatitude() + "");


        // The coordinates are sent as their default decimal string forms.
        OkHttpHelper.getInstance().post(API.uploadLocation(), params, new BaseCallback<String>() {

            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onSuccess(Response response, String data) {
            }
        });
    }

    /**
     * Holds the activity weakly, so a queued message does not keep a finished activity reachable.
     */
    static class MyHandler extends Handler {
        private final WeakReference<MainActivity> mOuter;

        MyHandler(MainActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, the message is dropped.
            MainActivity outer = mOuter.get();
            if (outer == null) {
                return;
            }
            // Any message that reaches here clears isExit, which ends the double-back window
            // opened by exit().
            super.handleMessage(msg);
            isExit = false;
        }
    }

}
