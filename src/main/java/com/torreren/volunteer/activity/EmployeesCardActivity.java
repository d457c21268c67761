/*
 * Shows the signed-in volunteer's card from values stored in the "user" preferences, and lets the
 * holder replace the card photo while "can_modify_photo" is true. Tapping the photo opens a
 * chooser. Permission checks then lead to the system album or the camera, and onActivityResult
 * previews the picked file and reveals the confirm button. Confirming runs a chain through the
 * main-thread handler: initOSS fetches temporary storage credentials, forupload puts the file
 * under a random key, and url2Service posts that key to the server and saves the returned photo
 * URL to preferences. Rotating to landscape swaps the card for an enlarged snapshot of its drawing
 * cache.
 */
package com.torreren.volunteer.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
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
import com.torreren.volunteer.BuildConfig;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.AliOSSBean;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.FastBlur;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.PhotoUtils;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.utils.Utils;
import com.torreren.volunteer.widgets.SelectDialog;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class EmployeesCardActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private RelativeLayout title;
    private ImageView back_img;
    private TextView name;
    private TextView cardID;
    private TextView sex;
    private TextView job;
    private TextView textView4;
    private TextView registertime;
    private TextView Num;
    private TextView line_station;
    private CardView card;
    private LinearLayout cont;
    private RelativeLayout top;
    private ImageView max_img;
    private ImageView max_imgbg;
    private ImageView photo;
    /**
     * False until the first portrait configuration change; after that, each portrait change
     * rebuilds the card's drawing cache so the next landscape snapshot shows current content.
     */
    private boolean flagshow = false;
    /**
     * Formats the stored sign-up time as year-month-day in the device's default time zone.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private TextView name_t;
    private TextView cardID_t;
    private TextView sex_t;
    private TextView job_t;
    private TextView textView4_t;
    private TextView line_station_t;
    private TextView Num_t;
    private TextView registertime_t;
    private Bitmap bm, bm2;
    private LinearLayout sure;

    /**
     * Job-code to display-name map built from the "职业" lookup; its keys are the values stored
     * under "jobtype".
     */
    private Map<String, String> zhiymap;

    /**
     * Used as the request code for the album picker in onActivityResult, and as the
     * checkCameraPermission flag that launches the camera through PhotoUtils.
     */
    private static final int FLAG_CHOOSE_IMG = 2;
    /**
     * As a checkCameraPermission flag it opens the album; as a request code in onActivityResult it
     * selects the branch that reads the file at PhotoUtils.getPhotoPath().
     */
    private static final int TAKEPHOTO = 3;
    /**
     * Stored photo URL currently shown; it is reloaded whenever a previewed photo is discarded.
     */
    String pho;
    /**
     * Storage object key of the last successful upload, which url2Service sends as the "photo"
     * parameter.
     */
    private String headPhoto = "";
    /**
     * Kept so onConfigurationChanged can tell whether the chooser is open and hold portrait while
     * it is.
     */
    private SelectDialog dialog;

    private File saveFile;

    /**
     * Carries the chosen action from checkCameraPermission to onRequestPermissionsResult across
     * the asynchronous permission prompt; because it is static, all instances share it.
     */
    private static int flag1;

    /**
     * Filled by initOSS from the token response before forupload reads them; oss stays null until
     * the first successful token fetch.
     */
    private String endpoint;
    private String testBucket;
    private OSS oss;

    /**
     * Request code for runtime permission prompts; onRequestPermissionsResult ignores any other
     * code.
     */
    private static final int REQUEST_CAMERA = 0;
    /**
     * Permissions for the camera flow; the album flow uses the storage-only set below.
     */
    private String[] VIDEO_PERMISSION2 = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String[] VIDEO_PERMISSION3 = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Reused list of permissions not yet granted, cleared at the start of each
     * checkCameraPermission call.
     */
    private List<String> NO_VIDEO_PERMISSION = new ArrayList<>();
    private TextView next_btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employees_card);
        context = this;
        // Must run before init, which writes into the views looked up here.
        findviewByid();
        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the sensor choose orientation again, undoing any portrait lock set while the
        // chooser was open.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private void findviewByid() {
        title = (RelativeLayout) findViewById(R.id.title);
        back_img = (ImageView) findViewById(R.id.back_img);
        back_img.setOnClickListener(this);
        name = (TextView) findViewById(R.id.name);
        cardID = (TextView) findViewById(R.id.cardID);
        sex = (TextView) findViewById(R.id.sex);
        job = (TextView) findViewById(R.id.job);
        textView4 = (TextView) findViewById(R.id.textView4);
        registertime = (TextView) findViewById(R.id.registertime);
        line_station = (TextView) findViewById(R.id.line_station);
        Num = (TextView) findViewById(R.id.Num);
        photo = (ImageView) findViewById(R.id.photo);
        photo.setOnClickListener(this);
        card = (CardView) findViewById(R.id.card);
        cont = (LinearLayout) findViewById(R.id.cont);
        top = (RelativeLayout) findViewById(R.id.top);
        max_img = (ImageView) findViewById(R.id.max_img);
        max_imgbg = (ImageView) findViewById(R.id.max_imgbg);
        sure = (LinearLayout) findViewById(R.id.sure);
        sure.setOnClickListener(this);
    }


    private void init() {
        // The drawing cache must be on so onConfigurationChanged can take the card's snapshot for
        // the landscape view.
        card.setDrawingCacheEnabled(true);
        name.setText(SharedPreferencesUtils.getValue(context, "user", "name", ""));
        cardID.setText(SharedPreferencesUtils.getValue(context, "user", "pid", ""));
        // Any gender code other than GX_002, including the GX_001 default, displays 男.
        String sexflag = SharedPreferencesUtils.getValue(context, "user", "gender", "GX_001");
        if (sexflag.equals("GX_002")) {
            sex.setText("女");
        }else {
            sex.setText("男");
        }
        String signup = SharedPreferencesUtils.getValue(context, "user", "signup", "");
        // An empty sign-up value leaves the date blank; otherwise the value is parsed as epoch
        // milliseconds, and a non-numeric value throws NumberFormatException.
        if (!signup.equals("")){
            long signupime = Long.parseLong(signup);
            Date datetime = new Date(signupime);
            registertime.setText(dateFormat.format(datetime));
        }

        Num.setText(SharedPreferencesUtils.getValue(context, "user", "code", ""));
        zhiymap = getzhiyeMapByName("职业");
        String jobtype = SharedPreferencesUtils.getValue(context, "user", "jobtype", "");
        // A job code missing from the map gets null from the lookup.
        job.setText(zhiymap.get(jobtype));

        textView4.setText(SharedPreferencesUtils.getValue(context, "user", "squadron_name", ""));

        String lineinfo = SharedPreferencesUtils.getValue(context, "user", "line", "");
        String stationinfo = SharedPreferencesUtils.getValue(context, "user", "station", "");
        // Shows the line name and the station name joined by a hyphen, each resolved from its
        // stored code.
        line_station.setText(getlineName(lineinfo) + "-" + getStationName(stationinfo));
        pho = SharedPreferencesUtils.getValue(context, "user", "photo", "11111");
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_bg)
                .centerCrop();
        // The placeholder shows until the stored photo URL loads; centerCrop fills the view.
        Glide.with(context).load(pho).apply(options).into(photo);

        // The cover image is the background behind the enlarged landscape snapshot.
        Glide.with(context).load(R.drawable.cover).apply(options).into(max_imgbg);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The first portrait event only sets flagshow; later ones drop the old cache so a
            // fresh snapshot is rendered, for example after a new photo was loaded.
            if (flagshow) {
                card.destroyDrawingCache();
                card.setDrawingCacheEnabled(true);
            }
            flagshow = true;
            max_img.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            max_imgbg.setVisibility(View.INVISIBLE);
            card.setVisibility(View.VISIBLE);
        }//竖屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // While the chooser dialog is open, landscape is refused by pinning portrait; the
            // dialog's dismiss listener turns sensor orientation back on.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return;
                }
            }
            title.setVisibility(View.GONE);
            try {
                // Shows the card as it was last drawn; an exception here is caught so the layout
                // switch below still happens.
                max_img.setImageBitmap(card.getDrawingCache());
            } catch (Exception e) {
                System.gc();
            }
            max_img.setVisibility(View.VISIBLE);
            max_imgbg.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the card's layout space.
            card.setVisibility(View.INVISIBLE);
        }//横屏
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back while a new photo is previewed discards the preview: it hides confirm and
                // reloads the stored photo. It then returns false without calling super, so the
                // default back handling is skipped and the activity stays open.
                if (sure.getVisibility() == View.VISIBLE) {
                    sure.setVisibility(View.GONE);
                    pho = SharedPreferencesUtils.getValue(context, "user", "photo", "11111");
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.default_bg)
                            .centerCrop();
                    Glide.with(context).load(pho).apply(options).into(photo);
                    return false;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                // Same discard as the back key when a preview is pending; otherwise the screen
                // closes.
                if (sure.getVisibility() == View.VISIBLE) {
                    sure.setVisibility(View.GONE);
                    pho = SharedPreferencesUtils.getValue(context, "user", "photo", "11111");
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.default_bg)
                            .centerCrop();
                    Glide.with(context).load(pho).apply(options).into(photo);
                }else {
                    finish();
                }
                break;
            case R.id.photo:
                // The flag defaults to false, so the chooser opens only when the stored flag
                // allows a change; url2Service clears it after a successful update.
                Boolean b = (Boolean) SharedPreferencesUtils.getValue(this, "user", "can_modify_photo", false);
                if (b) {
                    // The first item passes TAKEPHOTO and needs only storage, which
                    // checkCameraPermission maps to the album picker. The second passes 2
                    // (FLAG_CHOOSE_IMG) and needs camera plus storage, which maps to
                    // PhotoUtils.takePhoto.
                    dialog = new SelectDialog(context).builder()
                            .setCancelable(true)
                            .setRedTitle()
                            .setCanceledOnTouchOutside(true)
                            .addSelectItem("系统相册", SelectDialog.SelectItemColor.lightblack,
                                    v1 -> checkCameraPermission(VIDEO_PERMISSION3, TAKEPHOTO))
                            .addSelectItem("拍照", SelectDialog.SelectItemColor.lightblack,
                                    view -> checkCameraPermission(VIDEO_PERMISSION2, 2));
                    dialog.show();
                    // Restores sensor orientation once the dialog closes, since
                    // onConfigurationChanged may have pinned portrait while it was open.
                    dialog.setOnDissListener(() ->
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    });

                }
                break;
            case R.id.sure:  //图片上传
                // Starts the upload chain; path must already hold the previewed file set in
                // onActivityResult.
                initOSS();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the card snapshot held by the drawing cache.
        card.destroyDrawingCache();
    }

    private void blur(Bitmap bkg, View view) {
        float scaleFactor = 4;
        float radius = 24;
        Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor),
                (int) (view.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(2.0F, 2.0F);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);
        Bitmap resultBitmap = FastBlur.doBlur(overlay, (int) radius, true);
        view.setBackgroundDrawable(new BitmapDrawable(getResources(), resultBitmap));
    }

    /**
     * Local file path of the previewed photo, set in onActivityResult and uploaded by forupload.
     */
    String path;

    /**
     * Records the flag, then on API 23 and above gathers the permissions not yet granted. If none
     * are missing, the action runs at once; otherwise only the missing ones are requested, and
     * onRequestPermissionsResult resumes with flag1. Below API 23 the action runs directly.
     * Example: with camera granted but storage not, flag 2 requests only WRITE_EXTERNAL_STORAGE.
     */
    private void checkCameraPermission(String[] permissions, int flag) {
        NO_VIDEO_PERMISSION.clear();
        flag1 = flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            for (int i = 0; i < permissions.length; i++) {
                if (ActivityCompat.checkSelfPermission(this, permissions[i]) !=
                        PackageManager.PERMISSION_GRANTED) {
                    NO_VIDEO_PERMISSION.add(permissions[i]);
                }
            }
            if (NO_VIDEO_PERMISSION.size() == 0) {
                //权限已有，直接拍照或打开相册。
                if (flag == FLAG_CHOOSE_IMG) {
                    PhotoUtils.takePhoto(this);
                }
                if (flag == TAKEPHOTO) {
                    startAlbum();
                }


            } else {
                // toArray fills this exactly sized array.
                String[] quanxian = new String[NO_VIDEO_PERMISSION.size()];
                ActivityCompat.requestPermissions(this, NO_VIDEO_PERMISSION.toArray(quanxian), REQUEST_CAMERA);
            }
        } else {
            if (flag == FLAG_CHOOSE_IMG) {
                PhotoUtils.takePhoto(this);
            }
            if (flag == TAKEPHOTO) {
                startAlbum();
            }

        }
    }

    /**
     * The picker result arrives in onActivityResult under FLAG_CHOOSE_IMG.
     */
    private void startAlbum() {
        Intent get_image_file = new Intent();
        get_image_file.setAction(Intent.ACTION_PICK);
        get_image_file.setType("image/*");
        startActivityForResult(get_image_file, FLAG_CHOOSE_IMG);
    }

    private void takephoto() {
        String sdCardPath = Utils.getSDPath(this.getApplicationContext());
        if (Utils.isCameraUseable()) {
            File sdcard_dir = new File(sdCardPath + "/Photo_Metro/");
            if (!sdcard_dir.exists()) {
                sdcard_dir.mkdirs();
            }
            String filepath = String.valueOf(System.currentTimeMillis());

            saveFile = new File(sdCardPath + "/Photo_Metro/" + filepath + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));

            startActivityForResult(intent, TAKEPHOTO);
        } else {
            Boolean b = (Boolean) SharedPreferencesUtils.getValue(context, "config", "camerflag", false);
            if (b) {
                DialogParmin("是否打开拍照权限");
            } else {
                SharedPreferencesUtils.putValue(context, "config", "camerflag", true);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // Starts false, so an empty result array counts as denied, and any single denial
            // breaks out with false.
            boolean isAllGranted = false;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = true;
                } else {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {
                if (flag1 == FLAG_CHOOSE_IMG) {
                    PhotoUtils.takePhoto(this);
                }
                if (flag1 == TAKEPHOTO) {
                    startAlbum();
                }

            } else {
                // The first denial only records camerflag; later denials show DialogParmin with a
                // prompt chosen from the first requested permission.
                Boolean b = (Boolean) SharedPreferencesUtils.getValue(context, "config", "camerflag", false);
                if (b) {
                    // Example: a camera flow missing both permissions has CAMERA first and gets
                    // the camera prompt; the album flow, or a camera flow missing only storage,
                    // gets the storage prompt.
                    if (permissions.length > 0 && permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE")){
                        DialogParmin("是否打开读写本地文件权限");
                    }else{
                        DialogParmin("是否打开拍照权限");
                    }
                } else {
                    SharedPreferencesUtils.putValue(context, "config", "camerflag", true);
                }
            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
            if (data != null) {

                Uri uri_head_icon = data.getData();

                // A URI with an authority is resolved through the media DATA column to a file
                // path; without one, the URI's own path is used as the file path.
                if (!uri_head_icon.getAuthority().equals("")) {
                    Cursor cursor = getContentResolver().query(uri_head_icon, null, null, null, null);
                    if (cursor == null) {
                        Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // No row or no DATA column means no file path, so a toast is shown and
                        // nothing is previewed.
                        if (!cursor.moveToFirst() || index < 0) {
                            cursor.close();
                            Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        path = cursor.getString(index);
                        cursor.close();
                    }

                } else {
                    path = uri_head_icon.getPath();
                }

                // The preview loads at 400 by 400; the upload reads the full file at path.
                RequestOptions options = new RequestOptions()
                        .override(400, 400);
                Glide.with(context).load(new File(path)).apply(options).into(photo);

                // A visible confirm button marks a pending preview, which the back key and back
                // arrow check before discarding it.
                sure.setVisibility(View.VISIBLE);

            }
        }

        if (requestCode == TAKEPHOTO && resultCode == RESULT_OK) {
            // The camera result is read from the path PhotoUtils reports, not from the intent; if
            // no file exists there, nothing changes.
            File file = new File(PhotoUtils.getPhotoPath());
            if (file.exists()) {
                path = file.getAbsolutePath();

                RequestOptions options = new RequestOptions()
                        .override(400, 400);
                Glide.with(context)
                        .load(new File(file.getAbsolutePath()))
                        .apply(options)
                        .into(photo);

                sure.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * First step of the upload chain: it checks the network, shows progress, and fetches temporary
     * credentials. On success it builds the OSS client from the endpoint, key pair and token, then
     * posts message 2 so forupload runs next. Each failure shows an error and dismisses progress.
     */
    private void initOSS() {

        if (!getNetState()) {
            showError(1, "请检查您的网络");
            return;
        }
        showProgressDialog();
        OkHttpHelper.getInstance().get(API.GetAliToken(), null, new BaseCallback<AliOSSBean>() {
            @Override
            public void onFailure(Request request, IOException e) {
                showError(1, "获取参数失败");
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(Response response, AliOSSBean responseObj) {
                if (responseObj.isSuccess()) {

                    endpoint = responseObj.getData().getEndpoint();

                    testBucket = responseObj.getData().getBucketName();
                    OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                            responseObj.getData().getAccess_key_id(),
                            responseObj.getData().getAccess_key_secret(),
                            responseObj.getData().getToken());

                    // The client is rebuilt on every confirm with the freshly fetched token.
                    oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);

                    handler.sendEmptyMessage(2);
                } else {
                    showError(responseObj.getCode(), responseObj.getMsg());
                    dismissProgressDialog();
                }
            }
        });
    }


    /**
     * Uploads the file at path to testBucket under photo/, the dateFormat2-formatted date,
     * /photo/, and a random UUID, so each upload gets a new key. Success stores the key in
     * headPhoto and posts message 1; failure posts message 3. The progress dialog stays open on
     * success.
     */
    private void forupload() {
        UUID uuid = UUID.randomUUID();
        String object = "photo/" + dateFormat2.format(new Date()) + "/photo/" + uuid.toString();
        PutObjectRequest put = new PutObjectRequest(testBucket, object, path);

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                headPhoto = object;
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Runs each upload step on the main thread, whichever thread posted it: 1 reports the key to
     * the server, 2 starts the upload, and 3 ends the chain with an error. Other codes are
     * ignored.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    url2Service();
                    break;
                case 2:
                    forupload();
                    break;
                case 3:
                    showError(2, "头像上传失败");
                    dismissProgressDialog();
                    break;
            }
        }
    };


    /**
     * Last step of the chain: posts the token, ApiVersion and the uploaded key. The progress
     * dialog is dismissed on both outcomes.
     */
    private void url2Service() {

        String token = (String) SharedPreferencesUtils.getValue(this, "user", "token", "");
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("ApiVersion", BuildConfig.ApiVersion + "");
        params.put("photo", headPhoto);

        OkHttpHelper.getInstance().post(API.postPhoto(), params, new BaseCallback<String>() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure leaves the confirm button visible, so confirming again
                // restarts the chain from initOSS.
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(Response response, String json) {

                dismissProgressDialog();
                try {

                    JSONObject jsonObject = new JSONObject(json);
                    boolean success = jsonObject.getBoolean("success");
                    JSONObject data1 = jsonObject.optJSONObject("data");
                    // On success, the returned photo URL (empty if data is absent) replaces the
                    // stored one and can_modify_photo is cleared, so tapping the photo no longer
                    // opens the chooser; the new preview stays in place.
                    if (success) {
                        showError(3, "修改成功");
                        String photourl;
                        if (data1 != null){
                            photourl = data1.optString("photo");
                        }else{
                            photourl = "";
                        }
                        SharedPreferencesUtils.putValue(EmployeesCardActivity.this, "user", "photo", photourl);
                        SharedPreferencesUtils.putValue(EmployeesCardActivity.this, "user", "can_modify_photo", false);
                        sure.setVisibility(View.GONE);
                    } else {
                        showError(2, "修改失败");
                    }
                } catch (Exception e) {
                }

            }
        });

    }

}
