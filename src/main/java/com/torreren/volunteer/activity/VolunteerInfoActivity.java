/*
 * Collects a volunteer application (real name, ID number, occupation, usual metro line and
 * station, prior experience and a head photo) and submits it. On start, if the caller left an
 * ID-card front image in FileUtil's save file and passed contentType "IDCardFront", OCR fills in
 * the name and ID number. Submitting chains asynchronous steps: an eligibility query, local
 * validation, an STS token request that builds an OSS client, the photo upload, and finally the
 * form POST. The OSS callbacks hand control back through a main-looper Handler. The progress
 * dialog shown at the token request stays up until the chain ends or one of its steps fails.
 */
package com.torreren.volunteer.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.torreren.volunteer.BuildConfig;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.AliOSSBean;
import com.torreren.volunteer.bean.BeanObject;
import com.torreren.volunteer.bean.DicItemItem;
import com.torreren.volunteer.bean.EnableRegisterBean;
import com.torreren.volunteer.bean.Update;
import com.torreren.volunteer.bean.UpdateInfo;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.FileUtil;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.utils.Utils;
import com.torreren.volunteer.widgets.SelectDialog;
import com.torreren.volunteer.widgets.ocrui.util.DimensionUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VolunteerInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Local file path of the chosen or captured head photo. An empty value means no photo was
     * picked, which makes check() fail; forupload() uploads this path.
     */
    private String photo = "";
    private ImageView headImage;
    private EditText busCard;
    private TextView metroLineStation;
    private RadioGroup experience;
    private InputMethodManager imm;
    private PopupWindow popupWindow;
    private TextView occupationTv;
    InputMethodManager manager;
    RadioButton experienceNo, experienceYes;
    private EditText name, idnumber;
    private String lineCode, stationCode;
    private Map<String, String> zhiymap;
    private UpdateInfo info;
    /**
     * OSS object key of the uploaded photo, set by the upload callbacks and sent as the "photo"
     * form field; reset to empty when the upload fails.
     */
    private String headPhoto = "";
    private String jobtype;
    private Context context;
    /**
     * ID-card image URL taken from the launching intent and passed unchanged as the "pidurl" form
     * field.
     */
    private String pidurl = "";


    /**
     * Request codes: 1 and 2 serve both as the action flag given to checkCameraPermission and as
     * the startActivityForResult code for camera and gallery. 3 is the line/station picker, and
     * the permission request uses 0, so onActivityResult can tell the three results apart.
     */
    private final int LINE_STATION = 3;
    private final int CAMERA_WITH_DATA = 1;
    private static final int FLAG_CHOOSE_IMG = 2;// 相册标识
    private static final int REQUEST_CAMERA = 0;// 拍照权限
    /**
     * Target file for the camera app. It is kept in onSaveInstanceState and restored in onCreate,
     * so the capture result can still be found if the activity is recreated while the camera is
     * open.
     */
    public String TMP_PATH;// 图片设置路径
    private String[] VIDEO_PERMISSION = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private String[] VIDEO_PERMISSION2 = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private String[] VIDEO_PERMISSION3 = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Reused scratch list of permissions that checkCameraPermission found ungranted; it is cleared
     * at the start of each check.
     */
    private List<String> NO_VIDEO_PERMISSION = new ArrayList<>();
    /**
     * Remembers which action (camera or gallery) is waiting on a permission request, so that
     * onRequestPermissionsResult can launch it once the grant arrives.
     */
    private static int flag1;
    //oss相关
    private OSS oss;
    private String testBucket;
    private String endpoint;

    /**
     * Row holder that lets MyAdapter reuse a recycled row's TextView without calling findViewById
     * again.
     */
    public final class ViewHolder {
        public TextView title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_volunteer_info);
        context = this;
        // The progress dialog is shown unless the caller passes a "flag" extra. It is dismissed by
        // the OCR callbacks in recIDCard, or in initData when no OCR runs.
        pidurl = getIntent().getStringExtra("pidurl");
        // The progress dialog is shown unless the caller passes a "flag" extra. It is dismissed by
        // the OCR callbacks in recIDCard, or in initData when no OCR runs.
        if (!getIntent().hasExtra("flag")) {
            showProgressDialog();
        }
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        findViewById(R.id.back_img).setOnClickListener(this);
        name = (EditText) findViewById(R.id.name);
        idnumber = (EditText) findViewById(R.id.id_number);
        busCard = (EditText) findViewById(R.id.bus_card);
        metroLineStation = (TextView) findViewById(R.id.metro_line_station);
        headImage = (ImageView) findViewById(R.id.head_image);
        headImage.setOnClickListener(this);

        // Restores the camera target path that onSaveInstanceState stored under "save_path".
        if (savedInstanceState != null) {
            TMP_PATH = savedInstanceState.getString("save_path");
        }

        occupationTv = (TextView) findViewById(R.id.occupation_tv);
        // Compound drawables are drawn only once bounds are set, so each is sized to a 20dp square
        // before being attached.
        Drawable drawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.experience_list);
        if (drawable != null) {
            drawable.setBounds(0, 0, DimensionUtil.dpToPx(20), DimensionUtil.dpToPx(20));// 必须设置图片大小，否则不显示
        }
        occupationTv.setCompoundDrawables(null, null, drawable, null);
        occupationTv.setOnClickListener(this);

        findViewById(R.id.submit_application).setOnClickListener(this);
        metroLineStation.setOnClickListener(this);

        Drawable rb1 = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.bg_radiobutton);
        if (rb1 != null) {
            rb1.setBounds(0, 0, DimensionUtil.dpToPx(20), DimensionUtil.dpToPx(20));// 必须设置图片大小，否则不显示
        }
        experienceNo = (RadioButton) findViewById(R.id.experience_no);
        experienceNo.setCompoundDrawables(rb1, null, null, null);

        Drawable rb2 = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.bg_radiobutton);
        if (rb2 != null) {
            rb2.setBounds(0, 0, DimensionUtil.dpToPx(20), DimensionUtil.dpToPx(20));// 必须设置图片大小，否则不显示
        }
        experienceYes = (RadioButton) findViewById(R.id.experience_yes);
        experienceYes.setCompoundDrawables(rb2, null, null, null);

        experience = (RadioGroup) findViewById(R.id.experience);
        // "No experience" is the default, so toVolunteer sends "0" unless the user picks yes.
        experience.check(R.id.experience_no);

        initData();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // OCR runs only when the save file exists and the caller named the content as the card's
        // front side. Every other path dismisses the dialog at once, so it never stays open when
        // no OCR was started.
        String contentType  = getIntent().getStringExtra("contentType");
        File file = FileUtil.getSaveFile(getApplicationContext());
        String filePath = file.getAbsolutePath();
        if(file.exists()){
            if(!TextUtils.isEmpty(contentType) && "IDCardFront".equals(contentType)){
                recIDCard(IDCardParams.ID_CARD_SIDE_FRONT, filePath);
            } else {
                dismissProgressDialog();
            }
        } else {
            dismissProgressDialog();
        }
    }

    /**
     * 配置横竖屏事件
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches reach the activity's onTouchEvent only when no view consumed them, so a tap on
        // empty space hides the keyboard of whichever view has focus.
        if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                // 调用hideSoftInputFromWindow方法关闭输入法
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        return super.onTouchEvent(event);

    }

    /**
     * 弹出窗口
     */
    private void showPopupWindow() {

        // The occupation list is rebuilt from the cached dictionary each time the popup opens.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popupwindow, null);

        ListView listView = (ListView) view.findViewById(R.id.popupwind_list);
        ArrayList<DicItemItem> list = new ArrayList<DicItemItem>();
        info = (UpdateInfo) SharedPreferencesUtils.readObject(VolunteerInfoActivity.this, "updateInfos");

        // When no dictionary is cached, initdata parses the bundled update.json and saves it. The
        // lookup below then has data on a fresh install.
        if (info == null || info.data == null || info.data.dicList == null) {
            initdata();
        }
        // The map is keyed by code with the display name as value. Each entry becomes a
        // DicItemItem in the map's keySet iteration order, and an empty map gives an empty list.
        zhiymap = getzhiyeMapByName("职业");
        if (zhiymap.size() > 0) {
            for (String key : zhiymap.keySet()) {
                DicItemItem dicItemItem = new DicItemItem();
                dicItemItem.bianma = key;
                dicItemItem.name = zhiymap.get(key);
                list.add(dicItemItem);
            }
        }

        MyAdapter myAdapter = new MyAdapter(this, list);

        listView.setAdapter(myAdapter);

        popupWindow = new PopupWindow(this);
        // The height is a fixed 300 pixels, while the width matches the occupation field so the
        // list drops down exactly beneath it. Focusable plus outside-touchable lets a tap
        // elsewhere dismiss it.
        popupWindow.setHeight(300);
        popupWindow.setWidth(occupationTv.getWidth());
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setContentView(view);

        popupWindow.showAsDropDown(occupationTv);
    }

    /**
     * Gallery needs only storage permission; the camera needs camera plus storage. Each item
     * routes through checkCameraPermission with its action flag.
     */
    public void showSelectPictureMenu() {
        new SelectDialog(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSelectItem("系统相册", SelectDialog.SelectItemColor.lightblack,
                        (v) -> {
                            checkCameraPermission(VIDEO_PERMISSION3, FLAG_CHOOSE_IMG);
                        })
                .addSelectItem("拍照", SelectDialog.SelectItemColor.lightblack,
                        (v) -> {
                            checkCameraPermission(VIDEO_PERMISSION2, CAMERA_WITH_DATA);
                        })
                .show();
    }

    /**
     * 检查相机权限
     *
     * @param permission
     */
    private void checkCameraPermission(String[] permission, int flag) {
        // Clearing first keeps denials from an earlier check from being requested again.
        NO_VIDEO_PERMISSION.clear();
        flag1 = flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permissionx : permission) {
                if (ActivityCompat.checkSelfPermission(this, permissionx) != PackageManager.PERMISSION_GRANTED) {
                    NO_VIDEO_PERMISSION.add(permissionx);
                }
            }
            // With nothing missing, the flagged action starts at once. Otherwise only the missing
            // permissions are requested, and the action resumes in onRequestPermissionsResult.
            // Below API 23, permissions are granted at install time, so the action always starts
            // directly.
            if (NO_VIDEO_PERMISSION.size() == 0) {
                if (flag == CAMERA_WITH_DATA) {
                    startCamera();
                }
                if (flag == FLAG_CHOOSE_IMG) {
                    startAlbum();
                }
            } else {
                String[] tempPermission = new String[NO_VIDEO_PERMISSION.size()];
                ActivityCompat.requestPermissions(this, NO_VIDEO_PERMISSION.toArray(tempPermission), REQUEST_CAMERA);
            }
        } else {
            if (flag == CAMERA_WITH_DATA) {
                startCamera();
            }
            if (flag == FLAG_CHOOSE_IMG) {
                startAlbum();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 没有任何授权结果时视为未授权
        boolean hasAllGranted = grantResults.length > 0;
        // All results must be granted before the remembered action runs. For example, {granted,
        // denied} sets the flag false and nothing launches.
        switch (requestCode) {
            case REQUEST_CAMERA:
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        hasAllGranted = false;
                        break;
                    }
                }
                if (hasAllGranted) {
                    if (flag1 == CAMERA_WITH_DATA) {
                        startCamera();
                    }
                    if (flag1 == FLAG_CHOOSE_IMG) {
                        startAlbum();
                    }
                } else if (permissions.length > 0) {
                    // The first denial only records "camerflag" in the "config" preferences. Later
                    // denials call DialogParmin, whose prompt mentions storage when the first
                    // requested permission is WRITE_EXTERNAL_STORAGE and the camera otherwise.
                    if (SharedPreferencesUtils.getValue(this, "config", "camerflag", false)) {
                        if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            DialogParmin("是否打开读写本地文件权限");
                        } else {
                            DialogParmin("是否打开拍照权限");
                        }
                    } else {
                        SharedPreferencesUtils.putValue(this, "config", "camerflag", true);
                    }
                }
                break;
        }
    }

    /**
     * 跳转相册
     */
    private void startAlbum() {
        // The picked image comes back to onActivityResult under FLAG_CHOOSE_IMG as a content Uri
        // in the result's data.
        Intent intent = new Intent();
        // 开启Pictures画面Type设定为image
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, FLAG_CHOOSE_IMG);
    }

    /**
     * 跳转相机
     */
    private void startCamera() {
        // When the camera is unusable, the same "camerflag" rule as the permission result applies:
        // the prompt appears only after the flag has been recorded once.
        String sdpath = Utils.getSDPath(getApplicationContext());
        if (Utils.isCameraUseable()) {
            // 存放照片的文件夹
            File fileDir = new File(sdpath + "/Photo_Metro/");
            if (!fileDir.exists()) {
                fileDir.mkdirs();// 创建照片的存储目录
            }
            // Each capture gets a fresh name of the form <sdpath>/Photo_Metro/<current
            // millis>.jpg, so earlier photos are not overwritten.
            TMP_PATH = sdpath + "/Photo_Metro/" + System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to TMP_PATH and returns no data, which is why the
            // CAMERA_WITH_DATA branch reads the file path and not the Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TMP_PATH)));
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } else {
            if (SharedPreferencesUtils.getValue(this, "config", "camerflag", false)) {
                DialogParmin("是否打开拍照权限");
            } else {
                SharedPreferencesUtils.putValue(this, "config", "camerflag", true);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns codes. The visible text becomes "<line name>-<station name>", and
        // check() tests only that this text is non-empty.
        if (requestCode == LINE_STATION && resultCode == RESULT_OK) {
            lineCode = data.getStringExtra("lineCode");
            stationCode = data.getStringExtra("stationCode");
            metroLineStation.setText(getlineName(lineCode) + "-" + getStationName(stationCode));
        }

        if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            Uri originalUri = data.getData();
            // For a Uri with an authority, the file path is read from the MediaStore DATA column
            // of the first row. A null cursor, an empty result or a missing column shows "picture
            // not found" and leaves photo unchanged.
            if (!originalUri.getAuthority().equals("")) {
                // 查询所选图片的路径
                Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);
                if (cursor == null) {
                    // 未找到图片
                    android.widget.Toast.makeText(getApplicationContext(), "图片没找到", android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }
                // 根据列索引获取图片路径
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (!cursor.moveToFirst() || column_index < 0) {
                    cursor.close();
                    android.widget.Toast.makeText(getApplicationContext(), "图片没找到", android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }
                //path是图片的路径
                photo = cursor.getString(column_index);
                cursor.close();
            } else {
                // With an empty authority, the Uri path itself is used as the file path.
                photo = originalUri.getPath();
            }
            // Glide decodes the preview at no more than 500x500 to limit memory. The full-size
            // file at photo is what gets uploaded later.
            RequestOptions options = new RequestOptions().override(500, 500);
            Glide.with(VolunteerInfoActivity.this).load(new File(photo)).apply(options).into(headImage);
        }

        // The camera result is accepted only on RESULT_OK; on cancel, photo keeps its previous
        // value.
        if (requestCode == CAMERA_WITH_DATA) {
            if (resultCode == RESULT_OK) {
                try {
                    photo = TMP_PATH;
                    RequestOptions options = new RequestOptions().override(500, 500);
                    Glide.with(VolunteerInfoActivity.this).load(new File(TMP_PATH)).apply(options).into(headImage);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Pairs with the restore in onCreate. Without it, TMP_PATH would be null after recreation
        // and the captured file could not be loaded.
        outState.putString("save_path", TMP_PATH);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_img) {
            finish();
        } else if (id == R.id.occupation_tv) {
            showPopupWindow();
        } else if (id == R.id.submit_application) {
            isEnableRegister();
        } else if (id == R.id.metro_line_station) {
            // The "flag" extra set to false is read by the picker. Its reply arrives in
            // onActivityResult under LINE_STATION with "lineCode" and "stationCode".
            Intent intent_station = new Intent(this, MetroLineStationActivity.class);
            intent_station.putExtra("flag", false);
            startActivityForResult(intent_station, LINE_STATION);
        } else if (id == R.id.head_image) {
            showSelectPictureMenu();
        }
    }

    /**
     * Bound to the main looper, so the OSS callbacks' messages run the next step on the main
     * thread, whatever thread the callbacks use.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 1 follows a successful upload and posts the form. 2 follows OSS client setup and
            // starts the upload. 3 follows a failed upload: it shows an error and closes the
            // dialog, which ends the chain.
            switch (msg.what) {
                case 1:
                    toVolunteer();
                    break;
                case 2:
                    forupload();
                    break;
                case 3:
                    Toasty.error(getApplicationContext(), "头像上传失败", Toast.LENGTH_LONG).show();
                    dismissProgressDialog();
                    break;
            }
        }
    };

    /**
     * 申请为志愿者
     */
    private void toVolunteer() {

        // jobtype is the code chosen in the occupation popup. It is sent as is and is null if no
        // item was ever tapped, because check() tests only the displayed text.
        String jobtypex = jobtype;
        String token = SharedPreferencesUtils.getValue(this, "user", "token", "");

        Map<String, String> post = new HashMap<String, String>();
        post.put("token", token);
        post.put("ApiVersion", "" + BuildConfig.ApiVersion);
        post.put("name", name.getText().toString());
        post.put("pid", idnumber.getText().toString());
        post.put("jobtype", jobtypex);
        post.put("line", lineCode);
        post.put("station", stationCode);
        // The radio choice maps to "1" for yes and "0" for anything else.
        if (experience.getCheckedRadioButtonId() == R.id.experience_yes) {
            post.put("experience", "1");
        } else {
            post.put("experience", "0");
        }
        post.put("photo", headPhoto);
        post.put("pidurl", pidurl);

        // Both outcomes close the progress dialog opened in initOSS, which ends the submit chain.
        OkHttpHelper.getInstance().post(API.Volunteer(), post, new BaseCallback<BeanObject>() {
            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(Response response, BeanObject resule) {
                dismissProgressDialog();
                // On success, loginFlag in "Setting" becomes "US_100" and the training application
                // form opens. RESULT_OK goes to the caller before this screen finishes. A server
                // rejection passes its message to showError.
                if (resule.success) {
                    // 转报名 培训申请表
                    SharedPreferencesUtils.putValue(VolunteerInfoActivity.this, "Setting", "loginFlag", "US_100");
                    Intent intent = new Intent(VolunteerInfoActivity.this, ApplicationTrainingActivity.class);
                    startActivity(intent);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    showError(2, resule.msg);
                }
            }
        });
    }

    /**
     * 获取权限
     **/
    private void initOSS() {
        // Without a network the chain stops here, before the dialog is shown, so nothing is left
        // to dismiss.
        if (!getNetState()) {
            Toasty.error(getApplicationContext(), "请检查您的网络", Toast.LENGTH_LONG).show();
            return;
        }
        showProgressDialog();
        // Fetches temporary credentials (key id, secret, token) together with the endpoint and
        // bucket. They are kept only in fields of this activity for the coming upload.
        OkHttpHelper.getInstance().get(API.GetAliToken(), null, new BaseCallback<AliOSSBean>() {
            @Override
            public void onFailure(Request request, IOException e) {
                Toasty.error(getApplicationContext(), "获取参数失败", Toast.LENGTH_LONG).show();
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(Response response, AliOSSBean aliOSSBean) {
                if (aliOSSBean.isSuccess()) {
                    endpoint = aliOSSBean.getData().getEndpoint();
                    testBucket = aliOSSBean.getData().getBucketName();
                    // The STS provider signs the upload with the short-lived token. The client is
                    // rebuilt on every submit.
                    OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(aliOSSBean.getData().getAccess_key_id(), aliOSSBean.getData().getAccess_key_secret(), aliOSSBean.getData().getToken());
                    oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);
                    // The upload starts through the handler, so it runs after this callback
                    // returns.
                    handler.sendEmptyMessage(2);
                } else {
                    showError(2, aliOSSBean.getMsg());
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * 头像上传
     **/
    private void forupload() {
        // A random UUID makes each upload key unique, so repeated submits do not overwrite one
        // another.
        String uuid = UUID.randomUUID().toString();

        // The key has the form "photo/<date formatted by dateFormat2>/photo/<uuid>". On success
        // this same key, not a URL, becomes headPhoto.
        String key = "photo/" + dateFormat2.format(new Date()) + "/photo/" + uuid;
        PutObjectRequest put = new PutObjectRequest(testBucket, key, photo);

        // Uploads the local file at photo. Each outcome posts one message, so exactly one of the
        // form POST or the failure message follows.
        oss.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        headPhoto = key;
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        headPhoto = "";
                        handler.sendEmptyMessage(3);
                    }
                });
    }

    /**
     * 验证
     *
     * @return
     */
    private boolean check() {

        // Checks run in on-screen order and stop at the first failure, so the user sees one error
        // at a time.
        if (TextUtils.isEmpty(name.getText())) {
            Toasty.error(getApplicationContext(), "真实姓名不能为空", Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(idnumber.getText())) {
            Toasty.error(getApplicationContext(), "身份证号不能为空", Toast.LENGTH_LONG).show();
            return false;
        }
        // Occupation and line/station are judged by their displayed text, which is set only when
        // the user picks from the popup or the station picker.
        if (TextUtils.isEmpty(occupationTv.getText())) {
            Toasty.error(getApplicationContext(), "职业不能为空", Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(metroLineStation.getText())) {
            Toasty.error(getApplicationContext(), "常用线路与车站不能为空", Toast.LENGTH_LONG).show();
            return false;
        }
        // photo is empty until a gallery pick or camera capture succeeds.
        if ("".equals(photo)) {
            Toasty.error(getApplicationContext(), "请上传头像", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 百度AI接入- 识别控件
     *
     * @param idCardSide
     * @param filePath
     */
    private void recIDCard(final String idCardSide, String filePath) {
        // 身份证识别参数设置
        IDCardParams param = new IDCardParams();
        // The image is the file found by initData, and direction detection lets a rotated card be
        // read.
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);

        // Both callbacks close the dialog opened in onCreate. On success the name and ID number
        // fields are overwritten; the user can still edit them.
        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                dismissProgressDialog();
                if (result != null) {
                    name.setText(result.getName().toString());
                    idnumber.setText(result.getIdNumber().toString());
                }
            }

            @Override
            public void onError(OCRError error) {

                dismissProgressDialog();
            }
        });
    }

    /**
     * Loads the bundled update.json and copies each non-empty list (stations, rules, dictionary)
     * into a new UpdateInfo. The matching update time is stored in the "update" preferences, and
     * the result is saved under "updateInfos", the key showPopupWindow reads.
     */
    private void initdata() {
        Gson gson = new Gson();

        UpdateInfo data = gson.fromJson(Utils.getjsonfromlocal(context, "update.json").toString(), UpdateInfo.class);
        info = new UpdateInfo();
        // The container and list are created when stations are present, and the station list is
        // then replaced by the parsed one.
        if (data.data.stationList != null && data.data.stationList.size() > 0) {
            if (info.data == null) {
                info.data = new Update();
            }
            if (info.data.stationList == null) {
                info.data.stationList = new ArrayList<>();
            }
            info.data.stationList = data.data.stationList;
            SharedPreferencesUtils.putValue(context, "update", "stationUpdateTime", data.data.stationUpdateTime);
        }

        // ruleList is assigned into info.data, which is created only in the station branch above.
        if (data.data.ruleList != null && data.data.ruleList.size() > 0) {
            info.data.ruleList = data.data.ruleList;
            SharedPreferencesUtils.putValue(context, "update", "ruleListUpdateTime", data.data.ruleListUpdateTime);
        }

        // The dictionary list carries the "职业" entries that the occupation popup shows.
        if (data.data.dicList != null && data.data.dicList.size() > 0) {
            if (info.data.dicList == null) {
                info.data.dicList = new ArrayList<>();
            }
            info.data.dicList = data.data.dicList;
            SharedPreferencesUtils.putValue(context, "update", "dicUpdateTime", data.data.dicUpdateTime);
        }
        SharedPreferencesUtils.saveObject(context, "updateInfos", info);
    }

    /**
     * Backs the occupation popup's ListView. Rows show each DicItemItem's name, and a tap copies
     * that item into the form.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<DicItemItem> list;


        public MyAdapter(Context context, ArrayList<DicItemItem> list) {
            this.mInflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A recycled row already carries its ViewHolder as its tag, so only new rows are
            // inflated.
            ViewHolder holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.popupwindow_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) view.findViewById(R.id.title);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.title.setText(list.get(i).name);
            // The listener is set again on every bind, so a recycled row acts on its current
            // position i and not the one it was first built for.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    occupationTv.setText(list.get(i).name);
                    // The display name goes to the field and the code goes to jobtype, which is
                    // what toVolunteer sends. The popup then closes and the keyboard is hidden.
                    jobtype = list.get(i).bianma;
                    popupWindow.dismiss();
                    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
            return view;
        }

    }

    //志愿者是否可以再次申请报名
    public void isEnableRegister(){
        // First step of submit: asks the server whether this user may apply (again). Only then
        // does local validation run and the upload chain start.
        OkHttpHelper.getInstance().get(API.isEnableRegister(), null, new BaseCallback<EnableRegisterBean>() {
            @Override
            public void onFailure(Request request, IOException e) {
                Toasty.error(getApplicationContext(), "请求失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Response response, EnableRegisterBean resule) {
                // A null response or missing data does nothing: no toast and no dialog.
                if(resule!= null && resule.getData() != null ){
                    // When applying is not allowed, the server's message is shown and check()
                    // never runs. When it is allowed, a failed check() stops before the token
                    // request, so no dialog is opened.
                    if(resule.getData().isApply()){
                        if (check()) {
                            initOSS();
                        }
                    }else{
                        Toasty.error(getApplicationContext(), resule.getData().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
}
