/*
 * Shows a pull-to-refresh list of upload records, fetched page by page from
 * API.GetUploadDataTraining using the stored user token. Refresh goes back to page 0 and clears
 * the list, while load-more asks for the next page. Each response is appended to listRecords,
 * which the adapter shares by reference. Load-more stays enabled only when a page returns at least
 * 10 items. The refresh and load spinners are stopped by a fixed 2-second timer through the
 * main-looper handler, whatever the state of the request.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torreren.volunteer.R;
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

public class RefreshListActivity extends BaseActivity implements RefreshListView.IWaterDropListViewListener, View.OnClickListener {
    private RefreshListView theListView;
    /**
     * The adapter holds this same list object, so it must be changed in place with clear and
     * addAll; replacing it would leave the adapter showing the old list.
     */
    private ArrayList<UploadBean> listRecords;
    /**
     * Holds the most recent page; it is replaced by uploadInfo.data on each successful response.
     */
    private ArrayList<UploadBean> tempListRecords;
    private ListAdapter listAdapter;
    private int currentPage = 0;
    /**
     * Formats record timestamps to the minute, for example 2020-01-01 08:30.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh_list);
        findViewById(R.id.back_img).setOnClickListener(this);
        listRecords = new ArrayList<>();
        tempListRecords = new ArrayList<>();
        listAdapter = new ListAdapter(this, listRecords);
        theListView = (RefreshListView) findViewById(R.id.listview);
        theListView.setAdapter(listAdapter);
        theListView.setWaterDropListViewListener(this);
        // Load-more starts off and is only switched on after a page returns 10 or more records.
        theListView.setPullLoadEnable(false);
        theListView.setOnItemClickListener((adapterView, view, i, l) -> {
            // getItemId returns the row position itself, so this value indexes straight into
            // listRecords.
            int position = (int) adapterView.getAdapter().getItemId(i);
            if (listRecords != null && listRecords.size() > 0) {
                if (position >= 0) {
                    showError(2, listRecords.get(position).event);
                }
            }
        });
        currentPage = 0;
        getTrainRecords(0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        currentPage = 0;
        // The old rows are cleared and redrawn before the request, so they disappear at once.
        listRecords.clear();
        listAdapter.notifyDataSetChanged();
        getTrainRecords(currentPage);
        // A new single-thread executor is made for each call. It sleeps 2 seconds and then sends
        // message 1 to stop the refresh animation. shutdown() lets its thread end once that one
        // task is done.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            try {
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
        // Moves to the next page index before requesting it.
        currentPage++;
        getTrainRecords(currentPage);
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

    /**
     * 更新审核记录
     */
    private void getTrainRecords(int page) {
        // Building the params or issuing the call may throw; such exceptions are printed and the
        // list is left unchanged.
        try {
            String userToken = SharedPreferencesUtils.getValue(RefreshListActivity.this, "user", "token", "");
            Map<String, String> params = new HashMap<>();
            params.put("token", userToken);
            // The page number is sent as a decimal string, for example "2".
            params.put("page", page + "");
            OkHttpHelper.getInstance().get(API.GetUploadDataTraining(), params, new BaseCallback<UploadInfo>() {
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onSuccess(Response response, UploadInfo uploadInfo) {
                    // Empties the previous page's list before it is replaced by the new data.
                    if (tempListRecords != null) {
                        tempListRecords.clear();
                    }
                    if (uploadInfo.success) {
                        tempListRecords = uploadInfo.data;
                        if (tempListRecords != null) {
                            listRecords.addAll(tempListRecords);
                            if (listRecords.size() == 0) {
                                theListView.setPullLoadEnable(false);
                            } else {
                                // A full page suggests more may follow. For example, 10 records
                                // enable load-more, while 7 are taken as the last page.
                                theListView.setPullLoadEnable(tempListRecords.size() >= 10 ? true : false);
                            }
                        } else {
                            // A successful response with null data counts as no more pages.
                            theListView.setPullLoadEnable(false);
                        }
                        listAdapter.notifyDataSetChanged();
                    } else {
                        // When success is false, the server's msg is shown instead of changing the
                        // list.
                        showError(2, uploadInfo.msg);
                    }
                }

                @Override
                public void onError(Response response, int errorCode, Exception e) {
                    // Errors fall through to BaseCallback's default handling.
                    super.onError(response, errorCode, e);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one myupload_item row per UploadBean from the list reference shared with the activity.
     * It maps state codes to labels and colours and turns the date into formatted text.
     */
    private class ListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final ArrayList<UploadBean> list;

        ListAdapter(Context context, ArrayList<UploadBean> list) {
            mInflater = LayoutInflater.from(context);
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            UploadBean myUploadState = list.get(i);
            UploadViewHolder holder;
            // Reuses a recycled row and its tagged holder, so the views are looked up only when a
            // row is first inflated.
            if (view == null) {
                view = mInflater.inflate(R.layout.myupload_item, null);
                holder = new UploadViewHolder();
                holder.action_tv = (TextView) view.findViewById(R.id.action_tv);
                holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
                holder.state_tv = (TextView) view.findViewById(R.id.state_tv);
                holder.jifen_tv = (TextView) view.findViewById(R.id.jinfen_tv);
                view.setTag(holder);
            } else {
                holder = (UploadViewHolder) view.getTag();
            }
            holder.action_tv.setText(myUploadState.event);
            // "发送失败" shows in red with that label, and any other state uses grey. The checks below
            // then set the label for RMT_001 and RMT_002, RMT_003 and RMT_004.
            if (myUploadState.state.equals("发送失败")) {
                holder.state_tv.setTextColor(getResources().getColor(R.color.color_FF5252));
                holder.state_tv.setText("发送失败");
            } else {
                holder.state_tv.setTextColor(getResources().getColor(R.color.color_999999));
            }
            if (myUploadState.state.equals("RMT_001") || myUploadState.state.equals("RMT_002")) {
                holder.state_tv.setText("通过");
            }
            if (myUploadState.state.equals("RMT_003")) {
                holder.state_tv.setText("未通过");
            }
            if (myUploadState.state.equals("RMT_004")) {
                holder.state_tv.setText("待审核");
            }
            // date must be a numeric string of epoch milliseconds; a non-numeric value makes
            // parseLong throw.
            long unixTime = Long.parseLong(myUploadState.date);
            Date date = new Date(unixTime);
            holder.time_tv.setText(dateFormat.format(date));
            // Only RMT_001 and RMT_002 show the score as "+score". All other states show "--",
            // greyed out for RMT_003 and in the normal colours otherwise.
            if (myUploadState.state.equals("RMT_001") || myUploadState.state.equals("RMT_002")) {
                holder.jifen_tv.setText("+"+myUploadState.score);
                holder.action_tv.setTextColor(getResources().getColor(R.color.color_333333));
                holder.jifen_tv.setTextColor(getResources().getColor(R.color.color_FF5252));
            } else {
                if (myUploadState.state.equals("RMT_003")) {
                    holder.jifen_tv.setTextColor(getResources().getColor(R.color.color_999999));
                    holder.action_tv.setTextColor(getResources().getColor(R.color.color_999999));
                }else {
                    holder.jifen_tv.setTextColor(getResources().getColor(R.color.color_FF5252));
                    holder.action_tv.setTextColor(getResources().getColor(R.color.color_333333));
                }
                holder.jifen_tv.setText("--");
            }
            return view;
        }
    }

    /**
     * Caches a row's four text views in the view's tag.
     */
    public static final class UploadViewHolder {
        TextView action_tv;
        TextView time_tv;
        TextView state_tv;
        TextView jifen_tv;
    }

    /**
     * Runs on the main looper so the list view is stopped on the UI thread. Message 1 ends a
     * refresh and message 2 ends a load-more.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    theListView.stopRefresh();
                    break;
                case 2:
                    theListView.stopLoadMore();
                    break;
            }
        }
    };
}
