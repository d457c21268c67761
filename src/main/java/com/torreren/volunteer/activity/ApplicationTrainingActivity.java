/*
 * Lists training lessons of type video or article, fetched with the stored token, and opens a
 * lesson in a text or video screen. Two tabs switch the type through onClick, and each switch
 * calls getData, which rebuilds the adapter when a response arrives. A lesson tap writes a tab
 * code under "requestCode", and onResume reads it to restore that tab and fetch again, so the
 * first start sends a request from both uiInit and onResume. requestedType makes getData drop
 * responses for a type that is no longer requested. Pull-to-refresh does not fetch; it waits two
 * seconds on a worker thread and then stops the indicator through the main-thread handler.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.volunteer.MainActivity;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.TrainBean;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.widgets.RefreshListView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApplicationTrainingActivity extends BaseActivity implements RefreshListView.IWaterDropListViewListener, View.OnClickListener {

    private ImageView backImg;

    private TextView enterExamination, video, words;

    private String TAG = "ApplicationTrainingActivity";

    /**
     * 培训课程列表
     */
    private ArrayList<TrainBean.Data.Lesson> list;

    /**
     * 培训课程列表
     */
    private RefreshListView trainListView;
    private ApplicationAdapter adapter;
    /**
     * Type of the latest list request; responses for other types are ignored.
     */
    private String requestedType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_training);
        uiInit();
    }

    private void uiInit() {

        backImg = findViewById(R.id.back_img);
        // The back icon starts MainActivity and does not finish this screen.
        backImg.setOnClickListener(view -> {
            startActivity(new Intent(ApplicationTrainingActivity.this, MainActivity.class));
        });
        enterExamination = findViewById(R.id.enter_examination);

        trainListView = findViewById(R.id.train_listview);
        // 设置下拉刷新的listener
        trainListView.setWaterDropListViewListener(this);
        // 设置是否加载更多
        trainListView.setPullLoadEnable(false);
        trainListView.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter's getItemId returns the position, and the bounds check rejects ids
            // outside the current list.
            int index = (int) parent.getAdapter().getItemId(position);
            if (list != null && list.size() > 0 && index >= 0 && list.size() > index) {
                TrainBean.Data.Lesson lesson = list.get(index);
                // A lesson with no size, or size zero, is treated as an article and opened as
                // text. RESULT_CODE2 is stored so onResume shows the article tab on return, and
                // RESULT_CODE1 is stored for video.
                if (lesson.size == null || 0.0 == lesson.size.floatValue()) {
                    SharedPreferencesUtils.putValue(this, "requestCode", "code", RESULT_CODE2);
                    Intent intent = new Intent(this, TrainWordsActivity.class);
                    intent.putExtra("lesson", lesson);
                    intent.putExtra("changeState", false);
                    startActivity(intent);
                } else {
                    SharedPreferencesUtils.putValue(this, "requestCode", "code", RESULT_CODE1);
                    Intent intent = new Intent(this, TrainVideoPlayerActivity.class);
                    intent.putExtra("lesson", lesson);
                    intent.putExtra("changeState", false);
                    startActivity(intent);
                }
            }
        });

        enterExamination.setOnClickListener(v -> {
            Intent intent = new Intent(ApplicationTrainingActivity.this, WebViewActivity.class);
            intent.putExtra(WebViewActivity.TITLE, "申请考试");
            intent.putExtra(WebViewActivity.URL, "http://www.exam-portal.example/exam/exam.html?token=");
            startActivity(intent);
            // The training screen closes once the exam page is opened.
            finish();
        });

        video = findViewById(R.id.video);
        words = findViewById(R.id.words);
        video.setOnClickListener(this);
        words.setOnClickListener(this);
        getData("video");
    }

    /**
     * Worker threads post here because the list's indicators must be stopped on the main thread;
     * what 1 ends refresh and 2 ends load-more.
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
            }
        }
    };

    /**
     * 获取培训列表课程
     */
    private void getData(String type) {
        // When offline, the error is shown and the current list and requested type are left
        // unchanged.
        if (!getNetState()) {
            showError(1, "请检查网络");
            return;
        }
        // Recorded before sending, so if the user taps video and then article, a late video
        // response finds requestedType "article" and is ignored.
        requestedType = type;
        list = new ArrayList<>();
        try {
            String token = SharedPreferencesUtils.getValue(this, "user", "token", "");
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("type", type);// video为视频，article为文章
            params.put("page", "0");
            OkHttpHelper.getInstance().get(API.GetLesson(), params, new BaseCallback<TrainBean>() {
                @Override
                public void onSuccess(Response response, TrainBean trainBean) {
                    Log.d("tfl", "onSuccess");
                    if (!type.equals(requestedType)) {
                        return;
                    }
                    if (trainBean.success) {
                        // The field and the new adapter share the same list object, so tap
                        // positions map straight onto it.
                        list = trainBean.data.lesson;
                        adapter = new ApplicationAdapter(ApplicationTrainingActivity.this, list);
                        trainListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    } else {
                        showError(2, trainBean.msg);
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    showError(1, "请检查网络");
                }

                @Override
                public void onError(Response response, int errorCode, Exception e) {
                    super.onError(response, errorCode, e);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Each call creates a single-thread executor; shutdown lets the queued task finish, after
        // which the thread ends.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            try {
                //睡眠加载两秒
                Thread.sleep(2000);
                handler.sendEmptyMessage(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        executorService.shutdown();
    }

    @Override
    public void onLoadMore() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            try {
                //睡眠加载两秒
                Thread.sleep(2000);
                handler.sendEmptyMessage(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        executorService.shutdown();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no stored code the video tab is shown; the codes are declared further down but, as
        // instance fields, are already set here.
        int requestCode = SharedPreferencesUtils.getValue(this, "requestCode", "code", RESULT_CODE1);
        if (requestCode == RESULT_CODE1) {
            words.setBackgroundResource(R.drawable.right_normal);
            words.setTextColor(getResources().getColor(R.color.color_3789C2));
            video.setBackgroundResource(R.drawable.left_select);
            video.setTextColor(getResources().getColor(R.color.color_ffffff));
            getData("video");
        }
        if (requestCode == RESULT_CODE2) {
            video.setBackgroundResource(R.drawable.left_normal);
            video.setTextColor(getResources().getColor(R.color.color_3789C2));
            words.setBackgroundResource(R.drawable.right_select);
            words.setTextColor(getResources().getColor(R.color.color_ffffff));
            getData("article");
        }
    }

    /**
     * Tab codes stored under "requestCode"/"code": 101 for video, 102 for article.
     */
    final int RESULT_CODE1 = 101;
    final int RESULT_CODE2 = 102;

    @Override
    public void onClick(View view) {
        // Both tabs are reset before the tapped one is highlighted; the choice is not stored, so
        // onResume restores the tab last written by a lesson tap.
        video.setBackgroundResource(R.drawable.left_normal);
        words.setBackgroundResource(R.drawable.right_normal);
        video.setTextColor(getResources().getColor(R.color.color_3789C2));
        words.setTextColor(getResources().getColor(R.color.color_3789C2));
        int viewId = view.getId();
        if (viewId == R.id.video) {
            video.setBackgroundResource(R.drawable.left_select);
            video.setTextColor(getResources().getColor(R.color.color_ffffff));
            getData("video");
        } else if (viewId == R.id.words) {
            words.setBackgroundResource(R.drawable.right_select);
            words.setTextColor(getResources().getColor(R.color.color_ffffff));
            getData("article");
        }
    }

    /**
     * Wraps the list it is given; item ids are positions, which the item click listener uses as
     * list indexes.
     */
    private class ApplicationAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<TrainBean.Data.Lesson> list;

        public ApplicationAdapter(Context context, ArrayList<TrainBean.Data.Lesson> list) {
            this.mInflater = LayoutInflater.from(context);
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

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TrainViewHolder holder;
            TrainBean.Data.Lesson lesson = list.get(i);
            // Reused rows keep their holder in the view tag, so findViewById runs only when a row
            // is first inflated.
            if (view == null) {
                view = mInflater.inflate(R.layout.train_item, null);
                holder = new TrainViewHolder();
                holder.title_tv = view.findViewById(R.id.title);
                holder.capacity_tv = view.findViewById(R.id.capacity);
                view.setTag(holder);
            } else {
                holder = (TrainViewHolder) view.getTag();
            }

            holder.title_tv.setText(lesson.title);
            // Lessons without a size get a two-line title and no size label; others get one line
            // and the size with "M", so a size of 12.5 shows "12.5M".
            if (lesson.size == null || 0.0 == lesson.size.floatValue()) {
                holder.title_tv.setSingleLine(false);
                holder.title_tv.setMaxLines(2);
                holder.capacity_tv.setVisibility(View.GONE);
            } else {
                holder.title_tv.setSingleLine(true);
                holder.capacity_tv.setVisibility(View.VISIBLE);
                holder.capacity_tv.setText(lesson.size + "M");
            }
            return view;
        }
    }

    /**
     * Caches the title and size views of one list row.
     */
    public final class TrainViewHolder {
        public TextView title_tv;
        public TextView capacity_tv;

    }
}
