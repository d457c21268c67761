/*
 * Shows one month's contribution points: a header of per-category totals above a paged list of
 * scoring events loaded from the server. The month comes from the HistoricalIntegralBean intent
 * extra. getData formats it as yyyyMM, requests page number page+1 with 20 events per page, and
 * appends the results to listRecords, which the adapter wraps directly. Pull-to-refresh clears the
 * list and reloads the first page, while load-more moves currentPage forward. Both post a message
 * after a fixed 2-second delay to stop the list's indicator, whether or not the request has
 * finished. Tapping an event opens a task detail or an upload detail screen, depending on its
 * type.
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
import com.torreren.volunteer.bean.HistoricalIntegralBean;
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
import java.util.GregorianCalendar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MonthPointsActivity extends BaseActivity implements RefreshListView.IWaterDropListViewListener, View.OnClickListener {
    /**
     * Zero-based page index; it is sent to the server as pageNum = currentPage + 1.
     */
    private int currentPage = 0;
    /**
     * Also the threshold for enabling load-more: only a full page of 20 events turns it on.
     */
    private final int pageSize = 20;
    private RefreshListView pointListView;
    private PointAdapter adapter;
    private String token;

    private HistoricalIntegralBean historicalIntegralBean;
    /**
     * The same list instance is held by PointAdapter, so it is only cleared or appended to, never
     * replaced.
     */
    private List<ScoreMonthListBean.Event> listRecords;
    /**
     * Holds the events of the most recently received page only.
     */
    private List<ScoreMonthListBean.Event> tempListRecords;
    private TextView month_task_point;
    private TextView month_upload_point;
    private TextView month_train_point;
    private TextView month_sign_point;
    private TextView month_kaoshi_point;

    private TextView empty;
    /**
     * Bound to the main looper so messages sent from the executor threads in onRefresh and
     * onLoadMore touch the list on the UI thread. Message 1 stops the refresh indicator and
     * message 2 stops load-more.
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
        // The bean must be present because getData reads its year and month for every request.
        historicalIntegralBean = (HistoricalIntegralBean) getIntent().getSerializableExtra("historicalIntegralBean");
        token = SharedPreferencesUtils.getValue(this, "user", "token", "");
        uiInit();
    }

    protected void uiInit() {
        // uiInit reads the token again, so calling it on its own still gets the current value.
        token = SharedPreferencesUtils.getValue(this, "user", "token", "");
        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.integral_rule).setOnClickListener(this);
        pointListView = (RefreshListView) findViewById(R.id.point_listview);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        View headerView = getLayoutInflater().inflate(R.layout.month_points_head, pointListView, false);
        empty = (TextView) headerView.findViewById(R.id.empty);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) empty.getLayoutParams();
        // The empty-message view is sized to the screen height minus 258dp, so the "check network"
        // text fills the space below the header area.
        params.height = height - Utils.dip2px(MonthPointsActivity.this, 258);
        empty.setLayoutParams(params);
        // Passing false makes the header non-selectable; it holds the totals and the empty
        // message, so both scroll with the list.
        pointListView.addHeaderView(headerView, null, false);
        pointListView.setWaterDropListViewListener(this);
        pointListView.setPullLoadEnable(false);
        pointListView.setBackgroundColor(getResources().getColor(R.color.color_50AFE2));
        month_task_point = (TextView) headerView.findViewById(R.id.month_task_point);
        month_upload_point = (TextView) headerView.findViewById(R.id.month_upload_point);
        month_train_point = (TextView) headerView.findViewById(R.id.month_train_point);
        month_sign_point = (TextView) headerView.findViewById(R.id.month_sign_point);
        month_kaoshi_point = (TextView) headerView.findViewById(R.id.month_kaoshi_point);
        pointListView.setOnItemClickListener((adapterView, view, position, l) -> {
            // Because headers are added, position counts the header rows too. getItemId on the
            // wrapping adapter maps back to PointAdapter's index, which equals the item position.
            // Header rows give a negative id, which the check below skips.
            int truePsition = (int) adapterView.getAdapter().getItemId(position);
            if (truePsition >= 0) {
                ScoreMonthListBean.Event allEvent = (ScoreMonthListBean.Event) adapter.getItem(truePsition);
                //这些事件不进入详情
                if (allEvent.event_id.intValue() == 37
                        || allEvent.event_id.intValue() == 43
                        || allEvent.event_id.intValue() == 45) {
                    return;
                }
                Intent intent;
                // Events with sup_eventtype_id 8 open MyTaskDetailActivity with record_id as
                // scheduleId. Every other event opens UploadDetailActivity with record_id passed
                // as a string "id".
                if (allEvent.sup_eventtype_id.intValue() == 8) {
                    intent = new Intent(MonthPointsActivity.this, MyTaskDetailActivity.class);
                    intent.putExtra("scheduleId", allEvent.record_id);
                } else {
                    intent = new Intent(MonthPointsActivity.this, UploadDetailActivity.class);
                    intent.putExtra("title", "贡献值详情");
                    intent.putExtra("id", "" + allEvent.record_id);
                }
                startActivity(intent);
            }
        });
        listRecords = new ArrayList<>();
        tempListRecords = new ArrayList<>();
        adapter = new PointAdapter(MonthPointsActivity.this, listRecords);
        pointListView.setAdapter(adapter);
        // The totals show "--" until the first successful response fills them.
        clearPoint();
        currentPage = 0;
        getData(0);
    }

    private void clearPoint() {
        month_task_point.setText("--");
        month_upload_point.setText("--");
        month_train_point.setText("--");
        month_sign_point.setText("--");
        month_kaoshi_point.setText("--");
    }

    private void getData(int page) {
        // The empty message is hidden before every attempt and shown again only by the offline or
        // failure paths.
        empty.setVisibility(View.GONE);
        if (!getNetState()) {
            clearPoint();
            empty.setVisibility(View.VISIBLE);
            empty.setText("请检查您的网络");
            // Enables pull-up loading while offline, so onLoadMore can trigger another getData
            // call.
            pointListView.setPullLoadEnable(true);
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM", Locale.CHINESE);
        showProgressDialog();
        try {

            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("ApiVersion", BuildConfig.ApiVersion + "");
            // Calendar months are zero-based, hence month - 1. A bean month of 5 becomes calendar
            // month 4 (May), which formats as the four-digit year followed by "05".
            map.put("month", sdf.format(new GregorianCalendar(historicalIntegralBean.year, historicalIntegralBean.month - 1, 1).getTime()));
            map.put("pageNum", String.valueOf(page + 1));
            map.put("pageSize", pageSize + "");
            OkHttpHelper.getInstance().post(API.scoreMonthList(), map, new BaseCallback<ScoreMonthListBean>() {
                @Override
                public void onFailure(Request request, IOException e) {
                    dismissProgressDialog();
                    // A transport failure clears every loaded page but leaves the header totals as
                    // they were. onError also resets the totals with clearPoint.
                    listRecords.clear();
                    adapter.notifyDataSetChanged();
                    empty.setText("请检查您的网络");
                    empty.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(Response response, ScoreMonthListBean scoreMonthListBean) {
                    dismissProgressDialog();
                    // A null, empty or unsuccessful response returns with the list and totals
                    // untouched and the empty message still hidden.
                    if (null == scoreMonthListBean || null == scoreMonthListBean.data || !scoreMonthListBean.success) {
                        return;
                    }
                    ScoreMonthListBean.ScoreMonth scoreMonth = scoreMonthListBean.data;
                    month_task_point.setText(scoreMonth.task + "");
                    month_upload_point.setText(scoreMonth.upload + "");
                    month_train_point.setText(scoreMonth.training + "");
                    month_sign_point.setText(scoreMonth.checkin + "");
                    month_kaoshi_point.setText(scoreMonth.examination + "");
                    tempListRecords = scoreMonth.events;
                    // A page of 20 or more events enables load-more. A shorter page is treated as
                    // the last one and disables it.
                    pointListView.setPullLoadEnable(tempListRecords.size() >= pageSize);
                    // Appends rather than replaces; onRefresh clears the list beforehand, so
                    // refreshes do not duplicate rows.
                    listRecords.addAll(tempListRecords);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Response response, int errorNo, Exception e) {
                    super.onError(response, errorNo, e);
                    dismissProgressDialog();
                    listRecords.clear();
                    adapter.notifyDataSetChanged();
                    empty.setText("请检查您的网络");
                    empty.setVisibility(View.VISIBLE);
                    clearPoint();
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or queuing the request are only logged.
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh restarts from the first page, and the list is cleared and redrawn at once
        // before the new data arrives.
        currentPage = 0;
        listRecords.clear();
        adapter.notifyDataSetChanged();
        getData(currentPage);
        // Each call creates a single-thread executor that sleeps 2 seconds and then posts message
        // 1. shutdown() lets that queued task still run and then releases the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                Thread.sleep(2000);
                handler.sendEmptyMessage(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        executor.shutdown();
    }

    @Override
    public void onLoadMore() {
        // The page index is advanced before the request, and none of the callbacks roll it back.
        currentPage++;
        getData(currentPage);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                Thread.sleep(2000);
                handler.sendEmptyMessage(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        executor.shutdown();
    }

    /**
     * Static, so it holds no reference to the activity beyond the inflater. It reads the
     * activity's listRecords directly, so notifyDataSetChanged picks up changes made there.
     */
    private static class PointAdapter extends BaseAdapter {
        private final List<ScoreMonthListBean.Event> list;

        private final LayoutInflater mInflater;

        public PointAdapter(Context context, List<ScoreMonthListBean.Event> list) {
            mInflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int postion) {
            return list.get(postion);
        }

        @Override
        public long getItemId(int position) {
            // The id is the list index itself; the item click listener relies on this to turn the
            // id back into an item.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScoreMonthListBean.Event dataBean = list.get(position);

            PointViewHolder holder;
            // A new row is inflated and its views are looked up only when there is no recycled
            // row; recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.point_item, null);

                holder = new PointViewHolder();
                holder.pointMessage = convertView.findViewById(R.id.point_message);
                holder.pointData = convertView.findViewById(R.id.point_data);
                holder.integralNumber = convertView.findViewById(R.id.integral_number);
                holder.itemRightIcon = convertView.findViewById(R.id.item_right_icon);
                holder.auditStatus = convertView.findViewById(R.id.audit_status);

                convertView.setTag(holder);

            } else {

                holder = (PointViewHolder) convertView.getTag();
            }
            holder.pointMessage.setText(dataBean.event_name);
            holder.pointData.setText(DateUtils.getFourDateFormat(((dataBean.timestamp / 1000))));
            // The score is always shown with a leading "+".
            holder.integralNumber.setText("+" + dataBean.score_value);
            //score_type 为 2 或事件 43 时隐藏详情图标
            if (dataBean.score_type == 2 || dataBean.event_id.intValue() == 43) {
                holder.itemRightIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.itemRightIcon.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

    }

    /**
     * Caches a row's child views in the row's tag, so getView does not repeat findViewById on
     * recycled rows.
     */
    public static class PointViewHolder {
        /**
         * 审核状态
         */
        public TextView auditStatus;
        /**
         * 积分数
         */
        public TextView integralNumber;
        /**
         * “>”图标
         */
        public ImageView itemRightIcon;
        /**
         * 积分数据
         */
        public TextView pointData;
        /**
         * 积分消息
         */
        public TextView pointMessage;
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.back_img) {
            finish();
        } else if (resId == R.id.integral_rule) {
            // Opens the contribution-rule page in WebViewActivity with a fixed title and URL, and
            // passes shownotoken as true.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("shownotoken", true);
            intent.putExtra("webTitle", "贡献值规则");
            intent.putExtra("webUrl", "https://assets.example/fulipiao/fulipiao.html");
            startActivity(intent);
        }
    }
}
