/*
 * Shows the user's monthly point totals for the current year and the two years before it, grouped
 * under sticky year headers. onCreate reads the saved token, uiInit builds the RecyclerView with
 * its headers, dividers and tap handling, and then getData fetches the history once. The per-year
 * arrays in the response are merged into templist with the newest year first, and the current
 * month is dropped. The result then feeds both list (the beans) and the adapter's own string items
 * (their dates), so the two must stay in the same order. The adapter shows at most max_count rows
 * and raises that limit each time its footer row binds.
 */
package com.torreren.volunteer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torreren.volunteer.R;
import com.torreren.volunteer.adapter.RecyclerArrayAdapter;
import com.torreren.volunteer.adapter.StickyRecyclerHeadersAdapter;
import com.torreren.volunteer.bean.HistoricalIntegralBean;
import com.torreren.volunteer.listener.RecyclerItemClickListener;
import com.torreren.volunteer.listener.StickyRecyclerHeadersTouchListener;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.widgets.DividerDecoration;
import com.torreren.volunteer.widgets.StickyRecyclerHeadersDecoration;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 历史积分记录
 */

public class HistoricalIntegrationActivity extends BaseActivity {

    /**
     * Serves as both the row source and the header source for the sticky header decoration.
     */
    private SampleArrayHeadersAdapter mAdapter;
    /**
     * Holds the beans in display order; adapter positions index straight into it for binding and
     * taps, and getItemCount caps the row count against its size.
     */
    private List<HistoricalIntegralBean> list;
    /**
     * Empty string when no token is saved; it is sent as the token query parameter.
     */
    private String token;
    /**
     * Hidden at the start of each getData and shown only for the offline or no-records cases.
     */
    private TextView empty;
    /**
     * Holds date strings in the same order as list; it is sized to list.size() just before
     * getDummyDataSet fills it.
     */
    private String[] strList;
    /**
     * templist gathers the rows from all years, and templist2 holds one year's parsed array at a
     * time and is reassigned for each year.
     */
    private ArrayList<HistoricalIntegralBean> templist, templist2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historical_integration);
        token = (String) SharedPreferencesUtils.getValue(this, "user", "token", "");
        // Must run before getData, which uses empty and mAdapter.
        uiInit();
        getData();
    }

    protected void uiInit() {
        list = new ArrayList<>();
        templist = new ArrayList<>();
        templist2 = new ArrayList<>();
        findViewById(R.id.back_img).setOnClickListener(v -> finish());
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        empty = findViewById(R.id.empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.historical_integration);
        mAdapter = new SampleArrayHeadersAdapter();
        // Also sets isFootView, which lets the footer-type row take the footer branch in
        // onBindViewHolder and so grow the row limit.
        mAdapter.setFootViewText("加载中...");
        recyclerView.setAdapter(mAdapter);
        // Portrait gives a vertical list; any other orientation scrolls horizontally.
        int orientation = getLayoutManagerOrientation(getResources().getConfiguration().orientation);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, orientation, false));
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        recyclerView.addItemDecoration(headersDecor);
        recyclerView.addItemDecoration(new DividerDecoration(this));
        recyclerView.addOnItemTouchListener(new StickyRecyclerHeadersTouchListener(recyclerView, headersDecor));

        recyclerView.addOnItemTouchListener(new
                RecyclerItemClickListener(this, (view, position) -> {
            // The footer row is ignored, and months with no points open nothing, which matches the
            // arrow that setDate hides for a zero total.
            if (mAdapter.getItemViewType(position) != mAdapter.FOOT_TYPE && list.get(position).total > 0) {

                Intent intent = new Intent(HistoricalIntegrationActivity.this, MonthPointsActivity.class);
                Bundle bundle = new Bundle();
                // The bean travels as a Serializable extra under this key for MonthPointsActivity
                // to read.
                bundle.putSerializable("historicalIntegralBean", list.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }

        }));
        // Both the data load and the footer growth call notifyDataSetChanged, so the cached
        // headers are rebuilt for the new rows.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });

    }

    private void getData() {
        empty.setVisibility(View.GONE);
        if (!getNetState()) {
            empty.setVisibility(View.VISIBLE);
            empty.setText("请检查您的网络");
            return;
        }
        showProgressDialog();
        // For example, in 2024 the three years are 2024, 2023 and 2022, and they are used as
        // string keys into the response's data object.
        int currentyear = Calendar.getInstance().get(Calendar.YEAR);// 当前年份
        int beforeyear = currentyear - 1;//前一年
        int before2year = beforeyear - 1;//前前年
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        // Formatted like "2024-06" so it can be compared directly with each bean's date.
        String yearmonth = sdf.format(new Date());

        try {

            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            // A span of 3 matches the three year keys read from the response.
            params.put("span", "3");
            OkHttpHelper.getInstance().get(API.scoreHistoryMonth(), params, new BaseCallback<String>() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // The dialog is dismissed on failure, on success and on error alike.
                    dismissProgressDialog();
                }

                @Override
                public void onSuccess(Response response, String result) {
                    dismissProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject data = jsonObject.optJSONObject("data");
                        boolean isSuccess = jsonObject.optBoolean("success");
                        jsonObject.optInt("code");
                        String message = jsonObject.optString("msg");
                        if (isSuccess) {
                            // optString returns "" for a missing year, and Gson returns null for
                            // empty input, which is why each parse below is null-checked.
                            String data_current = data.optString(currentyear + "");//本年
                            String data_before = data.optString(beforeyear + "");//前一年
                            String data_before2 = data.optString(before2year + "");//前前年
                            Gson gson = new Gson();
                            templist2 = gson.fromJson(data_current, new TypeToken<List<HistoricalIntegralBean>>() {
                            }.getType());
                            if (templist2 != null) {
                                // addAll copies the references, so clearing templist2 afterwards
                                // leaves templist intact.
                                templist.addAll(templist2);
                            }
                            if (templist2 != null) {
                                templist2.clear();
                            }

                            templist2 = gson.fromJson(data_before, new TypeToken<List<HistoricalIntegralBean>>() {
                            }.getType());
                            if (templist2 != null) {
                                templist.addAll(templist2);
                                templist2.clear();
                            }

                            templist2 = gson.fromJson(data_before2, new TypeToken<List<HistoricalIntegralBean>>() {
                            }.getType());
                            if (templist2 != null) {
                                templist.addAll(templist2);
                            }
                             /*templist中要把当前月去掉，不需要做展示,删除 yearmonth*/
                            for (ListIterator<HistoricalIntegralBean> iterator = templist.listIterator(); iterator.hasNext(); ) {
                                HistoricalIntegralBean item = iterator.next();
                                // Only the current month is dropped; its total is still
                                // accumulating.
                                if (yearmonth.equals(item.date)) {
                                    iterator.remove();
                                }
                            }
                            if (templist != null && templist.size() > 0) {
                                list.addAll(templist);
                                // The array needs to be sized before getDummyDataSet, which writes
                                // into this field by index.
                                strList = new String[list.size()];
                                String[] recAllData = getDummyDataSet(list);
                                // The adapter stores only the date strings; getHeaderId and
                                // onBindHeaderViewHolder read the year from them.
                                mAdapter.addAll(recAllData);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                empty.setVisibility(View.VISIBLE);
                                empty.setText("您暂时没有历史贡献值记录，请您下月查看");
                            }

                        } else {
                            // The server's msg is shown when success is false.
                            showError(2, message);
                        }

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(Response response, int code, Exception e) {
                    // The base callback's error handling runs first, then the dialog is closed.
                    super.onError(response, code, e);
                    dismissProgressDialog();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each bean's date into strList at the same index and returns that same array, so
     * strList must already hold at least list.size() slots.
     */
    private String[] getDummyDataSet(List<HistoricalIntegralBean> list) {
        for (int index = 0; index < list.size(); index++) {
            HistoricalIntegralBean historicalIntegralBean = list.get(index);
            strList[index] = historicalIntegralBean.date;
        }
        return strList;
    }

    /**
     * Maps the configuration orientation to the list direction, with landscape and undefined both
     * scrolling horizontally.
     */
    private int getLayoutManagerOrientation(int configurationOrientation) {
        switch (configurationOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return LinearLayoutManager.VERTICAL;

            default:
                return LinearLayoutManager.HORIZONTAL;
        }
    }

    /**
     * Renders month rows from the activity's list and year headers from its own string items, and
     * pages through the rows by a growing cap with a footer row.
     */
    private class SampleArrayHeadersAdapter extends RecyclerArrayAdapter<String, RecyclerView.ViewHolder>
            implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
        /**
         * The row limit, starting at 12; the row at position max_count - 1 is rendered as the
         * footer.
         */
        private int max_count = 12;
        private final int NORMAL_TYPE = 0;
        /**
         * Kept distinct from NORMAL_TYPE so that the click listener and onBindViewHolder can tell
         * the footer apart.
         */
        private final int FOOT_TYPE = 1111;
        private Boolean isFootView = false;
        private String footViewText = "";

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both layouts are inflated on every call, and only the one matching viewType is kept.
            final View foot = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.foot_view, parent, false);
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item, parent, false);
            if (viewType == FOOT_TYPE) {
                return new MyViewHolder(foot, FOOT_TYPE);
            } else {
                return new MyViewHolder(view, NORMAL_TYPE);
            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            if (isFootView && getItemViewType(position) == FOOT_TYPE) {
                viewHolder.tvFootView.setText(footViewText);
                // Binding the footer grows the window by 12 rows after two seconds. With 30
                // months, the list first shows 11 months plus the footer, then 23 plus the footer,
                // then all 30 with no footer. Repeated binds of one footer grow the window only once.
                final int nextCount = max_count + 12;
                // Handler() uses the looper of the binding thread, which is the main thread, so
                // the later notify runs on the UI thread.
                new Handler().postDelayed(() -> {
                    max_count = Math.max(max_count, nextCount);
                    notifyDataSetChanged();
                }, 2000);
            } else {
                // The position is stored as a tag on the row view.
                viewHolder.setDate(position);
                holder.itemView.setTag(position);
            }
        }

        @Override
        public long getHeaderId(int position) {
            String item = getItem(position);
            item = item.substring(0, 4);
            return Long.parseLong(item);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_header, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public int getItemViewType(final int position) {
            // With max_count at 12, position 11 is the footer, but only if the list is long enough
            // to reach that row.
            if (position == max_count - 1) {
                return FOOT_TYPE;
            } else {
                return NORMAL_TYPE;
            }
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            // The header layout's root view is itself a TextView.
            final TextView view = (TextView) viewholder.itemView;
            String s = getItem(position);
            s = s.substring(0, 4);
            view.setText(s + "年");
        }

        @Override
        public int getItemCount() {
            // The count comes from list rather than from the adapter's own items, so the rows
            // beyond the cap stay hidden until max_count grows.
            return Math.min(list.size(), max_count);
        }

        /**
         * Enables the footer mode and sets the footer's loading text.
         */
        public void setFootViewText(String footViewText) {
            this.isFootView = true;
            this.footViewText = footViewText;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView pointMessage;
            TextView integralNumber;
            ImageView item_right_icon;
            TextView tvFootView;

            /**
             * Only the views that belong to the given type are looked up; the other type's fields
             * stay null.
             */
            public MyViewHolder(View itemView, int type) {
                super(itemView);
                if (type == NORMAL_TYPE) {
                    pointMessage = (TextView) itemView.findViewById(R.id.point_message);
                    integralNumber = (TextView) itemView.findViewById(R.id.integral_number);
                    item_right_icon = (ImageView) itemView.findViewById(R.id.item_right_icon);
                } else if (type == FOOT_TYPE) {
                    // The footer layout's root view is itself a TextView.
                    tvFootView = (TextView) itemView;
                }
            }

            public void setDate(int position) {
                HistoricalIntegralBean historicalIntegralBean = list.get(position);
                // INVISIBLE keeps the icon's space, so the point numbers line up whether or not
                // the arrow shows.
                if (historicalIntegralBean.total == 0) {
                    item_right_icon.setVisibility(View.INVISIBLE);
                } else {
                    item_right_icon.setVisibility(View.VISIBLE);
                }
                // For example, a month value of 5 with a total of 30 shows "5月" and "30".
                pointMessage.setText(historicalIntegralBean.month + "月");
                integralNumber.setText(historicalIntegralBean.total + "");

            }
        }

    }
}
