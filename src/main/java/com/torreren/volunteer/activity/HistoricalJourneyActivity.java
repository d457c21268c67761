/*
 * Shows the user's past orders in a list grouped under sticky month headers, loading them from the
 * server 20 at a time. onCreate reads the saved token, uiInit builds the RecyclerView with its
 * adapter, header decoration and divider, and getData then requests page 0. Each successful page
 * is appended to the activity's list, and the matching create_at strings are appended to the
 * adapter in the same order. Rows are drawn from list by position, while month headers come from
 * the adapter's strings. Binding the footer row at max_count - 1 raises page and max_count and
 * fetches the next page.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torreren.volunteer.R;
import com.torreren.volunteer.adapter.RecyclerArrayAdapter;
import com.torreren.volunteer.adapter.StickyRecyclerHeadersAdapter;
import com.torreren.volunteer.bean.OrdersBean;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.DateUtils;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.widgets.DividerDecoration;
import com.torreren.volunteer.widgets.StickyRecyclerHeadersDecoration;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史行程
 * HistoricalJourneyActivity
 */
public class HistoricalJourneyActivity extends BaseActivity {
    private ImageView backImg;
    /**
     * list accumulates every order loaded so far and is what rows are drawn from; templist holds
     * only the most recent page.
     */
    private ArrayList<OrdersBean.OrdersItem> list,templist;
    private  RecyclerView recyclerView;
    private SampleArrayHeadersAdapter mAdapter ;
    /**
     * Zero-based page index sent to the server; the footer raises it by one and onFailure lowers
     * it again.
     */
    private int page=0;
    private TextView empty;
    /**
     * create_at strings for the latest page only, reallocated to that page's size on each
     * successful response.
     */
    private String []strs;
    private String token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historical_journey);
        token= SharedPreferencesUtils.getValue(this, "user", "token", "");
        uiInit();
        getData();
    }

    @Override
    protected void onDestroy() {
        // Drops a footer load still waiting in the handler, so the delayed getData cannot run
        // after the activity is destroyed.
        mAdapter.footHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Must run before getData, which uses empty and mAdapter.
     */
    protected void uiInit(){
        list=new ArrayList<OrdersBean.OrdersItem>();
        templist=new ArrayList<OrdersBean.OrdersItem>();
        backImg=(ImageView)findViewById(R.id.back_img);
        backImg.setOnClickListener(v -> {
                finish();
        });
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        empty=(TextView)findViewById(R.id.empty);
        recyclerView = (RecyclerView) findViewById(R.id.historical_journey);
        mAdapter =new SampleArrayHeadersAdapter();
        // Also turns footer mode on; without this call isFootView stays false, the footer branch
        // in onBindViewHolder never runs, and no page after the first is ever requested.
        mAdapter.setFootViewText("加载中...");
        recyclerView.setAdapter(mAdapter);
        int orientation = getResources().getConfiguration().orientation;
        // Portrait gives a vertical list and any other orientation a horizontal one.
        int layoutManagerOrientation = getLayoutManagerOrientation(orientation);
        LinearLayoutManager layoutManager =new LinearLayoutManager(this, layoutManagerOrientation, false);
        recyclerView.setLayoutManager(layoutManager);
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        recyclerView.addItemDecoration(headersDecor);
        recyclerView.addItemDecoration(new DividerDecoration(this));
        // notifyDataSetChanged reaches onChanged, which makes the decoration drop its cached
        // headers so month headers are rebuilt after a page is appended.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });
    }

    /**
     * Fetches the page held in page; on success it appends to both list and the adapter, and on an
     * empty or failed response it shows a message in empty.
     */
    private void getData(){
        // Clears any message left by an earlier attempt before trying again.
        empty.setVisibility(View.GONE);
        if (!getNetState()) {
            empty.setVisibility(View.VISIBLE);
            empty.setText("请检查您的网络");
            return;
        }
        showProgressDialog();
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("page", page + "");
            // The page size of 20 matches the step by which max_count grows, so each page fills
            // exactly the slots the footer opens.
            params.put("count", "20");
            OkHttpHelper.getInstance().get(API.getOrders(), params, new BaseCallback<OrdersBean>() {
                @Override
                public void onFailure(Request request, IOException e) {
                    dismissProgressDialog();
                    // Undoes the footer's increment so a later retry asks for the same page; for
                    // example page 1 and max_count 40 return to 0 and 20. Page 0 has nothing to
                    // undo.
                    if (page > 0) {
                        page -= 1;
                        mAdapter.max_count -= 20;
                    }
                    empty.setVisibility(View.VISIBLE);
                    empty.setText("请检查您的网络");
                }

                @Override
                public void onSuccess(Response response, OrdersBean orders) {
                    Log.d("tfl","onSuccess");
                    dismissProgressDialog();
                    try {
                        if (orders.success) {
                            if (orders.data != null && orders.data.list != null && orders.data.list.size() > 0) {
                                templist = orders.data.list;
                                // Sized to this page before getDummyDataSet writes into it by
                                // index.
                                strs=new String[templist.size()];
                                // list and the adapter receive the page in the same order, which
                                // keeps adapter position i pointing at list.get(i) in setDate.
                                list.addAll(templist);
                                String[] data=getDummyDataSet(templist);
                                mAdapter.addAll(data);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // Also reached when a later page comes back empty, so the message
                                // appears under rows that are already loaded.
                                empty.setVisibility(View.VISIBLE);
                                empty.setText("暂无历史纪录");
                            }
                        } else {
                            // The server answered but reported failure; its msg is shown.
                            showError(2, orders.msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response response, int errorCode, Exception e) {
                    super.onError(response, errorCode, e);
                    dismissProgressDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each item's create_at, turned into a string, into the strs field and returns that
     * same array. strs must already be at least list.size() long. getHeaderId later parses these
     * strings as longs, so create_at must render as digits.
     */
    private String[] getDummyDataSet(List<OrdersBean.OrdersItem> list ){
        for (int i =0;i<list.size();i++){
                 OrdersBean.OrdersItem item=list.get(i);
                strs[i]=item.create_at+"";
            }
        return strs;
    }

    /**
     * Maps the current screen orientation to a LinearLayoutManager direction.
     */
    private int getLayoutManagerOrientation(int orientation){
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            return LinearLayoutManager.VERTICAL;
        return LinearLayoutManager.HORIZONTAL;
    }

    /**
     * Its items are the create_at strings, used only for month headers. Row content comes from the
     * outer list at the same position, and getItemCount caps the visible count at max_count.
     */
    private class SampleArrayHeadersAdapter extends RecyclerArrayAdapter<String, RecyclerView.ViewHolder>  implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
        private final int NORMAL_TYPE=0;
        /**
         * Only needs to differ from NORMAL_TYPE; it marks the slot that shows the footer text.
         */
        private final int FOOT_TYPE=1111;     //这个数是区分显示和加载页布局的标记


        /**
         * Cap on visible rows, starting at one page of 20 and raised by 20 each time the footer is
         * bound.
         */
        private int max_count=20;//最大显示数据
        private Boolean isFootView = false;
        private String footViewText="";
        /**
         * Created during uiInit on the main thread, so the delayed footer load runs on the UI
         * thread; onDestroy clears it.
         */
        private final Handler footHandler = new Handler();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View footview = LayoutInflater.from(parent.getContext()).inflate(R.layout.foot_view, parent, false);
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_journey_item, parent, false);
            RecyclerView.ViewHolder holder;
            if (viewType==FOOT_TYPE) {
                holder = new MyViewHolder(footview, FOOT_TYPE);
            } else {
                holder = new MyViewHolder(itemView, NORMAL_TYPE);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myHolder=(MyViewHolder) holder;
            // Binding the footer schedules the next page after 500 ms, replacing any load still
            // pending, then raises the cap and refreshes immediately.
            if (isFootView && getItemViewType(position)==FOOT_TYPE) {
                myHolder.tvFootView.setText(footViewText);
                footHandler.removeCallbacksAndMessages(null);
                // Example: when the footer at position 19 is bound, page 0 becomes 1 after 500 ms,
                // getData requests page 1, max_count goes from 20 to 40, and the list refreshes.
                footHandler.postDelayed(() -> {
                    //此处执行网络请求
                    page+=1;
                    getData();
                    max_count+=20;
                    notifyDataSetChanged();
                },500);
            } else {
                // Rows read their order from the activity's list, not from the adapter's strings.
                myHolder.setDate(position);
                holder.itemView.setTag(position);
            }
        }

        @Override
        public long getHeaderId(int position) {
            // The header id is the yyyyMM rendering of this timestamp, parsed as a long, so rows
            // in the same year and month share one id and one sticky header.
            Long time = Long.parseLong(getItem(position));
            return Long.parseLong(DateUtils.formateDate(time,"yyyyMM")) ;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_journey_header, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        /**
         * Only the slot max_count - 1 is the footer. With max_count 20 and 45 orders loaded, 20
         * rows show and position 19 is the footer. With 15 loaded, no position reaches 19, so no
         * footer appears and no further page is requested.
         */
        @Override
        public int getItemViewType(int position) {
            if (position==max_count-1) {
                return FOOT_TYPE;
            }
            return NORMAL_TYPE;
        }

        class MyViewHolder extends RecyclerView.ViewHolder{
            TextView tripArrival;
            TextView tripDeparture;
            TextView departure;
            TextView arrival;
            TextView tvFootView;
            View iconTripDeparture;
            View iconTripArrival;


            /**
             * For the footer the whole inflated view is cast to TextView, so the foot_view
             * layout's root must be a TextView.
             */
            public MyViewHolder(View itemView, int type){
                super(itemView);
                if(type==NORMAL_TYPE) {
                    iconTripArrival=itemView.findViewById(R.id.icon_trip_arrival);
                    iconTripDeparture=itemView.findViewById(R.id.icon_trip_departure);
                    tripArrival=(TextView)itemView.findViewById(R.id.trip_arrival);
                    tripDeparture=(TextView)itemView.findViewById(R.id.trip_departure);
                    arrival=(TextView)itemView.findViewById(R.id.arrival);
                    departure=(TextView)itemView.findViewById(R.id.departure);

                } else if(type==FOOT_TYPE) {
                    tvFootView = (TextView) itemView;
                }
            }
            /**
             * Both station views are made visible first. Branches then set only the views they
             * touch. A recycled holder keeps whatever text and other visibility earlier bindings
             * left. Status combinations not listed change nothing else.
             */
            public void setDate(int position){
                // Relies on list and the adapter having been appended in the same order, so
                // position also indexes list.
                OrdersBean.OrdersItem item=list.get(position);
                tripArrival.setVisibility(View.VISIBLE);
                tripDeparture.setVisibility(View.VISIBLE);
                // Orders of type 1 hide both detail lines first, then show them per end_status: 0
                // pending use, 1 used with pickup time, 2 cancelled with cancel time, 3 expired.
                if(item.type==1) {
                    arrival.setVisibility(View.GONE);
                    departure.setVisibility(View.GONE);
                    if(item.start_status==1&&item.end_status==0) {
                        tripArrival.setText(item.start_station_name);
                        tripDeparture.setText(item.end_station_name+"(待使用)");
                        departure.setVisibility(View.VISIBLE);
                        departure.setText("下单时间:"+DateUtils.formateDate(item.start_date,"yyyy年MM月dd日 HH:mm"));
                    }
                    if(item.start_status==1&&item.end_status==1) {
                        tripArrival.setText(item.start_station_name);
                        tripDeparture.setText(item.end_station_name+"(已使用)");
                        arrival.setVisibility(View.VISIBLE);
                        arrival.setText("取票时间:"+DateUtils.formateDate(item.end_date,"yyyy年MM月dd日 HH:mm"));
                        departure.setVisibility(View.VISIBLE);
                        departure.setText("下单时间:"+DateUtils.formateDate(item.start_date,"yyyy年MM月dd日 HH:mm"));
                    }
                    if(item.start_status==1&&item.end_status==2) {//订单取消
                        tripArrival.setText(item.start_station_name);
                        tripDeparture.setText(item.end_station_name+"(订单取消)");
                        arrival.setVisibility(View.VISIBLE);
                        arrival.setText("取消时间:"+DateUtils.formateDate(item.update_at,"yyyy年MM月dd日 HH:mm"));
                        departure.setVisibility(View.VISIBLE);
                        departure.setText("下单时间:"+DateUtils.formateDate(item.start_date,"yyyy年MM月dd日 HH:mm"));
                    }
                    if(item.start_status==1&&item.end_status==3) {//已过期
                        tripArrival.setText(item.start_station_name);
                        tripDeparture.setText(item.end_station_name+"(已过期)");
                        departure.setVisibility(View.VISIBLE);
                        departure.setText("下单时间:"+DateUtils.formateDate(item.start_date,"yyyy年MM月dd日 HH:mm"));
                    }
                } else {
                    // Any type other than 1 is treated as a station entry and exit: end_status 0
                    // is still matching, 1 is split by which station fields are filled, and 2 is a
                    // ticket entry with a different payment exit.
                    if(item.start_status==1&&item.end_status==0) {//进站
                        tripArrival.setText("匹配中");
                        tripDeparture.setVisibility(View.GONE);
                        departure.setVisibility(View.VISIBLE);
                        departure.setText("进站时间:"+DateUtils.formateDate(item.start_date,"yyyy年MM月dd日 HH:mm"));
                    }
                    if(item.start_status==1&&item.end_status==1) {
                        // Entry only: start_station is non-empty and end_station is null or empty,
                        // so just the entry station and entry time are shown.
                        if(item.start_station!=null&&!item.start_station.equals("")&&(item.end_station==null||item.end_station.equals(""))){//进站单边
                            tripArrival.setText(item.start_station_name+"(进站单边)");
                            tripDeparture.setVisibility(View.GONE);
                            departure.setVisibility(View.VISIBLE);
                            departure.setText("进站时间:"+DateUtils.formateDate(item.start_date,"yyyy年MM月dd日 HH:mm"));
                        }
                        if(item.end_station!=null&&!item.end_station.equals("")&&(item.start_station==null||item.start_station.equals(""))){//出站单边
                            tripArrival.setVisibility(View.GONE);
                            tripDeparture.setText(item.end_station_name+"(出站单边)");
                            departure.setVisibility(View.VISIBLE);
                            departure.setText("出站时间:"+DateUtils.formateDate(item.end_date,"yyyy年MM月dd日 HH:mm"));
                        }
                        // Both stations present: both names are shown, with exit time on arrival
                        // and entry time on departure.
                        if(item.end_station!=null&&!item.end_station.equals("")&&item.start_station!=null&&!item.start_station.equals("")){//正常进出站
                            tripArrival.setText(item.start_station_name);
                            tripDeparture.setText(item.end_station_name+"(正常进出站)");
                            arrival.setVisibility(View.VISIBLE);
                            arrival.setText("出站时间:"+DateUtils.formateDate(item.end_date,"yyyy年MM月dd日 HH:mm"));
                            departure.setVisibility(View.VISIBLE);
                            departure.setText("进站时间:"+DateUtils.formateDate(item.start_date,"yyyy年MM月dd日 HH:mm"));
                        }
                    }
                    if(item.start_status==1&&item.end_status==2) {  //乘车券进其它支付渠道出
                        tripArrival.setText("乘车券进其它支付渠道出");
                        tripDeparture.setVisibility(View.GONE);
                        departure.setVisibility(View.VISIBLE);
                        departure.setText("进站时间:"+DateUtils.formateDate(item.start_date,"yyyy年MM月dd日 HH:mm"));
                    }
                }
            }

        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            ((TextView)viewholder.itemView).setText(DateUtils.formateDate(Long.parseLong(getItem(position)),"yyyy年MM月"));
        }

        private SampleArrayHeadersAdapter(){}



        @Override
        public int getItemCount() {
            if(list.size() <max_count){
                return list.size();
            }
          return max_count;
        }

        /**
         * Sets the text the footer shows and enables the footer branch that drives paging.
         */
        public void setFootViewText(String text){
            isFootView = true;
            footViewText=text;
        }


    }


}
