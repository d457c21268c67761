/*
 * Shows the signed-in user's notifications as a paged list with pull-to-refresh and load-more.
 * getdata sends the stored token and the current page to the notification endpoint. It appends
 * each returned batch to list, which MessageAdapter renders directly because both hold the same
 * ArrayList. Tapping a row opens MessageDetailActivity for result under request code 222; a
 * RESULT_OK reply marks the row at the returned "pos" as read and redraws it. Refresh sets page
 * back to 0 and clears list before fetching, while load-more increments page first, so getdata
 * always runs after the page change.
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
import com.torreren.volunteer.bean.MessageBean;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.DateUtils;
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

public class MessageListActivity extends BaseActivity implements View.OnClickListener,
        RefreshListView.IWaterDropListViewListener {
    private Context context;
    private RefreshListView listView;
    /**
     * Backing data shared by reference with the adapter; after init it is only appended to or
     * cleared, never replaced, so the adapter keeps seeing the same list.
     */
    private ArrayList<MessageBean.MessageItem> list;
    /**
     * Holds only the most recent page from the server; its size decides whether further pages are
     * offered.
     */
    private ArrayList<MessageBean.MessageItem> templist;
    private MessageAdapter adapter;
    private ImageView back_img;
    /**
     * Zero-based page index sent with each request; onRefresh resets it to 0 and onLoadMore adds
     * one before fetching.
     */
    private int page = 0;
    private String token;
    private TextView empty;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        this.context = this;
        // Views must be found before init attaches the adapter, and the adapter must exist before
        // getdata's callback calls notifyDataSetChanged.
        this.findviewByid();
        this.init();
        this.getdata();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {//响应每个Activity的请求码
            case 222:
                // The size check covers a result that arrives after a refresh has emptied the
                // list, and the index falls back to 0 when the "pos" extra is absent.
                if (resultCode == RESULT_OK) {
                    if (this.list != null && this.list.size() > 0) {
                        int pos = data.getIntExtra("pos", 0);
                        this.list.get(pos).read = true;
                        this.adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
        }
    }

    private void findviewByid() {
        this.token = SharedPreferencesUtils.getValue(this, "user", "token", "");
        this.back_img = (ImageView) this.findViewById(R.id.back_img);
        this.back_img.setOnClickListener(this);
        this.listView = (RefreshListView) this.findViewById(R.id.listview);
        this.listView.setWaterDropListViewListener(this);
        this.listView.setPullLoadEnable(true);
        this.empty = (TextView) this.findViewById(R.id.empty);
        this.listView.setOnItemClickListener((parent, view, position, id) -> {
            // The item id from the list's own adapter is used as the index into list;
            // MessageAdapter returns the position as the id, and the bounds check drops taps that
            // map outside list.
            int pos = (int) parent.getAdapter().getItemId(position);
            if (this.list != null && this.list.size() > 0 && pos >= 0 && this.list.size() > pos) {
                MessageBean.MessageItem item = this.list.get(pos);
                Intent intent = new Intent(this, MessageDetailActivity.class);
                intent.putExtra("messageItem", item);
                intent.putExtra("title", "");
                intent.putExtra("summary", "");
                // The position is shifted down by one before it is sent, and onActivityResult uses
                // that shifted value as the list index to mark as read.
                intent.putExtra("pos", position - 1);
                this.startActivityForResult(intent, 222);
            }
        });
    }

    private void init() {
        this.templist = new ArrayList<>();
        this.list = new ArrayList<>();
        // The adapter receives this same ArrayList instance, so appends in getdata appear after
        // notifyDataSetChanged without handing the data over again.
        this.adapter = new MessageAdapter(this, this.list);
        this.listView.setAdapter(this.adapter);
    }

    private void getdata() {
        // The empty-state text is set up front so it is ready whenever a failure or an empty
        // response swaps the list out for it.
        this.empty.setText("您暂未收到任何消息~");
        this.showProgressDialog();
        try {
            Map<String, String> map = new HashMap<>();
            map.put("token", this.token);
            // The page number is sent as a decimal string, e.g. page 2 becomes "2".
            map.put("page", this.page + "");
            OkHttpHelper.getInstance().get(API.Notification(), map, new BaseCallback<MessageBean>() {

                @Override
                public void onFailure(Request request, IOException e) {
                    MessageListActivity.this.dismissProgressDialog();
                    MessageListActivity.this.listView.setVisibility(View.GONE);
                    MessageListActivity.this.empty.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(Response response, MessageBean messageBean) {
                    MessageListActivity.this.dismissProgressDialog();
                    if (messageBean.success) {
                        if (messageBean.data != null) {
                            // templist is replaced, not merged; only list accumulates across
                            // pages.
                            MessageListActivity.this.templist = messageBean.data;
                            MessageListActivity.this.list.addAll(MessageListActivity.this.templist);
                            MessageListActivity.this.adapter.notifyDataSetChanged();
                            // A batch of fewer than 10 items is taken as the last page, e.g. 7
                            // results switch load-more off until the next refresh turns it back
                            // on.
                            if (MessageListActivity.this.templist.size() < 10) {
                                MessageListActivity.this.listView.setPullLoadEnable(false);
                            }
                        } else {
                            // A successful response without data hides the list and shows the
                            // empty text, even when earlier pages are already in list.
                            MessageListActivity.this.listView.setVisibility(View.GONE);
                            MessageListActivity.this.empty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A failure reported by the server shows its message and leaves the
                        // current list as it is.
                        MessageListActivity.this.showError(2, messageBean.msg);
                    }
                }

                @Override
                public void onError(final Response response, final int errorCode, final Exception e) {
                    // Error responses end the same way as transport failures: the progress dialog
                    // closes and the empty text replaces the list.
                    super.onError(response, errorCode, e);
                    MessageListActivity.this.dismissProgressDialog();
                    MessageListActivity.this.listView.setVisibility(View.GONE);
                    MessageListActivity.this.empty.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back_img:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        this.page = 0;
        // Clearing and notifying before the fetch leaves the list empty while the first page
        // loads, and re-enabling load-more undoes an earlier short last page.
        this.list.clear();
        this.adapter.notifyDataSetChanged();
        this.listView.setPullLoadEnable(true);
        this.getdata();
        // use handler do time
        ExecutorService exec = Executors.newSingleThreadExecutor();
        // A one-thread executor sleeps about 100 ms and then posts message 1, so the main-thread
        // handler stops the refresh indicator; this timer does not wait for getdata's response,
        // and shutdown lets the thread end once the task is done.
        exec.execute(() -> {
            try {
                Thread.sleep(100);
                this.handler.sendEmptyMessage(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        exec.shutdown();
    }

    @Override
    public void onLoadMore() {
        this.page++;
        this.getdata();
        // use handler do time
        ExecutorService exec = Executors.newSingleThreadExecutor();
        // Same timing as onRefresh, but message 2 stops the load-more indicator instead.
        exec.execute(() -> {
            try {
                Thread.sleep(100);
                this.handler.sendEmptyMessage(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        exec.shutdown();
    }

    /**
     * Bound to the main looper so the refresh widget is only touched on the UI thread; what 1 ends
     * a refresh, 2 ends a load-more, and other codes are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    MessageListActivity.this.listView.stopRefresh();
                    break;
                case 2:
                    MessageListActivity.this.listView.stopLoadMore();
                    break;
                default:
                    break;
            }
        }
    };

    // ===========adapter==========

    public final class MessageViewHolder {
        public TextView title;
        public TextView time;
        public TextView desc;
        public TextView point;
    }

    private class MessageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<MessageBean.MessageItem> list;

        public MessageAdapter(final Context context, final ArrayList<MessageBean.MessageItem> list) {
            this.mInflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(final int position) {
            // Returns the Integer position, not the MessageItem; getView reads items from list
            // directly.
            return position;
        }

        public ArrayList<MessageBean.MessageItem> getList() {
            return this.list;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final MessageBean.MessageItem item = this.list.get(position);
            MessageViewHolder holder;
            View view;
            // Rows are recycled: a new row inflates message_item and stores its views in a
            // MessageViewHolder tag, and a reused row reads that tag back.
            if (convertView == null) {
                holder = new MessageViewHolder();
                view = this.mInflater.inflate(R.layout.message_item, null);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.desc = (TextView) view.findViewById(R.id.desc);
                holder.point = (TextView) view.findViewById(R.id.point);
                view.setTag(holder);
            } else {
                holder = (MessageViewHolder) convertView.getTag();
                view = convertView;
            }
            // The read flag drives both the text colours here and the unread marker below, so
            // every recycled row is reset each time it is bound.
            if (item.read) {
                holder.title.setTextColor(MessageListActivity.this.getResources().getColor(R.color.color_999999));
                holder.desc.setTextColor(MessageListActivity.this.getResources().getColor(R.color.color_999999));
            } else {
                holder.title.setTextColor(MessageListActivity.this.getResources().getColor(R.color.color_3789C2));
                holder.desc.setTextColor(MessageListActivity.this.getResources().getColor(R.color.color_333333));
            }
            holder.title.setText(item.title);
            // created_at is divided by 1000 with integer division before formatting, e.g. 1500
            // becomes 1.
            holder.time.setText(DateUtils.getFourDateFormat(item.created_at / 1000L));
            holder.desc.setText(item.content);
            if (item.read) {
                holder.point.setVisibility(View.INVISIBLE);
            } else {
                holder.point.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
}
