/*
 * Shows a training screen with three tabs (video lessons, article lessons and on-site training
 * records) that share one RefreshListView, swapping its adapter between a lesson adapter and a
 * record adapter. getLessonData fetches a tab's lessons in a single request. getTrainRecords
 * fetches records page by page, appends them to a list, and moves currentPage back when a page
 * request fails. The selected tab is kept in currentView and also saved as code 101, 102 or 103
 * under the "requestCode" preference; onResume reads that code and posts a handler message that
 * reselects the matching tab. Tapping a row opens the article, video or upload-detail screen, and
 * the upload button opens an upload screen; when it returns, the first record page is reloaded.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.TrainBean;
import com.torreren.volunteer.bean.UploadBean;
import com.torreren.volunteer.bean.UploadInfo;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.widgets.RefreshListView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 培训学习
 */
public class TrainActivity extends BaseActivity implements RefreshListView.IWaterDropListViewListener, View.OnClickListener {

    private String TAG = "TrainActivity";
    private ImageView backImg;
    private TextView empty;
    private TextView tip;
    private TextView upload_btn;
    /**
     * Backing list of trainAdapter, which holds this same reference; it is cleared and refilled in
     * place, never reassigned, so notifyDataSetChanged shows the new rows.
     */
    private ArrayList<TrainBean.Data.Lesson> listLessons;
    /**
     * Backing list of uploadAdapter, held by reference; each fetched page is appended, so it must
     * be cleared before page 0 is requested again.
     */
    private ArrayList<UploadBean> listTrainRecords;
    /**
     * Holds only the most recently received page; its size decides whether pull-to-load stays
     * enabled.
     */
    private ArrayList<UploadBean> tempListRecords;
    private RefreshListView trainListView;
    private TextView video;
    private TextView words;
    private TextView xianchang;
    private TrainAdapter trainAdapter;
    private UploadAdapter uploadAdapter;
    /**
     * Formats record timestamps for every row of UploadAdapter as year-month-day hour:minute.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    final int RESULT_CODE1 = 101;
    final int RESULT_CODE2 = 102;
    final int RESULT_CODE3 = 103;
    /**
     * 1 = video lessons, 2 = article lessons, 3 = on-site records; the click, refresh and
     * load-more handlers branch on this value.
     */
    private int currentView = 1;
    /**
     * Index of the most recently requested record page, starting at 0 and raised by one on each
     * load-more.
     */
    private int currentPage = 0;

    /**
     * Builds the views in uiInit, which also starts the first video lesson request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training);
        uiInit();
    }

    /**
     * Finds the views, binds both adapters to their lists, wires the click and pull listeners, and
     * selects the video tab.
     */
    private void uiInit() {
        backImg = findViewById(R.id.back_img);
        backImg.setOnClickListener(view ->{
            finish();
        });

        empty = findViewById(R.id.empty);
        tip = findViewById(R.id.tip);
        upload_btn = findViewById(R.id.upload_btn);
        upload_btn.setOnClickListener(this);

        listLessons = new ArrayList<>();

        listTrainRecords = new ArrayList<>();
        tempListRecords = new ArrayList<>();

        trainAdapter = new TrainAdapter(this, listLessons);
        uploadAdapter = new UploadAdapter(this,listTrainRecords);

        // Seeds the saved tab code with 101. onResume runs right after onCreate, so the first
        // display also passes through handler message 3, which requests the video lessons once
        // more.
        SharedPreferencesUtils.putValue(this, "requestCode", "code", 101);

        trainListView = findViewById(R.id.train_listview);
        //初始化监听
        trainListView.setWaterDropListViewListener(this);

        trainListView.setOnItemClickListener((adapterView, view, i, l) -> {
            // pos is the item id that the list's adapter reports for row i. The record branch
            // below reads rows at i - 1, one less than the clicked row position.
            int pos = (int) adapterView.getAdapter().getItemId(i);
            if (currentView == 3){//现场培训记录
                if (listTrainRecords != null && listTrainRecords.size() >0 && pos >= 0){
                    Intent intent = new Intent(TrainActivity.this,UploadDetailActivity.class);
                    // A record whose state is "发送失败" is handed over whole. Any other record is
                    // passed by index and id, so the detail screen works from the id.
                    if (listTrainRecords.get(pos).state.equals("发送失败")){
                        intent.putExtra("bean",listTrainRecords.get(i - 1));
                    }else{
                        intent.putExtra("num",i - 1);
                        intent.putExtra("id",listTrainRecords.get(i - 1).id);
                    }
                    startActivity(intent);
                }
            }else {//培训
                if (listLessons != null && listLessons.size() > 0 && pos >= 0 && listLessons.size() > pos){
                    TrainBean.Data.Lesson lesson = listLessons.get(pos);
                    // A lesson with no size or a size of 0.0 counts as an article. Code 102 is
                    // saved first, so when this screen resumes, onResume reselects the article tab
                    // and reloads it.
                    if (lesson.size == null || 0.0 == lesson.size){
                        //文字
                        SharedPreferencesUtils.putValue(TrainActivity.this, "requestCode", "code", 102);

                        Intent intent = new Intent(TrainActivity.this, TrainWordsActivity.class);
                        intent.putExtra("lesson",lesson);
                        intent.putExtra("changeState",true);
                        intent.putExtra("state",lesson.state);
                        startActivity(intent);
                    }else {
                        //视频
                        SharedPreferencesUtils.putValue(TrainActivity.this, "requestCode", "code", 101);

                        // Code 101 was just saved, so returning from the player reselects the
                        // video tab and reloads its lessons.
                        Intent intent = new Intent(TrainActivity.this, TrainVideoPlayerActivity.class);
                        intent.putExtra("lesson",lesson);

                        intent.putExtra("changeState",true);
                        intent.putExtra("state",lesson.state);
                        startActivity(intent);
                    }
                }
            }
        });
        // Lessons always arrive in one request for page "0", so pull-to-load starts disabled;
        // getTrainRecords re-enables it only for the record tab.
        trainListView.setPullLoadEnable(false);
        trainListView.setAdapter(trainAdapter);

        video = findViewById(R.id.video);
        words = findViewById(R.id.words);
        xianchang = findViewById(R.id.xianchang);

        video.setOnClickListener(this);
        words.setOnClickListener(this);
        xianchang.setOnClickListener(this);

        currentView = 1;
        getLessonData("video");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to 101 when nothing is saved, so the video tab is the default. Each branch
        // posts a message instead of touching views directly, and the handler runs it on the main
        // looper.
        int code = SharedPreferencesUtils.getValue(this, "requestCode", "code", 101);
        if (code == 101){
            handler.sendEmptyMessage(3);
        }
        if (code == 102){
            handler.sendEmptyMessage(4);
        }
        if (code == 103){
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * 获取课程数据信息
     */
    private void getLessonData(String type) {
        // Requests the lessons of one type ("video" or "article") and replaces listLessons with
        // the result. Without a network connection it only shows the empty view and disables
        // pull-to-load.
        empty.setVisibility(View.GONE);
        if (!getNetState()){
            empty.setVisibility(View.VISIBLE);
            trainListView.setPullLoadEnable(false);
            return;
        }
        try {
            showProgressDialog();
            String token = SharedPreferencesUtils.getValue(TrainActivity.this, "user", "token","");

            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("type",type);
            // The page is fixed at "0"; lesson lists are not paged.
            map.put("page","0");
            OkHttpHelper.getInstance().get(API.GetLesson(), map, new BaseCallback<TrainBean>() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // On a transport failure only the dialog is closed. The list keeps whatever it
                    // held, which is empty after a tab switch because onClick clears it first.
                    dismissProgressDialog();
                }

                @Override
                public void onSuccess(Response response, TrainBean bean) {
                    // Replaces the rows in place to keep the adapter's reference valid. When
                    // success is false, the server's msg goes to showError and the old rows stay.
                    if (bean.success) {
                        listLessons.clear();
                        listLessons.addAll(bean.data.lesson);
                        trainAdapter.notifyDataSetChanged();
                    }else{
                        showError(2,bean.msg);
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onError(Response response, int errorNum, Exception e) {
                    super.onError(response,errorNum, e);
                    dismissProgressDialog();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户上传信息
     */
    private void getTrainRecords(int page) {
        // Fetches one page of training records and appends it to listTrainRecords. It rolls
        // currentPage back on failure so the next load-more asks for the same page again.
        empty.setVisibility(View.GONE);
        tip.setVisibility(View.GONE);
        if (!getNetState()){
            empty.setVisibility(View.VISIBLE);
            trainListView.setPullLoadEnable(false);
            return;
        }
        try {
            showProgressDialog();
            String token = SharedPreferencesUtils.getValue(TrainActivity.this, "user", "token","");

            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("page",page + "");
            OkHttpHelper.getInstance().get(API.GetUploadDataTraining(), map, new BaseCallback<UploadInfo>() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // Rollback example: currentPage 0, load-more raises it to 1, and page 1 fails,
                    // so currentPage returns to 0 and the next load-more requests page 1 again.
                    // Page 0 is never rolled back, and a stale reply whose page no longer matches
                    // currentPage changes nothing.
                    if (page > 0 && page == currentPage) currentPage = page - 1;
                    dismissProgressDialog();
                }

                @Override
                public void onSuccess(Response response, UploadInfo info) {
                    dismissProgressDialog();
                    // Clears the previous batch before the field is pointed at the new one.
                    // listTrainRecords is unaffected because addAll copied the elements into it.
                    if (tempListRecords != null){
                        tempListRecords.clear();
                    }
                    if (info.success) {
                        tempListRecords = info.data;
                        if (tempListRecords != null){
                            // Appends instead of replacing; onRefresh, onClick and
                            // onActivityResult each clear listTrainRecords before asking for page
                            // 0.
                            listTrainRecords.addAll(tempListRecords);
                        }
                        // An empty accumulated list shows the no-records tip and turns
                        // pull-to-load off.
                        if (listTrainRecords.size() == 0){
                                tip.setVisibility(View.VISIBLE);
                                tip.setText("您还没有培训记录，期待您的参与。");
                                trainListView.setPullLoadEnable(false);
                        }else{
                            tip.setVisibility(View.GONE);
                            // A full page means more may follow. If the last page held 10 records,
                            // pull-to-load stays on; if it held 7, it is turned off.
                            trainListView.setPullLoadEnable(tempListRecords != null && tempListRecords.size() >= 10 ? true : false);
                        }
                        uploadAdapter.notifyDataSetChanged();
                    }else{
                        // success false is handled like a failed request: the page counter is
                        // rolled back and the server's msg is shown.
                        if (page > 0 && page == currentPage) currentPage = page - 1;
                        showError(2,info.msg);
                    }
                }

                @Override
                public void onError(Response response, int errorNum, Exception e) {
                    super.onError(response,errorNum, e);
                    // Same rollback as onFailure, after the shared callback's error handling has
                    // run.
                    if (page > 0 && page == currentPage) currentPage = page - 1;
                    dismissProgressDialog();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the record tab reloads: it resets to page 0, clears the rows, and fetches again. Lesson
     * tabs just get the pull indicator closed after the delay below.
     */
    @Override
    public void onRefresh() {
        if(currentView == 3){
            //上传记录
            currentPage = 0;
            listTrainRecords.clear();
            uploadAdapter.notifyDataSetChanged();
            getTrainRecords(currentPage);
        }
        // Each pull starts a one-thread executor that waits 2000 ms and then posts message 1. The
        // handler closes the refresh indicator on the main thread whether or not the request has
        // finished.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(()->{
            try {
                Thread.sleep(2000);
                handler.sendEmptyMessage(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        // shutdown still lets the queued task run; the thread ends after it posts its message.
        executorService.shutdown();
    }

    /**
     * In the record tab this requests the next page. The counter is raised before the request so
     * the callbacks can compare their page against it.
     */
    @Override
    public void onLoadMore() {
        if(currentView == 3){
            //上传记录
            currentPage = currentPage + 1;
            getTrainRecords(currentPage);
        }
        // Same 2000 ms delayed close as onRefresh, but it posts message 2 to stop the load-more
        // indicator.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(()->{
            try {
                Thread.sleep(2000);
                handler.sendEmptyMessage(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        executorService.shutdown();
    }

    /**
     * Bound to the main looper so that messages posted from the delay threads and from onResume
     * update views on the UI thread. Messages 1 and 2 close the pull indicators; 3, 4 and 5 select
     * the video, article and record tabs.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    trainListView.stopRefresh();
                    break;
                case 2:
                    trainListView.stopLoadMore();
                    break;
                // Highlights the video tab, sets currentView to 1, requests video lessons, and
                // reattaches trainAdapter.
                case 3://视频
                    video.setBackgroundResource(R.drawable.left_select);
                    video.setTextColor(getResources().getColor(R.color.color_ffffff));
                    words.setBackgroundResource(R.drawable.right_normal);
                    words.setTextColor(getResources().getColor(R.color.color_3789C2));
                    xianchang.setBackgroundResource(R.drawable.right_normal);
                    xianchang.setTextColor(getResources().getColor(R.color.color_3789C2));
                    currentView =1;
                    getLessonData("video");
                    trainListView.setAdapter(trainAdapter);
                    trainAdapter.notifyDataSetChanged();
                    break;
                // Same as case 3 for articles, with currentView 2 and type "article".
                case 4://文字
                    words.setBackgroundResource(R.drawable.right_select);
                    words.setTextColor(getResources().getColor(R.color.color_ffffff));
                    video.setBackgroundResource(R.drawable.left_normal);
                    video.setTextColor(getResources().getColor(R.color.color_3789C2));
                    xianchang.setBackgroundResource(R.drawable.left_normal);
                    xianchang.setTextColor(getResources().getColor(R.color.color_3789C2));
                    currentView =2;
                    getLessonData("article");
                    trainListView.setAdapter(trainAdapter);
                    trainAdapter.notifyDataSetChanged();
                    break;
                // Switches to the record adapter and redraws the rows already held; unlike cases 3
                // and 4, it sends no new request.
                case 5://现场
                    xianchang.setBackgroundResource(R.drawable.left_select);
                    xianchang.setTextColor(getResources().getColor(R.color.color_ffffff));
                    video.setBackgroundResource(R.drawable.left_normal);
                    video.setTextColor(getResources().getColor(R.color.color_3789C2));
                    words.setBackgroundResource(R.drawable.left_normal);
                    words.setTextColor(getResources().getColor(R.color.color_3789C2));
                    currentView = 3;
                    trainListView.setAdapter(uploadAdapter);
                    uploadAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Handles the three tab labels and the upload button.
     */
    @Override
    public void onClick(View view) {
        // Every tab is first drawn unselected, then only the clicked tab is highlighted below.
        video.setBackgroundResource(R.drawable.left_normal);
        words.setBackgroundResource(R.drawable.right_normal);
        xianchang.setBackgroundResource(R.drawable.right_normal);

        video.setTextColor(getResources().getColor(R.color.color_3789C2));
        words.setTextColor(getResources().getColor(R.color.color_3789C2));
        xianchang.setTextColor(getResources().getColor(R.color.color_3789C2));
        tip.setVisibility(View.GONE);
        switch (view.getId()){
            case R.id.video:
                video.setBackgroundResource(R.drawable.left_select);
                video.setTextColor(getResources().getColor(R.color.color_ffffff));

                // Clicking the tab that is already shown only redraws the highlight, with no
                // reload or clearing.
                if (currentView != 1){
                    currentView = 1;
                    SharedPreferencesUtils.putValue(TrainActivity.this, "requestCode", "code", 101);
                    upload_btn.setVisibility(View.GONE);
                    // Clears the rows before the request, so a failed fetch leaves an empty list
                    // instead of the other tab's lessons.
                    listLessons.clear();
                    trainListView.setAdapter(trainAdapter);
                    getLessonData("video");
                }
                break;
            case R.id.words:
                words.setBackgroundResource(R.drawable.right_select);
                words.setTextColor(getResources().getColor(R.color.color_ffffff));

                if (currentView != 2){
                    currentView = 2;
                    SharedPreferencesUtils.putValue(TrainActivity.this, "requestCode", "code", 102);
                    upload_btn.setVisibility(View.GONE);
                    listLessons.clear();
                    trainListView.setAdapter(trainAdapter);
                    getLessonData("article");
                }
                break;
            case R.id.xianchang:
                xianchang.setBackgroundResource(R.drawable.right_select);
                xianchang.setTextColor(getResources().getColor(R.color.color_ffffff));

                // Entering the record tab shows the upload button, clears old rows, restarts
                // paging at 0, and saves code 103 so onResume returns to this tab.
                if (currentView != 3){
                    currentView = 3;
                    upload_btn.setVisibility(View.VISIBLE);
                    listTrainRecords.clear();
                    trainListView.setAdapter(uploadAdapter);
                    currentPage = 0;
                    getTrainRecords(currentPage);
                    SharedPreferencesUtils.putValue(TrainActivity.this, "requestCode", "code", 103);
                }
                break;
            // The screen is started with request code 1, which onActivityResult matches.
            case R.id.upload_btn:
                Intent intent = new Intent(TrainActivity.this,UploadTrainingActivity.class);
                startActivityForResult(intent,1);
                break;
        }
    }

    /**
     * Any return from the upload screen reloads record page 0 in the record tab, whatever the
     * resultCode was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1){
            currentView = 3;
            listTrainRecords.clear();
            trainListView.setAdapter(uploadAdapter);
            uploadAdapter.notifyDataSetChanged();
            getTrainRecords(0);
        }
    }

    /**
     * Caches a lesson row's child views in the row's tag, so recycled rows skip findViewById.
     */
    public final class TrainViewHolder {
        public TextView title_tv;
        public TextView capacity_tv;
        public TextView notLearn;
        public TextView notFinishedState;
        public TextView alreadyCompleted;
    }

    /**
     * Draws lesson rows from the list passed in, which is listLessons itself, so changes to that
     * list show after notifyDataSetChanged.
     */
    private class TrainAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<TrainBean.Data.Lesson> list = null;

        public TrainAdapter(Context context, ArrayList<TrainBean.Data.Lesson> list) {
            mInflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        /**
         * The row position doubles as the id; the click listener uses this id as the index into
         * listLessons.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TrainBean.Data.Lesson bean = list.get(i);
            TrainViewHolder holder;
            // Inflates and tags a new row only when there is no recycled view; otherwise the
            // cached holder is reused.
            if (view == null) {
                view = mInflater.inflate(R.layout.train_item, null);
                holder = new TrainViewHolder();
                holder.title_tv = view.findViewById(R.id.title);
                holder.capacity_tv =view.findViewById(R.id.capacity);
                holder.notLearn = view.findViewById(R.id.not_learn);
                holder.notFinishedState = view.findViewById(R.id.not_finished_state);
                holder.alreadyCompleted = view.findViewById(R.id.already_completed);
                view.setTag(holder);
            } else {
                holder = (TrainViewHolder) view.getTag();
            }

            holder.title_tv.setText(bean.title);

            // Same article test as the click listener. Articles hide the size and in-progress
            // labels and use state 0 for not studied and 1 for studied.
            if (bean.size == null|| 0.0 == bean.size) {
                //文字
                holder.capacity_tv.setVisibility(View.GONE);
                holder.notFinishedState.setVisibility(View.GONE);
                if (bean.state == 0){
                    //未学习
                    holder.notLearn.setVisibility(View.VISIBLE);
                    holder.alreadyCompleted.setVisibility(View.GONE);
                }else if (bean.state == 1){
                    //已学习
                    holder.notLearn.setVisibility(View.GONE);
                    holder.alreadyCompleted.setVisibility(View.VISIBLE);
                }
            }else {
                //视频
                holder.capacity_tv.setVisibility(View.VISIBLE);

                // Shows the size with an "M" suffix, e.g. a size of 12.5 shows as "12.5M".
                holder.capacity_tv.setText(bean.size+"M");
                // Video state 0 shows not started and 2 shows unfinished; any other value shows
                // completed.
                if (bean.state == 0){
                    //未开始
                    holder.notLearn.setVisibility(View.VISIBLE);
                    holder.notFinishedState.setVisibility(View.GONE);
                    holder.alreadyCompleted.setVisibility(View.GONE);
                }else if (bean.state == 2){
                    //未完成
                    holder.notLearn.setVisibility(View.GONE);
                    holder.notFinishedState.setVisibility(View.VISIBLE);
                    holder.alreadyCompleted.setVisibility(View.GONE);
                }else{
                    //已完成
                    holder.notLearn.setVisibility(View.GONE);
                    holder.notFinishedState.setVisibility(View.GONE);
                    holder.alreadyCompleted.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }
    }

    /**
     * Caches a record row's four text views in the row's tag.
     */
    public static final class UploadViewHolder {
        TextView time_tv;
        TextView jifen_tv;
        TextView action_tv;
        TextView state_tv;
    }

    /**
     * Draws training records from the list passed in, which is listTrainRecords itself.
     */
    private class UploadAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<UploadBean> list = null;

        UploadAdapter(Context context, ArrayList<UploadBean> list) {
            mInflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Returns the position itself, not the record; callers needing the record read
         * listTrainRecords directly.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            UploadBean bean = list.get(i);
            UploadViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.myupload_item, null);
                holder = new UploadViewHolder();
                holder.action_tv = view.findViewById(R.id.action_tv);
                holder.time_tv = view.findViewById(R.id.time_tv);
                holder.state_tv = view.findViewById(R.id.state_tv);
                holder.jifen_tv = view.findViewById(R.id.jinfen_tv);
                view.setTag(holder);
            } else {
                holder = (UploadViewHolder) view.getTag();
            }
            holder.action_tv.setText(bean.event);

            // "发送失败" is drawn in red with that text; every other state is grey before the status
            // mapping below sets its text.
            if (bean.state.equals("发送失败")){
                holder.state_tv.setTextColor(getResources().getColor(R.color.color_FF5252));
                holder.state_tv.setText("发送失败");
            }else{
                holder.state_tv.setTextColor(getResources().getColor(R.color.color_999999));
            }

            // Maps server codes to labels: RMT_001 and RMT_002 show "通过", RMT_003 "未通过", RMT_004
            // "待审核".
            if (bean.state.equals("RMT_001") || bean.state.equals("RMT_002")){
                holder.state_tv.setText("通过");
            }
            if (bean.state.equals("RMT_003")){
                holder.state_tv.setText("未通过");
            }
            if (bean.state.equals("RMT_004")){
                holder.state_tv.setText("待审核");
            }

            // date holds epoch milliseconds as text; a non-numeric value makes Long.parseLong
            // throw from getView.
            long lcc_time = Long.parseLong(bean.date);
            Date date = new Date(lcc_time);
            holder.time_tv.setText(dateFormat.format(date));

            // Only approved records show points, e.g. score 5 shows "+5" in red. RMT_003 greys the
            // row out, and every other state shows "--".
            if (bean.state.equals("RMT_001") || bean.state.equals("RMT_002")){
                holder.jifen_tv.setText("+"+bean.score);
                holder.action_tv.setTextColor(getResources().getColor(R.color.color_333333));
                holder.jifen_tv.setTextColor(getResources().getColor(R.color.color_FF5252));
            }else{
                if (bean.state.equals("RMT_003")){
                    holder.jifen_tv.setTextColor(getResources().getColor(R.color.color_999999));
                    holder.action_tv.setTextColor(getResources().getColor(R.color.color_999999));
                }else{
                    holder.jifen_tv.setTextColor(getResources().getColor(R.color.color_FF5252));
                    holder.action_tv.setTextColor(getResources().getColor(R.color.color_333333));
                }
                holder.jifen_tv.setText("--");
            }
            return view;
        }
    }

}
