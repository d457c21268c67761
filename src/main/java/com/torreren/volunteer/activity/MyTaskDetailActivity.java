/*
 * Shows one scheduled task, fetched again on every resume by the scheduleId extra, and lets the
 * user act on it. For tasks whose isEmergency is 0, the main button starts a QR scan, and the
 * scanned string is posted to the server. For kinds 1 and 2, the button opens a menu to pick from
 * the album, record a video or take a photo. Each capture passes a permission check and, for kind
 * 2, an optional hint screen, then comes back through onActivityResult. There the file path and
 * the cached task fields are packed into an ImgAndVideoBean, handed to
 * EmergencyUploadInfoActivity, and this screen finishes. taskDetailBean and the cached station,
 * rule and time fields are set by getTaskDetail or restored in onCreate, and the static flag1
 * carries the chosen capture across a permission request.
 */
package com.torreren.volunteer.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;

import com.torreren.volunteer.BuildConfig;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.ImgAndVideoBean;
import com.torreren.volunteer.bean.MyTaskDetailBean;
import com.torreren.volunteer.bean.SchedulesBean;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.DateUtils;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.PhotoUtils;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.utils.Utils;
import com.torreren.volunteer.widgets.SelectDialog;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one task's detail. Request codes used with startActivityForResult here: 555 is the QR
 * scan, 456 is video recording, 666, 667 and 668 are hint screens, 2 is the album and 3 is the
 * photo capture.
 */
public class MyTaskDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView name, content, next_btn, occupation_tv, tv_type, tv_point, textMore;
    private RelativeLayout rl_timeLong, ll_submit;
    private TextView state, timeLong, tv_timeLong, state2;
    private LinearLayout ll_time;
    private ImageView verify;
    private LinearLayout checkLayout;
    private RelativeLayout validTimeLayout;
    private ImageView iconCheckIn;
    private ImageView iconCheckOut;
    private TextView validTimeValue;

    private TextView uploadTip;
    /**
     * Copies of the task's name and content, kept so the full text can be passed to
     * TaskDetailALLActivity.
     */
    private String text,title;
    private MyTaskDetailBean taskDetailBean;
    /**
     * Set true only for task kinds 1 and 2 in getTaskDetail and never set back to false here. It
     * decides whether the main button opens the capture menu or the QR scanner.
     */
    private boolean isCanUpload;
    /**
     * Cached from the last loaded or restored detail so every upload bean built in
     * onActivityResult carries them.
     */
    private String stationName;
    private String eventRule;
    private long beginTime, endTime;

    private Context context;
    /**
     * Zero until onCreate reads the extra, which is also the default if the extra is absent.
     */
    private int scheduleId;
    /**
     * Written only by takePhoto, as the EXTRA_OUTPUT target of the camera intent.
     */
    private File saveFile;
    private static final int TAKE_PHOTO = 3;
    private static final int CHOOSE_IMG = 2;
    private static final int REQUEST_CAMERA = 10;
    private static final int REQUEST_CAMERA2 = 110;

    /**
     * Static, so the value is shared by every instance of this screen. The values are 1 for video,
     * 2 for photo and 3 for album. It is written before a permission request so
     * onRequestPermissionsResult knows which flow to continue.
     */
    private static int flag1;//标记来自不同的照片或者视频

    /**
     * Permission sets per flow: video needs camera, audio and storage; photo needs camera and
     * storage; the album needs storage only.
     */
    private String VIDEO_PERMISSION[] = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String VIDEO_PERMISSION2[] = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String VIDEO_PERMISSION3[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Refilled by each checkCameraPermission call with only the permissions not yet granted.
     */
    private List<String> NO_VIDEO_PERMISSION = new ArrayList<>();//存放未授权的权限
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskdetail);
        context = this;
        myFindViewById();
        // The default passed is the field's current value, which is still 0 at this point.
        scheduleId = getIntent().getIntExtra("scheduleId", scheduleId);
        // A capture that returns after the process was killed arrives before the detail reloads,
        // so the detail saved in onSaveInstanceState is put back first.
        if (savedInstanceState != null && savedInstanceState.getSerializable("detail") != null) {
            taskDetailBean = new MyTaskDetailBean();
            taskDetailBean.setData((SchedulesBean) savedInstanceState.getSerializable("detail"));
            stationName = taskDetailBean.getData().getStationName();
            eventRule = taskDetailBean.getData().getEventRule();
            beginTime = taskDetailBean.getData().getBeginTime();
            endTime = taskDetailBean.getData().getEndTime();
        }
    }

    /**
     * Only the SchedulesBean part of the detail is saved; onCreate wraps it in a fresh
     * MyTaskDetailBean, so other fields of the response are not kept.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (taskDetailBean != null) {
            outState.putSerializable("detail", taskDetailBean.getData());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after every return to this screen, including from the scanner, the hint screens and
        // permission dialogs, so the badges and buttons reflect the server's latest state.
        getTaskDetail(scheduleId);
    }

    /**
     * Binds views and sets defaults. The duration row and the submit bar start hidden, and
     * getTaskDetail shows the submit bar only for an in-progress task that still needs a check-in
     * or check-out.
     */
    private void myFindViewById() {
        ((ImageView) findViewById(R.id.back_img)).setOnClickListener(this);
        next_btn = (TextView) findViewById(R.id.next_btn);
        next_btn.setOnClickListener(this);
        name = (TextView) findViewById(R.id.name);
        content = (TextView) findViewById(R.id.content);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_point = (TextView) findViewById(R.id.tv_point);
        occupation_tv = (TextView) findViewById(R.id.occupation_tv);
        rl_timeLong = (RelativeLayout) findViewById(R.id.rl_timelong);
        rl_timeLong.setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.rl_state)).setVisibility(View.VISIBLE);
        state = (TextView) findViewById(R.id.state);
        state2 = (TextView) findViewById(R.id.state2);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        ll_submit = (RelativeLayout) findViewById(R.id.ll_submit);
        textMore = findViewById(R.id.textmore);
        textMore.setOnClickListener(this);
        verify = (ImageView) findViewById(R.id.verify);
        timeLong = (TextView) findViewById(R.id.timelong);
        tv_timeLong = (TextView) findViewById(R.id.tv_timelong);
        ll_submit.setVisibility(View.GONE);
        next_btn.setAlpha(1.0f);
        next_btn.setEnabled(true);
        uploadTip = (TextView) findViewById(R.id.uploadtip);
        checkLayout=findViewById(R.id.check_layout);
        validTimeLayout=findViewById(R.id.valid_time_layout);
        iconCheckIn= findViewById(R.id.icon_is_checkin);
        iconCheckOut=findViewById(R.id.icon_is_checkout);
        validTimeValue=findViewById(R.id.valid_time_value);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_img) {
            finish();
        } else if (id == R.id.next_btn) {
            // Kinds 1 and 2 go to the capture menu; every other kind goes to the QR scanner.
            if (isCanUpload) {
                showSelectPictureAndVideoMenu();
            } else {
                // From API 23 the camera permission is granted at runtime. A missing grant is
                // requested with REQUEST_CAMERA2, and the scanner is then opened from
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int ret = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                    if (ret != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA2);
                    } else {
                        Intent intent = new Intent(context, QRScanActivity.class);
                        startActivityForResult(intent, 555);
                    }
                } else {
                    Intent intent = new Intent(context, QRScanActivity.class);
                    startActivityForResult(intent, 555);
                }

            }
        } else if (id == R.id.textmore) {
            // Opens the full-text screen with the title and content cached by getTaskDetail.
            Intent intent1=new Intent(context,TaskDetailALLActivity.class);
            intent1.putExtra("title",title);
            intent1.putExtra("text",text);
            startActivity(intent1);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Scanner permission result. An empty result array, as when the request is interrupted,
        // counts as a denial.
        if (requestCode == REQUEST_CAMERA2) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showError(1, "请打开相机权限");
            } else {
                Intent intent = new Intent(context, QRScanActivity.class);
                startActivityForResult(intent, 555);
            }
        }
        //权限回调
        if (requestCode == REQUEST_CAMERA) {
            // Ends true only if every requested permission was granted. The loop stops at the
            // first denial, and an empty result array leaves it false.
            boolean camera = false;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    //同意授权
                    camera = true;
                } else {
                    //拒绝授权
                    camera = false;
                    break;
                }
            }

            if (camera) {
                // Continues the flow remembered in flag1, the same three branches
                // checkCameraPermission takes when nothing is missing.
                if (flag1 == 1) {
                    Toast.makeText(this, "已授权", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, RecordVideoActivity.class);
                    intent.putExtra("fromActivity", 1);
                    startActivityForResult(intent, 456);
                }
                if (flag1 == 2) {
                    showPhotoHint();
                }
                if (flag1 == 3) {
                    showPhotoHint2();
                }

            } else {
                //拒绝授权
                boolean showRequestPermission1 = SharedPreferencesUtils.getValue(context,"config","camerflag",false);
                if (showRequestPermission1 && permissions.length > 0) {
                    String s=null;
                    if(permissions[0].equals(Manifest.permission.RECORD_AUDIO)){
                        s="是否打开录制音频权限";
                    }else {
                        s="是否打开拍照权限";
                    }
                    if(permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        s="是否打开读写本地文件权限";
                    }
                    DialogParmin(s);
                }else {
                    SharedPreferencesUtils.putValue(context,"config","camerflag",true);
                }
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Storage root, used below to build the path of a video thumbnail.
        String spath = Utils.getSDPath(getApplicationContext());
        // The scanner reports result_type 1 with the decoded string, or 2 for a decode failure.
        // Any other type, a missing Intent or missing extras does nothing.
        if (requestCode == 555) {
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                if (bundle.getInt("result_type") == 1) {
                    uploadQrResult(bundle.getString("result_string"));
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(context, "解析二维码失败", Toast.LENGTH_LONG).show();
                }
            }
        }
        // Return from a hint screen. 666 continues to the camera, 667 to the album and 668 to
        // recordVideo, which still runs its space and permission checks. The hint screen's result
        // code is not read.
        if (requestCode == 666) {
            PhotoUtils.takePhoto(this);
        } else if (requestCode == 667) {
            startAlbum();
        } else if (requestCode == 668) {
            recordVideo();
        }
        // RecordVideoActivity returns the thumbnail path as imgPath and the clip as videoPath.
        if (requestCode == 456 && resultCode == RESULT_OK) {
            //录制视频成功
            ImgAndVideoBean bean = new ImgAndVideoBean();
            String imgPath = data.getStringExtra("imgPath");
            String videoPath = data.getStringExtra("videoPath");
            bean.setType("video");
            bean.setImgsrc(imgPath);
            bean.setVideosrc(videoPath);
            bean.setScheduleId(scheduleId);

            bean.setBeginTime(beginTime);
            bean.setEndTime(endTime);
            bean.setStationName(stationName);
            bean.setEventRule(eventRule);
            // taskDetailBean is loaded or restored by now, because the capture flows start only
            // from the menu guarded in showSelectPictureAndVideoMenu.
            bean.setAlbum(taskDetailBean.getData().getAlbum());
            Intent intent = new Intent(MyTaskDetailActivity.this, EmergencyUploadInfoActivity.class);
            intent.putExtra("bean", bean);
            startActivity(intent);
            // The upload screen takes over, so this screen closes instead of staying on the back
            // stack.
            finish();
        }
        // 相册
        if (requestCode == CHOOSE_IMG && resultCode == RESULT_OK && null != data) {
            Uri originalUri = data.getData();
            String uri = "";
            // A URI with an authority is resolved to a file path through the MediaStore DATA
            // column. A URI without one is used as a path directly. A null URI leaves uri as the
            // empty string.
            if(originalUri != null && originalUri.getAuthority() != null && !originalUri.getAuthority().equals("")) {
                //通过内容提供者查询文件的真实路径
                ContentResolver cr = getContentResolver();
                Cursor cursor = cr.query(originalUri, null, null, null, null);
                if (null == cursor) {
                    Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
                    return;
                }
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                // An empty cursor or a provider without a DATA column stops here with a toast, and
                // the cursor is closed on both exits.
                if (!cursor.moveToFirst() || dataIndex < 0) {
                    cursor.close();
                    Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
                    return;
                }
                uri = cursor.getString(dataIndex);
                cursor.close();
            } else if(originalUri != null) {
                uri = originalUri.getPath();
            }
            ImgAndVideoBean bean = new ImgAndVideoBean();
            Intent intent = new Intent(MyTaskDetailActivity.this, EmergencyUploadInfoActivity.class);
            // Only paths ending in .mp4 are treated as video. Every other path is sent as an
            // image, with the type left unset.
            if (uri != null && uri.endsWith(".mp4")) {
                bean.setVideosrc(uri);
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    media.setDataSource(uri);
                    // The duration is in milliseconds, so clips under 11000 pass. For example,
                    // 10500 is accepted and 11000 is rejected. For an accepted clip, the first
                    // frame is saved as a millisecond-named jpg, and uri is replaced by that
                    // file's path under Photo_Metro, so imgsrc holds the thumbnail while videosrc
                    // keeps the clip.
                    if (Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) < 11000) {
                        Bitmap bitmap = media.getFrameAtTime();
                        String fileName = System.currentTimeMillis() + ".jpg";
                        Utils.saveBitmap2file(getApplicationContext(), bitmap, fileName);
                        uri = spath + "/Photo_Metro/" + fileName;
                        bean.setType("video");
                    } else {
                        Toast.makeText(getApplicationContext(), "视频时长超过10秒请重新选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } finally {
                    releaseRetriever(media);
                }
            }
            bean.setImgsrc(uri);
            bean.setScheduleId(scheduleId);
            bean.setBeginTime(beginTime);
            bean.setEndTime(endTime);
            bean.setStationName(stationName);
            bean.setEventRule(eventRule);
            bean.setAlbum(taskDetailBean.getData().getAlbum());
            intent.putExtra("bean", bean);
            startActivity(intent);
            finish();
        }
        // The photo path comes from PhotoUtils. If no file exists at that path, nothing is handed
        // on and this screen stays open.
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            //判读文件是否存在
            ImgAndVideoBean bean = new ImgAndVideoBean();

            File file = new File(PhotoUtils.getPhotoPath());
            if (file.exists()) {
                Intent intent = new Intent(MyTaskDetailActivity.this, EmergencyUploadInfoActivity.class);
                bean.setImgsrc(file.getAbsolutePath());
                bean.setScheduleId(scheduleId);
                bean.setBeginTime(beginTime);
                bean.setEndTime(endTime);
                bean.setStationName(stationName);
                bean.setEventRule(eventRule);
                bean.setAlbum(taskDetailBean.getData().getAlbum());
                intent.putExtra("bean", bean);
                startActivity(intent);
                finish();
            }
        }
    }


    /**
     * Posts the token, ApiVersion and scheduleId. On success it replaces taskDetailBean, refreshes
     * the cached fields the capture flows copy into their beans, and redraws every section from
     * the response. On failure it reports through showError.
     */
    private void getTaskDetail(long scheduleId) {
        String token = (String) SharedPreferencesUtils.getValue(context, "user", "token", "");
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("ApiVersion", BuildConfig.ApiVersion + "");
        params.put("scheduleId", scheduleId + "");
        OkHttpHelper.getInstance().post(API.myTaskDetail(), params, new BaseCallback<MyTaskDetailBean>() {
            @Override
            public void onFailure(Request request, IOException e) {
                showError(2, e.getMessage());
            }

            @Override
            public void onSuccess(Response response, MyTaskDetailBean myTaskDetailBean) {
                // A response with success false leaves the previous detail and views untouched and
                // shows the server's msg.
                if (myTaskDetailBean.success) {
                    taskDetailBean = myTaskDetailBean;
                    SchedulesBean bean = myTaskDetailBean.getData();
                    if (myTaskDetailBean.success && bean != null) {
                        int isEmergency = bean.getIsEmergency();//0为志愿者任务，1为应急任务，2为随手任务
                        String status = bean.getStatus();
                        if (status == null) {
                            status = "";
                        }
                        stationName = bean.getStationName();
                        eventRule = bean.getEventRule();
                        beginTime = bean.getBeginTime();
                        endTime = bean.getEndTime();
                        // Kinds 1 and 2 enable the capture menu; kind 0 keeps the QR scan.
                        if (isEmergency == 1 || isEmergency == 2) {
                            isCanUpload = true;
                        }
                        name.setText(bean.getName());
                        title=bean.getName();
                        content.setText(bean.getContent());
                        text=bean.getContent();
                        // Kind 2 shows a fixed label and a flat score. Other kinds show the event
                        // rule and a per-hour score, and the score is hidden when it is null.
                        if (isEmergency == 2){
                            tv_type.setText("随手任务");
                            tv_point.setText(bean.getScore()+"分");
                        }else {
                            tv_type.setText(bean.getEventRule());
                            if (bean.getScore() == null) {
                                tv_point.setVisibility(View.GONE);
                            } else {
                                tv_point.setText(bean.getScore() + "分／小时");
                            }
                        }
                        occupation_tv.setText(bean.getStationName());
                        occupation_tv.setGravity(Gravity.LEFT);
                        occupation_tv.setPadding(Utils.dip2px(context, 100), 0, 0, 0);
                        fillTime(bean.getBeginTime(), bean.getEndTime());
                        ll_submit.setVisibility(View.GONE);
                        // The check-in/out section appears only for kind 0. Each icon turns red
                        // once its timestamp is greater than 0, and the valid-time row is hidden
                        // when no valid time is returned.
                        if(bean.getIsEmergency() == 0){
                            checkLayout.setVisibility(View.VISIBLE);
                            if (bean.getCheckinTime() > 0) {
                                iconCheckIn.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.redok));
                            } else {
                                iconCheckIn.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.blackok));
                            }

                            if (bean.getCheckoutTime() > 0) {
                                iconCheckOut.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.redok));

                            } else {
                                iconCheckOut.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.blackok));
                            }

                            if(bean.getValidTime()==null){
                                validTimeLayout.setVisibility(View.GONE);
                            }else {
                                validTimeValue.setText(bean.getValidTime() +" 小时");
                            }
                        }
                        // The submit bar is shown only for status "11". With checkin 0 the button
                        // offers check-in. With checkin above 0 and checkout 0 it offers
                        // check-out. With both above 0, the bar stays hidden from the reset above.
                        // For kinds 1 and 2 the label is the report action, dimmed to 0.3 and
                        // disabled once isReport is not "0".
                        if (bean.getCheckinTime() == 0 && status.equals("11")) {
                            ll_submit.setVisibility(View.VISIBLE);
                            next_btn.setEnabled(true);
                            if (isEmergency == 1 || isEmergency == 2) {
                                //0未上报   1已上报
                                if (bean.getIsReport().equals("0")){
                                    next_btn.setText("去上报");
                                    uploadTip.setVisibility(View.VISIBLE);
                                }else {
                                    next_btn.setAlpha(0.3f);
                                    next_btn.setEnabled(false);
                                    next_btn.setText("去上报");
                                    uploadTip.setVisibility(View.GONE);
                                }
                            } else {
                                next_btn.setVisibility(View.VISIBLE);
                                next_btn.setText("扫一扫签到");
                            }
                        } else if (bean.getCheckoutTime() == 0 && status.equals("11")) {
                            ll_submit.setVisibility(View.VISIBLE);
                            next_btn.setEnabled(true);
                            if (isEmergency == 1 || isEmergency == 2) {
                                //0未上报   1已上报
                                if (bean.getIsReport().equals("0")){
                                    next_btn.setText("去上报");
                                    uploadTip.setVisibility(View.VISIBLE);
                                }else {
                                    next_btn.setAlpha(0.3f);
                                    next_btn.setEnabled(false);
                                    next_btn.setText("去上报");
                                    uploadTip.setVisibility(View.GONE);
                                }
                            } else {
                                next_btn.setVisibility(View.VISIBLE);
                                next_btn.setText("扫一扫签退");
                            }
                        }
                        // The report badge starts hidden and is shown again only for kinds 1 and 2
                        // under statuses 11 through 15.
                        state2.setVisibility(View.GONE);
                        // Each known status sets the main badge's background and text. A status
                        // that matches none of these, including a null status turned into "",
                        // leaves the badge as it was.
                        if (status.equals("00")) {
                            state.setBackgroundResource(R.drawable.task_state_checking);
                            state.setText("审核中");
                        }
                        if (status.equals("20")) {
                            state.setBackgroundResource(R.drawable.task_state_checkfail);
                            state.setText("审核未通过");
                        }
                        if (status.equals("30")) {
                            state.setBackgroundResource(R.drawable.task_state_checkfail);
                            state.setText("已取消");
                        }
                        if (status.equals("10")) {
                            state.setBackgroundResource(R.drawable.task_state_pass);
                            state.setText("审核通过");
                        }
                        if (status.equals("11")) {
                            state.setBackgroundResource(R.drawable.task_state_ing);
                            state.setText("任务中");
                            if (isEmergency == 1 || isEmergency == 2) {
                                state2.setVisibility(View.VISIBLE);
                                //0未上报   1已上报
                                if ("1".equalsIgnoreCase(bean.getIsReport())){
                                    state2.setText("已上报");
                                    state2.setBackgroundResource(R.drawable.task_state_pass);
                                }else {
                                    state2.setText("未上报");
                                    state2.setBackgroundResource(R.drawable.task_state_checking);

                                }
                            }
                        }
                        if (status.equals("12") || status.equals("13")) {
                            state.setBackgroundResource(R.drawable.task_state_checking);
                            state.setText("服务完成待评分");
                            if (isEmergency == 1 || isEmergency == 2) {
                                state2.setVisibility(View.VISIBLE);
                                //0未上报   1已上报
                                if ("1".equalsIgnoreCase(bean.getIsReport())){
                                    state2.setText("已上报");
                                    state2.setBackgroundResource(R.drawable.task_state_pass);
                                }else {
                                    state2.setText("未上报");
                                    state2.setBackgroundResource(R.drawable.task_state_checking);

                                }
                            }
                        }
                        // Status "14" on a kind 0 task hides the badge, shows the verify icon, and
                        // shows the score as a larger "+N分" in the accent color.
                        if (status.equals("14")) {
                            if (isEmergency==0){
                                state.setVisibility(View.INVISIBLE);
                                verify.setVisibility(View.VISIBLE);//已结算加上那个图标
                                tv_point.setTextColor(getResources().getColor(R.color.color_E65F2E));
                                tv_point.setText("+" + bean.getScore() + "分");
                                tv_point.setTextSize(16);
                            }
                            if (isEmergency == 1 || isEmergency == 2) {
                                state2.setVisibility(View.VISIBLE);
                                //0未上报   1已上报
                                if ("1".equalsIgnoreCase(bean.getIsReport())){
                                    state2.setText("已上报");
                                    state2.setBackgroundResource(R.drawable.task_state_pass);
                                }else {
                                    state2.setText("未上报");
                                    state2.setBackgroundResource(R.drawable.task_state_checking);

                                }
                            }

                        }
                        if (status.equals("15")) {
                            state.setBackgroundResource(R.drawable.task_state_checkfail);
                            state.setText("已过期");
                            if (isEmergency == 1 || isEmergency == 2) {
                                state2.setVisibility(View.VISIBLE);
                                //0未上报   1已上报
                                if ("1".equalsIgnoreCase(bean.getIsReport())){
                                    state2.setText("已上报");
                                    state2.setBackgroundResource(R.drawable.task_state_pass);
                                }else {
                                    state2.setText("未上报");
                                    state2.setBackgroundResource(R.drawable.task_state_checking);

                                }
                            }
                        }
                        //监听textview显示行数决定是否显示更多箭头
                        content.getViewTreeObserver().addOnPreDrawListener(
                                new ViewTreeObserver.OnPreDrawListener() {

                                    @Override
                                    public boolean onPreDraw() {
                                        content.getViewTreeObserver().removeOnPreDrawListener(this);
                                        if(content.getLineCount()>4){
                                            textMore.setVisibility(View.VISIBLE);
                                        }
                                        return false;
                                    }
                                });
                    }
                } else {
                    showError(2, myTaskDetailBean.msg);
                }
            }
        });
    }


    /**
     * Replaces the time area with a single row holding the begin and end times, each formatted as
     * month, day, hour and minute, on two lines. The row's selection marker is hidden.
     */
    public void fillTime(long beginTime, long endTime) {
        ll_time.removeAllViews();
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_task_time, null);
        View selectView = rootView.findViewById(R.id.select);
        selectView.setVisibility(View.GONE);
        String s1 = DateUtils.formateDate(beginTime, "MM月dd日 HH:mm");
        String s2 = DateUtils.formateDate(endTime, "MM月dd日 HH:mm");
        TextView textview = (TextView) rootView.findViewById(R.id.endtime);
        textview.setText(s1 + "\n" + s2);
        ll_time.addView(rootView);
    }

    /**
     * 上传扫码结果
     *
     * @param result 扫码结果
     */
    public void uploadQrResult(String result) {
        // The scanned string is sent as "code" with the stored token and ApiVersion.
        String token = (String) SharedPreferencesUtils.getValue(context, "user", "token", "");
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("ApiVersion", BuildConfig.ApiVersion + "");
        params.put("code", result);
        OkHttpHelper.getInstance().post(API.uploadQrResult(), params, new BaseCallback<String>() {
            @Override
            public void onFailure(Request request, IOException e) {
                showError(2, e.getMessage());
            }

            @Override
            public void onSuccess(Response response, String t) {
                try {
                    // A null "data" is reported with the server's msg whether or not success is
                    // true, so only a non-null id ever reaches QRScanSuccessActivity.
                    JSONObject json = new JSONObject(t);
                    boolean success = json.getBoolean("success");
                    int code = json.optInt("code");
                    String msg = json.optString("msg");
                    boolean isNull = json.isNull("data");
                    if (isNull) {
                        showError(2, msg);
                        return;
                    }
                    // The id is read as an int, as QRScanSuccessActivity reads its extra. A JSON
                    // error is printed and shown through showError.
                    int data = json.getInt("data");
                    // On success the server's message and the returned id go to the success
                    // screen. On failure the message is shown here.
                    if (success) {
                        Intent intent = new Intent(context, QRScanSuccessActivity.class);
                        intent.putExtra("msg", msg);
                        intent.putExtra("id", data);
                        startActivity(intent);
                    } else {
                        showError(2, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showError(2, e.getMessage());
                }
            }
        });
    }
    /**
     * 选择照片和录制视频
     */
    private void showSelectPictureAndVideoMenu() {
        // The menu needs a loaded or restored detail. Before the first response arrives, a tap
        // does nothing.
        if (taskDetailBean == null) {
            return;
        }
        SelectDialog selectDialog = new SelectDialog(context);
        selectDialog.builder().setCancelable(true)
                .setCanceledOnTouchOutside(true);
        // The album entry appears only when the task's album flag is 1. The video and photo
        // entries are always offered.
        if (taskDetailBean.getData().getAlbum() == 1) {
            selectDialog.addSelectItem("系统相册", SelectDialog.SelectItemColor.lightblack, (v) -> {
            checkCameraPermission(VIDEO_PERMISSION3, 3);
            });
        }
        selectDialog.addSelectItem("视频", SelectDialog.SelectItemColor.lightblack, (v) -> {
            showVideoHint();
        });
        selectDialog.addSelectItem("拍照", SelectDialog.SelectItemColor.lightblack, (v) -> {
            checkCameraPermission(VIDEO_PERMISSION2, 2);
        });
        selectDialog.show();
    }

    /**
     * flag1 is set before anything else, because a permission request ends in
     * onRequestPermissionsResult, which uses it to continue the same flow. If every permission in
     * str is already granted, the flow continues directly.
     */
    private void checkCameraPermission(String[] str, int flag) {
        NO_VIDEO_PERMISSION.clear();
        flag1 = flag;
        //判断所需权限是否都已授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0以上
            //判断权限有没有没开
            for (String s : str) {
                if (ActivityCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                    NO_VIDEO_PERMISSION.add(s);//没有授权此权限
                }
            }

            if (NO_VIDEO_PERMISSION.size() == 0) {//如果长度为0,说明权限全部授权
                if (flag == 1) {
                    Intent intent = new Intent(this, RecordVideoActivity.class);
                    intent.putExtra("fromActivity", 1);
                    startActivityForResult(intent, 456);
                }
                if (flag == 2) {
                    showPhotoHint();
                }
                if (flag == 3) {
                    showPhotoHint2();
                }

            } else {//重新授权
                // Only the missing permissions are requested, so the result arrays hold just
                // those.
                String[] NO_VIDEO = new String[NO_VIDEO_PERMISSION.size()];
                ActivityCompat.requestPermissions(this,
                        NO_VIDEO_PERMISSION.toArray(NO_VIDEO), REQUEST_CAMERA);//请求授权
            }
        } else {//6.0以下
            // Below API 23, permissions are granted at install, so the flow continues without a
            // check.
            if (flag == 1) {
                Intent intent = new Intent(this, RecordVideoActivity.class);
                intent.putExtra("fromActivity", 1);
                startActivityForResult(intent, 456);
            }
            if (flag == 2) {
                showPhotoHint();
            }
            if (flag == 3) {
                showPhotoHint2();
            }

        }
    }

    /**
     * Lets the user pick either an image or a video; the result arrives as CHOOSE_IMG.
     */
    private void startAlbum(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*,video/*");
        startActivityForResult(intent, CHOOSE_IMG);
    }

    /**
     * Release errors are printed and swallowed so they cannot escape the finally block in
     * onActivityResult.
     */
    private void releaseRetriever(MediaMetadataRetriever media) {
        try {
            media.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 照片提示，之后拍照
     */
    private void showPhotoHint() {
        // Only kind 2 tasks show the example photo first. The preference key is per schedule, for
        // example "showHintPhoto-42" for schedule 42, and it defaults to 1, so the hint appears
        // until that value is 0 or less. The key is passed to HintPhotoActivity, and returning
        // from it as request 666 opens the camera.
        Intent mintent = null;
        if (taskDetailBean.getData().getIsEmergency() == 2) {
            SchedulesBean bean1 = taskDetailBean.getData();
            String key = "showHintPhoto-" + bean1.getScheduleId();
            int flag = (int) SharedPreferencesUtils.getValue(this, "Setting", key, 1);
            if (flag > 0) {
                mintent = new Intent(context, HintPhotoActivity.class);
                mintent.putExtra("image", bean1.getDemoPhoto());
                mintent.putExtra("hint", bean1.getHintPhoto());
                mintent.putExtra("key", key);
                startActivityForResult(mintent, 666);
            } else {
                PhotoUtils.takePhoto(this);
            }
        }else {
            PhotoUtils.takePhoto(this);
        }
    }
    /**
     * 照片提示，之后打开相册
     */
    private void showPhotoHint2() {
        // Same rule as showPhotoHint with the same key, but returning as request 667 opens the
        // album.
        Intent mintent = null;
        if (taskDetailBean.getData().getIsEmergency() == 2) {
        SchedulesBean bean1 = taskDetailBean.getData();
        String key = "showHintPhoto-" + bean1.getScheduleId();
        int flag = (int) SharedPreferencesUtils.getValue(this, "Setting", key, 1);
        if (flag > 0) {
            mintent = new Intent(context, HintPhotoActivity.class);
            mintent.putExtra("image", bean1.getDemoPhoto());
            mintent.putExtra("hint", bean1.getHintPhoto());
            mintent.putExtra("key", key);
            startActivityForResult(mintent, 667);
        } else {
            startAlbum();
        }
      }else {
            startAlbum();
        }

    }

    /**
     * Video variant with its own "showHintVideo-" key per schedule. Returning as request 668 calls
     * recordVideo, which re-runs the space and permission checks.
     */
    private void showVideoHint() {
        Intent mintent = null;
        if (taskDetailBean.getData().getIsEmergency() == 2) {
            SchedulesBean bean2 = taskDetailBean.getData();
            String key = "showHintVideo-" + bean2.getScheduleId();
            int flag = (int) SharedPreferencesUtils.getValue(this, "Setting", key, 1);
            if (flag > 0) {
                mintent = new Intent(context, HintVideoActivity.class);
                mintent.putExtra("path", bean2.getDemoVideo());
                mintent.putExtra("hint", bean2.getHintVideo());
                mintent.putExtra("key", key);
                startActivityForResult(mintent, 668);
            } else {
                recordVideo();
            }
        }else {
            recordVideo();
        }
    }
    /**
     * 拍照
     */
    private void takePhoto() {
        // Prepares the Photo_Metro folder and stops silently if it cannot be created. The photo
        // goes to a millisecond-named jpg passed as EXTRA_OUTPUT, and the result arrives as
        // TAKE_PHOTO.
        String spath = Utils.getSDPath(getApplicationContext());
        if (Utils.isCameraUseable()) {
            //准备好保存照片的目录
            File imagePathDir = new File(spath + "/Photo_Metro/");
            if (!imagePathDir.exists()) {
                if (!imagePathDir.mkdirs()) {
                    return;
                }
            }
            //创建File对象，用于存储拍照后的图片
            String fileName = String.valueOf(System.currentTimeMillis());
            saveFile = new File(spath + "/Photo_Metro/" + fileName + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));
            startActivityForResult(intent, TAKE_PHOTO);
        } else {
            // When the camera is unusable, the same "camerflag" rule as the permission callback
            // applies: the first time only stores true, and later times show the prompt.
            Boolean showRequestPermission = SharedPreferencesUtils.getValue(context,"config","camerflag",false);
            if (showRequestPermission) {
                DialogParmin("是否打开拍照权限");
            }else {
                SharedPreferencesUtils.putValue(context,"config","camerflag",true);
            }

        }
    }



    /**
     * 录制视频
     */
    private void recordVideo() {
        // Requires at least 5 MB, which is 5,242,880 bytes, before asking for the camera, audio
        // and storage permissions with flow 1.
        if (getFreeSpace() >= 1024 * 1024 * 5) {
            //足够5M
            checkCameraPermission(VIDEO_PERMISSION, 1);
        } else {
            //提示用户空间不足
            Toast.makeText(this, "剩余空间不够充足，请清理一下再试一次", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Get the free space of sdcard.
     */
    public long getFreeSpace() {
        // Free bytes equal the block size times the available block count. For example, 4096 ×
        // 1280 gives 5,242,880, which just meets recordVideo's threshold. From API 18 the long
        // getters are used; older releases use the int ones.
        String spath = Utils.getSDPath(getApplicationContext());
        File path = new File(spath);
        StatFs stat = new StatFs(path.getPath());
        long blockSize = 0;
        long availableBlocks = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();// 文件系统中每个存储区块的大小。
            availableBlocks = stat.getAvailableBlocksLong();// 文件系统中可供使用的(没有存文件的)存储区块的个数。
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        return blockSize * availableBlocks;
    }
}
