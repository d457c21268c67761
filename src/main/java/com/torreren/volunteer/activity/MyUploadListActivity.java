/*
 * Lists the user's reported uploads in a pull-to-refresh list, filtered by category tabs built at
 * startup from cached rule data, and starts new photo or video reports. Tapping a tab sets flag
 * and page and calls getData, which puts locally cached entries first on page 0 and then appends
 * server pages to the list shared with UploadAdapter. Refresh and load-more gestures call getData
 * again and, after a fixed delay, ask MyHandler on the main thread to end the list animation. The
 * add button opens a menu whose choices pass through checkCameraPermission before launching the
 * recorder or camera, and onActivityResult forwards chosen media to UploadInfoActivity.
 */
package com.torreren.volunteer.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import android.text.Layout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;

import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.ImgAndVideoBean;
import com.torreren.volunteer.bean.RuleItem;
import com.torreren.volunteer.bean.RuleItemTree;
import com.torreren.volunteer.bean.UpdateInfo;
import com.torreren.volunteer.bean.UploadBean;
import com.torreren.volunteer.bean.UploadCacheBean;
import com.torreren.volunteer.bean.UploadInfo;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.PhotoUtils;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.utils.Utils;
import com.torreren.volunteer.widgets.RefreshListView;
import com.torreren.volunteer.widgets.SelectDialog;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class MyUploadListActivity extends BaseActivity implements View.OnClickListener, RefreshListView.IWaterDropListViewListener {
    private RefreshListView trainListView;
    private UploadAdapter adapter;
    /**
     * The same ArrayList instance is handed to UploadAdapter, so getData mutates it in place and
     * only needs notifyDataSetChanged to redraw.
     */
    private ArrayList<UploadBean> list;
    /**
     * Holds the most recent server page; its size decides whether load-more stays enabled.
     */
    private ArrayList<UploadBean> tempList;
    /**
     * Zero-based page index sent to the server; 0 means a fresh load that also clears the list and
     * reloads the local cache.
     */
    private int page;
    private Context context;
    private TextView tip;
    /**
     * Category id of the selected tab, passed as the request type; 0 selects the All tab (see
     * flagAll).
     */
    private int flag = 0;
    private String uuid;
    private RelativeLayout layout;
    private static final int TAKE_PHOTO = 3;
    private static final int CHOOSE_IMG = 2;
    private static final int FOR_FINISH = 4;
    private static final int REQUEST_CAMERA = 0;// 允许摄像头
    private File saveFile;
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private TextView all;
    /**
     * Only the category tabs, not the All tab, so every tag read from these views is a
     * RuleItemTree.
     */
    List<TextView> textViews = new ArrayList<TextView>();
    /**
     * Keeps the matched tab in a field so the lambda posted in onResume can click it later.
     */
    TextView threadTextView = null;
    /**
     * Video recording also needs the microphone; VIDEO_PERMISSION2 is the photo set without it.
     */
    private String[] VIDEO_PERMISSION = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String[] VIDEO_PERMISSION2 = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Reused buffer of still-missing permissions, cleared on each checkCameraPermission call.
     */
    private List<String> NO_VIDEO_PERMISSION = new ArrayList<>();
    /**
     * Static record of which action (1 video, 2 photo, 3 album) to run once the permission
     * callback reports a grant.
     */
    private static int cameraFlag;
    private MyHandler mHandler;
    private final int flagAll = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new MyHandler(this);
        setContentView(R.layout.activity_myupload_list);
        context = this;
        uuid = (String) SharedPreferencesUtils.getValue(MyUploadListActivity.this, "user", "uuid", "");
        list = new ArrayList<UploadBean>();
        tempList = new ArrayList<UploadBean>();
        myFindViewByID();
        UpdateInfo updateInfos = (UpdateInfo) SharedPreferencesUtils.readObject(MyUploadListActivity.this, "updateInfos");
        RuleItemTree top = new RuleItemTree(0, 0, "");
        if (updateInfos != null && updateInfos.data != null && updateInfos.data.ruleList != null) {
            for (int i = 0; i < updateInfos.data.ruleList.size(); i++) {
                RuleItem item = updateInfos.data.ruleList.get(i);
                // Only type 1 rules become tabs, and an event_type2_id that top.hasItem already
                // reports is skipped, so repeated rules give one tab.
                if (item.type == 1 && !top.hasItem(item.event_type2_id)) {
                    RuleItemTree currentTree = new RuleItemTree(0, item.event_type2_id, item.event_type2_name);
                    top.child.add(currentTree);
                }
            }

        }
        final Resources resources = this.getResources();
        // One dp in pixels, used as a negative left margin so neighbouring tab borders overlap by
        // that amount.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
        TextView previousTextView = null;
        for (int i = 0; i < top.child.size(); i++) {
            RuleItemTree it = top.child.get(i);
            TextView textView = new TextView(this);
            textView.setId(it.id);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            textView.setGravity(Gravity.CENTER);
            textView.setText(it.name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            if (i == 0) {
                textView.setTextColor(resources.getColor(R.color.color_ffffff));
                textView.setBackgroundDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.upload_select));
                flag = it.id;
            } else {
                textView.setTextColor(resources.getColor(R.color.color_666666));
                textView.setBackgroundDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.upload_normal));
                layoutParams.setMargins(-margin, 0, 0, 0);
                // previousTextView is set at the end of each pass, so it is non-null whenever i is
                // above 0.
                layoutParams.addRule(RelativeLayout.RIGHT_OF, previousTextView.getId());
            }
            // Width is the measured text width plus 60 px of padding; text measuring 90 px gives a
            // 150 px tab.
            layoutParams.width = (int) Layout.getDesiredWidth(textView.getText(), textView.getPaint()) + 60;
            textView.setLayoutParams(layoutParams);
            textView.setTag(R.integer.tag1, it);
            textView.setOnClickListener(this);
            layout.addView(textView);
            textViews.add(textView);
            previousTextView = textView;
        }

        TextView textView = new TextView(this);
        textView.setId(0x999999);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        textView.setGravity(Gravity.CENTER);
        textView.setText("全部");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(resources.getColor(R.color.color_666666));
        textView.setBackgroundDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.upload_normal));

        layoutParams.setMargins(-margin, 0, 0, 0);
        // With no category tabs the All tab has no RIGHT_OF rule and sits at the left edge.
        if (previousTextView != null) {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, previousTextView.getId());
        }
        layoutParams.width = (int) Layout.getDesiredWidth(textView.getText(), textView.getPaint()) + 60;
        textView.setLayoutParams(layoutParams);
        // The string tag "all" is how onClick tells this tab from category tabs, which carry a
        // RuleItemTree.
        textView.setTag(R.integer.tag1, "all");

        textView.setOnClickListener(this);

        layout.addView(textView);
        all = textView;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    private void myFindViewByID() {
        final ImageView backImg = findViewById(R.id.back_img);
        final TextView nextText = findViewById(R.id.next_btn);
        layout = findViewById(R.id.head);
        final ImageView imageView = findViewById(R.id.rule);
        tip = findViewById(R.id.tip);
        imageView.setOnClickListener(this);
        backImg.setOnClickListener(this);
        nextText.setOnClickListener(this);
        trainListView = findViewById(R.id.train_listview);
        trainListView.setWaterDropListViewListener(this);
        // Load-more stays off until a server page returns at least 10 items.
        trainListView.setPullLoadEnable(false);
        adapter = new UploadAdapter(MyUploadListActivity.this, list);
        trainListView.setAdapter(adapter);

        // Entries whose state is the failed-send marker pass the whole bean to the detail screen;
        // other entries pass only their position and id.
        trainListView.setOnItemClickListener((parent, view, position, id) -> {
            int num = (int) parent.getAdapter().getItemId(position);
            if (list != null && list.size() > 0 && num >= 0) {
                Intent intent = new Intent(context, UploadDetailActivity.class);

                if (list.get(num).state.equals("发送失败")) {
                    intent.putExtra("bean", list.get(position - 1));
                } else {
                    intent.putExtra("num", position - 1);
                    intent.putExtra("id", list.get(position - 1).id);
                }
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent().hasExtra("event_id")) {
            int eventId = getIntent().getIntExtra("event_id", 0);
            for (int i = 0; i < textViews.size(); i++) {
                TextView textView = textViews.get(i);
                RuleItemTree treeItem = (RuleItemTree) textView.getTag(R.integer.tag1);
                if (treeItem.id == eventId) {
                    // performClick runs onClick, which already sets flag and loads data for this
                    // category.
                    textView.performClick();
                    flag = eventId;
                    break;
                }
            }
            getIntent().removeExtra("event_id");
        } else {
            for (int i = 0; i < textViews.size(); i++) {
                TextView textView = textViews.get(i);
                RuleItemTree treeItem = (RuleItemTree) textView.getTag(R.integer.tag1);
                if (treeItem.id == flag) {
                    threadTextView = textView;
                    textView.post(() -> threadTextView.performClick());
                }
            }
            if (flag == flagAll) {
                all.post(() -> all.performClick());
            }
        }
    }

    private void getData(int type, final int page) {

        tip.setVisibility(View.GONE);
        showProgressDialog();
        if (page == 0) {
            list.clear();
            UploadCacheBean uploadBean = (UploadCacheBean) SharedPreferencesUtils.readObject(context, "savelocal" + uuid);
            if (uploadBean != null) {
                List<Map.Entry<String, UploadBean>> entries = new ArrayList<Map.Entry<String, UploadBean>>(uploadBean.mapcache.entrySet());
                // Keys are compared as strings, largest first, so key "9" comes before key "10".
                Collections.sort(entries, (o1, o2) -> o2.getKey().compareTo(o1.getKey()));
                for (Map.Entry<String, UploadBean> entry : entries) {
                    list.add(entry.getValue());
                }
            }
            adapter.notifyDataSetChanged();
        }

        if (!getNetState()) {
            dismissProgressDialog();
            if (page > 0) {
                // Writes the outer field, since the page parameter shadows it.
                MyUploadListActivity.this.page = page - 1;
            }
            if (list.size() < 1) {
                adapter.notifyDataSetChanged();
                tip.setVisibility(View.VISIBLE);
                tip.setText("请检查您的网络。");
                trainListView.setPullLoadEnable(false);
            } else {
                showError(1, "请检查网络");
                // Offline with fewer than 20 entries, load-more is switched off.
                if (list.size() < 20) {
                    trainListView.setPullLoadEnable(false);
                }
            }
            return;
        }

        Map<String, String> map = new HashMap<>();
        String token = (String) SharedPreferencesUtils.getValue(context, "user", "token", "");
        map.put("token", token);
        map.put("type", type + "");
        map.put("page", page + "");
        OkHttpHelper.getInstance().get(API.GetUploadData(), map, new BaseCallback<UploadInfo>() {

            @Override
            public void onSuccess(Response response, UploadInfo bean) {
                dismissProgressDialog();
                if (tempList != null) {
                    tempList.clear();
                }
                if (bean.success) {
                    // Rebinds tempList to the response data; the earlier clear only emptied the
                    // previous page's list, whose items were already copied into list.
                    tempList = bean.data;
                    if (tempList != null) {
                        list.addAll(tempList);
                    }
                    if (list.size() == 0) {
                        tip.setVisibility(View.VISIBLE);
                        tip.setText("您还未上报过该类别的异常情况，期待您的参与。");
                        trainListView.setPullLoadEnable(false);
                    } else {
                        adapter.notifyDataSetChanged();
                        // A page of 10 or more items suggests more may follow; 9 items turns
                        // load-more off.
                        trainListView.setPullLoadEnable(tempList != null && tempList.size() >= 10 ? true : false);
                    }
                } else {
                    showError(2, bean.msg);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                dismissProgressDialog();
                if (page > 0) {
                    MyUploadListActivity.this.page = page - 1;
                }
            }
        });

    }

    public final static class UploadViewHolder {
        TextView time_tv;
        /**
         * Shows the score gained, using view id jinfen_tv.
         */
        TextView jifen_tv;
        TextView action_tv;
        TextView state_tv;
    }

    /**
     * Renders each UploadBean as event text, formatted date, a state label and a score, colored by
     * state.
     */
    private class UploadAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private final ArrayList<UploadBean> list;

        UploadAdapter(Context context, ArrayList<UploadBean> list) {
            mInflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the bean; callers read beans from list
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            UploadViewHolder holder;

            final UploadBean uploadBean = list.get(position);
            if (convertView == null) {
                // New rows cache their four text views in a holder on the tag so recycled rows
                // skip findViewById.
                convertView = mInflater.inflate(R.layout.myupload_item, null);
                holder = new UploadViewHolder();
                holder.action_tv = (TextView) convertView.findViewById(R.id.action_tv);
                holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
                holder.state_tv = (TextView) convertView.findViewById(R.id.state_tv);
                holder.jifen_tv = (TextView) convertView.findViewById(R.id.jinfen_tv);
                convertView.setTag(holder);
            } else {
                holder = (UploadViewHolder) convertView.getTag();
            }

            holder.action_tv.setText(uploadBean.event);
            if (uploadBean.state.equals("发送失败")) {
                holder.state_tv.setTextColor(getResources().getColor(R.color.color_FF5252));
                holder.state_tv.setText("发送失败");
            } else {
                holder.state_tv.setTextColor(getResources().getColor(R.color.color_999999));
            }
            // RMT_001 and RMT_002 both show as approved, RMT_003 as rejected and RMT_004 as
            // pending.
            if (uploadBean.state.equals("RMT_001") || uploadBean.state.equals("RMT_002")) {
                holder.state_tv.setText("通过");
            }
            if (uploadBean.state.equals("RMT_003")) {
                holder.state_tv.setText("未通过");
            }
            if (uploadBean.state.equals("RMT_004")) {
                holder.state_tv.setText("待审核");
            }
            // date holds epoch milliseconds as a string; a non-numeric value throws
            // NumberFormatException here.
            Date date = new Date(Long.parseLong(uploadBean.date));
            holder.time_tv.setText(dateFormat.format(date));
            // Approved entries show "+" and their score in red; rejected entries are greyed out,
            // and all non-approved entries show "--".
            if (uploadBean.state.equals("RMT_001") || uploadBean.state.equals("RMT_002")) {
                holder.jifen_tv.setText("+" + uploadBean.score);
                holder.action_tv.setTextColor(getResources().getColor(R.color.color_333333));
                holder.jifen_tv.setTextColor(getResources().getColor(R.color.color_FF5252));
            } else {
                if (uploadBean.state.equals("RMT_003")) {
                    holder.jifen_tv.setTextColor(getResources().getColor(R.color.color_999999));
                    holder.action_tv.setTextColor(getResources().getColor(R.color.color_999999));
                } else {
                    holder.jifen_tv.setTextColor(getResources().getColor(R.color.color_FF5252));
                    holder.action_tv.setTextColor(getResources().getColor(R.color.color_333333));
                }
                holder.jifen_tv.setText("--");
            }
            return convertView;
        }

    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.integer.tag1);
        if (tag != null) {
            if (tag instanceof String && ((String) tag).equalsIgnoreCase("all")) {
                for (int i = 0; i < textViews.size(); i++) {
                    TextView textView = textViews.get(i);
                    textView.setBackgroundResource(R.drawable.upload_normal);
                    textView.setTextColor(MyUploadListActivity.this.getResources().getColor(R.color.color_666666));
                }
                all.setBackgroundResource(R.drawable.upload_select);
                all.setTextColor(MyUploadListActivity.this.getResources().getColor(R.color.color_ffffff));
                page = 0;
                // 0 is the All category, also sent as the request type.
                flag = 0;
                getData(0, page);
            } else if (tag instanceof RuleItemTree) {
                RuleItemTree item = (RuleItemTree) tag;
                for (int i = 0; i < textViews.size(); i++) {
                    TextView textView = textViews.get(i);
                    if (textView == v) {

                        textView.setBackgroundResource(R.drawable.upload_select);
                        textView.setTextColor(MyUploadListActivity.this.getResources().getColor(R.color.color_ffffff));
                    } else {
                        textView.setBackgroundResource(R.drawable.upload_normal);
                        textView.setTextColor(MyUploadListActivity.this.getResources().getColor(R.color.color_666666));
                    }
                }
                all.setBackgroundResource(R.drawable.upload_normal);
                all.setTextColor(MyUploadListActivity.this.getResources().getColor(R.color.color_666666));
                page = 0;
                flag = item.id;
                getData(item.id, page);
            }
        } else {
            int id = v.getId();
            if (id == R.id.back_img) {
                finish();
            } else if (id == R.id.next_btn) {
                showSelectPictureAndVideoMenu();
            } else if (id == R.id.rule) {
                Intent intent = new Intent(context, RuleActivity.class);
                // The string "2" is passed as the flag extra to RuleActivity.
                intent.putExtra("flag", "2");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh() {
        page = 0;
        getData(flag, page);
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                Thread.sleep(500);
                mHandler.sendEmptyMessage(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // page advances before the request and is stepped back in getData if the request fails.
        page++;
        getData(flag, page);
        // Message 2 makes MyHandler stop the load-more footer after the same fixed 500 ms delay.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                Thread.sleep(500);
                mHandler.sendEmptyMessage(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
    }

    private void showSelectPictureAndVideoMenu() {
        SelectDialog dialog = new SelectDialog(context);
        // Video goes through the free-space check first; photo goes straight to the permission
        // check with action 2.
        dialog.builder().setCancelable(true).setCanceledOnTouchOutside(true).addSelectItem("视频", SelectDialog.SelectItemColor.lightblack, v -> recordVideo()).addSelectItem("拍照", SelectDialog.SelectItemColor.lightblack, view -> {
            checkCameraPermission(VIDEO_PERMISSION2, 2);
        }).show();
    }

    private void startAlbum() {
        // ACTION_PICK with image and video types; the result comes back to onActivityResult as
        // CHOOSE_IMG.
        Intent intent = new Intent();
        intent.setType("image/*,video/*");
        intent.setAction(Intent.ACTION_PICK);
        /* 取得相片后返回本画面 */
        startActivityForResult(intent, CHOOSE_IMG);
    }

    private void takePhoto() {
        // Saves the capture to Photo_Metro under the storage root as current-millis.jpg and keeps
        // the file in saveFile. If the camera is unusable, the first time only sets the camerflag
        // preference; later times show the permission dialog.
        String SDPath = Utils.getSDPath(getApplicationContext());
        boolean useable = Utils.isCameraUseable();
        if (useable) {
            File file = new File(SDPath + "/Photo_Metro/");
            if (!file.exists()) {
                // Returns quietly if the directory cannot be created.
                if (!file.mkdirs()) {
                    return;
                }
            }
            String timeStamp = System.currentTimeMillis() + "";
            saveFile = new File(SDPath + "/Photo_Metro/" + timeStamp + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));// 将拍取的照片保存到指定URI
            startActivityForResult(intent, TAKE_PHOTO);
        } else {
            boolean value = (boolean) SharedPreferencesUtils.getValue(context, "config", "camerflag", false);
            if (value) {
                DialogParmin("是否打开拍照权限");
            } else {
                SharedPreferencesUtils.putValue(context, "config", "camerflag", true);
            }
        }
    }

    private void recordVideo() {
        // Requires 5 * 1024 * 1024 = 5,242,880 free bytes; 4,096-byte blocks with 1,000 available
        // give 4,096,000 and show the low-space toast.
        boolean substances = getFreeSpace() >= (5 * 1024 * 1024) ? true : false;
        if (substances) {
            checkCameraPermission(VIDEO_PERMISSION, 1);
        } else {
            Toast.makeText(MyUploadListActivity.this, "剩余空间不够充足，请清理一下再试一次", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String SDPath = Utils.getSDPath(getApplicationContext());
        Uri uri;
        String path;
        // A picked item is resolved to a file path: content URIs are queried for the MediaStore
        // DATA column, others use the URI path. An .mp4 must report a duration under 11,000 ms;
        // its first frame is saved as a jpg and becomes imgsrc while the bean is marked as video.
        if (requestCode == CHOOSE_IMG && resultCode == RESULT_OK && data != null) {

            uri = data.getData();
            String authority = uri.getAuthority();
            if (authority != null && !authority.equals("")) {
                ContentResolver resolver = getContentResolver();
                Cursor c = resolver.query(uri, null, null, null, null);
                if (c == null) {
                    Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
                    return;
                }
                int index = c.getColumnIndex(MediaStore.Images.Media.DATA);
                // An empty cursor or a missing DATA column ends with the not-found toast, and the
                // cursor is closed on every path.
                if (!c.moveToFirst() || index < 0) {
                    c.close();
                    Toast.makeText(getApplicationContext(), "图片没找到", Toast.LENGTH_SHORT).show();
                    return;
                }
                path = c.getString(index);
                c.close();
            } else {
                path = uri.getPath();
            }

            ImgAndVideoBean bean = new ImgAndVideoBean();
            Intent intent = new Intent(this, UploadInfoActivity.class);
            if (path != null && path.endsWith(".mp4")) {
                bean.setVideosrc(path);
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(path);
                String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration == null) {
                    releaseRetriever(media);
                    Toast.makeText(getApplicationContext(), "视频时长不正确，请重新选择", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    int nowDuration = Integer.parseInt(duration);
                    // The bound is 10,000 + 1,000 = 11,000 ms, so a 10,500 ms clip passes and an
                    // 11,000 ms clip is rejected.
                    if (nowDuration >= 10000 + 1000) {
                        releaseRetriever(media);
                        Toast.makeText(getApplicationContext(), "视频时长超过10秒请重新选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Bitmap bitmap = media.getFrameAtTime();
                    releaseRetriever(media);
                    String save = System.currentTimeMillis() + ".jpg";
                    Utils.saveBitmap2file(MyUploadListActivity.this.getApplicationContext(),bitmap, save);
                    // Path of the jpg written just above, assuming saveBitmap2file writes into
                    // Photo_Metro under the storage root.
                    path = SDPath + "/Photo_Metro/" + save;
                    bean.setType("video");
                }
            }
            bean.setImgsrc(path);
            intent.putExtra("bean", bean);
            startActivityForResult(intent, FOR_FINISH);
        }
        // 拍照
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            // The captured photo is read from PhotoUtils.getPhotoPath(), the capture path used by
            // PhotoUtils.takePhoto; nothing happens if the file does not exist.
            File file = new File(PhotoUtils.getPhotoPath());
            if (!file.exists()) {
                return;
            }
            ImgAndVideoBean bean = new ImgAndVideoBean();
            Intent intent = new Intent(this, UploadInfoActivity.class);
            bean.setImgsrc(file.getAbsolutePath());
            intent.putExtra("bean", bean);
            startActivityForResult(intent, FOR_FINISH);
        }
        if (requestCode == FOR_FINISH && resultCode == RESULT_OK) {
            DialogParmin("是否打开拍照权限");
        }
    }

    /**
     * Catches whatever release throws so the callers' toast and return still run.
     */
    private static void releaseRetriever(MediaMetadataRetriever media) {
        try {
            media.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getFreeSpace() {
        long size = 0;
        String SDPath = Utils.getSDPath(getApplicationContext());
        File file = new File(SDPath);
        StatFs fs = new StatFs(file.getPath());
        // API 18 added the long getters; the older branch casts to long before multiplying, since
        // 4,096 × 1,000,000 = 4,096,000,000 overflows an int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            size = fs.getBlockSizeLong() * fs.getAvailableBlocksLong();
        } else {
            size = (long) fs.getBlockSize() * fs.getAvailableBlocks();
        }
        return size;
    }

    /**
     * Runs action flag (1 video recorder, 2 photo, 3 album) at once when every listed permission
     * is granted, and otherwise requests only the missing ones and leaves the action to
     * onRequestPermissionsResult via cameraFlag. Before Android 6.0 there are no runtime grants,
     * so the action runs directly.
     */
    private void checkCameraPermission(String[] permission, int flag) {
        NO_VIDEO_PERMISSION.clear();
        cameraFlag = flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permission.length; i++) {
                if (ActivityCompat.checkSelfPermission(this, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                    NO_VIDEO_PERMISSION.add(permission[i]);
                }
            }
            if (NO_VIDEO_PERMISSION.size() == 0) {
                if (flag == 1) {
                    Intent intent = new Intent(MyUploadListActivity.this, RecordVideoActivity.class);
                    int fromActivity = 0;
                    intent.putExtra("fromActivity", fromActivity);
                    startActivityForResult(intent, FOR_FINISH);
                }
                if (flag == 2) {
                    PhotoUtils.takePhoto(this);
                }
                if (flag == 3) {
                    startAlbum();
                }
            } else {
                ActivityCompat.requestPermissions(MyUploadListActivity.this, NO_VIDEO_PERMISSION.toArray(new String[NO_VIDEO_PERMISSION.size()]), REQUEST_CAMERA);
            }
        } else {
            if (flag == 1) {
                Intent intent = new Intent(MyUploadListActivity.this, RecordVideoActivity.class);
                int fromActivity = 0;
                intent.putExtra("fromActivity", fromActivity);
                startActivityForResult(intent, FOR_FINISH);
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
            boolean permissionAllowed = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionAllowed = true;
                } else {
                    permissionAllowed = false;
                    break;
                }
            }
            if (permissionAllowed) {
                Toast.makeText(this, "已授权", Toast.LENGTH_SHORT).show();
                if (cameraFlag == 1) {
                    Intent intent = new Intent(MyUploadListActivity.this, RecordVideoActivity.class);
                    int fromActivity = 0;
                    intent.putExtra("fromActivity", fromActivity);
                    startActivityForResult(intent, FOR_FINISH);
                }
                if (cameraFlag == 2) {
                    PhotoUtils.takePhoto(this);
                }
                if (cameraFlag == 3) {
                    startAlbum();
                }
            } else {
                boolean value = (boolean) SharedPreferencesUtils.getValue(context, "config", "camerflag", false);
                if (value && permissions.length > 0) {
                    if (permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
                        DialogParmin("是否打开录制音频权限");
                    } else if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        DialogParmin("是否打开读写本地文件权限");
                    } else {
                        DialogParmin("是否打开拍照权限");
                    }
                } else {
                    SharedPreferencesUtils.putValue(context, "config", "camerflag", true);
                }

            }
            return;
        }
    }

    /**
     * Runs on the main thread and holds the activity weakly, so a delayed message does not keep a
     * finished activity reachable; if it is gone the message is ignored.
     */
    static class MyHandler extends Handler {

        private final WeakReference<MyUploadListActivity> mOuter;

        MyHandler(MyUploadListActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyUploadListActivity activity = mOuter.get();
            if (activity != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 1 comes from onRefresh, 2 from onLoadMore.
                    case 1:
                        activity.trainListView.stopRefresh();
                        break;
                    case 2:
                        activity.trainListView.stopLoadMore();
                        break;
                }
            }
        }
    }

}
