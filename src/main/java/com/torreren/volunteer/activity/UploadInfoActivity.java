/*
 * Screen for composing an incident report. It starts from one photo or video passed in the
 * launching intent, lets the user add more media, and picks the event type, station, specific
 * place and time. The type, station and place come from child activities that reply through
 * onActivityResult. Submitting runs check, then initOSS fetches temporary storage credentials,
 * MyHandler message 2 runs forupload to put each file in the bucket, and message 4 runs toservice
 * once every key is collected, which posts the JSON report. If the credential request, the video
 * upload or the report call fails, saveToLocal caches the report per user and opens the upload
 * list. yjList is shared by the activity, the grid adapter and the handler, and type records
 * whether it holds a video.
 */
package com.torreren.volunteer.activity;

import android.Manifest;
import android.app.AlertDialog;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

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
import com.torreren.volunteer.bean.RuleItem;
import com.torreren.volunteer.bean.RuleItemTree;
import com.torreren.volunteer.bean.UpdateInfo;
import com.torreren.volunteer.bean.UploadBean;
import com.torreren.volunteer.bean.UploadCacheBean;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick method dispatches every tappable row that
 * findviewByid registers.
 */
public class UploadInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UploadInfoActivity";
    /**
     * Request codes for the album picker and the camera. The station, place, event type and pre-M
     * video flows use the literal codes 222, 333, 444 and 456 instead.
     */
    private static final int CHOOSE_IMG = 2;
    private static final int TAKEPHOTO = 3;
    /**
     * Rule id of the chosen event. It comes from the "code2" extra or from the ActionTypeActivity
     * result, is sent as the report type and is stored in the local cache as code.
     */
    private int code2;
    /**
     * Display name of the chosen event, shown in the action row and saved as the event in the
     * local cache.
     */
    private String action1;
    private TextView tv_time, station, action, palcedetil;
    private InputMethodManager imm;
    private EditText action_detail;
    WheelMain wheelMain;
    private TextView nownum;
    /**
     * Holds the text given to onTextChanged, so that afterTextChanged can read its length for the
     * counter.
     */
    private CharSequence wordNum; //获取的词序
    private UploadInfoAdapter adapter;
    /**
     * Media items shown in the grid, with index 0 being the bean from the intent. The adapter
     * holds this same list, so every add or remove must be followed by notifyDataSetChanged.
     */
    private ArrayList<ImgAndVideoBean> yjList;
    private ImgAndVideoBean iavb;
    private Context context;
    private MyHandler mHandler;
    /**
     * Set to "video" when a video item is present and reset to "" when any item is deleted. The
     * adapter reads it to hide the add tile and to show the play icon.
     */
    private String type = "";
    /**
     * lineCode and stationCode are filled only by the result for request 222. Opening the
     * specific-place screen requires both of them.
     */
    private String lineCode;
    private String stationCode;
    private String event_type1_name;//二级事件名称
    private String event_type2_name;//一级事件名称
    private int event_type2_id;//一级事件id
    String place;
    /**
     * position_id and position_type come from the place-detail result (request 333), and each
     * defaults to 1 when the extra is missing.
     */
    private int position_id;
    private int position_type;
    private String direction;
    private TextView palcedetil_tx;
    /**
     * The OSS client, endpoint and bucket are all set in initOSS from the token response.
     * forupload reads them, so it must run only after initOSS succeeds.
     */
    private OSS oss;
    private String endpoint;
    private String testBucket;
    /**
     * Object keys of the files that uploaded successfully. They go into the report as photo and
     * video. Upload callbacks lock srclist while they count it.
     */
    private final List<String> srclist = new ArrayList<>();
    private final List<String> videolist = new ArrayList<>();
    /**
     * Caches the three views of a grid cell on its tag, so that a recycled convertView skips
     * findViewById.
     */
    private static class ViewHolder {
        private ImageView img;
        private ImageView deleteImg;
        private ImageView icon_videoPlay;


    }
    DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * The "yyyy-MM-dd HH:mm" pattern is used to show the occurrence time and to parse it back to
     * epoch millis in toservice, so seconds are always zero.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * Paths of the compressed copies that forupload creates. deleteFile removes them after success
     * or exit.
     */
    private final List<String> templistimg = new ArrayList<>();
    /**
     * Computed once in onCreate. recordVideo refuses to start while it is false.
     */
    private boolean haveEnoughSpace = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created here on the main thread, so its messages run on the main looper.
        // That is why the network and upload callbacks post to it instead of touching views
        // directly.
        mHandler = new MyHandler(this);
        setContentView(R.layout.activity_uploadinfo);
        context = this;
        // The threshold is 5 * 1024 * 1024 = 5,242,880 bytes of free space on the storage path.
        // Space freed or used later is not re-checked.
        haveEnoughSpace = getFreeSpace() >= 5 * 1024 * 1024;

        yjList = new ArrayList<>();
        findviewByid();

        if (getIntent().hasExtra("bean")) {
            iavb = (ImgAndVideoBean) getIntent().getSerializableExtra("bean");
        }
        // getType is called whether or not the extra was present, so the launching intent is
        // expected to carry a "bean" extra.
        type = iavb.getType();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


        // The quick-report entry carries "action1". In that case code2 (default 0) is looked up in
        // the cached rules, and the action row is filled only when a name was found.
        if (getIntent().hasExtra("action1")) {
            code2 = getIntent().getIntExtra("code2", 0);
            calQuickUploadItem();
            if (action1 != null && !action1.isEmpty()) {
                action.setText(action1);
            }
        }
        // Runs after findviewByid because it writes to tv_time and appends to yjList, which the
        // adapter already references.
        init();
    }


    //将缓存的规则列表整理为树形结构，并查找 code2 对应的事件信息
    private void calQuickUploadItem() {
        // Reads the cached rule list. When it or any nested field is null, the method does nothing
        // and the event names stay unset.
        UpdateInfo updateInfo = (UpdateInfo) SharedPreferencesUtils.readObject(this, "updateInfos");
        RuleItemTree root = new RuleItemTree(0, 0, "");
        if (updateInfo != null && updateInfo.data != null && updateInfo.data.ruleList != null) {
            for (int i = 0; i < updateInfo.data.ruleList.size(); i++) {
                RuleItem ruleItem = updateInfo.data.ruleList.get(i);
                // Only rules of type 1 are used, and hasItem keeps each group id from being added
                // twice. For rules (group 5, sub 7, id 30) and (group 5, sub 7, id 31), this
                // builds group 5 with sub 7 holding 30 and 31, and with code2 = 31 it copies 31's
                // names and returns. The tree is local, so the field writes before the return are
                // its only effect.
                if (ruleItem.type == 1 && !root.hasItem(ruleItem.event_type2_id)) {
                    RuleItemTree child = new RuleItemTree(0, ruleItem.event_type2_id, ruleItem.event_type2_name);
                    for (int j = 0; j < updateInfo.data.ruleList.size(); j++) {
                        RuleItem ruleItem2 = updateInfo.data.ruleList.get(j);
                        if (ruleItem2.type == 1 && ruleItem2.event_type2_id == child.id && !child.hasItem(ruleItem2.event_type1_id)) {
                            RuleItemTree subchild = new RuleItemTree(child.id, ruleItem2.event_type1_id, ruleItem2.event_type1_name);
                            for (int k = 0; k < updateInfo.data.ruleList.size(); k++) {
                                RuleItem ruleItem3 = updateInfo.data.ruleList.get(k);
                                if (ruleItem3.type == 1 && ruleItem3.event_type2_id == child.id && ruleItem3.event_type1_id == subchild.id && !subchild.hasItem(ruleItem3.id)) {
                                    RuleItemTree subsubchild = new RuleItemTree(subchild.id, ruleItem3.id, ruleItem3.event_name);
                                    subchild.child.add(subsubchild);
                                    if (ruleItem3.id == code2) {
                                        event_type1_name = ruleItem3.event_type1_name;
                                        event_type2_name = ruleItem3.event_type2_name;
                                        action1 = ruleItem3.event_name;
                                        event_type2_id = ruleItem3.event_type2_id;
                                        return;
                                    }
                                }
                            }
                            child.child.add(subchild);
                        }
                    }
                    root.child.add(child);
                }
            }
        }
    }

    private void init() {
        // The occurrence time defaults to the current time.
        tv_time.setText(dateFormat.format(new Date()));
        // The incoming bean becomes the first grid item. forupload checks the type at index 0 to
        // choose between the video path and the photo path.
        yjList.add(iavb);
    }

    private void findviewByid() {
        ImageView img_back = (ImageView) findViewById(R.id.back_img);
        img_back.setOnClickListener(this);
        RelativeLayout rl_actiontype = (RelativeLayout) findViewById(R.id.action_type);
        rl_actiontype.setOnClickListener(this);
        RelativeLayout rl_palce = (RelativeLayout) findViewById(R.id.action_place);
        rl_palce.setOnClickListener(this);
        RelativeLayout rl_palcedetil = (RelativeLayout) findViewById(R.id.specific_place);
        rl_palcedetil.setOnClickListener(this);
        TextView geetv = (TextView) findViewById(R.id.sure_btn);
        geetv.setOnClickListener(this);
        RelativeLayout rl_time = (RelativeLayout) findViewById(R.id.action_time);
        rl_time.setOnClickListener(this);

        palcedetil_tx = (TextView) findViewById(R.id.palcedetil_tx);
        tv_time = (TextView) findViewById(R.id.tv_time);
        station = (TextView) findViewById(R.id.station);
        palcedetil = (TextView) findViewById(R.id.palcedetil);
        action = (TextView) findViewById(R.id.action);//类型
        action_detail = (EditText) findViewById(R.id.action_detail);
        MyGridView gv_yj = (MyGridView) findViewById(R.id.gv_yj);
        nownum = (TextView) findViewById(R.id.now_num);
        action_detail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                wordNum = s;

            }

            @Override
            public void afterTextChanged(Editable s) {
                // wordNum was set by onTextChanged, which runs before afterTextChanged. The
                // counter changes color above 100 characters, the same limit check() rejects.
                nownum.setText("" + wordNum.length());
                if (wordNum.length() > 100) {
                    nownum.setTextColor(getResources().getColor(R.color.biz_audio_progress_bg));
                } else {
                    nownum.setTextColor(getResources().getColor(R.color.color_999999));
                }
            }
        });

        gv_yj.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter appends an add tile at index yjList.size(), so a tap there opens the
            // capture menu and any lower index previews that item.
            if (position == yjList.size()) {     //拍照或者选择相片或者选择视频
                showSelectPictureAndVideoMenu();
            } else {
                Intent intent;
                if (yjList.get(position).getType().equals("video")) {
                    intent = new Intent(UploadInfoActivity.this, VideoPreviewActivity.class);
                    // A video item opens the player on its video file path rather than its
                    // thumbnail.
                    intent.putExtra("path", yjList.get(position).getVideosrc());
                    intent.putExtra("hidden", true);
                } else {
                    intent = new Intent(context, ImagePagerActivity.class);
                    List<String> urlList = new ArrayList<>();
                    for (int j = 0; j < yjList.size(); j++) {
                        urlList.add("file://" + yjList.get(j).getImgsrc());
                    }
                    String[] list = new String[urlList.size()];
                    urlList.toArray(list);
                    intent.putExtra("list", list);
                    intent.putExtra("position", position);
                }
                startActivity(intent);
            }
        });

        adapter = new UploadInfoAdapter(yjList);
        gv_yj.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detailed-place label is grey until a station has been chosen and darker afterwards,
        // and this is refreshed each time the screen returns.
        if (station.getText().toString().trim().equals("")) {
            palcedetil_tx.setTextColor(getResources().getColor(R.color.color_999999));
        } else {
            palcedetil_tx.setTextColor(getResources().getColor(R.color.color_333333));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras. Each bean delivered this way,
        // for example from a finished recording, is appended to the grid.
        setIntent(intent);
        if (getIntent().hasExtra("bean")) {
            iavb = (ImgAndVideoBean) getIntent().getSerializableExtra("bean");
        }
        type = iavb.getType();
        yjList.add(iavb);
        adapter.notifyDataSetChanged();
    }

    private void showSelectPictureAndVideoMenu() {
        // When the first item's type is "", only the photo option is offered. Otherwise video and
        // photo are both listed.
        if (yjList.size() > 0 && yjList.get(0).getType().equals("")) {
            new SelectDialog(context)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSelectItem("拍照", SelectDialog.SelectItemColor.lightblack, clickIndex -> {
                        // Flag 2 asks for camera and storage permission and then calls
                        // PhotoUtils.takePhoto.
                        checkCameraPermission(VIDEO_PERMISSION2, 2);
                    }).show();
        } else {
            new SelectDialog(context)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSelectItem("视频", SelectDialog.SelectItemColor.lightblack, clickIndex -> {
                        recordVideo();
                    }).addSelectItem("拍照", SelectDialog.SelectItemColor.lightblack, clickIndex -> {
                        checkCameraPermission(VIDEO_PERMISSION2, 2);
                    }).show();
        }
    }

    private void recordVideo() {

        // Recording needs the 5 MiB space check from onCreate. Otherwise a toast asks the user to
        // free up space.
        if (haveEnoughSpace) {
            checkCameraPermission(VIDEO_PERMISSION, 1);
        } else {
            Toast.makeText(UploadInfoActivity.this, "剩余空间不够充足，请清理一下再试一次", Toast.LENGTH_SHORT).show();
        }

    }


    private void startAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        // With no item yet the picker also accepts video. Once anything is present, it is limited
        // to images.
        if (yjList.size() > 0) {
            intent.setType("image/*");
        } else {
            intent.setType("image/*,video/*");
        }
        startActivityForResult(intent, CHOOSE_IMG);
    }

    private void takephoto() {
        String sdPath = Utils.getSDPath(getApplicationContext());
        if (Utils.isCameraUseable()) {//判断拍照的权限
            // The photo goes into Photo_Metro under the SD path, named with the current millis.
            // deleteFile later removes files from this folder.
            File dir = new File(sdPath + "/Photo_Metro/");
            if (!dir.exists()) {//判断文件夹是否存在
                if (!dir.mkdirs()) {//创建文件夹
                    return;
                }
            }
            String t = String.valueOf(System.currentTimeMillis());
            File file = new File(sdPath + "/Photo_Metro/" + t + ".jpg");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Log.e(TAG, "takephoto: 创建图片失败", e);
                }
            }
            Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//运行相机的参数  第三方应用跳转
            intent2.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, "com.torreren.volunteer.fileprovider", file));
            startActivityForResult(intent2, TAKEPHOTO);//调用相机并将其拍摄完成后的图片通过返回值即刻改变
        } else {
            // The first failure only records camerflag. From the second failure on, a dialog asks
            // the user to enable the camera permission.
            boolean flag = SharedPreferencesUtils.getValue(context, "config", "camerflag", false);
            if (flag) {
                DialogParmin("是否打开拍照权限");
            } else {
                SharedPreferencesUtils.putValue(context, "config", "camerflag", true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String sdPath = Utils.getSDPath(getApplicationContext());
        // Request 456 is the pre-M recording launch, and -1 equals RESULT_OK. On that result the
        // camera-permission dialog is shown.
        if (requestCode == 456 && resultCode == -1) {
            DialogParmin("是否打开拍照权限");
        }
        if (requestCode == CHOOSE_IMG && resultCode == RESULT_OK) {
            if (data != null) {
                Uri photoFileUri = data.getData();
                String uriAuthority = photoFileUri.getAuthority();
                String path = null;
                // A URI with a non-empty authority is a content URI, so it is resolved through the
                // DATA column. A URI without one is a file URI whose path is used directly.
                if (uriAuthority != null && !uriAuthority.equals("")) {
                    Cursor cursor = getContentResolver().query(photoFileUri, null, null, null, null);
                    if (cursor == null) {
                        Toast.makeText(getApplicationContext(), "图片没找到",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // An empty cursor or a missing DATA column closes the cursor, shows "image not
                    // found" and drops the result.
                    if (!cursor.moveToFirst() || column_index < 0) {
                        cursor.close();
                        Toast.makeText(getApplicationContext(), "图片没找到",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    path = cursor.getString(column_index);
                    cursor.close();
                } else {
                    path = photoFileUri.getPath();
                }
                ImgAndVideoBean iavb = new ImgAndVideoBean();
                // Duration is in milliseconds, and only clips under 11000 ms are kept. For
                // example, 9500 ms is accepted and 12000 ms shows the over-10-seconds toast and
                // returns. A kept clip keeps the video path in videosrc, while imgsrc points at a
                // thumbnail saved under Photo_Metro.
                if (path != null && path.endsWith(".mp4")) {//如果是视频文件
                    iavb.setVideosrc(path);
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    media.setDataSource(path);
                    String content = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    int len = Integer.parseInt(content);
                    // The first frame is grabbed before release, because the retriever cannot be
                    // queried after it is released.
                    Bitmap bitmap1 = len < 11000 ? media.getFrameAtTime() : null;
                    try {
                        media.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (len < 11000) {
                        String pathprex = System.currentTimeMillis() + ".jpg";
                        Utils.saveBitmap2file(getApplicationContext(), bitmap1, pathprex);
                        path = sdPath + "/Photo_Metro/" + pathprex;
                        iavb.setType("video");
                        type = "video";
                    } else {
                        Toast.makeText(getApplicationContext(), "视频时长超过10秒请重新选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                iavb.setImgsrc(path);
                yjList.add(iavb);
                adapter.notifyDataSetChanged();
            }

        }
        if (requestCode == TAKEPHOTO && resultCode == RESULT_OK) {
            // The photo path comes from PhotoUtils, and the item is added only if that file
            // actually exists.
            File file = new File(PhotoUtils.getPhotoPath());
            if (file.exists()) {
                ImgAndVideoBean iavb = new ImgAndVideoBean();
                iavb.setImgsrc(file.getAbsolutePath());
                yjList.add(iavb);
                adapter.notifyDataSetChanged();
            }
        }
        if (requestCode == 222 && resultCode == RESULT_OK) {
            stationCode = data.getStringExtra("stationCode");
            lineCode = data.getStringExtra("lineCode");
            station.setText(getlineName(lineCode) + "-" + getStationName(stationCode));
            // A new station clears the specific place, because that place belonged to the previous
            // station.
            palcedetil.setText("");
        }
        if (requestCode == 333 && resultCode == RESULT_OK) {
            place = data.getStringExtra("place");
            position_id = data.getIntExtra("position_id", 1);
            position_type = data.getIntExtra("position_type", 1);
            direction = data.getStringExtra("direction");
            palcedetil.setText(place);
        }
        if (requestCode == 444 && resultCode == RESULT_OK) {
            action1 = data.getStringExtra("action");
            // The event type, its rule code (default 2), both group names and the group id all
            // come back from ActionTypeActivity.
            code2 = data.getIntExtra("code", 2);
            event_type1_name = data.getStringExtra("event_type1_name");
            event_type2_name = data.getStringExtra("event_type2_name");
            event_type2_id = data.getIntExtra("event_type2_id", 1);
            action.setText(action1);
        }
    }

    private void timeselect() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview, true);
        wheelMain.screenheight = screenInfo.getHeight();
        String time = tv_time.getText().toString();
        Calendar calendar = Calendar.getInstance();

        // The wheel starts at the time already shown when it parses. Otherwise it uses the current
        // time. Calendar.MONTH is zero-based and is passed on unchanged.
        if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
            try {
                calendar.setTime(Objects.requireNonNull(dateFormat.parse(time)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        wheelMain.initDateTimePicker(year, month, day, hour, min);
        new AlertDialog.Builder(this)
                .setTitle("选择时间")
                .setView(timepickerview)
                .setPositiveButton("确定", (dialog, which) -> {
                    try {
                        Date date1 = dateFormat.parse(wheelMain.getTime());
                        // A future time is rejected with an error, and the field resets to now. A
                        // parse exception is ignored and leaves the field as it was.
                        if (date1 != null && date1.after(new Date())) {
                            showError(1, "发生时间不能大于当前时间");
                            tv_time.setText(dateFormat.format(new Date()));
                        } else {
                            tv_time.setText(wheelMain.getTime());
                        }
                    } catch (Exception ignored) {

                    }

                })
                .setNegativeButton("取消", (dialog, which) -> {

                })
                .show();
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before any row opens another screen or dialog.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        switch (v.getId()) {
            case R.id.action_type: {
                Intent intent = new Intent(UploadInfoActivity.this, ActionTypeActivity.class);
                // Sends the current code2 along. The choice comes back with request code 444.
                intent.putExtra("code", code2);
                startActivityForResult(intent, 444);
            }
            break;
            case R.id.action_place: {
                Intent intent = new Intent(UploadInfoActivity.this, MetroLineStationActivity.class);
                intent.putExtra("flag", false);
                intent.putExtra("lineCode", lineCode);
                intent.putExtra("stationCode", stationCode);
                startActivityForResult(intent, 222);
            }
            break;
            case R.id.specific_place: {
                // The place-detail screen needs both codes from the station result, and it
                // receives the current place values so it can start from them.
                if (stationCode == null || stationCode.equals("") || lineCode == null || lineCode.equals("")) {
                    showError(1, "请先选择发生地点");
                } else {
                    Intent intent = new Intent(UploadInfoActivity.this, ActionPlaceDetailActivity.class);
                    intent.putExtra("stationCode", stationCode);
                    intent.putExtra("lineCode", lineCode);
                    intent.putExtra("place", place);
                    intent.putExtra("position_id", position_id);
                    intent.putExtra("position_type", position_type);
                    startActivityForResult(intent, 333);
                }
            }
            break;
            case R.id.sure_btn:
                // The progress dialog shown here is dismissed by the failure callbacks or by the
                // report response.
                if (check()) {
                    showProgressDialog();
                    initOSS();
                }
                break;
            case R.id.back_img:
                initDialog();
                break;
            case R.id.action_time:
                timeselect();
                break;
            default:
                break;
        }
    }

    /**
     * Free bytes equal block size times available blocks. For example, 4096 × 2000 = 8,192,000
     * bytes passes the 5 MiB check.
     */
    public long getFreeSpace() {
        String sdPath = Utils.getSDPath(getApplicationContext());
        File path = new File(sdPath);
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return blockSize * availableBlocks;
    }

    private static final int REQUEST_CAMERA = 0;
    /**
     * Recording also needs RECORD_AUDIO. The photo set in VIDEO_PERMISSION2 has only camera and
     * storage.
     */
    private final String[] VIDEO_PERMISSION =
            {
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

    private final String[] VIDEO_PERMISSION2 =
            {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
    /**
     * Remembers which action (1 video, 2 photo, 3 album) to resume once the permission result
     * arrives. Because it is static, it is shared across instances.
     */
    private static int flag1;

    /**
     * Collects the permissions that are still missing. It is cleared on each call, so only that
     * call's permissions are requested.
     */
    private final List<String> NO_VIDEO_PERMISSION = new ArrayList<>();

    // flag: 1 录制视频, 2 拍照, 3 相册
    private void checkCameraPermission(String[] PERMISSION, int flag) {
        NO_VIDEO_PERMISSION.clear();
        flag1 = flag;
        // From Android M on, every listed permission is checked, and the action runs at once only
        // when none is missing. Otherwise only the missing ones are requested with code 0. Below
        // M, recording is started for result 456, while on M and later it is started without a
        // result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String str : PERMISSION) {
                int permission = ActivityCompat.checkSelfPermission(this, str);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    NO_VIDEO_PERMISSION.add(str);
                }
            }
            if (NO_VIDEO_PERMISSION.size() == 0) {
                if (flag == 1) {
                    Intent intent = new Intent(UploadInfoActivity.this, RecordVideoActivity.class);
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
                String[] permission = new String[NO_VIDEO_PERMISSION.size()];
                // Request code 0 is the value onRequestPermissionsResult checks for.
                ActivityCompat.requestPermissions(this, NO_VIDEO_PERMISSION.toArray(permission), 0);
            }
        } else {
            if (flag == 1) {
                Intent intent = new Intent(UploadInfoActivity.this, RecordVideoActivity.class);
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            // Every grant must succeed for flag to be true, and the first denial stops the loop.
            // An empty grantResults leaves flag false.
            boolean flag = false;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    flag = true;
                } else {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                Toast.makeText(UploadInfoActivity.this, "已授权", Toast.LENGTH_SHORT).show();
                // Resumes the action remembered in flag1, so the user does not have to tap again.
                if (flag1 == 1) {
                    Intent intent = new Intent(UploadInfoActivity.this, RecordVideoActivity.class);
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
                // Uses the same first-time rule as takephoto. The dialog text is chosen from
                // permissions[0], the first permission in the request: recording audio, storage,
                // or otherwise the camera.
                boolean flag2 = SharedPreferencesUtils.getValue(context, "config", "camerflag", false);
                if (flag2) {
                    String string = "是否打开拍照权限";
                    if (permissions.length > 0 && permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
                        string = "是否打开录制音频权限";
                    }
                    if (permissions.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        string = "是否打开读写本地文件权限";
                    }
                    DialogParmin(string);
                } else {
                    SharedPreferencesUtils.putValue(context, "config", "camerflag", true);
                }
            }
        }
    }


    private void toservice() {
        RequestUploadBean requestUploadBean = new RequestUploadBean();
        try {
            // tv_time is parsed back to millis with the same pattern that displayed it. An
            // exception anywhere in this block skips the remaining setters, and the request is
            // still sent.
            long time1 = Objects.requireNonNull(dateFormat.parse(tv_time.getText().toString())).getTime();
            requestUploadBean.setType(code2);
            requestUploadBean.setDate(time1);
            String actionDetails = action_detail.getText().toString();
            // An empty description is sent as "无", which differs from the "无描述" text saved
            // locally.
            if (actionDetails.isEmpty()) actionDetails = "无";
            requestUploadBean.setDetail(actionDetails);
            requestUploadBean.setPhoto(srclist);
            requestUploadBean.setStation(stationCode);
            requestUploadBean.setPosition_id(position_id);
            requestUploadBean.setPosition_type(position_type);
            requestUploadBean.setDirection(direction);
            requestUploadBean.setToken(SharedPreferencesUtils.getValue(context, "user", "token", ""));
            requestUploadBean.setApiVersion(BuildConfig.ApiVersion + "");
            requestUploadBean.setVideo(videolist);
        } catch (Exception e) {
        }
        Gson gson = new Gson();
        String s = gson.toJson(requestUploadBean);
        // Gson writes the field as "apiVersion", and the server key is "ApiVersion". The replace
        // changes every occurrence of that substring in the JSON, including one inside the
        // description.
        String s1 = s.replace("apiVersion", "ApiVersion");
        OkHttpHelper.getInstance().post(API.ForUpload(), s1, new BaseCallback<String>() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure caches the report through saveToLocal, which also leaves the
                // screen.
                dismissProgressDialog();
                showError(2, e.getMessage());
                saveToLocal();
            }

            @Override
            public void onSuccess(Response response, String t) {
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    boolean success = jsonObject.optBoolean("success");
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    // On success the list opens for this event group, the local files are deleted,
                    // and the screen finishes. On a server-side failure the code and message are
                    // shown, and the user stays on the form.
                    if (success) {
                        showError(3, "上报成功");
                        Intent intent = new Intent(context, MyUploadListActivity.class);
                        intent.putExtra("event_id", event_type2_id);
                        startActivity(intent);
                        deleteFile();
                        finish();
                    } else {
                        showError(code, msg);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void initOSS(){
        OkHttpHelper.getInstance().get(API.GetAliToken(), null, new BaseCallback<AliOSSBean>() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                showError(2, e.getMessage());
                saveToLocal();
            }

            @Override
            public void onSuccess(Response response, AliOSSBean ossBean) {
                // The STS key id, secret and token become the credential provider, and a new
                // client is built for each submission. Message 2 then runs forupload through the
                // handler.
                if (ossBean.isSuccess()) {
                    endpoint = ossBean.getData().getEndpoint();
                    testBucket = ossBean.getData().getBucketName();
                    OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossBean.getData().getAccess_key_id(),
                            ossBean.getData().getAccess_key_secret(), ossBean.getData().getToken());
                    oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);
                    Message message = mHandler.obtainMessage();
                    message.what = 2;
                    mHandler.sendEmptyMessage(message.what);
                } else {
                    dismissProgressDialog();
                    showError(ossBean.getCode(), ossBean.getMsg());
                    saveToLocal();
                }
            }
        });
    }
    private void forupload() {
        srclist.clear(); //作用，如果上传失败，重新打开后又是完整的数量
        // When the first item is a video, only that video file is uploaded, under
        // report/<dateFormat2 date>/video/<random UUID>. Its thumbnail is not uploaded.
        if (yjList.get(0).getType().equals("video")) {
            String videoPath=yjList.get(0).getVideosrc();
            String url="report/" + dateFormat2.format(new Date()) + "/video/" +UUID.randomUUID().toString();
            PutObjectRequest put = new PutObjectRequest(testBucket, url, videoPath);
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    videolist.add(url);
                    // Message 4 makes the handler call toservice, with the video key in videolist.
                    mHandler.sendEmptyMessage(4);
                }
                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    dismissProgressDialog();
                    showError(2, serviceException != null ? serviceException.getMessage()
                            : (clientException != null ? clientException.getMessage() : null));
                    saveToLocal();
                }
            });
        } else {
            for(int i=0;i<yjList.size();i++){//3张，最终上传3张表示成功
                // Each photo is compressed first, and the copy is recorded in templistimg so
                // deleteFile can remove it.
                final String photoPath=Utils.compressImageUpload(getApplicationContext(),yjList.get(i).getImgsrc());
                templistimg.add(photoPath);
                final String url="report/" + dateFormat2.format(new Date()) + "/photo/" +UUID.randomUUID().toString();
                PutObjectRequest put = new PutObjectRequest(testBucket, url, photoPath);
                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // The lock keeps concurrent completions from counting wrongly. With 3
                        // photos, only the third success makes size 3 and sends message 4, exactly
                        // once. A failed photo never adds its key, so the report is not sent.
                        synchronized (srclist) {
                            srclist.add(url);
                            if(srclist.size()==yjList.size()){
                                mHandler.sendEmptyMessage(4);
                            }
                        }
                    }
                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        dismissProgressDialog();
                        showError(2, serviceException != null ? serviceException.getMessage()
                                : (clientException != null ? clientException.getMessage() : null));
                    }
                });
            }

        }
    }

    /**
     * Fields are checked in screen order, and the first failing check shows its message and
     * returns false. The description is limited to 100 characters and may not contain emoji, and
     * at least one media item is required.
     */
    private boolean check() {
        if (TextUtils.isEmpty(tv_time.getText().toString())) {
            showError(1, "请填写发生时间");
            return false;
        }
        if (TextUtils.isEmpty(station.getText().toString())) {
            showError(1, "请选择事件的发生地点");
            return false;
        }
        if (TextUtils.isEmpty(palcedetil.getText().toString())) {
            showError(1, "请选择事件发生的的具体地点");
            return false;
        }
        if (TextUtils.isEmpty(action.getText().toString())) {
            showError(1, "请选择上报的事件类型");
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
        if (yjList.size() == 0) {
            showError(1, "请您上传该事件相关的照片或视频");
            return false;
        }

        return true;
    }

    private void saveToLocal() {
        UploadBean uploadBean = new UploadBean();
        try {
            // Fills a cache entry that can later be shown in the upload list. The state is "发送失败",
            // and an empty description becomes "无描述".
            uploadBean.event = action1;
            uploadBean.state = "发送失败";
            String actionDetails = action_detail.getText().toString();

            if (!actionDetails.isEmpty()) {//有数据
                uploadBean.detail = actionDetails;
            } else {
                uploadBean.detail = "无描述";
            }
            // The current millis as a string is both the entry's date and its map key. Two saves
            // in the same millisecond would share one key.
            uploadBean.date = "" + new Date().getTime();
            uploadBean.code = code2;
            uploadBean.station = stationCode;
            uploadBean.position = palcedetil.getText().toString();
            uploadBean.first_name = event_type2_name;
            uploadBean.first_id = event_type2_id;
            uploadBean.sec_name = event_type1_name;
            uploadBean.position_id = position_id;
            uploadBean.position_type = position_type;
            uploadBean.direction = direction;
            uploadBean.line = lineCode;
            if (uploadBean.templist == null) {
                uploadBean.templist = new ArrayList<>();
            }
                // The cached templist holds the same bean objects as yjList, meaning the paths of
                // the captured media. deleteFile is not called on this path, so those files stay
                // on disk.
                uploadBean.templist.addAll(yjList);

        } catch (Exception e) {

        }

        // The cache is stored per user under "savelocal" plus the user uuid. It is created on
        // first use, and this entry is added to the existing ones.
        String user_id = SharedPreferencesUtils.getValue(this, "user", "uuid", "");
        UploadCacheBean cacheBean = (UploadCacheBean) SharedPreferencesUtils.readObject(context, "savelocal" + user_id);
        if (cacheBean == null) {
            cacheBean = new UploadCacheBean();
        }
        if (cacheBean.mapcache == null) {
            cacheBean.mapcache = new HashMap<>();
        }
        cacheBean.mapcache.put(uploadBean.date, uploadBean);
        SharedPreferencesUtils.saveObject(context, "savelocal" + user_id, cacheBean);

        showError(1, "提交失败");
        Intent intent = new Intent(context, MyUploadListActivity.class);
        intent.putExtra("event_id", event_type2_id);
        startActivity(intent);
        finish();
    }

    /**
     * Confirming "是" deletes the local media and leaves. "否" only closes the dialog.
     */
    public void initDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(context, "是否确认退出编辑", "否", "是", false);
        dialog.show();
        dialog.setClickListener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                deleteFile();
                finish();
                dialog.dismiss();
            }

            @Override
            public void doCancel() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted so that leaving always goes through the exit confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            initDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on a background thread. It deletes videos whose path contains MetroVideo and images
     * whose path contains Photo_Metro, so items from other folders are left alone, plus all
     * compressed copies.
     */
    private void deleteFile() {
        new Thread(() -> {
            for (int i = 0; i < yjList.size(); i++) {
                if (yjList.get(i).getType().equals("video") && yjList.get(i).getVideosrc().contains("MetroVideo")) {
                    DataCleanManager.deleteFolderFile(yjList.get(i).getVideosrc());
                }
                if(yjList.get(i).getImgsrc().contains("Photo_Metro")){
                    DataCleanManager.deleteFolderFile(yjList.get(i).getImgsrc());
                }
            }
            for(int i=0;i<templistimg.size();i++){
                DataCleanManager.deleteFolderFile(templistimg.get(i));
            }
        }).start();
    }

    /**
     * Reads the activity's list through its own reference to the same ArrayList, so handler
     * removals show after notifyDataSetChanged.
     */
    class UploadInfoAdapter extends BaseAdapter {
        private final ArrayList<ImgAndVideoBean> yjList;
        UploadInfoAdapter(ArrayList<ImgAndVideoBean> list) {
            super();
            this.yjList = list;
        }
        @Override
        public int getCount() {   //不会超过9张。此处在添加完第9张时，不显示添加图标
            // With 3 photos the count is 4, the last cell being the add tile. At 9 items, or when
            // type is "video", no add tile is counted.
            if (yjList.size() == 9) return 9;
            if (type.equals("video")) {
                return yjList.size();
            }
            return yjList.size() + 1;
        }
        @Override
        public Object getItem(int position) {
            if (yjList != null) {
                return yjList.get(position);
            }
            return null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_img_release, null);
                holder.img = (ImageView) view.findViewById(R.id.img);
                holder.deleteImg = (ImageView) view.findViewById(R.id.delete_img);
                holder.icon_videoPlay = (ImageView) view.findViewById(R.id.icon_videoplay);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }


            // The index equal to the list size is the add tile, which has no play icon and no
            // delete button.
            if (position == yjList.size()) {
                holder.icon_videoPlay.setVisibility(View.GONE);
                Glide.with(context).load(R.drawable.icon_add).into(holder.img);
                if (position == 9) {
                    holder.img.setVisibility(View.GONE);
                }
                holder.deleteImg.setVisibility(View.GONE);
            } else {
                RequestOptions options = new RequestOptions().centerCrop();
                Glide.with(context).load("file://" + yjList.get(position).getImgsrc()).apply(options).into(holder.img);
                holder.deleteImg.setVisibility(View.VISIBLE);
                // The play badge follows the activity-wide type, not each item's own type.
                if(type.equals("video")) {
                    holder.icon_videoPlay.setVisibility(View.VISIBLE);
                }else {
                    holder.icon_videoPlay.setVisibility(View.GONE);
                }

                // Deletion is posted to the handler with the position instead of editing the list
                // here. The index is checked again in the handler before removing.
                holder.deleteImg.setOnClickListener(view1  -> {
                    if (yjList.size() > 0 && position < yjList.size()) {
                        Message message = mHandler.obtainMessage();
                        message.what = 1;
                        message.arg1 = position;
                        mHandler.sendMessage(message);
                    }
                });
            }
            return view;
        }
    }
    
    /**
     * Holds the activity weakly, so queued messages do not keep a finished screen alive. It
     * returns early once the activity has been collected.
     */
    static class MyHandler extends Handler {
        private final WeakReference<UploadInfoActivity> mOuter;

        MyHandler(UploadInfoActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final UploadInfoActivity outerClz = mOuter.get();
            if (outerClz == null) return;

            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int index = msg.arg1;
                    // What 1 removes the item at arg1 if it is still in range. Any removal clears
                    // the video type, which brings back the add tile.
                    if (outerClz.yjList.size() > 0 && index < outerClz.yjList.size()) {
                        outerClz.yjList.remove(index);
                    }
                    if (outerClz.type.equals("video")) {
                        outerClz.type = "";
                    }
                    outerClz.adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // What 2 arrives from initOSS after the client exists, and what 4 arrives once
                    // uploads have filled the key lists.
                    outerClz.forupload();
                    break;
                case 3:
                    Toast.makeText(outerClz.getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                   outerClz. toservice();
                    break;
            }

        }
    }
}
