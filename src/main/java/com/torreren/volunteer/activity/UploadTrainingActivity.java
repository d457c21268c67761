/*
 * Builds and submits a training report with a time, a station chosen on another screen, a
 * description of up to 100 characters, and photos or a video held as ImgAndVideoBean items in
 * yjList, which the grid adapter shares and draws. Media comes from the album picker, the camera
 * through PhotoUtils, or a bean delivered through onNewIntent. Submitting runs check(), then
 * initOSS() fetches temporary storage credentials. MyHandler then chains the steps: message 2 runs
 * forupload() to put the files in the OSS bucket, and message 4 runs toservice() to post the JSON
 * report. Leaving or succeeding deletes local temporary files on a background thread.
 */
package com.torreren.volunteer.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.torreren.volunteer.BuildConfig;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.AliOSSBean;
import com.torreren.volunteer.bean.ImgAndVideoBean;
import com.torreren.volunteer.bean.RequestUploadBean;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.DataCleanManager;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.PhotoUtils;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.utils.Utils;
import com.torreren.volunteer.widgets.ConfirmDialog;
import com.torreren.volunteer.widgets.MyGridView;
import com.torreren.volunteer.widgets.SelectDialog;
import com.torreren.volunteer.widgets.timeselect.JudgeDate;
import com.torreren.volunteer.widgets.timeselect.ScreenInfo;
import com.torreren.volunteer.widgets.timeselect.WheelMain;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 上报培训信息
 */
public class UploadTrainingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used by onClick to hide the soft keyboard before any button is handled.
     */
    private InputMethodManager imm;

    private TextView tv_time;
    private EditText action_detail;


    private UploadInfoAdapter adapter;

    private ArrayList<ImgAndVideoBean> yjList;

    private Context context;
    private TextView nownum;
    /**
     * Latest text seen by onTextChanged; afterTextChanged reads its length to update the counter.
     */
    private CharSequence wordNum;
    /**
     * Last bean received through onNewIntent; cleared when the screen is left or the report
     * succeeds.
     */
    private ImgAndVideoBean iavb;
    /**
     * Set to "video" once a video is in yjList. getCount, getView and the delete handler read it,
     * so it limits the grid to that one item and hides the add tile.
     */
    private String type = "";

    /**
     * The client, endpoint and bucket are assigned only in initOSS's success callback, which must
     * run before forupload uses them.
     */
    private OSS oss;
    private String endpoint;
    private String testBucket;
    private MyHandler mHandler;
    /**
     * Object keys of photos that uploaded successfully. forupload compares its size with yjList to
     * know when every photo is done, and toservice sends it as the photo list.
     */
    private List<String> srclist = new ArrayList<>();
    /**
     * Holds the object key of the uploaded video, sent as the video list.
     */
    private List<String> videolist = new ArrayList<>();
    /**
     * Compressed copies made for upload, deleted by deleteFile; this list is never cleared, so
     * copies from every submit attempt add up.
     */
    private List<String> templistimg = new ArrayList<>();

    private static class ViewHolder {
        private ImageView img;
        private ImageView deleteImg;
        private ImageView icon_videoplay;
    }



    private static final int CHOOSE_IMG = 2;
    private static final int TAKEPHOTO = 3;

    /**
     * Shared pattern for the time field, for parsing it back in timeselect and toservice, and for
     * the JudgeDate check.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * Computed once in onCreate and only gates video recording.
     */
    private boolean haveEnoughSpace = false;

    /**
     * Static, so all instances share it. It remembers which action (1 record, 2 photo, 3 album) a
     * pending permission request belongs to, so onRequestPermissionsResult can resume that action.
     */
    private static int flag1;
    /**
     * Passed to requestPermissions; onRequestPermissionsResult matches it with a literal 0.
     */
    private static final int REQUEST_CAMERA = 0;
    /**
     * Permissions for recording video; the camera option uses the second set and the album option
     * the third.
     */
    private String[] VIDEO_PERMISSION = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private String[] VIDEO_PERMISSION2 = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private String[] VIDEO_PERMISSION3 = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Permissions from the chosen set that are not yet granted, rebuilt on each
     * checkCameraPermission call.
     */
    private List<String> NO_VIDEO_PERMISSION = new ArrayList<>();
    private TextView station;
    /**
     * Station and line codes come back from the station picker (request 222) and are passed back
     * to it to preselect the current choice; only stationCode goes into the report.
     */
    private String   stationCode;
    private String   lineCode;
    /**
     * Assigned only by takephoto(); the camera result handler reads PhotoUtils.getPhotoPath()
     * instead.
     */
    private File saveFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new MyHandler(this);

        setContentView(R.layout.activity_upload_training);
        context = this;
        // 5242880 bytes is 5 × 1024 × 1024, or 5 MiB; free space is measured only at creation.
        haveEnoughSpace = getFreeSpace() >= 5242880L;
        yjList = new ArrayList<>();

        // Views must be bound before init(), which writes to tv_time.
        findviewByid();

        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        init();
    }


    private void init() {
        // Defaults the time to now, e.g. "2 digits" fields in the form yyyy-MM-dd HH:mm.
        tv_time.setText(dateFormat.format(new Date()));
    }


    private void findviewByid() {
        findViewById(R.id.back_img).setOnClickListener( this);
        findViewById(R.id.action_place).setOnClickListener( this);
        findViewById(R.id.sure_btn).setOnClickListener( this);
        findViewById(R.id.action_time).setOnClickListener( this);

        tv_time = findViewById(R.id.tv_time);
        station = findViewById(R.id.station);
        action_detail = findViewById(R.id.action_detail);

        MyGridView gv_yj = findViewById(R.id.gv_yj);

        nownum = findViewById(R.id.now_num);

        action_detail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                wordNum = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter turns the alert colour past 100 characters, the same limit check()
                // enforces; for example, 101 characters shows "101" in the alert colour.
                nownum.setText(wordNum.length() + "");
                if (wordNum.length() > 100) {
                    nownum.setTextColor(getResources().getColor(R.color.biz_audio_progress_bg));
                } else {
                    nownum.setTextColor(getResources().getColor(R.color.color_999999));
                }
            }
        });

        gv_yj.setOnItemClickListener((parent, view, position, id) -> {

            // A position equal to the list size is the trailing add tile, which exists only when
            // getCount returned size + 1.
            if (position == yjList.size()) {
                showSelectPictureAndVideoMenu();
            } else {

                if (yjList.get(position).getType().equals("video")) {

                    Intent intent = new Intent(UploadTrainingActivity.this, VideoPreviewActivity.class);

                    intent.putExtra("path", yjList.get(position).getVideosrc());
                    intent.putExtra("hidden", true);

                    startActivity(intent);

                } else {

                    Intent intent = new Intent(context, ImagePagerActivity.class);

                    List<String> list = new ArrayList<>();

                    for (int i = 0; i < yjList.size(); i++) {
                        list.add("file://" + yjList.get(i).getImgsrc());
                    }

                    String[] urls = new String[list.size()];
                    list.toArray(urls);
                    intent.putExtra("list", urls);


                    intent.putExtra("position", position);
                    startActivity(intent);
                }

            }
        });
        adapter = new UploadInfoAdapter(yjList);
        gv_yj.setAdapter(adapter);
    }

    private SelectDialog selectDialog;

    private void showSelectPictureAndVideoMenu() {

        // When the first item's type is "" the menu leaves out recording, so no video is offered
        // next to existing items of that type. Album maps to flag 3, camera to flag 2 and video to
        // flag 1.
        if (yjList.size() > 0 && yjList.get(0).getType().equals("")) {

            selectDialog = new SelectDialog(context).builder()
                    .setCancelable(true).setCanceledOnTouchOutside(true)
                    .addSelectItem("系统相册", SelectDialog.SelectItemColor.lightblack, v -> checkCameraPermission(VIDEO_PERMISSION3, 3)).addSelectItem("拍照", SelectDialog.SelectItemColor.lightblack, v -> checkCameraPermission(VIDEO_PERMISSION2, 2));

            selectDialog.show();
        } else {

            selectDialog = new SelectDialog(context).builder()
                    .setCancelable(true).setCanceledOnTouchOutside(true)
                    .addSelectItem("系统相册", SelectDialog.SelectItemColor.lightblack, (v) -> checkCameraPermission(VIDEO_PERMISSION3, 3))
                    .addSelectItem("视频", SelectDialog.SelectItemColor.lightblack, v -> recordVideo())
                    .addSelectItem("拍照", SelectDialog.SelectItemColor.lightblack, v -> checkCameraPermission(VIDEO_PERMISSION2, 2));

            selectDialog.show();
        }
    }

    private void recordVideo() {

        // Recording needs at least 5 MiB free, as measured in onCreate; otherwise only a toast is
        // shown.
        if (haveEnoughSpace) {
            checkCameraPermission(VIDEO_PERMISSION, 1);
        } else {
            Toast.makeText(UploadTrainingActivity.this, "剩余空间不够充足，请清理一下再试一次", Toast.LENGTH_SHORT).show();
        }
    }


    private void startAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        // Once the list has any item the picker accepts only images, so a video can be picked from
        // the album only as the first item.
        if (yjList.size() > 0) {
            intent.setType("image/*");    //选择图片
        } else {

            intent.setType("image/*,video/*");
        }
        startActivityForResult(intent, CHOOSE_IMG);
    }


    private void takephoto() {

        // Camera capture writes to Photo_Metro under the SD path, named by the current millisecond
        // time, and passes that file URI as EXTRA_OUTPUT.
        String path = Utils.getSDPath(getApplicationContext());

        if (Utils.isCameraUseable()) {

            File uploadDir = new File(path + "/Photo_Metro/");
            if (uploadDir.exists() || uploadDir.mkdirs()) {

                final String time = String.valueOf(System.currentTimeMillis());

                saveFile = new File(path + "/Photo_Metro/" + time + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  //调用照相机
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));
                startActivityForResult(intent, TAKEPHOTO);
            }
        } else {

            // If the camera cannot be used, the first time only sets the camerflag preference;
            // later attempts show the permission dialog. onRequestPermissionsResult follows the
            // same pattern.
            if (SharedPreferencesUtils.getValue(context, "config", "camerflag", false)) {

                String s = "是否打开拍照权限";
                DialogParmin(s);

            } else {

                SharedPreferencesUtils.putValue(context, "config", "camerflag", true);
            }

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is checked on its own, so one result runs at most the branches that
        // match it.
        super.onActivityResult(requestCode, resultCode, data);

        String path1 = Utils.getSDPath(getApplicationContext());

        // Code 456 is used when RecordVideoActivity is started on devices below API 23; an OK
        // result from it shows the permission prompt.
        if (requestCode == 456 && resultCode == RESULT_OK) {

            String s = "是否打开拍照权限";
            DialogParmin(s);
        }

        if (requestCode == CHOOSE_IMG && resultCode == RESULT_OK && data != null) {

            Uri data1 = data.getData();

            String authority = data1.getAuthority();

            String img_path;
            //判断是否为空
            if ((authority != null) && (!authority.equals(""))) {

                Cursor cursor = getContentResolver().query(data1, null, null, null, null);
                if (cursor == null) {
                    Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
                    return;
                }

                int dataIndex = cursor.getColumnIndex("_data");
                if (!cursor.moveToFirst() || dataIndex < 0) {
                    cursor.close();
                    Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
                    return;
                }
                img_path = cursor.getString(dataIndex);
                cursor.close();
            } else {

                img_path = data1.getPath();
            }

            ImgAndVideoBean bean = new ImgAndVideoBean();
            // Only a path ending in ".mp4" is treated as a video; anything else is added as a
            // photo.
            if (img_path != null && img_path.endsWith(".mp4")) {

                bean.setVideosrc(img_path);

                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(img_path);
                String s = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                // Duration is in milliseconds and must be below 11000. For example, 10500 is
                // accepted and 11000 is rejected with a toast after the retriever is released.
                int time = Integer.parseInt(s);

                if (time >= 11000) {

                    Toast.makeText(getApplicationContext(), "视频时长超过10秒请重新选择", Toast.LENGTH_SHORT).show();
                    releaseRetriever(mediaMetadataRetriever);
                    return;
                }
                // A frame is saved as a JPEG under Photo_Metro and becomes the item's imgsrc, used
                // as its thumbnail, while videosrc keeps the original file.
                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
                releaseRetriever(mediaMetadataRetriever);

                String imgname = System.currentTimeMillis() + ".jpg";
                Utils.saveBitmap2file(getApplicationContext(), bitmap, imgname);

                img_path = path1 + "/Photo_Metro/" + imgname;

                bean.setType("video");
                type = "video";
            }
            bean.setImgsrc(img_path);

            yjList.add(bean);
            adapter.notifyDataSetChanged();
        }
        if (requestCode == TAKEPHOTO && resultCode == RESULT_OK) {

            // The photo is located through PhotoUtils, because PhotoUtils.takePhoto started the
            // capture; a missing file adds nothing.
            File file = new File(PhotoUtils.getPhotoPath());
            if (file.exists()) {
                ImgAndVideoBean bean = new ImgAndVideoBean();
                bean.setImgsrc(file.getAbsolutePath());
                yjList.add(bean);
                adapter.notifyDataSetChanged();
            }
        }
        if (requestCode == 222 && resultCode == RESULT_OK) {

            // The station shows as "line-station", with names looked up from the returned codes.
            stationCode = data.getStringExtra("stationCode");
            lineCode = data.getStringExtra("lineCode");
            station.setText( getlineName(lineCode)+"-"+getStationName(stationCode));
        }

    }

    WheelMain wheelMain;

    /**
     * Builds a date-time wheel in a dialog, seeded from the current field if it parses, otherwise
     * from now.
     */
    private void timeselect() {

        final View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview, true);
        wheelMain.screenheight = screenInfo.getHeight();

        String time = tv_time.getText().toString();
        Calendar calendar = Calendar.getInstance();

        if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
            try {
                calendar.setTime(Objects.requireNonNull(dateFormat.parse(time)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, and this value goes to the wheel unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hours = calendar.getTime().getHours();
        int minutes = calendar.getTime().getMinutes();



        wheelMain.initDateTimePicker(year, month, day, hours, minutes);
        new android.app.AlertDialog.Builder(this)
                .setTitle("选择时间")
                .setView(timepickerview)
                .setPositiveButton("确定", (dialog, whichButton) -> {
                    try {
                        Date date = dateFormat.parse(wheelMain.getTime());
                        // A future time is refused. For example, picking tomorrow shows an error
                        // and resets the field to the current time; a parse failure is swallowed
                        // and leaves the field unchanged.
                        if (date != null && date.after(new Date())) {
                            showError(1, "发生时间不能大于当前时间");
                            tv_time.setText(dateFormat.format(new Date()));
                        } else {
                            tv_time.setText(wheelMain.getTime());
                        }
                    } catch (Exception ignored) {
                    }
                })
                .setNegativeButton("取消", (dialog, whichButton) -> {
                })
                .show();
    }


    @Override
    public void onClick(View view) {

        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {

            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        switch (view.getId()) {

            case R.id.action_place:{

                // Opens the station picker with flag false and the current codes; the result
                // arrives as request 222.
                Intent  intent= new Intent(UploadTrainingActivity.this,MetroLineStationActivity.class);
                intent.putExtra("flag",false);
                intent.putExtra("lineCode",lineCode);
                intent.putExtra("stationCode",stationCode);
                startActivityForResult(intent,222);
            }
                break;

            case R.id.back_img :
                initDialog();
                break;
            case R.id.sure_btn://上传

                // Validation comes first. The progress dialog then stays up until the success path
                // or a failure callback in initOSS, forupload or toservice dismisses it.
                if (check()) {

                    showProgressDialog();
                    initOSS();
                }
                break;

            case R.id.action_time:
                //选择时间

                timeselect();
                break;
            default:
                break;

        }

    }

    /**
     * 判断SD卡上的空闲空间
     */
    public long getFreeSpace() {
        // Free bytes are available blocks times block size; for example, 1280 blocks of 4096 bytes
        // gives 5,242,880 bytes, just meeting the recording threshold.
        String sdcard = Utils.getSDPath(getApplicationContext());
        File path = new File(sdcard);
        StatFs stat = new StatFs(path.getPath());
        long freeSpace;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            // The long getters exist from API 18. The older branch casts to long before
            // multiplying so the product cannot overflow int.
            freeSpace = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } else {

            freeSpace = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        }
        return freeSpace;
    }

    /**
     * On API 23 and above, collects only the permissions not yet granted. If none are missing it
     * runs the action at once; otherwise it requests the missing ones with code 0 and flag1
     * remembers the action. Below API 23 it runs the action directly, and recording is started for
     * result 456 there but with plain startActivity on newer devices.
     */
    private void checkCameraPermission(String[] permissions, int flag) {
        NO_VIDEO_PERMISSION.clear();
        UploadTrainingActivity.flag1 = flag;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String VIDEO_PERMISSION : permissions) {
                if (ActivityCompat.checkSelfPermission(UploadTrainingActivity.this, VIDEO_PERMISSION) != PackageManager.PERMISSION_GRANTED) {

                    NO_VIDEO_PERMISSION.add(VIDEO_PERMISSION);
                }
            }
            if (NO_VIDEO_PERMISSION.size() == 0) {
                if (flag == 1) {
                    Intent intent = new Intent(UploadTrainingActivity.this, RecordVideoActivity.class);
                    intent.putExtra("fromActivity", 2);
                    startActivity(intent);
                }
                if (flag == 2) {
                    PhotoUtils.takePhoto(UploadTrainingActivity.this);
                }
                if (flag == 3) {
                    startAlbum();
                }
            } else {

                String[] permiss = new String[NO_VIDEO_PERMISSION.size()];
                ActivityCompat.requestPermissions(UploadTrainingActivity.this, NO_VIDEO_PERMISSION.toArray(permiss), REQUEST_CAMERA);
            }


        } else {
            if (flag == 1) {
                Intent intent = new Intent(UploadTrainingActivity.this, RecordVideoActivity.class);
                intent.putExtra("fromActivity", 2);
                startActivityForResult(intent, 456);
            }
            if (flag == 2) {
                PhotoUtils.takePhoto(UploadTrainingActivity.this);
            }
            if (flag == 3) {
                startAlbum();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            //判断权限
            boolean lagePermission = false;
            // Every result must be granted, and the loop stops at the first denial. An empty
            // grantResults leaves the flag false, so nothing is resumed.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    lagePermission = true;
                } else {
                    lagePermission = false;
                    break;
                }
            }
            if (lagePermission) {
                //权限已申请
                Toast.makeText(UploadTrainingActivity.this, "已授权", Toast.LENGTH_SHORT).show();
                if (flag1 == 1) {
                    Intent intent = new Intent(UploadTrainingActivity.this, RecordVideoActivity.class);
                    intent.putExtra("fromActivity", 2);
                    startActivity(intent);
                }
                if (flag1 == 2) {
                    PhotoUtils.takePhoto(UploadTrainingActivity.this);
                }
                if (flag1 == 3) {
                    startAlbum();
                }
            } else if (permissions.length > 0) {
                //权限被拒绝
                if (SharedPreferencesUtils.getValue(context, "config", "camerflag", false)) {

                    // The prompt is chosen from the first requested permission: storage, then
                    // audio, otherwise camera. The first denial only records camerflag; later
                    // denials show the dialog.
                    String help = permissions[0].equals(Manifest.permission.RECORD_AUDIO) ? "是否打开录制音频权限" : "是否打开拍照权限";
                    String s = permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ?
                            "是否打开读写本地文件权限" : help;
                    DialogParmin(s);

                } else {

                    SharedPreferencesUtils.putValue(context, "config", "camerflag", true);
                }
            }
        }
    }

    /**
     * Runs on the main thread through handler message 2 after credentials arrive, and clears the
     * key lists from any earlier attempt.
     */
    private void forupload() {

        srclist.clear();
        videolist.clear();
        // In the video branch only the first item's videosrc is uploaded, under
        // report/<date>/video/<uuid>; its thumbnail frame is not uploaded.
        if (yjList.get(0).getType().equals("video")) {
            //视频
            String src = yjList.get(0).getVideosrc();
            String time = dateFormat2.format(new Date());
            String mainkey = "report/" + time + "/video/" + UUID.randomUUID().toString();
            PutObjectRequest put = new PutObjectRequest(testBucket, mainkey, src);
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {

                    videolist.add(mainkey);
                    // Upload callbacks come from the SDK, so they go through the handler to reach
                    // toservice on the main thread.
                    mHandler.sendEmptyMessage(4);
                }

                @Override
                public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException r) {

                    dismissProgressDialog();
                    // only one of the two exceptions is set
                    showError(2, r != null ? r.getMessage() : (e != null ? e.getMessage() : null));
                }
            });
        } else {

            // Each photo is compressed, the copy is recorded for cleanup, and the copy is uploaded
            // under report/<date>/photo/<uuid>. The date string comes from dateFormat2.
            for (int i = 0; i < yjList.size(); i++) {

                //图片
                String src = Utils.compressImageUpload(getApplicationContext(), yjList.get(i).getImgsrc());

                templistimg.add(src);
                String time = dateFormat2.format(new Date());
                String key = "report/" + time + "/photo/" + UUID.randomUUID().toString();
                PutObjectRequest put = new PutObjectRequest(testBucket, key, src);
                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {

                        // Callbacks can finish in any order, so the add and the size check share a
                        // lock. For example, with three photos only the third success sends
                        // message 4.
                        synchronized (srclist) {
                            srclist.add(key);
                            if (srclist.size() == yjList.size()) {

                                mHandler.sendEmptyMessage(4);
                            }
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException r) {

                        // After a failure fewer keys than items are ever recorded, so the report
                        // is not posted.
                        dismissProgressDialog();
                        // only one of the two exceptions is set
                        showError(2, r != null ? r.getMessage() : (e != null ? e.getMessage() : null));
                    }
                });
            }
        }
    }

    private void toservice() {
        // The report uses fixed values: type 102, position id 1 and type 3, zero schedule and task
        // ids, an empty direction, and "无" for an empty description. The time is parsed back from
        // tv_time into epoch milliseconds.
        String URL = API.ForUpload();

        RequestUploadBean bean = new RequestUploadBean();
        try {
            long time = Objects.requireNonNull(dateFormat.parse(tv_time.getText().toString())).getTime();
            bean.setType(102);
            bean.setDate(time);
            String detail = action_detail.getText().toString();
            bean.setDetail(detail.isEmpty() ? "无" : detail);
            bean.setPhoto(srclist);
            bean.setStation(stationCode);
            bean.setPosition_id(1);
            bean.setPosition_type(3);
            bean.setScheduleId(0L);
            bean.setTaskId(0L);
            bean.setDirection("");
            bean.setToken(SharedPreferencesUtils.getValue(context, "user", "token", ""));
            bean.setApiVersion(BuildConfig.ApiVersion + "");
            bean.setVideo(videolist);
        } catch (Exception ignored) {
        }

        String toJson = new Gson().toJson(bean);
        // Gson names the key after the field, and the replace turns every occurrence of
        // "apiVersion" in the JSON text into "ApiVersion".
        String replace = toJson.replace("apiVersion", "ApiVersion");
        OkHttpHelper.getInstance().post(URL, replace, new BaseCallback<String>() {
            @Override
            public void onFailure(Request request, IOException e) {

                dismissProgressDialog();
                showError(2, e.getMessage());
            }

            @Override
            public void onSuccess(Response response, String bean) {

                dismissProgressDialog();
                try {
                    // The reply must be JSON with success, code and msg. On success it cleans up
                    // the same way the exit dialog does and finishes; otherwise it shows the
                    // server's code and message; malformed JSON is ignored.
                    JSONObject jsonObject = new JSONObject(bean);
                    boolean success = jsonObject.optBoolean("success");
                    int code = jsonObject.optInt("code");
                    String error1 = jsonObject.optString("msg");
                    if (success) {
                        showError(3, "上报成功");

                        iavb = null;
                        type="";
                        deleteFile();
                        yjList.clear();
                        finish();

                    } else {
                        showError(code, error1);
                    }

                } catch (Exception ignored) {


                }
            }
        });
    }

    /**
     * Fetches temporary storage credentials with endpoint and bucket, builds the OSS client from
     * them, then sends message 2 so the upload starts on the handler's thread.
     */
    private void initOSS() {

        String url = API.GetAliToken();
        OkHttpHelper.getInstance().get(url, null, new BaseCallback<AliOSSBean>() {
            @Override
            public void onFailure(Request request, IOException e) {

                dismissProgressDialog();
                showError(2, e.getMessage());
            }

            @Override
            public void onSuccess(Response response, AliOSSBean bean) {


                if (bean.isSuccess()) {

                    endpoint = bean.getData().getEndpoint();
                    testBucket = bean.getData().getBucketName();
                    OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(bean.getData().getAccess_key_id(),
                            bean.getData().getAccess_key_secret(), bean.getData().getToken());
                    oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);

                    Message obtain = mHandler.obtainMessage();
                    obtain.what = 2;
                    mHandler.sendEmptyMessage(obtain.what);
                } else {

                    dismissProgressDialog();
                    showError(bean.getCode(), bean.getMsg());
                }

            }
        });
    }

    /**
     * Checks run in order, and the first failure shows its message and returns false: time set,
     * station chosen, no emoji, at most 100 characters, at least one photo or video.
     */
    private boolean check() {


        if (TextUtils.isEmpty(tv_time.getText().toString())) {

            showError(1, "请填写培训时间");
            return false;
        }


        if (TextUtils.isEmpty(station.getText().toString())) {

            showError(1, "请选择培训地点");
            return false;
        }

        if (Utils.hasEmoji(action_detail.getText().toString())) {

            showError(1, "事件概述不能包含表情");
            return false;
        }


        if (action_detail.getText().toString().length() > 100) {

            showError(1, "事件概述字数超过100字符");
            return false;
        }

        //判断事件相关的视频或者图片是否为空
        if (yjList.size() == 0) {

            showError(1, "请您上传该事件相关的照片或视频");
            return false;
        }
        return true;
    }

    ConfirmDialog confirmDialog;

    /**
     * Asks before leaving. Confirming deletes temporary files, clears the list and finishes;
     * cancelling only closes the dialog. Both the back image and the back key open it.
     */
    public void initDialog() {

        confirmDialog = new ConfirmDialog(context, "是否确认退出编辑", "否", "是", false);
        confirmDialog.show();
        confirmDialog.setClickListener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {

                iavb = null;
                type="";
                deleteFile();
                yjList.clear();
                finish();
                confirmDialog.dismiss();
            }

            @Override
            public void doCancel() {

                confirmDialog.dismiss();
            }
        });
    }

    //===================================上报图片===========================================================

    class UploadInfoAdapter extends BaseAdapter {

        /**
         * Holds the same list instance as the activity, so notifyDataSetChanged sees additions and
         * removals made there.
         */
        private ArrayList<ImgAndVideoBean> yjList;

        UploadInfoAdapter(ArrayList<ImgAndVideoBean> yjList) {
            super();
            this.yjList = yjList;

        }

        @Override
        public int getCount() {
            // For example, 3 photos give 4 cells, the last being the add tile; 9 photos give 9
            // cells with no add tile; a video gives its single cell.
            return yjList.size() == 9 ? 9 : type.equals("video") ? yjList.size() : yjList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return yjList != null ? yjList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_img_release, null);
                holder.img = convertView.findViewById(R.id.img);
                holder.deleteImg = convertView.findViewById(R.id.delete_img);
                holder.icon_videoplay = convertView.findViewById(R.id.icon_videoplay);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The add tile shows the plus icon, with no play badge and no delete button.
            if (position == yjList.size()) {

                holder.icon_videoplay.setVisibility(View.GONE);

                Glide.with(context).load(R.drawable.icon_add).into(holder.img);

                if (position == 9) {

                    holder.img.setVisibility(View.GONE);
                }
                holder.deleteImg.setVisibility(View.GONE);

            } else {

                // Thumbnails load from imgsrc, which is the saved frame for a video, with a centre
                // crop.
                RequestOptions centerCrop = new RequestOptions().centerCrop();

                Glide.with(context).load("file://" + yjList.get(position).getImgsrc()).apply(centerCrop).into(holder.img);
                holder.deleteImg.setVisibility(View.VISIBLE);

                // The play badge follows the activity-wide type, not the item's own type.
                if (type.equals("video")) {

                    holder.icon_videoplay.setVisibility(View.VISIBLE);
                } else {

                    holder.icon_videoplay.setVisibility(View.GONE);
                }


                // Deletion is posted to the handler with the position captured at bind time, and
                // the handler checks the bounds again before removing.
                holder.deleteImg.setOnClickListener(
                        (v) -> {
                            if (yjList.size() > 0 && position < yjList.size()) {

                                Message obtain = mHandler.obtainMessage();
                                obtain.what = 1;
                                obtain.arg1 = position;
                                mHandler.sendMessage(obtain);
                            }
                        });
            }
            return convertView;
        }
    }

    /**
     * Created in onCreate on the main thread, so messages run there. The weak reference lets the
     * activity be freed, and messages arriving after that are dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<UploadTrainingActivity> mOuter;

        MyHandler(UploadTrainingActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final UploadTrainingActivity outer = mOuter.get();

            if (outer != null) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case 1://删除图片或视频

                        int arg1 = msg.arg1;
                        // An out-of-range position removes nothing. Any removal while type is
                        // "video" resets it, which brings the add tile back.
                        if (outer.yjList.size() > 0 && arg1 < outer.yjList.size()) {
                            outer.yjList.remove(arg1);
                        }
                        if (outer.type.equals("video")) {
                            outer.type = "";
                        }

                        outer.adapter.notifyDataSetChanged();
                        break;

                    case 2:

                        outer.forupload();
                        break;

                    case 3:
                        Toast.makeText(outer.getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                        break;

                    // Sent once every upload in forupload has succeeded.
                    case 4:
                        outer.toservice();
                        break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key opens the exit confirmation and is consumed, so the activity does not close
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            initDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Runs on its own thread using a snapshot of yjList, which the callers clear right after.
     * Videos are deleted only when the path contains "MetroVideo" and images only when it contains
     * "Photo_Metro", so album originals elsewhere are kept. Compressed upload copies are always
     * deleted.
     */
    private void deleteFile() {

        // Deletion runs off the main thread so file I/O does not block finish(); it works on a copy
        // of the list, which the callers clear.
        ArrayList<ImgAndVideoBean> yjList = new ArrayList<>(this.yjList);
        new Thread(() -> {

            for (int i = 0; i < yjList.size(); i++) {

                if (yjList.get(i).getType().equals("video") && yjList.get(i).getVideosrc().contains("MetroVideo")) {

                    DataCleanManager.deleteFolderFile(yjList.get(i).getVideosrc());
                }
                if (yjList.get(i).getImgsrc().contains("Photo_Metro")) {

                    DataCleanManager.deleteFolderFile(yjList.get(i).getImgsrc());
                }
            }
            //=======上传时压缩的图片================
            for (int i =0;i<templistimg.size();i++){


                DataCleanManager.deleteFolderFile(templistimg.get(i));
            }
        }).start();
    }
    /**
     * release() can throw; the exception is swallowed so freeing the retriever never interrupts
     * the caller.
     */
    private void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }

    /**
     * An intent with a serialized ImgAndVideoBean under "bean" appends that item and takes on its
     * type, so a video arriving this way hides the add tile.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra("bean")) {

            iavb = (ImgAndVideoBean) intent.getSerializableExtra("bean");
            type = iavb.getType();

            yjList.add(iavb);
            adapter.notifyDataSetChanged();
        }

    }
}
