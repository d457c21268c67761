/*
 * Lets the user attach photos or one short video to an emergency report and submit it. The grid
 * shows the attached items plus an add tile, and the add menu goes through a permission check to
 * the camera, the system album or a video recorder. Items live in the static yjList, which the
 * adapter and MyHandler share; removals and upload steps are posted to MyHandler so they run on
 * the main thread. Submitting fetches temporary storage credentials, uploads the items to Alibaba
 * Cloud OSS, and once the uploads succeed posts the object keys with scheduleId and token to the
 * report endpoint. After a successful report or a confirmed exit, local captures and compressed
 * copies are deleted on a background thread.
 */
package com.torreren.volunteer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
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
import com.torreren.volunteer.utils.DateUtils;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.PhotoUtils;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.utils.Utils;
import com.torreren.volunteer.widgets.ConfirmDialog;
import com.torreren.volunteer.widgets.MyGridView;
import com.torreren.volunteer.widgets.SelectDialog;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

//紧急上报：上传照片或视频
public class EmergencyUploadInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The activity itself, used for dialogs, Glide loads and preference lookups.
     */
    private Context context;
    /**
     * Bean from the "bean" extra; it becomes the first grid entry and supplies the station, rule,
     * time range, album flag and scheduleId.
     */
    private ImgAndVideoBean imageVideoBean;
    /**
     * Target file of the capture intent built in takePhoto.
     */
    private File saveFile;
    /**
     * Attached items, static so MyHandler and the adapter reach the same list; onCreate replaces
     * it with a fresh list each time the activity is created.
     */
    private static ArrayList<ImgAndVideoBean> yjList;
    /**
     * Static so MyHandler can refresh the grid after a removal.
     */
    private static UploadInfoAdapter adapter;
    private MyHandler mHandler;
    /**
     * Set once in onCreate; recording goes ahead only when at least 5 MiB is free.
     */
    private boolean haveEnoughSpace = false;
    /**
     * Equals "video" while a video is attached; the adapter then drops the add tile and shows play
     * icons on every item. Removing any item resets it to empty.
     */
    private static String type = "";
    /**
     * Used as the album request code in startAlbum, and as flag 2, which checkCameraPermission
     * maps to PhotoUtils.takePhoto.
     */
    private static final int CHOOSE_IMG = 2;
    private static final int REQUEST_CAMERA = 0;
    /**
     * Used as the request code matched in onActivityResult, and as flag 3, which
     * checkCameraPermission maps to startAlbum.
     */
    private static final int TAKE_PHOTO = 3;
    /**
     * Permission sets per action: recording needs camera, microphone and storage; camera photos
     * need camera and storage; the album needs storage only.
     */
    private final String[] VIDEO_PERMISSION = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final String[] VIDEO_PERMISSION2 = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final String[] VIDEO_PERMISSION3 = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Reused buffer of still-missing permissions, cleared on each check.
     */
    private final List<String> NO_VIDEO_PERMISSION = new ArrayList<>();
    /**
     * Action waiting on the permission dialog (1 record, 2 camera, 3 album), read back in
     * onRequestPermissionsResult.
     */
    private static int flag1;
    private long scheduleId;//请求上报需要

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergencyuploadinfo);
        context = this;
        mHandler = new MyHandler(this);
        // 5 * 1024 * 1024 = 5,242,880 bytes is the threshold that recordVideo later checks.
        haveEnoughSpace = getFreeSpace() >= 5 * 1024 * 1024;
        // A fresh list, so items from an earlier instance are not carried over; it must exist
        // before init and the adapter use it.
        yjList = new ArrayList<>();
        // Without the extra, scheduleId stays 0 and the static type keeps whatever value it last
        // had.
        if (getIntent().hasExtra("bean")) {
            imageVideoBean = (ImgAndVideoBean) getIntent().getSerializableExtra("bean");
            if (imageVideoBean != null) {
                type = imageVideoBean.getType();
                scheduleId = imageVideoBean.getScheduleId();//用来请求上报接口
            }
        }
        // Views are bound before init adds the bean; the adapter holds the same list, so the entry
        // appears when the grid first lays out.
        myFindViewById();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending removals and upload steps so none run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Seeds the grid with the bean from the intent as its first item.
     */
    private void init() {
        yjList.add(imageVideoBean);
    }

    /**
     * Fills the header from the intent bean and wires the grid, whose click handler decides
     * between adding, previewing a video and paging through images.
     */
    private void myFindViewById() {
        ImageView imageView = (ImageView) findViewById(R.id.back_img);
        imageView.setOnClickListener(this);
        TextView sure = (TextView) findViewById(R.id.sure_btn);
        sure.setOnClickListener(this);
        TextView tv_time = findViewById(R.id.tv_time);
        TextView station = findViewById(R.id.station);
        TextView action = findViewById(R.id.action);
        station.setText(imageVideoBean.getStationName());
        action.setText(imageVideoBean.getEventRule());
        // Begin and end times are shown on two lines in month-day hour:minute form.
        tv_time.setText(DateUtils.formateDate(imageVideoBean.getBeginTime(), "MM月dd日 HH:mm") + "\n" + DateUtils.formateDate(imageVideoBean.getEndTime(), "MM月dd日 HH:mm"));
        MyGridView myGridView = (MyGridView) findViewById(R.id.gv_yj);
        myGridView.setOnItemClickListener((parent, view, position, id) -> {
            // The index equal to the list size is the trailing add tile, which exists only when
            // getCount returns size + 1.
            if (position == yjList.size()) {
                //如果是最后一个，就弹出相机和相册选择菜单
                showSelectPictureAndVideoMenu();
            } else {
                // A video entry opens a single preview of its videosrc; the "hidden" extra is
                // passed as true.
                if (yjList.get(position).getType().equals("video")) {
                    Intent intent = new Intent(this, VideoPreviewActivity.class);
                    intent.putExtra("path", yjList.get(position).getVideosrc());
                    intent.putExtra("hidden", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    List<String> imgList = new ArrayList<>();
                    for (int i = 0; i < yjList.size(); i++) {
                        imgList.add("file://" + yjList.get(i).getImgsrc());
                    }
                    String[] imgsrc = new String[imgList.size()];
                    imgList.toArray(imgsrc);
                    intent.putExtra("list", imgsrc);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }

            }
        });
        adapter = new UploadInfoAdapter(yjList);
        myGridView.setAdapter(adapter);

    }

    /**
     * Appends a bean delivered to the running activity and refreshes the grid; setIntent makes
     * later getIntent calls see the new extras, and the static type is overwritten.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (getIntent().hasExtra("bean")) {
            imageVideoBean = (ImgAndVideoBean) getIntent().getSerializableExtra("bean");
            if (imageVideoBean != null) {
                type = imageVideoBean.getType();
                yjList.add(imageVideoBean);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the add menu from the current state: the album item only when the bean's album value
     * is 1 (null counts as no), the video item only while nothing is attached, and the camera item
     * always.
     */
    private void showSelectPictureAndVideoMenu() {
        SelectDialog selectDialog = new SelectDialog(context);
        selectDialog.builder().setCancelable(true).setCanceledOnTouchOutside(true);
        Integer album = imageVideoBean.getAlbum();
        if (album != null) {
            if (album == 1) {
                //可以从相册中获取
                selectDialog.addSelectItem("系统相册", SelectDialog.SelectItemColor.lightblack, item -> checkCameraPermission(VIDEO_PERMISSION3, TAKE_PHOTO));
            }
        }
        if (yjList.size() == 0) {
            selectDialog.addSelectItem("视频", SelectDialog.SelectItemColor.lightblack, item -> recordVideo());
        }
        selectDialog.addSelectItem("拍照", SelectDialog.SelectItemColor.lightblack, item -> checkCameraPermission(VIDEO_PERMISSION2, CHOOSE_IMG));
        selectDialog.show();
    }

    /**
     * Uses the free-space result measured in onCreate, not a fresh one.
     */
    private void recordVideo() {
        if (haveEnoughSpace) {
            checkCameraPermission(VIDEO_PERMISSION, 1);
        } else {
            Toast.makeText(this, "剩余空间不够充足，请清理一下再试一次", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开相册
     */
    private void startAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        // Once anything is attached, only images may be picked, so a video can only be the sole
        // item.
        if (yjList.size() > 0) {
            intent.setType("image/*");//选择图片
        } else {
            intent.setType("image/*,video/*");//选择图片或视频
        }
        startActivityForResult(intent, CHOOSE_IMG);
    }

    /**
     * Creates Photo_Metro under the storage path, names the file by the current milliseconds and
     * asks the camera app to write there; it returns quietly if the folder can't be made. If the
     * camera is not usable, the first time only sets camerflag, and later times show the
     * permission prompt.
     */
    private void takePhoto() {
        String fileLocation = Utils.getSDPath(getApplicationContext());//获取sd卡路径
        if (Utils.isCameraUseable()) {
            File paths = new File(fileLocation + "/Photo_Metro/");
            if (!paths.exists()) {
                if (!paths.mkdirs()) return;
            }
            String fileName = String.valueOf(System.currentTimeMillis());
            saveFile = new File(fileLocation + "/Photo_Metro/" + fileName + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));
            startActivityForResult(intent, TAKE_PHOTO);
        } else {
            //无拍照权限
            if (SharedPreferencesUtils.getValue(context, "config", "camerflag", false)) {
                String messge = "是否打开拍照权限";
                DialogParmin(messge);
            } else {
                SharedPreferencesUtils.putValue(context, "config", "camerflag", true);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String fileLocation = Utils.getSDPath(getApplicationContext());//获取sd卡路径
        // Request code 456 returning RESULT_OK shows the camera permission prompt again.
        if (requestCode == 456) {
            if (resultCode == RESULT_OK) {
                String messge = "是否打开拍照权限";
                DialogParmin(messge);
            }
        }
        if (requestCode == CHOOSE_IMG && resultCode == RESULT_OK && null != data) {
            Uri uri = data.getData();
            String uriPath = "";
            // A URI with a non-empty authority is resolved through the content resolver's DATA
            // column; one without an authority is taken as a plain path.
            if (uri != null && uri.getAuthority() != null && !uri.getAuthority().equals("")) {
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(uri, null, null, null, null);
                if (c == null) {
                    Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
                    return;
                }
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                // An empty cursor or a missing DATA column means there is no file path, so nothing
                // is added.
                if (!c.moveToFirst() || columnIndex < 0) {
                    c.close();
                    Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
                    return;
                }
                uriPath = c.getString(columnIndex);
                c.close();

            } else if (uri != null) {
                uriPath = uri.getPath();
            }
            ImgAndVideoBean imgAndVideoBean = new ImgAndVideoBean();
            // Only paths ending in .mp4 are treated as video; anything else, including a null
            // path, is added as an image.
            if (uriPath != null && uriPath.endsWith(".mp4")) {
                imgAndVideoBean.setVideosrc(uriPath);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(uriPath);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (time == null) {
                    releaseRetriever(retriever);
                    Toast.makeText(getApplicationContext(), "视频时长不正确，请重新选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Duration is in milliseconds: 10,900 passes, while 11,000 or more is rejected.
                if (Integer.parseInt(time) >= 11 * 1000) {
                    releaseRetriever(retriever);
                    Toast.makeText(getApplicationContext(), "视频时长超过10秒请重新选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The frame at the default time becomes the thumbnail, saved as a jpg named by the
                // current milliseconds; imgsrc gets the thumbnail path for the grid while videosrc
                // keeps the video.
                Bitmap bitmap = retriever.getFrameAtTime();
                releaseRetriever(retriever);
                String fileName = System.currentTimeMillis() + ".jpg";
                Utils.saveBitmap2file(getApplicationContext(), bitmap, fileName);
                uriPath = fileLocation + "/Photo_Metro/" + fileName;
                imgAndVideoBean.setType("video");
                // Setting type hides the add tile and shows play icons.
                type = "video";
            }
            imgAndVideoBean.setImgsrc(uriPath);
            yjList.add(imgAndVideoBean);
            adapter.notifyDataSetChanged();
        }
        // Reads the path from PhotoUtils rather than saveFile; nothing is added if that file is
        // missing, and the new entry gets no type.
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            File file = new File(PhotoUtils.getPhotoPath());
            if (file.exists()) {
                ImgAndVideoBean imgAndVideoBean = new ImgAndVideoBean();
                imgAndVideoBean.setImgsrc(file.getAbsolutePath());
                yjList.add(imgAndVideoBean);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                // The back arrow asks for confirmation, the same as the hardware back key.
                initDialog();
                break;
            // Submission chain: initOSS fetches credentials, MyHandler message 2 runs forUpload,
            // and message 4 runs toService once the uploads finish.
            case R.id.sure_btn:
                if (check()) {
                    showProgressDialog();
                    initOSS();
                }
                break;
        }
    }

    /**
     * Endpoint, bucket and client are set by initOSS and must exist before forUpload runs.
     */
    private String endpoint;
    private String testBucket;
    private OSS oss;
    /**
     * Object keys of finished photo uploads; the report is sent when its size equals the item
     * count.
     */
    private final List<String> srcList = new ArrayList<>();
    /**
     * Object key of the uploaded video, at most one per attempt.
     */
    private final List<String> videoList = new ArrayList<>();
    /**
     * Compressed copies made for upload; it is not cleared between attempts, so repeated submits
     * add to it, and deleteFile removes every file listed.
     */
    private final List<String> tempListImg = new ArrayList<>();

    /**
     * Starts all uploads for the current items without waiting; completion is counted in the
     * callbacks, which post message 4 to MyHandler.
     */
    private void forUpload() {
        // Reset so a retried submit counts only the uploads from this attempt.
        srcList.clear();
        videoList.clear();
        // If the first item is not a video, every item is uploaded as a photo; otherwise only the
        // first item's video file is uploaded.
        if (!yjList.get(0).getType().equals("video")) {
            for (int i = 0; i < yjList.size(); i++) {
                //压缩图片后上传
                String path = yjList.get(i).getImgsrc();
                // Each photo is compressed first, and the copy, not the original, is uploaded.
                String tempPAth = Utils.compressImageUpload(getApplicationContext(), path);
                tempListImg.add(tempPAth);
                // Keys follow report/<dateFormat2 date>/photo/<random UUID>, so photos in one
                // submit get distinct keys.
                String img_src = "report/" + dateFormat2.format(new Date()) + "/photo/" + UUID.randomUUID().toString();
                PutObjectRequest put = new PutObjectRequest(testBucket, img_src, tempPAth);
                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        srcList.add(img_src);
                        // Uploads finish in any order; only the callback that brings the count to
                        // the item count posts message 4. With 3 photos, the third success sends
                        // the report.
                        if (srcList.size() == yjList.size()) {
                            //如果相等，进行上报
                            mHandler.sendEmptyMessage(4);
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // A failed upload closes the progress dialog; the count then never reaches
                        // the item count, so no report is sent, though the other uploads keep
                        // running.
                        dismissProgressDialog();
                        showError(2, serviceException != null ? serviceException.getMessage() : (clientExcepion != null ? clientExcepion.getMessage() : "上传失败"));
                    }
                });
            }
        } else {
            String path = yjList.get(0).getVideosrc();
            String videosrc = "report/" + dateFormat2.format(new Date()) + "/video/" + UUID.randomUUID().toString();
            PutObjectRequest put = new PutObjectRequest(testBucket, videosrc, path);
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // A single video has nothing else to wait for, so the report follows at once
                    // with an empty photo list.
                    videoList.add(videosrc);
                    mHandler.sendEmptyMessage(4);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    dismissProgressDialog();
                    showError(2, serviceException != null ? serviceException.getMessage() : (clientExcepion != null ? clientExcepion.getMessage() : "上传失败"));
                }
            });
        }

    }

    /**
     * Sends the report with photo keys, video keys, the token from the "user" preferences,
     * ApiVersion and scheduleId.
     */
    private void toService() {
        RequestUploadBean requestUploadBean = new RequestUploadBean();
        try {
            requestUploadBean.setPhoto(srcList);
            requestUploadBean.setToken(SharedPreferencesUtils.getValue(context, "user", "token", ""));
            requestUploadBean.setApiVersion(BuildConfig.ApiVersion + "");
            requestUploadBean.setVideo(videoList);
            requestUploadBean.setScheduleId(scheduleId);
        } catch (Exception e) {
        }
        Gson gson = new Gson();
        // Every occurrence of apiVersion in the JSON text, keys and values alike, becomes
        // ApiVersion.
        String param = gson.toJson(requestUploadBean).replace("apiVersion", "ApiVersion");
        OkHttpHelper.getInstance().post(API.emergencyUpload(), param, new BaseCallback<String>() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                showError(2, e.getMessage());
            }

            @Override
            public void onSuccess(Response response, String result) {
                // The dialog closes before parsing, so it goes away even when the body is not
                // valid JSON; parse errors are ignored.
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.optBoolean("success");
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if (success) {
                        showError(3, "上报成功");
                        // Local files are deleted only after the server reports success; on
                        // failure they stay for another submit.
                        deleteFile();
                        finish();
                    } else {
                        showError(2, msg);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Fetches temporary credentials, builds the OSS client from them, then posts message 2 so
     * forUpload runs on the main thread.
     */
    private void initOSS() {
        OkHttpHelper.getInstance().get(API.GetAliToken(), null, new BaseCallback<AliOSSBean>() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                showError(2, e.getMessage());
            }

            @Override
            public void onSuccess(Response response, AliOSSBean result) {
                if (result.isSuccess()) {
                    endpoint = result.getData().getEndpoint();
                    testBucket = result.getData().getBucketName();
                    OSSStsTokenCredentialProvider provider = new OSSStsTokenCredentialProvider(result.getData().getAccess_key_id(), result.getData().getAccess_key_secret(), result.getData().getToken());
                    oss = new OSSClient(getApplicationContext(), endpoint, provider);
                    // Only the what value of the obtained message is used; sendEmptyMessage sends
                    // its own message with that code.
                    Message message = mHandler.obtainMessage();
                    message.what = 2;
                    mHandler.sendEmptyMessage(message.what);
                } else {
                    dismissProgressDialog();
                    showError(2, result.getMsg());
                }
            }
        });
    }

    /**
     * Free bytes on the storage path as available blocks times block size; from API 18 the long
     * getters are used, and older releases use the int ones.
     */
    @SuppressLint("NewApi")
    public long getFreeSpace() {
        String fileLocation = Utils.getSDPath(getApplicationContext());
        long availableBlocks;
        long blockSize;
        File datapath;
        StatFs datafs;
        datapath = new File(fileLocation);
        datafs = new StatFs(datapath.getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = datafs.getBlockSizeLong();
            availableBlocks = datafs.getAvailableBlocksLong();
        } else {
            blockSize = datafs.getBlockSize();
            availableBlocks = datafs.getAvailableBlocks();
        }
        // For example, 1,000 blocks of 4,096 bytes give 4,096,000 bytes, below the 5,242,880
        // needed to record.
        return availableBlocks * blockSize;
    }

    /**
     * Blocks submitting while the list is empty.
     */
    private boolean check() {
        if (yjList.size() == 0) {
            showError(1, "请您上传该事件相关的照片或视频");
            return false;
        }
        return true;
    }


    /**
     * Stores the action in flag1, collects the missing permissions, and either runs the action at
     * once or requests the missing ones with REQUEST_CAMERA, in which case
     * onRequestPermissionsResult resumes it. Flag 1 opens the recorder and finishes this activity,
     * 2 starts the PhotoUtils camera capture, and 3 opens the album.
     */
    private void checkCameraPermission(String[] permissions, int flag) {
        NO_VIDEO_PERMISSION.clear();
        flag1 = flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    NO_VIDEO_PERMISSION.add(permission);
                }
            }
            if (NO_VIDEO_PERMISSION.size() == 0) {
                //都有了权限
                if (flag == 1) {
                    Intent intent = new Intent(this, RecordVideoActivity.class);
                    intent.putExtra("fromActivity", 1);
                    startActivity(intent);
                    finish();
                }
                if (flag == 2) {
                    PhotoUtils.takePhoto(this);
                }
                if (flag == 3) {
                    startAlbum();
                }
            } else {
                String[] need = new String[NO_VIDEO_PERMISSION.size()];
                //提示打开相关权限
                ActivityCompat.requestPermissions(this, NO_VIDEO_PERMISSION.toArray(need), REQUEST_CAMERA);
            }
        } else {
            // Before Android 6 permissions are granted at install, so the action runs without a
            // check.
            if (flag == 1) {
                Intent intent = new Intent(this, RecordVideoActivity.class);
                intent.putExtra("fromActivity", 1);
                startActivity(intent);
                finish();
            }
            if (flag == 2) {
                PhotoUtils.takePhoto(this);
            }
            if (flag == 3) {
                startAlbum();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // Becomes true only if every result is granted; an empty result array leaves it false.
            boolean flag = false;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    flag = false;
                    break;
                } else {
                    flag = true;
                }
            }
            // If everything is granted, the action stored in flag1 resumes. Otherwise the first
            // denial only sets camerflag, and later denials show a prompt chosen by the first
            // permission in the request.
            if (flag) {
                //所有权限都授予,打开相机或录像
                Toast.makeText(this, "已授权", Toast.LENGTH_SHORT).show();
                if (flag1 == 1) {
                    //录像
                    Intent intent = new Intent(this, RecordVideoActivity.class);
                    intent.putExtra("fromActivity", 1);
                    startActivity(intent);
                    finish();
                }
                if (flag1 == 2) {
                    //拍照
                    PhotoUtils.takePhoto(this);
                }
                if (flag1 == 3) {
                    //相册
                    startAlbum();
                }
            } else {
                //有权限没有通过
                if (SharedPreferencesUtils.getValue(context, "config", "camerflag", false)) {
                    String messge = "";
                    if (permissions.length > 0 && permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
                        messge = "是否打开录制音频权限";
                    } else {
                        messge = "是否打开拍照权限";
                    }
                    // Storage overrides the earlier choice when it is the first permission asked.
                    if (permissions.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        messge = "是否打开读写本地文件权限";
                    }
                    DialogParmin(messge
                    );
                } else {
                    SharedPreferencesUtils.putValue(context, "config", "camerflag", true);
                }
            }
        }
    }


    /**
     * Runs list removals and upload steps on the main thread, and holds the activity weakly so
     * queued messages don't keep it alive.
     */
    static class MyHandler extends Handler {
        private final WeakReference<EmergencyUploadInfoActivity> mOuter;

        MyHandler(EmergencyUploadInfoActivity activity) {
            mOuter = new WeakReference<EmergencyUploadInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EmergencyUploadInfoActivity instance = mOuter.get();
            switch (msg.what) {
                // Message 1 removes the item at arg1 if it is still in range; any removal clears a
                // video type, which brings the add tile back.
                case 1:
                    int position = msg.arg1;
                    if (yjList.size() > 0 && position < yjList.size()) {
                        yjList.remove(position);
                    }
                    if (type.equals("video")) {
                        type = "";
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // Messages 2 and 4 use the activity taken from the weak reference.
                case 2:
                    instance.forUpload();
                    break;
                // Message 3 only shows a toast.
                case 3:
                    Toast.makeText(instance.getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    instance.toService();
                    break;
            }
        }
    }


    /**
     * Grid adapter over the shared list, with an add tile after the items.
     */
    class UploadInfoAdapter extends BaseAdapter {
        private final ArrayList<ImgAndVideoBean> yjList;


        UploadInfoAdapter(ArrayList<ImgAndVideoBean> yjList) {
            this.yjList = yjList;
        }

        @Override
        public int getCount() {
            // Cell count: 9 items fill the grid with no add tile, and a video leaves no add tile;
            // otherwise there is one extra cell. For example, 3 photos give 4 cells, and the last
            // is the add tile.
            if (yjList.size() == 9) {
                return 9;
            }
            if (type.equals("video")) {
                return yjList.size();
            }
            return yjList.size() + 1;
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
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.deleteImg = (ImageView) convertView.findViewById(R.id.delete_img);
                holder.icon_videoPlay = (ImageView) convertView.findViewById(R.id.icon_videoplay);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cell at index size is the add tile, with no delete or play icon.
            if (position == yjList.size()) {
                holder.icon_videoPlay.setVisibility(View.GONE);
                Glide.with(context).load(R.drawable.icon_add).into(holder.img);
                if (position == 9) {
                    holder.img.setVisibility(View.GONE);
                }
                holder.deleteImg.setVisibility(View.GONE);
            } else {
                RequestOptions mOption = new RequestOptions().centerCrop();
                // Each item shows its imgsrc file, which for a video is its thumbnail.
                Glide.with(context).load("file://" + yjList.get(position).getImgsrc()).apply(mOption).into(holder.img);
                holder.deleteImg.setVisibility(View.VISIBLE);
                //如果有视频需要显示播放图标
                if (type.equals("video")) {
                    holder.icon_videoPlay.setVisibility(View.VISIBLE);
                } else {
                    holder.icon_videoPlay.setVisibility(View.GONE);
                }
                // The position is captured when the cell is bound; the range is checked again here
                // and in the handler, because the list may have changed by then.
                holder.deleteImg.setOnClickListener(v -> {
                    if (yjList.size() > 0 && position < yjList.size()) {
                        Message message = mHandler.obtainMessage();
                        message.what = 1;
                        message.arg1 = position;
                        mHandler.sendMessage(message);
                    }

                });
            }
            return convertView;
        }
    }


    /**
     * Holds the three image views of a cell in its tag so recycled cells skip the findViewById
     * calls.
     */
    private static class ViewHolder {
        private ImageView img;
        private ImageView deleteImg;
        private ImageView icon_videoPlay;
    }


    /**
     * Asks before leaving: confirming deletes local files and finishes the activity, and
     * cancelling only closes the dialog.
     */
    public void initDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(context, "是否确认退出编辑", "否", "是", false);
        confirmDialog.show();
        confirmDialog.setClickListener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                //结束删除所有的缓存以及文件
                deleteFile();
                finish();
                confirmDialog.dismiss();
            }

            @Override
            public void doCancel() {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * The back key is consumed and routed to the same confirmation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            initDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Release errors are ignored so they never interrupt the caller.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
        }
    }

    /**
     * Deletes on a new thread the videos whose path contains MetroVideo, the images whose path
     * contains Photo_Metro (such as the video thumbnails saved there) and every compressed copy in
     * tempListImg. Picked files outside those folders are kept.
     */
    private void deleteFile() {
        new Thread(() -> {
            for (int i = 0; i < yjList.size(); i++) {
                if (yjList.get(i).getType().equals("video") && yjList.get(i).getVideosrc().contains("MetroVideo")) {
                    DataCleanManager.deleteFolderFile(yjList.get(i).getVideosrc());
                }
                if (yjList.get(i).getImgsrc().contains("Photo_Metro")) {
                    DataCleanManager.deleteFolderFile(yjList.get(i).getImgsrc());
                }
            }
            for (int i = 0; i < tempListImg.size(); i++) {
                DataCleanManager.deleteFolderFile(tempListImg.get(i));
            }
        }).start();
    }

}
