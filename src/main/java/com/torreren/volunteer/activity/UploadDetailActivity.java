/*
 * Shows one incident report, either a locally saved report whose send failed (passed in as a
 * "bean" extra) or one fetched from the server by id, and fills the text, photo grid or video
 * thumbnail from it. A failed report can be resubmitted or deleted. Resubmitting fetches temporary
 * OSS credentials, uploads the media to the bucket, then posts the report with the object keys.
 * For a server report with a video, the file is downloaded to a local cache on a worker thread and
 * a frame is saved as its thumbnail. The main-looper handler chains these async steps: what 2
 * after the token, 4 after all uploads, 5 or 6 after the download.
 */
package com.torreren.volunteer.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.google.gson.Gson;
import com.torreren.volunteer.BuildConfig;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.AliOSSBean;
import com.torreren.volunteer.bean.ImgAndVideoBean;
import com.torreren.volunteer.bean.RequestUploadBean;
import com.torreren.volunteer.bean.UploadBean;
import com.torreren.volunteer.bean.UploadCacheBean;
import com.torreren.volunteer.bean.UploadDetail;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.DataCleanManager;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.utils.Utils;
import com.torreren.volunteer.widgets.ConfirmDialog;
import com.torreren.volunteer.widgets.UploadGridLayout;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 上报详情
 */

public class UploadDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Nine-grid of image URLs; it is switched to show every item in findviewbyid and hidden when
     * the report carries a video.
     */
    private UploadGridLayout layout;
    private TextView info1, info2, info3;
    private ImageView back_img;
    private TextView state;//状态
    private TextView fenshu;
    private TextView detail;
    private TextView timeandplace;
    private RelativeLayout rl_state;
    private RelativeLayout video;
    private ImageView video_img;
    private ImageView icon_videoplay;
    private LinearLayout fail;
    private TextView delete;
    private TextView reason;
    private TextView barTitle;
    private ProgressBar pb;

    /**
     * Report id from the intent, appended as a path segment to the detail URL in getData.
     */
    private String id;
    /**
     * Endpoint and testBucket come from the token response in initOSS and must be set before
     * forupload builds its PutObjectRequests.
     */
    private String endpoint;

    private Context context;

    private List<String> mList = new ArrayList<>();
    /**
     * Built only in initOSS's success callback, which is why forupload is reached only through
     * handler message 2 and never directly.
     */
    private OSS oss;//上传文件
    private String testBucket;
    /**
     * With this pattern the first 10 characters are the calendar day, which showInfo compares to
     * drop the day part for reports made today.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * Set only when showInfo gets a report in the failed state; toservice and the delete dialog
     * read code, date and the location fields from it.
     */
    private UploadBean upbean;

    /**
     * Object keys of uploaded photos; forupload clears it first and counts completions by its
     * size.
     */
    private List<String> srclist = new ArrayList<>();
    /**
     * Holds the one object key of an uploaded video; empty for photo reports.
     */
    private List<String> videolist = new ArrayList<>();
    /**
     * Paths of the compressed copies made in forupload; deleteFile removes every path listed here
     * once the resubmit succeeds.
     */
    private List<String> templistimg=new ArrayList<>();//存储压缩图序列
    /**
     * Media entries of a failed report; the type of the first entry decides whether the whole
     * report is treated as video or as photos.
     */
    private ArrayList<ImgAndVideoBean> yjList;
    private int num;
    /**
     * Part of the SharedPreferences key "savelocal" + uuid under which failed reports are cached
     * on this device.
     */
    private String uuid;
    /**
     * Starts as the remote URL and is replaced by the local cache path once the file exists; while
     * null a tap shows an error.
     */
    private String videoPath;

    /**
     * Written by the download thread in cacheVideo and read on the main thread by handler case 5.
     */
    private String localvideoUrl;
    /**
     * True when the video can be played; showInfo sets it false while a download is pending, and
     * taps on the thumbnail do nothing until case 5 sets it back.
     */
    private boolean flag = true;
    private String title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploaddetail);
        context=this;
        id = getIntent().getStringExtra("id");//获取上报事件的id
        title=getIntent().getStringExtra("title");
        num = getIntent().getIntExtra("num", 0);
        uuid = SharedPreferencesUtils.getValue(context, "user", "uuid", "");
        findviewbyid();
        // A "bean" extra means a report from the local cache, shown without any network call;
        // otherwise the report is fetched by id.
        if (getIntent().hasExtra("bean")){//上报失败
            UploadBean bean = (UploadBean) getIntent().getSerializableExtra("bean");
            if(bean!=null){
                showInfo(bean);
            }
        }else{
            getData();
        }

    }

    ////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////初始化///////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 初始化view
     */
    private void findviewbyid() {
        barTitle=findViewById(R.id.bar_title);
        // Falls back to the fixed detail title when the caller passed no title.
        if(TextUtils.isEmpty(title)){
            barTitle.setText("上报详情");
        }else{
            barTitle.setText(title);
        }
        rl_state = (RelativeLayout) findViewById(R.id.rl_state);
        video = (RelativeLayout) findViewById(R.id.video);
        delete = (TextView) findViewById(R.id.delete);
        fail = (LinearLayout) findViewById(R.id.fail);
        timeandplace=(TextView) findViewById(R.id.timeandplace);
        reason = (TextView) findViewById(R.id.reason);
        pb=(ProgressBar) findViewById(R.id.pb_mainProgressView);
        icon_videoplay=(ImageView) findViewById(R.id.icon_videoplay);
        info1 = (TextView) findViewById(R.id.info1);
        info2 = (TextView) findViewById(R.id.info2);
        info3 = (TextView) findViewById(R.id.info3);
        state=(TextView) findViewById(R.id.state);
        fenshu=(TextView) findViewById(R.id.fenshu);
        detail=(TextView)findViewById(R.id.detail);
        video_img = (ImageView) findViewById(R.id.video_img);
        // Plays only when a path is known and no download is pending; a tap with flag false is
        // silently ignored.
        video_img.setOnClickListener(v->{
            if(videoPath==null){
                showError(1,"视频地址不存在");
            }else{
                if (flag) {
                    Intent intent = new Intent(context, UploadVideoPlayerActivity.class);
                    intent.putExtra("path2",videoPath);
                    startActivity(intent);
                }
            }

         });
        // Default layout is the server-report view; showInfo reveals the resubmit and delete
        // controls and hides the state row only for failed reports.
        fail.setVisibility(View.GONE);
        fail.setOnClickListener(this);
        delete.setOnClickListener(this);
        delete.setVisibility(View.GONE);
        rl_state.setVisibility(View.VISIBLE);
        back_img=(ImageView)findViewById(R.id.back_img);
        back_img.setOnClickListener(v->{
            finish();
        });
        layout = (UploadGridLayout) findViewById(R.id.layout_nine_grid);
        layout.setIsShowAll(true);

    }

    /**
     * 获取详情
     */
    private void getData(){
        // getNetState is inherited; when offline no request is made and the view stays empty.
        if(!getNetState()){
            showError(1,"请检查网络");
            return;
        }
        // For id "42" this gives the detail base URL + "/42?", with the token added as a query
        // parameter by the helper.
        String url= API.GetUploadDetail()+"/"+id+"?";
        Map<String ,String>mparams=new HashMap<>();
        mparams.put("token",SharedPreferencesUtils.getValue(context,"user","token",""));
        OkHttpHelper.getInstance().get(url, mparams, new BaseCallback<UploadDetail>() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        showError(2,e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response response, UploadDetail result) {
                        // A reply with success false surfaces the server's own code and message
                        // instead of filling the view.
                        if(result.success){
                            showInfo(result.data);
                        }else{
                            showError(result.code,result.msg);
                        }
                    }
                }
        );
    }

    /**
     * Fills the view from a report in two branches: the failed local report (media from templist)
     * or a server report (photo or video lists); both then share the text, time, location and
     * review-state code.
     */
    private void showInfo(UploadBean mdata){
        // Nothing is shown when the bean or its state is null.
        if(mdata!=null && mdata.state!=null){
            String path = Utils.getSDPath(getApplicationContext());
            // This state string marks a report that was saved locally after its send failed.
            if(mdata.state.equals("发送失败")){
                upbean=mdata;
                fail.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
                rl_state.setVisibility(View.GONE);
                yjList=new ArrayList<>();
                // Copied for resubmit and deletion; templist must hold at least one entry, since
                // the first one is read right below.
                yjList.addAll(mdata.templist);
                String tempv=mdata.templist.get(0).getType();
                if(tempv.equals("video")){//视频
                    layout.setVisibility(View.GONE);
                    video.setVisibility(View.VISIBLE);
                    final RequestOptions options = new RequestOptions()
                            .centerCrop();
                    Glide.with(context).load(mdata.templist.get(0).getImgsrc()).apply(options).into(video_img);
                    videoPath = mdata.templist.get(0).getVideosrc();
                }else {
                    List<String> imgs = new ArrayList<>();
                    for (int i = 0; i < mdata.templist.size(); i++) {
                        imgs.add("file://" + mdata.templist.get(i).getImgsrc());
                    }
                    video.setVisibility(View.GONE);
                    layout.setUrlList(imgs);
                }
            }else{//发送成功
                // Only the first video URL is used; the grid is hidden in favour of the thumbnail
                // view.
                if(mdata.video!=null && mdata.video.size()>0){//视频
                    layout.setVisibility(View.GONE);
                    video.setVisibility(View.VISIBLE);
                    videoPath=mdata.video.get(0);
                    // The cache name is the last path segment, e.g. ".../v/abc.mp4" maps to
                    // MetroVideoCache/abc.mp4, the same file cacheVideo writes, so an earlier
                    // download is reused.
                    String name = videoPath.substring(videoPath.lastIndexOf("/") + 1);
                    String cachePath = path + "/MetroVideoCache/" + name;
                    File file = new File(cachePath);
                    if (file.exists()) {//存在缓存文件,可直接播放
                        videoPath=cachePath;
                        try {
                            // Without write permission a request with code 11 is made and no
                            // thumbnail is built now; flag stays true here, so the permission
                            // callback does not start a download.
                            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        11);
                            } else {
                                // Grabs a frame from the cached file and saves it once as
                                // <name>.jpg in the same folder; any exception is only printed and
                                // leaves the thumbnail empty.
                                MediaMetadataRetriever media = new MediaMetadataRetriever();
                                media.setDataSource(cachePath);
                                Bitmap bitmap = media.getFrameAtTime();
                                media.release();
                                String imgName = name + ".jpg";
                                String videoIn = path + "/MetroVideoCache/" + imgName;
                                File file2videoIn = new File(videoIn);
                                if (!file2videoIn.exists()) {
                                    Utils.saveBitmap2Cahefile(getApplicationContext(), bitmap, imgName);
                                }
                                final RequestOptions options = new RequestOptions()
                                        .centerCrop();
                                Glide.with(context).load(videoIn).apply(options).into(video_img);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        flag=true;
                    } else {
                        // No cache yet: the play icon is hidden and flag cleared until handler
                        // case 5 reports the finished download.
                        icon_videoplay.setVisibility(View.GONE);
                        flag = false;
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    11);
                        }else {
                            // The progress bar stays until the download thread posts 5 or 6.
                            pb.setVisibility(View.VISIBLE);
                            cacheVideo(videoPath);
                        }
                    }
                }else{//图片
                    video.setVisibility(View.GONE);
                    // Server photos are remote URLs passed to the grid unchanged; an empty list
                    // leaves the grid untouched.
                    if(mdata.photo!=null&&!mdata.photo.isEmpty()){
                        layout.setUrlList(mdata.photo);
                    }
                }
            }
            info3.setText(mdata.event);
            info1.setText(mdata.first_name);
            info2.setText(mdata.sec_name);
            detail.setText(mdata.detail);

            // The date is epoch milliseconds held as a string; a null or non-numeric value makes
            // parseLong throw.
            long v = Long.parseLong(mdata.date);
            final Date date = new Date(v);
            // If the "yyyy-MM-dd" prefixes match, only substring(10) is kept, which is " HH:mm"
            // with its leading space.
            String today = dateFormat.format(new Date()).substring(0, 10);
            String time = dateFormat.format(date);
            if (today.equals(time.substring(0, 10))) {
                time = dateFormat.format(date).substring(10);
            }
            // A null or empty line gives an empty name; otherwise getlineName, which is inherited,
            // maps the code to a name.
            String line=mdata.line;
            if(line==null|| line.equals("")){
                line="";
            }else
                line=getlineName(line);

            String direction=getStationName(mdata.station);
            if(mdata.state==null){
                mdata.state="";
            }
            String chuan=mdata.direction;
            // The heading text ("开往<station>方向") is left out for failed reports and when no
            // direction is set.
            if(chuan==null || chuan.equals("") || mdata.state.equals("发送失败")){
                chuan="";
            }else{
                chuan="开往"+getStationName(mdata.direction)+"方向";
            }

            // station must be non-null here; only the time is shown when station is empty and
            // position is null.
            if((mdata.station.isEmpty())&&(mdata.position==null)){
                timeandplace.setText(time);
            }else {
                // Shown as time, three spaces, then line-station-position followed by the heading
                // text.
                timeandplace.setText(time + "   " + line + "-" + direction + "-" + mdata.position + chuan);
            }
            // Review codes: RMT_001 and RMT_002 show passed with +score and optional feedback,
            // RMT_003 rejected with feedback, RMT_004 pending; any other state, including the
            // failed one, leaves these views unchanged.
            if(mdata.state.equals("RMT_001")|| mdata.state.equals("RMT_002")){
                state.setText("通过");
                fenshu.setText("+"+mdata.score);
                if(mdata.denymsg!=null && !mdata.denymsg.equals("")){
                    reason.setText("审核反馈:"+mdata.denymsg);
                    reason.setVisibility(View.VISIBLE);
                }
                fenshu.setTextColor(getResources().getColor(R.color.color_E65F2E));
            }
            if(mdata.state.equals("RMT_003")){
                state.setText("未通过");
                fenshu.setText("--");
                reason.setText("审核反馈:"+mdata.denymsg);
                reason.setVisibility(View.VISIBLE);
                fenshu.setTextColor(getResources().getColor(R.color.color_999999));
            }
            if(mdata.state.equals("RMT_004")){
                state.setText("待审核");
                fenshu.setText("--");
                fenshu.setTextColor(getResources().getColor(R.color.color_E65F2E));
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 11 matches the requests made in showInfo. A denial opens the inherited DialogParmin
        // prompt; a grant starts the pending download only when flag is false and a path is set.
        if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                DialogParmin("是否打开读写文件权限");
            } else if (grantResults.length > 0 && !flag && videoPath != null) {
                pb.setVisibility(View.VISIBLE);
                cacheVideo(videoPath);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////重新上报获取oss权限/////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The fail view is the resubmit button for a locally saved report.
            case R.id.fail://重新上报
                if (getNetState()) {
                    // The progress dialog is dismissed in initOSS's callback and shown again by
                    // forupload.
                    showProgressDialog();
                    initOSS();
                } else {
                    showError(1, "请检查网络");
                }
                break;
            case R.id.delete://删除
                initDialog();
                break;
        }
    }

    /**
     * 获取oss权限
     */
    private void initOSS() {
        // Needs no parameters; the reply carries endpoint, bucket and STS key id, secret and token
        // for the credential provider.
        OkHttpHelper.getInstance().get(API.GetAliToken(), null
                , new BaseCallback<AliOSSBean>() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        dismissProgressDialog();
                        showError(2,e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response response, AliOSSBean result) {
                        dismissProgressDialog();
                        if (result.isSuccess()) {
                            endpoint = result.getData().getEndpoint();
                            testBucket = result.getData().getBucketName();
                            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(result.getData().getAccess_key_id(),
                                    result.getData().getAccess_key_secret(), result.getData().getToken());
                            oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);
                            // Only the what value is used: sendEmptyMessage posts a fresh message
                            // with what 2, so forupload runs on the main thread.
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            handler.sendEmptyMessage(msg.what);
                        } else {
                            showError(result.getCode(), result.getMsg());
                        }

                    }
                }
        );
    }

    /**
     * 上传文件得到url
     */
    private void forupload() {
        showProgressDialog();
        // Both lists are cleared so a repeated resubmit does not carry keys from an earlier
        // attempt.
        srclist.clear();
        videolist.clear();
        if (yjList.get(0).getType().equals("video")) {
            String temp = yjList.get(0).getVideosrc();
            // The key is "report/<formatted date>/video/<random UUID>", so each attempt writes a
            // new object.
            String key2 = "report/" + dateFormat2.format(new Date()) + "/video/" + UUID.randomUUID().toString();

            PutObjectRequest put2 = new PutObjectRequest(testBucket, key2, temp);
            // 异步上传
            oss.asyncPutObject(put2, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
                    // A single video completes the upload step at once and moves on to toservice
                    // through message 4.
                    videolist.add(key2);
                    handler.sendEmptyMessage(4);
                }

                @Override
                public void onFailure(final PutObjectRequest request, ClientException clientException, final ServiceException serviceException) {
                    // 请求异常
                    dismissProgressDialog();
                    // Prefers the service exception message, then the client one, else passes
                    // null.
                    showError(2, serviceException != null ? serviceException.getMessage()
                            : (clientException != null ? clientException.getMessage() : null));
                }
            });
        } else {
            // Every photo is compressed and its upload started at once; callbacks arrive on OSS
            // threads in any order.
            for (int i = 0; i < yjList.size(); i++) {
                final String key = "report/" + dateFormat2.format(new Date()) + "/photo/" + UUID.randomUUID().toString();
                String compressPath = Utils.compressImageUpload(getApplicationContext(), yjList.get(i).getImgsrc());
                templistimg.add(compressPath);
                PutObjectRequest put = new PutObjectRequest(testBucket, key, compressPath);
                // 异步上传
                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
                        // Locking on srclist lets only the callback that brings the count to
                        // yjList.size() post message 4; with 3 photos the third success triggers
                        // it. Keys are stored in completion order, not in yjList order.
                        synchronized (srclist) {
                            srclist.add(key);
                            if (srclist.size() == yjList.size()) {
                                handler.sendEmptyMessage(4);
                            }
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, final ServiceException serviceException) {
                        // 请求异常
                        dismissProgressDialog();
                        // One failed photo keeps srclist below yjList.size(), so message 4 is
                        // never posted for that attempt.
                        showError(2, serviceException != null ? serviceException.getMessage()
                                : (clientException != null ? clientException.getMessage() : null));
                    }
                });
            }
        }
    }

    /**
     * 上传数据给服务器
     */
    private void toservice() {
        // 提交数据到服务器
        RequestUploadBean bean = new RequestUploadBean();

        // Fields are copied from upbean; any exception thrown here is dropped and the request is
        // sent with whatever was set before it.
        try{
            bean.setType(upbean.code);
            bean.setDate(Long.parseLong(upbean.date));
            bean.setDetail(upbean.detail);
            bean.setPhoto(srclist);
            bean.setStation(upbean.station);
            bean.setPosition(upbean.position);
            bean.setDirection(upbean.direction);
            bean.setToken(SharedPreferencesUtils.getValue(context,"user", "token", ""));
            // ApiVersion comes from the build config and is sent as a string.
            bean.setApiVersion(BuildConfig.ApiVersion+"");
            bean.setVideo(videolist);
            bean.setPosition_type(upbean.position_type);
            bean.setPosition_id(upbean.position_id);
        }catch(Exception e){

        }

        Gson gson=new Gson();
        // Gson writes the field name "apiVersion"; the replace renames every occurrence in the
        // text to "ApiVersion".
        String json = gson.toJson(bean).replace("apiVersion","ApiVersion");

        OkHttpHelper.getInstance().post(API.ForUpload(), json
                , new BaseCallback<String>() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        dismissProgressDialog();
                        showError(2,e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response response, String result) {
                        dismissProgressDialog();
                        try{
                            // The reply is read by hand: success, code and msg default to false, 0
                            // and "" when missing.
                            JSONObject obj=new JSONObject(result);
                            boolean success = obj.optBoolean("success");
                            int code = obj.optInt("code");
                            String msg = obj.optString("msg");
                            if(success){
                                // The local cache is a map keyed by the report's date string,
                                // which is how a report is identified on the device; it is written
                                // back after removal.
                                UploadCacheBean bean = (UploadCacheBean) SharedPreferencesUtils.readObject(context, "savelocal" + uuid);
                                if (bean != null) {
                                    bean.mapcache.remove(upbean.date);
                                }
                                SharedPreferencesUtils.saveObject(context, "savelocal" + uuid, bean);
                                showError(3,"上报成功");
                                // Deletes the local media on a worker thread, then the view
                                // switches to the pending state the server now holds.
                                deleteFile();
                                fail.setVisibility(View.GONE);
                                delete.setVisibility(View.GONE);
                                rl_state.setVisibility(View.VISIBLE);

                                state.setText("待审核");
                                fenshu.setText("--");
                            }else{
                                showError(code,msg);
                            }
                        }catch(Exception e){
                            // Unparseable replies are shown with code 2, like network failures.
                            showError(2,e.getMessage());
                        }

                    }
                }
        );
    }



    ////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////删除///////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 删除
     */
    public void initDialog() {
        // Confirming removes the report from the local cache the same way a successful resubmit
        // does, then closes the screen; local media files are left in place.
        final ConfirmDialog dialog = new ConfirmDialog(context, "是否确认删除此条上报信息", "取消", "确认", false);
        dialog.show();
        dialog.setClickListener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                dialog.dismiss();
                UploadCacheBean bean = (UploadCacheBean) SharedPreferencesUtils.readObject(context, "savelocal" + uuid);
                if(bean!=null){
                    bean.mapcache.remove(upbean.date);
                }
                SharedPreferencesUtils.saveObject(context, "savelocal" + uuid, bean);
                showError(3,"删除成功");
                finish();
            }

            @Override
            public void doCancel() {
                dialog.dismiss();
            }

        });
    }

    /**
     * 缓存视频
     */
    private void cacheVideo(String path){
        // Download runs on a new thread and reports through the handler: 5 when the file is
        // complete, 6 on any failure.
        new Thread(()-> {
            InputStream is = null;
            FileOutputStream fos=null;
            String name = path.substring(path.lastIndexOf("/") + 1);
            try {
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // Same MetroVideoCache/<name> path that showInfo checks for a cached copy.
                localvideoUrl =Utils.getSDPath(getApplicationContext())+"/MetroVideoCache/"+name;

                File file = new File(localvideoUrl);
                if(!file.exists()){
                    Objects.requireNonNull(file.getParentFile()).mkdirs();
                    file.createNewFile();
                }
                // The file is opened in append mode, so any bytes already in it are kept and the
                // download is added after them.
                fos = new FileOutputStream(file, true);
                is = conn.getInputStream();
                byte[] buf = new byte[1024 * 4];
                int n;
                while ((n = is.read(buf)) != -1) {
                    try{
                        fos.write(buf, 0, n);
                    }catch (Exception e){
                        // A write failure posts 6 and rethrows to the outer catch, which posts 6
                        // again; case 6 only hides the progress bar, so repeats leave the same
                        // state.
                        handler.sendEmptyMessage(6);
                        e.printStackTrace();
                        throw e;
                    }
                }
                handler.sendEmptyMessage(5);
            } catch (Exception e) {
                handler.sendEmptyMessage(6);
                e.printStackTrace();
                // The partial file is removed so showInfo's exists() check will not take it as a
                // finished cache next time.
                if (localvideoUrl != null) {
                    new File(localvideoUrl).delete();
                }
            }finally {
                // Close failures also post 6, even after 5 was already sent.
                if(fos!=null){
                    try{
                        fos.close();
                    }catch (IOException e1){
                        handler.sendEmptyMessage(6);
                    }
                }
                if(is!=null){
                    try {
                        is.close();
                    }catch (IOException e1){
                        handler.sendEmptyMessage(6);
                    }
                }
            }
        }).start();
    }

    /**
     * Deletes only originals whose paths contain "MetroVideo" (videos) or "Photo_Metro" (images),
     * plus every compressed copy in templistimg.
     */
    private void deleteFile(){
        new Thread(()->{
            for(int i=0;i<yjList.size();i++){//删除原始文件
                if(yjList.get(i).getType().equals("video")&&yjList.get(i).getVideosrc().contains("MetroVideo")) {//视频
                    DataCleanManager.deleteFolderFile(yjList.get(i).getVideosrc());
                }
                if(yjList.get(i).getImgsrc().contains("Photo_Metro")) {
                    DataCleanManager.deleteFolderFile(yjList.get(i).getImgsrc());
                }
            }
            for(int i=0;i<templistimg.size();i++){
                DataCleanManager.deleteFolderFile(templistimg.get(i));
            }
        }).start();
    }


    ////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////handler///////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    //获得Token成功
                    forupload();
                    break;
                case 3://上传失败
                    Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    break;
                // Posted once all uploads for the resubmit have finished.
                case 4:
                    toservice();//上传数据给服务器
                    break;
                // The downloaded file becomes the play path; a frame is saved as <name>.jpg, e.g.
                // abc.mp4 gives abc.mp4.jpg, and loaded into the thumbnail.
                case 5://缓存视频成功
                    String path = Utils.getSDPath(getApplicationContext());
                    pb.setVisibility(View.GONE);
                    icon_videoplay.setVisibility(View.VISIBLE);
                    flag=true;

                    videoPath=localvideoUrl;
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    // setDataSource runs on the main thread outside the try, so a bad file throws
                    // here rather than being caught.
                    media.setDataSource(localvideoUrl);
                    Bitmap bitmap=media.getFrameAtTime();
                    try {
                        media.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String name = localvideoUrl.substring(localvideoUrl.lastIndexOf("/") + 1);
                    String s = name + ".jpg";
                    String videoIn = path + "/MetroVideoCache/" + s;
                    Utils.saveBitmap2Cahefile(getApplicationContext(), bitmap, s);
                    final RequestOptions options = new RequestOptions()
                            .centerCrop();
                    Glide.with(getApplication()).load(videoIn).apply(options).into(video_img);
                    break;
                case 6://缓存视频失败
                    // Only the progress bar is hidden; flag stays false, so taps on the thumbnail
                    // still do nothing.
                    pb.setVisibility(View.GONE);
                    break;
            }
        }
    };
}
