/*
 * Lists the current month's contribution records page by page, under a header that holds the
 * month's totals by category. uiInit builds the header, attaches an adapter that shares
 * listRecords, and requests page 0. getData posts the token, API version, current month and page
 * to API.scoreMonthList; on success it writes the header totals and appends that page's events.
 * onRefresh clears the list and reloads page 0, and onLoadMore moves to the next page and appends
 * it. Both schedule the handler to stop the list's progress indicator after two seconds. Tapping a
 * record opens a task or upload detail screen, depending on the record's event type.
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
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreren.volunteer.BuildConfig;
import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.ScoreMonthListBean;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.DateUtils;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.utils.Utils;
import com.torreren.volunteer.widgets.RefreshListView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PointsThisMonthActivity extends BaseActivity implements RefreshListView.IWaterDropListViewListener, View.OnClickListener {

    private RefreshListView pointListView;
    private TextView empty;

    /**
     * This is a zero-based page index; the server receives it plus one.
     */
    private int currentPage = 0;
    /**
     * This is the requested page size, and also the threshold for turning load-more on.
     */
    private final int pageSize = 20;

    private String token;

    /**
     * The adapter holds this same list object, so it is changed in place and never reassigned.
     */
    private List<ScoreMonthListBean.Event> listRecords;  // 贡献记录
    /**
     * This holds only the events of the most recently received page.
     */
    private List<ScoreMonthListBean.Event> tempListRecords;
    private PointAdapter adapter;

    private TextView month_point;
    private TextView month_service_point;
    private TextView month_task_point;
    private TextView month_upload_point;
    private TextView month_train_point;
    private TextView month_sign_point;
    private TextView month_kaoshi_point;

    /**
     * The handler runs on the main looper, so the stop calls sent from the executor thread run on
     * the UI thread; what 1 stops the refresh indicator and what 2 stops the load-more indicator.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    pointListView.stopRefresh();
                    break;

                case 2:
                    pointListView.stopLoadMore();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_this_month);
        uiInit();
    }

    protected void uiInit() {
        token = SharedPreferencesUtils.getValue(this, "user", "token", "");

        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.integral_rule).setOnClickListener(this);

        pointListView = findViewById(R.id.point_listview);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The header holds the month totals and the empty message, so they scroll with the
        // records.
        View viewHead = getLayoutInflater().inflate(R.layout.points_head_this_month, pointListView, false);
        empty = viewHead.findViewById(R.id.empty);
        LinearLayout.LayoutParams emptyParams = (LinearLayout.LayoutParams) empty.getLayoutParams();
        // The height is the display height minus 258 dp, as on the overall points screen.
        emptyParams.height = windowManager.getDefaultDisplay().getHeight() - Utils.dip2px(this, 258);
        empty.setLayoutParams(emptyParams);

        // 设置上拉刷新和下拉加载
        pointListView.addHeaderView(viewHead, null, false);
        pointListView.setWaterDropListViewListener(this);
        // Load-more stays off until a response returns a full page.
        pointListView.setPullLoadEnable(false);
        pointListView.setBackgroundColor(getResources().getColor(R.color.color_50AFE2));

        month_point = viewHead.findViewById(R.id.month_point);
        month_service_point = viewHead.findViewById(R.id.month_service_point);
        month_task_point = viewHead.findViewById(R.id.month_task_point);
        month_upload_point = viewHead.findViewById(R.id.month_upload_point);
        month_train_point = viewHead.findViewById(R.id.month_train_point);
        month_sign_point = viewHead.findViewById(R.id.month_sign_point);
        month_kaoshi_point = viewHead.findViewById(R.id.month_kaoshi_point);

        // 监听listView列表项的点击事件
        pointListView.setOnItemClickListener((parent, view, position, id) -> {
            // The clicked position counts header rows; getItemId turns it into an index into
            // listRecords, and the pos >= 0 check skips rows that are not records.
            int pos = (int) parent.getAdapter().getItemId(position);
            if (pos >= 0) {
                // This works only because PointAdapter returns the position itself as the item id.
                ScoreMonthListBean.Event event = (ScoreMonthListBean.Event) adapter.getItem(pos);
                // 事件 37、43、45 没有详情页
                if (event.event_id.intValue() != 37 &&
                        event.event_id.intValue() != 43 &&
                        event.event_id.intValue() != 45) {
                    Intent intent;
                    if (event.sup_eventtype_id.intValue() == 8) { // 任务
                        intent = new Intent(PointsThisMonthActivity.this, MyTaskDetailActivity.class);
                        // The task screen receives record_id unchanged under "scheduleId", while
                        // the upload screen below receives it as a string under "id".
                        intent.putExtra("scheduleId", event.record_id);
                    } else {
                        intent = new Intent(PointsThisMonthActivity.this, UploadDetailActivity.class);
                        intent.putExtra("title", "贡献值详情");
                        intent.putExtra("id", "" + event.record_id);
                    }
                    startActivity(intent);
                }
            }
        });

        currentPage = 0;
        listRecords = new ArrayList<>();
        tempListRecords = new ArrayList<>();
        // The adapter keeps a reference to listRecords, so later addAll and clear calls show up
        // after notifyDataSetChanged.
        adapter = new PointAdapter(PointsThisMonthActivity.this, listRecords);
        pointListView.setAdapter(adapter);

        clearPoint();
        // The header values show "--" until page 0 (sent as pageNum 1) returns.
        getData(currentPage);
    }

    private void clearPoint() {
        month_point.setText("--");
        month_service_point.setText("--");
        month_task_point.setText("--");
        month_upload_point.setText("--");
        month_train_point.setText("--");
        month_sign_point.setText("--");
        month_kaoshi_point.setText("--");
    }

    // 获取数据
    private void getData(int number) {
        // Each load hides the message first; the offline and error paths show it again.
        empty.setVisibility(View.GONE);
        if (!getNetState()) {
            clearPoint();
            empty.setVisibility(View.VISIBLE);
            empty.setText("请检查您的网络");
            // Load-more is switched off while offline, so no further page is requested from the
            // list.
            pointListView.setPullLoadEnable(false);
            return;
        }

        // The month is formatted as a four-digit year followed by a two-digit month, using a fixed
        // locale so the digits do not depend on the device settings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM", Locale.CHINESE);
        showProgressDialog();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("ApiVersion", "" + BuildConfig.ApiVersion);
            params.put("month", sdf.format(new Date()));
            // The page number is one-based on the server side; for example, the second load-more,
            // with currentPage 2, sends pageNum "3".
            params.put("pageNum", String.valueOf(number + 1));
            params.put("pageSize", String.valueOf(pageSize));

            OkHttpHelper.getInstance().post(API.scoreMonthList(), params, new BaseCallback<ScoreMonthListBean>() {
                @Override
                public void onFailure(Request request, IOException e) {
                    dismissProgressDialog();
                    // A transport failure empties the list but leaves the header totals as they
                    // were; onError below also resets the totals.
                    listRecords.clear();
                    adapter.notifyDataSetChanged();

                    empty.setText("请检查您的网络");
                    empty.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(Response response, ScoreMonthListBean reponse) {
                    dismissProgressDialog();
                    // Any other response only dismisses the dialog and leaves the header and the
                    // list unchanged.
                    if (reponse != null && reponse.data != null && reponse.success) {
                        ScoreMonthListBean.ScoreMonth scoreMonth = reponse.data;
                        month_point.setText(scoreMonth.total + "");
                        month_service_point.setText(scoreMonth.serviceTotal + "");
                        month_task_point.setText(scoreMonth.task + "");
                        month_upload_point.setText(scoreMonth.upload + "");
                        month_train_point.setText(scoreMonth.training + "");
                        month_sign_point.setText(scoreMonth.checkin + "");
                        month_kaoshi_point.setText(scoreMonth.examination + "");

                        tempListRecords = scoreMonth.events;
                        // A short page means there is nothing more to load; for example, 20 events
                        // turns load-more on, while 13 events turns it off.
                        if (tempListRecords.size() < pageSize) {
                            pointListView.setPullLoadEnable(false);
                        } else {
                            pointListView.setPullLoadEnable(true);
                        }
                        // Pages are appended, and onRefresh empties the list beforehand, so a
                        // refreshed page 0 does not duplicate rows.
                        listRecords.addAll(tempListRecords);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                    super.onError(response, code, e);
                    dismissProgressDialog();
                    listRecords.clear();
                    adapter.notifyDataSetChanged();

                    empty.setText("请检查您的网络");
                    empty.setVisibility(View.VISIBLE);
                    clearPoint();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // 刷新数据
        currentPage = 0;
        // Cleared before the request so the first page replaces the old rows instead of extending
        // them. The adapter is notified right away so it never shows rows that are gone.
        listRecords.clear();
        adapter.notifyDataSetChanged();
        getData(currentPage);

        // The indicator stops after a fixed two-second sleep, whether or not the request has
        // finished yet.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            try {
                Thread.sleep(2000);
                handler.sendEmptyMessage(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        // Shutting down right after submitting lets the queued sleep run, and the thread ends once
        // it finishes.
        executorService.shutdown();
    }

    @Override
    public void onLoadMore() {
        // The page index is advanced before the request; for example, after the first page,
        // currentPage becomes 1 and pageNum "2" is sent.
        currentPage += 1;
        getData(currentPage);

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            try {
                Thread.sleep(2000);
                handler.sendEmptyMessage(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        executorService.shutdown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;

            case R.id.integral_rule:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("shownotoken", true);
                intent.putExtra("webTitle", "贡献值规则");
                intent.putExtra("webUrl", "https://points.example/rules/index.html");
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * This caches one row's child views so that recycled rows skip the findViewById lookups.
     */
    public static class PointViewHolder {
        public TextView pointMessage;
        public TextView pointData;
        public TextView integralNumber;
        public ImageView itemRightIcon;
        public TextView auditStatus;
    }

    /**
     * The adapter shows each Event as one row, reading from the list shared with the activity.
     */
    private static class PointAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final List<ScoreMonthListBean.Event> list;

        public PointAdapter(Context context, List<ScoreMonthListBean.Event> list) {
            this.mInflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item click handler uses this id as an index into the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PointViewHolder holder;
            ScoreMonthListBean.Event event = list.get(position);
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view, and its holder is
                // stored as the view's tag.
                convertView = mInflater.inflate(R.layout.point_item, null);
                holder = new PointViewHolder();
                convertView.setTag(holder);

                holder.pointMessage = convertView.findViewById(R.id.point_message);
                holder.pointData = convertView.findViewById(R.id.point_data);
                holder.integralNumber = convertView.findViewById(R.id.integral_number);
                holder.itemRightIcon = convertView.findViewById(R.id.item_right_icon);
                holder.auditStatus = convertView.findViewById(R.id.audit_status);
            } else {
                holder = (PointViewHolder) convertView.getTag();
            }
            holder.pointMessage.setText(event.event_name);
            // The timestamp is divided by 1000 before it is formatted.
            holder.pointData.setText(DateUtils.getFourDateFormat(event.timestamp / 1000));
            holder.integralNumber.setText("+" + event.score_value);
            // The arrow is hidden for score_type 2 or event 43; the click handler separately skips
            // events 37, 43 and 45.
            if (event.score_type.intValue() == 2 ||
                    event.event_id.intValue() == 43) {
                holder.itemRightIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.itemRightIcon.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

    }
}
