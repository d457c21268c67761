/*
 * Lists the user's quarterly ride coupons, fetched from the server, in a RefreshListView. uiInit
 * wires the views and an empty adapter, then calls getData. getData checks the network and sends
 * the stored token to API.getCouponHistory() with a GET. On success it installs a new
 * CarRollAdapter over the returned list, or it shows an empty-state message. onRefresh and
 * onLoadMore only wait two seconds on a worker thread and then message the main-thread handler,
 * which ends the list's refresh or load-more state. Load-more is switched off from the start.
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
import android.widget.TextView;

import com.torreren.volunteer.R;
import com.torreren.volunteer.bean.CarRollBean;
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

public class CarRollActivity extends BaseActivity implements
        RefreshListView.IWaterDropListViewListener, View.OnClickListener {
    private ArrayList<CarRollBean.Data> list;
    private RefreshListView trainListView;
    private TextView empty;
    private CarRollAdapter adapter;
    /**
     * Shared by every row in getView to render data.date as a year-month-day string with Chinese
     * unit characters.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
    // 结束下拉刷新或加载更多
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 1 is sent by onRefresh and message 2 by onLoadMore. The handler is bound to
            // the main looper, so these RefreshListView calls run on the UI thread even though the
            // messages come from worker threads.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carroll);

        uiInit();
    }

    private void uiInit() {
        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.riding_rules).setOnClickListener(this);
        // Starts empty so the first adapter has a non-null list and reports zero rows until
        // getData succeeds.
        list = new ArrayList<CarRollBean.Data>();
        this.trainListView = (RefreshListView) this
                .findViewById(R.id.carroll_listview);
        trainListView.setWaterDropListViewListener(this);
        // Every setPullLoadEnable call in this class passes false, so load-more is never turned on
        // here.
        trainListView.setPullLoadEnable(false);
        adapter = new CarRollAdapter(this, list);
        trainListView.setAdapter(adapter);
        empty = (TextView) findViewById(R.id.empty);

        getData();
    }

    private void getData() {
        // Hidden first so a message from an earlier call does not linger. When offline it is shown
        // again with a network prompt, and no request is sent.
        empty.setVisibility(View.GONE);
        if (!getNetState()) {
            empty.setVisibility(View.VISIBLE);
            empty.setText("请检查您的网络");
            trainListView.setPullLoadEnable(false);

            return;
        }

        // This new list is not handed to the adapter. The rows on screen change only when
        // onSuccess builds a new adapter.
        list = new ArrayList<CarRollBean.Data>();

        try {
            showProgressDialog();
            // Falls back to an empty string when no token is stored under the user preferences.
            String token = SharedPreferencesUtils.getValue(this, "user",
                    "token", "");
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", token);
            OkHttpHelper.getInstance().get(API.getCouponHistory(), map,
                    new BaseCallback<CarRollBean>(){


						@Override
						public void onFailure(Request resquest, IOException arg1) {
							dismissProgressDialog();
						}

						@Override
						public void onSuccess(Response arg0, CarRollBean data) {
							Log.d("tfl","onSuccess");
							// A successful reply with a null or empty list shows the no-coupon
							// message. Otherwise a fresh adapter over data.data is installed. An
							// unsuccessful reply passes the server's code and message to
							// showError. Either way the dialog is dismissed afterwards.
							if (data.success) {
	                            if (data.data == null || data.data.size() == 0) {
	                                empty.setVisibility(View.VISIBLE);
	                                empty.setText("您暂时还没有乘车券，请于下个季度前往站点领取。");
	                                trainListView.setPullLoadEnable(false);
	                            } else {
	                                list = data.data;
	                                // A new adapter is needed because CarRollAdapter keeps its own
	                                // reference to the list it was built with. Reassigning the
	                                // activity's list alone would not change the rows.
	                                adapter = new CarRollAdapter(CarRollActivity.this, list);
	                                trainListView.setAdapter(adapter);
	                                adapter.notifyDataSetChanged();
	                            }
	                        } else {
	                            showError(data.code, data.msg);
	                        }
	                        dismissProgressDialog();
						}
                    	@Override
                    	public void onError(Response responses,int errorCode,Exception e){
                    		super.onError(responses, errorCode, e);
                    		dismissProgressDialog();
                    	}
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 下拉刷新
    public void onRefresh() {

        // A new single-thread executor is created for each pull. Calling shutdown right after
        // execute still lets the queued task run, and the thread ends once it finishes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                // 这里在子线程中执行耗时任务，休眠2s模拟。
                Thread.sleep(2000);
                // 运算完毕后，使用handler发一个空消息告知主线程已经完成了
                handler.sendEmptyMessage(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        executor.shutdown();
    }

    // 上拉加载更多
    public void onLoadMore() {

        // Same two-second delay as onRefresh, but it ends with message 2, which the handler maps
        // to stopLoadMore.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                // 这里在子线程中执行耗时任务，休眠2s模拟。
                Thread.sleep(2000);
                // 运算完毕后，使用handler发一个空消息告知主线程已经完成了
                handler.sendEmptyMessage(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Renders one coupon per row from the list given at construction. getCount and getItem read
     * that list directly, so it must not be null.
     */
    private class CarRollAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<CarRollBean.Data> list;

        public CarRollAdapter(Context context, ArrayList<CarRollBean.Data> list) {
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
            // The row position doubles as the id, since the data supplies no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 获取数据源的数据
            CarRollBean.Data data = list.get(position);

            // 复用convertView
            CarRollViewHolder holder = null;
            // On first inflation the three TextViews are looked up once and cached in a
            // CarRollViewHolder stored as the view's tag. Recycled rows read the holder back
            // instead of searching again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.carroll_item, null);
                holder = new CarRollViewHolder();

                holder.title_tv = (TextView) convertView.findViewById(R.id.title);
                holder.capacity_tv = (TextView) convertView
                        .findViewById(R.id.capacity);
                holder.state_tv = (TextView) convertView
                        .findViewById(R.id.state_tv);

                convertView.setTag(holder);
            } else {
                holder = (CarRollViewHolder) convertView.getTag();
            }

            // 赋值
            holder.title_tv.setText(data.year + "年第" + data.quarter + "季度乘车劵");
            holder.title_tv.setSingleLine(true);
            // Forced visible before the state check because a recycled row may have been hidden by
            // an earlier CS_000 row.
            holder.capacity_tv.setVisibility(View.VISIBLE);
            // Formatted for every row, even when the branch below does not display it.
            String dateString = dateFormat.format(new Date(data.date));
            holder.capacity_tv.setVisibility(View.VISIBLE);
            // CS_000 hides the date line but keeps its space. CS_001 shows the formatted date. Any
            // other state, including null, shows a dash instead of a date.
            if ("CS_000".equals(data.state)) { //待领取
                holder.state_tv.setText("待领取");
                holder.capacity_tv.setVisibility(View.INVISIBLE);
            } else if ("CS_001".equals(data.state)) { //已领取
                holder.state_tv.setText("已领取");
                holder.capacity_tv.setText("领取时间：" + dateString);
            } else {  //过期未领取
                holder.state_tv.setText("过期未领取");
                holder.capacity_tv.setText("领取时间：——");
            }
            return convertView;
        }
    }

    /**
     * Caches one row's views so getView skips repeated findViewById calls on recycled rows.
     */
    public final class CarRollViewHolder {
        public TextView title_tv;
        public TextView capacity_tv;
        public TextView state_tv;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_img) {
            finish();
        } else if (id == R.id.riding_rules) {
            Intent intent = new Intent(this, RuleActivity.class);
            intent.putExtra("flag", "1");
            startActivity(intent);
        }
    }
}
