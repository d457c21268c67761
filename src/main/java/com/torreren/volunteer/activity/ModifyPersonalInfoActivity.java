/*
 * Lets the user change their nickname and avatar. Stored values from SharedPreferences fill the
 * screen, a bottom menu picks a new picture from the album or the camera, and the confirm button
 * checks the input and submits it. With no new picture, submitting goes straight to modifyInfo.
 * With one, initOSS fetches temporary STS credentials and builds an OSS client, and MyHandler then
 * runs forUpload and modifyInfo through message codes 2 and 1 on the main thread. The path field
 * links picking to submitting: while it is empty the avatar is left unchanged, and once an upload
 * succeeds the myObjectKey written by forUpload is sent as the new avatar.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.torreren.volunteer.BuildConfig;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.AliOSSBean;
import com.torreren.volunteer.bean.User;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.GlideCircleTransform;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.PhotoUtils;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.utils.Utils;
import com.torreren.volunteer.widgets.SelectDialog;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ModifyPersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    private EditText ed_nickname;
    private TextView nowNum;
    private ImageView tux;
    /**
     * Latest full nickname text, set on every edit by the watcher. initOSS also reads it for the
     * length limit, so the limit counts untrimmed characters.
     */
    private CharSequence wordNum;
    private  Context context;
    /**
     * Created in onCreate, so it is bound to the main looper. The network and upload callbacks
     * post codes to it so that the follow-up work runs on the UI thread.
     */
    private MyHandler mHandler;
    /**
     * Client, endpoint and bucket are filled from the token response in initOSS. forUpload needs
     * them, so it runs only after message 2.
     */
    private OSS oss;
    private String endpoint;
    private String myObjectKey;
    private String testBucket;
    private final static int REQUEST_CAMERA = 0;
    /**
     * Static, so it outlives the instance. It holds the pending action (2 for camera, 3 for album)
     * so that onRequestPermissionsResult can resume it after the system permission dialog.
     */
    private static int flag1;
    private File saveFile;
    private static final int FLAG_CHOOSE_IMG = 2;
    private static final int TAKE_PHOTO = 3;
    /**
     * Local file path of the picked or captured picture. While it is null or empty the avatar
     * counts as unchanged and no upload happens.
     */
    String path;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_personal);
        context =this;
        mHandler = new MyHandler(this);

        myFindViewById();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mHandler!=null){
            // Drops any queued upload or submit messages so none are handled after the screen is
            // destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void myFindViewById(){
        ImageView backbtn = (ImageView)findViewById(R.id.back_img);
        tux = (ImageView)findViewById(R.id.tux);
        TextView surebtn = (TextView) findViewById(R.id.sure_btn);
        RelativeLayout rl_tux = (RelativeLayout)findViewById(R.id.rl_tux);
        ed_nickname = (EditText) findViewById(R.id.ed_nickname);
        nowNum = (TextView) findViewById(R.id.nownum);
        backbtn.setOnClickListener(this);
        surebtn.setOnClickListener(this);
        rl_tux.setOnClickListener(this);

    }

    private void init(){
        // The watcher is added before the setText below, so the prefilled nickname also passes
        // through it and wordNum is non-null before any click.
        ed_nickname.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                wordNum = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nowNum.setText("" + wordNum.length());
                    // The counter switches to the warning colour above 8 characters, the same
                    // limit initOSS enforces. For example, 9 characters shows "9" in that colour
                    // and saving is refused.
                    if (wordNum.length() > 8) {
                        nowNum.setTextColor(getResources().getColor(
                                R.color.biz_audio_progress_bg));
                    } else {
                        nowNum.setTextColor(getResources().getColor(
                                R.color.color_999999));//999999
                    }
            }

        });
        String avatar = SharedPreferencesUtils.getValue(context,"user","avatar","1111");
        String nick = SharedPreferencesUtils.getValue(context,"user","nick","");
        ed_nickname.setText(nick);
        // Puts the cursor at the end of the prefilled name.
        ed_nickname.setSelection(nick.length());
        // Shows the stored avatar URL cropped to a circle at 400x400, with default_bg as the
        // placeholder and the error image.
        RequestOptions options = new RequestOptions().override(400,400)
                .placeholder(R.drawable.default_bg)
                .error(R.drawable.default_bg)
                .transform(new GlideCircleTransform(context));
        Glide.with(context).load(avatar).apply(options).into(tux);

    }
    //       更换图像，修改昵称
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_img) {
            finish();
        } else if (id == R.id.sure_btn) {
            //如果换了头像就上传再修改
            initOSS();
        } else if (id == R.id.rl_tux) {
            showSelectPictureMenu();
        }
    }

    /**
     * 底部菜单
     */
    public void showSelectPictureMenu(){

        // Each item calls checkCameraPermission with a permission set and an action code. The
        // album item needs only storage and passes 3, which ends in startAlbum. The camera item
        // needs camera plus storage and passes 2, which ends in PhotoUtils.takePhoto.
        new SelectDialog(context)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSelectItem("系统相册", SelectDialog.SelectItemColor.lightblack,
                        (which) -> checkCameraPermission(VIDEO_PERMISSION3,TAKE_PHOTO))
                .addSelectItem("拍照", SelectDialog.SelectItemColor.lightblack,
                        (which) -> checkCameraPermission(VIDEO_PERMISSION2,FLAG_CHOOSE_IMG)).show();
    }

    private String[] VIDEO_PERMISSION2 = new String[]{
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    private String[] VIDEO_PERMISSION3 = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    /**
     * Shared by every checkCameraPermission call to collect the permissions not yet granted, and
     * cleared at the start of each check.
     */
    private List<String> NO_VIDEO_PERMISSION = new ArrayList<>();

    private void startAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The result comes back to onActivityResult under request code 2, the picked-image branch.
        startActivityForResult(intent, FLAG_CHOOSE_IMG);
    }
    private void takePhoto() {
        String sdPath = Utils.getSDPath(getApplicationContext());

        if (Utils.isCameraUseable()) {
            File dir = new File(sdPath + "/Photo_Metro/");
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return;
                }
            }
            String filename = String.valueOf(System.currentTimeMillis());

            saveFile= new File(sdPath + "/Photo_Metro/" + filename + ".jpg");

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 意图启动系统相机
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));
            startActivityForResult(intent, TAKE_PHOTO);
        } else {
            if (SharedPreferencesUtils.getValue(context,"config","camerflag",false)){
                DialogParmin("是否打开拍照权限");
            }else {
                SharedPreferencesUtils.putValue(context,"config","camerflag",true);
            }
        }
    }

        //为获取到的权限
        private void checkCameraPermission(String[] permlist,int flag) {
        // Clears earlier misses and records the action before any request, because a request is
        // answered later in onRequestPermissionsResult.
        NO_VIDEO_PERMISSION.clear();
        flag1 = flag;
        // Runtime permissions exist only from API 23 (M). Below that, the action runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查是否有视屏权限
            for (String aPermission : permlist) {
                int hasCameraPermission = ActivityCompat.checkSelfPermission(this, aPermission);
                if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                    NO_VIDEO_PERMISSION.add(aPermission);
                }
            }
            //有权限没有通过，需要申请
            if (NO_VIDEO_PERMISSION.size()==0){
                //说明权限都已经通过，可以做你想做的事情去
                if (flag == 2){
                    PhotoUtils.takePhoto(this);
                }
                if (flag == 3){
                    startAlbum();
                }
            }else{
                //这里就是权限没通过的状态0
                String aPermissions[] = new String[NO_VIDEO_PERMISSION.size()];
                // Requests only the missing permissions, under REQUEST_CAMERA so that the result
                // handler recognises them.
                ActivityCompat.requestPermissions(this,NO_VIDEO_PERMISSION.toArray(aPermissions),REQUEST_CAMERA);
            }
        } else {
            //这个说明系统版本在6.0之下，不需要动态获取权限。
            if (flag == 2){
                PhotoUtils.takePhoto(this);
            }
            if (flag == 3){
                startAlbum();
            }
        }
    }

    /**
     * 通过或者拒绝权限都会走这个方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        if (requestCode == REQUEST_CAMERA){

            // getall ends true only when every entry is 0 (PERMISSION_GRANTED). The first denial
            // breaks out with false, and an empty result array also leaves it false.
            boolean getall = false;
            for (int permissionGranted : grantResults) {
                if (permissionGranted != 0){
                    getall = false;
                    break;
                }else{
                    getall = true;
                }
            }
            if (getall){
                if ( flag1 == 2){
                    PhotoUtils.takePhoto(this);
                }
                if (flag1 == 3){
                    startAlbum();
                }
            }else{
                // The camerflag preference makes the first denial silent and only records it.
                // Later denials show DialogParmin, with a hint chosen by the first requested
                // permission: storage or camera.
                if (SharedPreferencesUtils.getValue(context,"config","camerflag",false)){
                    String tips = "";
                    if (permissions.length > 0 && permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE")){
                        tips = "是否打开读写本地文件权限";
                    }else{
                        tips = "是否打开拍照权限";
                    }
                    DialogParmin(tips);
                }else {
                    SharedPreferencesUtils.putValue(context,"config","camerflag",true);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    //startActivity调用后的返回数据
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK && data != null) {
            //选择图片
            Uri uri = data.getData();
            // A URI with an authority is resolved through a content query on its _data column to
            // get a file path. Otherwise the URI's own path is used, or an empty path if there is
            // no URI.
            if (uri != null && uri.getAuthority() != null && !uri.getAuthority().equals("")) {
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor == null) {
                    Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
                    return;
                }
                int index = cursor.getColumnIndex("_data");
                // Null if the cursor is empty or has no _data column. In that case the user is
                // told the picture was not found, and path keeps its previous value.
                String found = cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : null;
                cursor.close();
                if (found == null) {
                    Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
                    return;
                }
                path = found;
            } else {
                if (uri == null) {
                    path = "";
                } else {
                    path = uri.getPath();
                }
            }
            RequestOptions options = new RequestOptions().override(400,400)
                    .transform(new GlideCircleTransform(context));
            // Preview only. The picture is uploaded when the confirm button is pressed.
            Glide.with(context).load(new File(path)).apply(options).into(tux);
        }
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            //调用系统相机拍照

            File file = new File(PhotoUtils.getPhotoPath());
            if (file.exists()) {
                path = file.getAbsolutePath();
                RequestOptions options = new RequestOptions().transform(new GlideCircleTransform(context))
                        .override(400,400);
               Glide.with(context).load(new File(file.getAbsolutePath())).apply(options).into(tux);
            }
        }
    }

    private  void initOSS() {
        // The checks run in order and stop at the first failure: blank after trimming, contains
        // emoji, more than 8 characters of the untrimmed text, then no network.
        String nicknow = ed_nickname.getText().toString().trim();
        if (nicknow.equals("")){
            showError(1,"请填写昵称");
            return;
        }
        if (Utils.hasEmoji(nicknow)){
            showError(1,"昵称不能包含表情");
            return;
        }
        if(wordNum.length() > 8){
            showError(1,"昵称长度不能大于8个字符" );
            return;
        }
        if (!getNetState()){
            showError(1,"请检查网络");
            return;
        }

        // No new picture, so credentials and upload are skipped and only the nickname is
        // submitted.
        if (path==null||path.equals("")){
            this.modifyInfo();
            return;
        }
        // The progress dialog stays up until message 1 dismisses it or an error is shown.
        showProgressDialog("上传中");
        OkHttpHelper.getInstance().get(API.GetAliToken(),null,new BaseCallback<AliOSSBean>() {
            @Override
            public void onFailure(Request request, IOException e) {
                showError(2,"获取参数失败");
            }
            @Override
            public void onSuccess(Response response, AliOSSBean data) {
                if(data.isSuccess()){
                    endpoint = data.getData().getEndpoint();
                    testBucket = data.getData().getBucketName();
                    OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(data.getData().getAccess_key_id(),data.getData().getAccess_key_secret(),data.getData().getToken());
                    oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);
                    // The upload is started through the handler rather than here, so it runs on
                    // the main thread after oss and testBucket are set.
                    mHandler.sendEmptyMessage(2);
                }else{
                    showError(2,data.getMsg());
                }
            }
        });
    }

    private  void  forUpload(){

        // The key is "avatar/", the formatted current date, "/photo/" and a random UUID. The same
        // key is later sent to the server as the avatar.
        myObjectKey ="avatar/" + dateFormat2.format(new Date()) + "/photo/" + UUID.randomUUID().toString() ;
        // 构造上传请求
            PutObjectRequest put = new PutObjectRequest(testBucket, myObjectKey, path);
        // Both outcomes only post a code, and the handler does the UI work.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                mHandler.sendEmptyMessage(1);
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                mHandler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Holds the activity weakly so that queued messages do not keep it alive. Code 1 means the
     * upload finished: dismiss the dialog and submit. Code 2 means the client is ready: start the
     * upload. Code 3 means the upload failed.
     */
    static class MyHandler extends Handler {
        private WeakReference<ModifyPersonalInfoActivity> mOuter;
        MyHandler(ModifyPersonalInfoActivity activity) {
            mOuter = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final ModifyPersonalInfoActivity view = mOuter.get();
            switch (msg.what){
                case 1:
                    view.dismissProgressDialog();
                    view.modifyInfo();
                    break;
                case 2:
                    view.forUpload();
                    break;
                case 3:
                    view.showError(2,"上传失败");
                    break;
            }
        }
    }

    private void modifyInfo(){
        if (!getNetState()){
            showError(1,"请检查网络");
            return;
        }
        // Starts with token and ApiVersion, then adds only the fields that changed.
        Map<String, String> data = new HashMap<>();
        data.put("token", SharedPreferencesUtils.getValue(context,"user","token",""));
        data.put("ApiVersion",BuildConfig.ApiVersion+"");
        // Compares the raw, untrimmed text with the stored nickname. An unchanged name is left out
        // of the request.
        if (!ed_nickname.getText().toString().equals(SharedPreferencesUtils.getValue(context,"user","nick",""))){
            data.put("nick",ed_nickname.getText().toString());
        }
        if (path!=null&&!path.equals("")){
                data.put("avatar",myObjectKey);
        }
        // token and ApiVersion are always present
        if (data.size()<=2){
            // For example, the same nickname and no new picture leave the map at size 2, so
            // nothing is posted.
            showError(1,"没有需要修改的信息");
            return;
        }
        OkHttpHelper.getInstance().post(API.ModifyPersonalInfo(),data,new BaseCallback<User>() {
            @Override
            public void onFailure(Request request, IOException e) {
                showError(2,"修改失败");
            }
            @Override
            public void onSuccess(Response response, User data) {
                if (data.success){
                    showError(1,"修改成功");
                    // Replaces the cached avatar and nickname with the values the server returns,
                    // then reports RESULT_OK to the launching screen.
                    SharedPreferencesUtils.putValue(context,"user","avatar",data.data.avatar);
                    SharedPreferencesUtils.putValue(context,"user","nick",data.data.nick);
                    setResult(RESULT_OK);
                    finish();
                }else{
                    showError(2,data.msg);
                }
            }
        });
    }
}
