/*
 * Shows the signed-in user's own tasks in a pull-to-refresh list, loaded ten at a time from the
 * my-task endpoint, with the fragment's "type" argument sent as the "view" filter. Every reload
 * goes through getdata: first display, pull-down refresh, load-more, the retry button, returning
 * from the detail screen and a finished cancellation. All of these feed one shared data list,
 * which the adapter reads directly. A failed request inserts an error layout into the list's
 * parent as its third child, and the next successful response removes it. Cancelling takes two
 * requests: a monthly-count check that opens a confirm dialog, then the cancel itself, which
 * reloads page one.
 */
package com.torreren.volunteer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torreren.volunteer.BuildConfig;
import com.torreren.volunteer.R;
import com.torreren.volunteer.activity.MyTaskDetailActivity;
import com.torreren.volunteer.bean.SquadronTask;
import com.torreren.volunteer.bean.TaskBean;
import com.torreren.volunteer.listener.TaskScrollListener;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.DateUtils;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.widgets.ConfirmDialog;
import com.torreren.volunteer.widgets.RefreshListView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List fragment that acts as its own refresh and load-more listener; optional touch and scroll
 * forwarding goes to a TaskScrollListener.
 */
public class BaseMyTaskFragment extends BaseFragment implements RefreshListView.IWaterDropListViewListener{

	private View rootview;
	private RelativeLayout emptyview;
	
	private RefreshListView listView;
	private MyTaskAdapter myTaskAdapter;
	
	/**
	 * Single backing list shared with MyTaskAdapter; every loader appends to or clears this same
	 * instance, so it must never be reassigned.
	 */
	private ArrayList<TaskBean> data=new ArrayList<>();
	/**
	 * Filter sent as the "view" parameter; it stays 0 when no arguments were supplied.
	 */
	private int type;
	
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs the
	 * fragment; the delayed refresh and load-more calls run there.
	 */
	private Handler handler=new Handler();
	/**
	 * Page number used by load-more; getdata resets it to 1 whenever page one is requested.
	 */
	private int page=1;
	//网络异常布局
	private View netexception;
	private TaskScrollListener taskScrollListener;
	/**
	 * Parent of the list view; the error layout is added to it and later removed from it by child
	 * index.
	 */
	private ViewGroup parent;
	/**
	 * Makes the error layout fill the parent when it is added in onFailure.
	 */
	ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	private TextView refrshe;
	private TextView tips;
	/**
	 * Reads the optional "type" argument before initview, because initview fires the first request
	 * with that value.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview=inflater.inflate(R.layout.fragment_basemytask, container,false);
		if(getArguments()!=null){
			type=getArguments().getInt("type");
		}
		initview();
		return rootview;
	}
	
	/**
	 * Wires up the list, the error layout and the listeners, then starts the first load; the
	 * adapter is attached before getdata so the callback's notifyDataSetChanged reaches a live
	 * adapter.
	 */
	private void initview() {
		
		emptyview=(RelativeLayout) rootview.findViewById(R.id.emptyview);
		listView=(RefreshListView) rootview.findViewById(R.id.listview);
		listView.setWaterDropListViewListener(this);
		listView.setEmptyView(emptyview);
		parent = (ViewGroup) listView.getParent();
		// Inflated once and reused; onFailure re-adds this same view instance after removing the
		// previous overlay.
		netexception = LayoutInflater.from(getActivity()).inflate(R.layout.netexception, null, false);
		refrshe = (TextView) netexception.findViewById(R.id.refrshe);
		tips = (TextView) netexception.findViewById(R.id.tips);
		myTaskAdapter=new MyTaskAdapter(getActivity(), data);
		listView.setAdapter(myTaskAdapter);
		// Load-more starts off and is turned on only after a page returns at least ten items.
		listView.setPullLoadEnable(false);
		
		listView.setOnItemClickListener((parent,view,position,id)->{
			Intent intent=new Intent(getActivity(),MyTaskDetailActivity.class);
			// Click positions are one ahead of data indexes, so a tap at position 1 opens data
			// item 0; request code 567 is matched in onActivityResult.
			intent.putExtra("scheduleId", (int) data.get(position-1).getScheduleId());
			startActivityForResult(intent, 567);
		});
		// First load: page 1, ten items, clear=false, because data is still empty here.
		getdata(type, 1, 10, false);
		/**
		 * 手指在 ListView 上滑动时，隐藏二维码图标。手指抬起时，显示二维码图标
		 */
		listView.setOnTouchListener((v,event)->{
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (taskScrollListener != null) {
					taskScrollListener.hidenQr();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (taskScrollListener != null) {
					taskScrollListener.showQr();
				}
				break;
			}
			// Returning false leaves the event unconsumed, so the list still scrolls and handles
			// item clicks.
			return false;
		});
		/**
		 * ScrollListener 用于监听ListView 是否滚动到第一条目。这样可以决定是否设置二维码展开或合并
		 */
		listView.setOnScrollListener(new RefreshListView.OnXScrollListener() {
			@Override
			public void onXScrolling(View view) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

		/**
		 * 根据第一个可见条目的位置和偏移估算滚动距离，第一个条目被部分遮挡时也算已滚动
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// No child is attached while the list shows no rows, and then there is nothing to
			// measure.
			View c = view.getChildAt(0);
			if (c == null) {
				return;
			}
			int firstVisiblePosition = view.getFirstVisiblePosition();
			// Estimated offset that assumes every row has the first child's height, e.g. position
			// 2, height 100 and child top -30 give 30 + 200 = 230 pixels.
			int top = -c.getTop() + firstVisiblePosition * c.getHeight();
			if (taskScrollListener != null) {
				taskScrollListener.scrolltotop(listView, top);
			}
		}
	});
		// Retry empties the list and notifies the adapter first, so stale rows disappear before
		// page one is fetched again.
		refrshe.setOnClickListener(v -> {
			data.clear();
			myTaskAdapter.notifyDataSetChanged();
			getdata(type, 1, 10, false);
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the detail screen reloads page one, whatever the result code is.
		if(requestCode==567){
			this.data.clear();
			getdata(type, 1, 10, false);
		}
	}
	

	@Override
	public void onRefresh() {
		// clear=true empties data and stops the refresh animation; the one-second delay keeps the
		// pull indicator visible.
		handler.postDelayed(() -> getdata(type, 1, 10, true), 1000);
	}

	public void autoRefresh() {
		// Same as onRefresh but posted with no delay, so callers can refresh without a pull
		// gesture.
		handler.post(() -> getdata(type, 1, 10, true));
	}

	@Override
	public void onLoadMore() {
		// page is incremented before posting, and the lambda reads the field when it runs, e.g. 1
		// becomes a request for page 2.
		page++;
		handler.postDelayed(() -> getdata(type,page,10,false),1000);
	}
	
	/**
	 * Central loader: it stops the matching list animation, builds the form parameters and appends
	 * the returned items to data; clear chooses between refresh and load-more handling.
	 */
	public void getdata(int type, int page, int pagesize, boolean clear) {
		
		if(clear){
			// Emptied before the request is sent, so the response appends to an empty list instead
			// of duplicating rows.
			data.clear();
			listView.stopRefresh();
		}else{
			listView.stopLoadMore();
		}
		// 重新从第一页加载时，分页计数也从第一页开始
		if (page == 1) {
			this.page = 1;
		}

		// Token stored under "user"/"token"; an empty string is sent when none is saved.
		String token = SharedPreferencesUtils.getValue(getActivity(), "user", "token", "");
		Map<String, String> map=new HashMap<>();
		map.put("token", token);
		map.put("ApiVersion", BuildConfig.ApiVersion+"");
		map.put("view", type + "");
		map.put("pageNum", page + "");
		map.put("pageSize", pagesize + "");
		//获取我的任务列表
		OkHttpHelper.getInstance().post(API.getMyTaskList(), map,new BaseCallback<SquadronTask>() {

			@Override
			public void onFailure(Request request, IOException e) {
				// A connection failure and a timeout each set their own tips text; other
				// IOExceptions keep the previous tips text but still show the overlay.
				if (e instanceof ConnectException) {
					tips.setText("     当前网络不可用 \n请检查你的网络设置");
					showError(1, "当前网络不可用,请检查你的网络设置");
				}
				if (e instanceof SocketTimeoutException) {
					tips.setText("  加载失败 \n请刷新重试");
					showError(2, "加载失败,请刷新重试");
				}
				// Index 2 is treated as the error overlay's slot, so a repeated failure replaces
				// the overlay instead of stacking a second one.
				if (parent.getChildCount() >= 3) {
					parent.removeViewAt(2);
				}
				parent.addView(netexception, params);
			}

			@Override
			public void onSuccess(Response response, SquadronTask info) {

				// Any successful response removes the overlay, even when the server reports
				// success=false.
				if (parent.getChildCount() >= 3) {
					parent.removeViewAt(2);
				}
				if(info.success){
					// An empty or null page adds nothing and leaves load-more as it was.
					if(info.getData()!=null && info.getData().size()>0){
						for (int i = 0; i < info.getData().size(); i++) {
							data.add(info.getData().get(i));
						}
						// Only a full page of ten suggests more data; a shorter page leaves
						// load-more in its current state.
						if(info.getData().size()>=10){
							listView.setPullLoadEnable(true);
						}
					}

					myTaskAdapter.notifyDataSetChanged();
				}else{
					// Server-side failure: the server's msg is shown with code 2 and the list is
					// not touched.
					showError(2, info.msg);

				}
			}
		});
		
	}

	/**
	 * 显示取消任务时的提醒对话框
	 *
	 * @param scheduleId
	 */
	public void showAlertCancelDialog(long scheduleId) {
		String token = SharedPreferencesUtils.getValue(getActivity(), "user", "token", "");
		Map map = new HashMap<>();
		map.put("token", token);
		map.put("ApiVersion", BuildConfig.ApiVersion + "");
		OkHttpHelper.getInstance().post(API.getTaskCancelCount(), map, new BaseCallback<String>() {

			@Override
			public void onFailure(Request request, IOException e) {
				showError(2, "网络失败，请稍后再试");
			}

			@Override
			public void onSuccess(Response response, String json) {

				String msg;
				boolean suc;
				int status;
				int cancelCount;
				// Monthly limit: with cancelCount 1 the dialog offers 1 remaining cancellation,
				// and with 2 or more the cancel is refused.
				int cancelCountAllows = 2;
				JSONObject jsondobj;

				try {
					jsondobj = new JSONObject(json);
					suc = jsondobj.getBoolean("success");
					status = jsondobj.optInt("code");
					msg = jsondobj.optString("msg");

					// A response without success=true or without a data object is treated like a
					// network failure.
					if (suc && jsondobj.has("data")) {
						JSONObject jsondata = jsondobj.getJSONObject("data");
						cancelCount = jsondata.getInt("cancelCount");

						/**
						 * <p>当本月取消次数大于等于可允许值时，不再允许取消 </p>
						 */
						if (cancelCount >= cancelCountAllows) {
							showError(2, "本月取消次数已达上限" + cancelCountAllows + "次");
						} else {
							final ConfirmDialog dialog = new ConfirmDialog(getActivity(),
									"本月剩余取消次数 " + (cancelCountAllows - cancelCount) + " 次, 是否继续取消?", "否", "是",
									false);
							dialog.show();
							dialog.setClickListener(new ConfirmDialog.ClickListenerInterface() {
								@Override
								public void doConfirm() {
									dialog.dismiss();
									// The cancel request is sent only after the user confirms; "否"
									// just closes the dialog.
									cancelTask(scheduleId);
								}

								@Override
								public void doCancel() {

									dialog.dismiss();
								}
							});
						}

					} else {
						showError(2, "网络失败，请稍后再试");
					}

				} catch (JSONException e) {
					// A malformed body, or a missing "success" or "cancelCount" key, ends up here
					// with the generic network message.
					showError(2, "网络失败，请稍后再试");
				}

			}
		});
	}

	/**
	 * 取消任务
	 *
	 * @param scheduleId
	 */
	public void cancelTask(long scheduleId) {
		String token = SharedPreferencesUtils.getValue(getActivity(), "user", "token", "");
		Map map = new HashMap<>();
		map.put("token", token);
		map.put("ApiVersion", BuildConfig.ApiVersion + "");
		map.put("scheduleId", scheduleId + "");
		OkHttpHelper.getInstance().post(API.taskCancel(), map, new BaseCallback<String>() {

			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
				showError(2, "网络失败，请稍后再试");
			}

			@Override
			public void onSuccess(Response response, String json) {
				JSONObject jsonobj;
				try {
					jsonobj = new JSONObject(json);
					boolean suc = jsonobj.getBoolean("success");
					int status = jsonobj.optInt("code");
					String msg = jsonobj.optString("msg");
					// On success the server's message is shown with code 3 and page one is
					// reloaded so the cancelled status appears; on failure the server's code is
					// passed on to showError.
					if (suc) {
						showError(3, msg);
						data.clear();
						getdata(type, 1, 10, false);
					} else {
						showError(status, msg);
					}
				} catch (JSONException e) {
					// A parse failure is only printed, so the user gets no feedback and the list
					// stays as it was.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Adapter over the shared list; getCount reads its list field while getView reads the outer
	 * data field, and both point to the same instance.
	 */
	private class MyTaskAdapter extends BaseAdapter{

		private ArrayList<TaskBean> list;
		private LayoutInflater mInflater;
		
		public MyTaskAdapter(Context context,ArrayList<TaskBean> list){
			this.list=list;
			mInflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index rather than the TaskBean; row contents come from data in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	/**
	 * Inflates a fresh row on every call and fills a new holder, then sets the type badge, cover
	 * image, check-in and check-out lines and status labels from the bean.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskBean bean = data.get(position);

		//是否为紧急求助 0：不是  1：是 2：随手公益
		int isEmergency = bean.getIsEmergency();

		convertView = mInflater.inflate(R.layout.item_mytask, null);
		MyTaskViewHolder holder = new MyTaskViewHolder();

		holder.taskId = bean.getTaskId();
		holder.scheduleId = bean.getScheduleId();

		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.where = (TextView) convertView.findViewById(R.id.where);
		holder.timeLable = (TextView) convertView.findViewById(R.id.time_lable);
		holder.time = (TextView) convertView.findViewById(R.id.time);
		holder.img = (ImageView) convertView.findViewById(R.id.img);
		holder.state = (TextView) convertView.findViewById(R.id.state);
		holder.state2 = (TextView) convertView.findViewById(R.id.state2);
		holder.verify = (ImageView) convertView.findViewById(R.id.verify);
		holder.ll_point = (LinearLayout) convertView.findViewById(R.id.ll_point);
		holder.point = (TextView) convertView.findViewById(R.id.point);

		holder.emergent = (TextView) convertView.findViewById(R.id.emergent);
		holder.normal = (TextView) convertView.findViewById(R.id.normal);
		holder.suishou = (TextView) convertView.findViewById(R.id.suishou);

		holder.checkIn = (LinearLayout) convertView.findViewById(R.id.checkIn);
		holder.checkInTime = (TextView) convertView.findViewById(R.id.checkInTime);
		holder.checkOut = (LinearLayout) convertView.findViewById(R.id.checkOut);
		holder.checkOutTime = (TextView) convertView.findViewById(R.id.checkOutTime);

		convertView.setTag(holder);

		// Points are hidden by default and shown only for status "14".
		holder.ll_point.setVisibility(View.GONE);
		holder.title.setText(bean.getName());
		holder.where.setText(bean.getStationName());
		String beginTime = DateUtils.formateDate(bean.getBeginTime(), "MM月dd日 HH:mm");
		String endTime = DateUtils.formateDate(bean.getEndTime(), "MM月dd日 HH:mm");
		holder.time.setText(beginTime + "\n" + endTime);
		// Check-in and check-out lines appear only for type 0 and only when their timestamp is
		// positive; the other types always hide both.
		if(isEmergency == 0){
			if (bean.getCheckInTime() > 0L) {
				String checkInTime = DateUtils.formateDate(bean.getCheckInTime(), "MM月dd日 HH:mm");
				holder.checkInTime.setText(checkInTime);
				holder.checkIn.setVisibility(View.VISIBLE);
			} else {
				holder.checkInTime.setText("");
				holder.checkIn.setVisibility(View.GONE);
			}
			if (bean.getCheckOutTime() > 0L) {
				String checkOutTime = DateUtils.formateDate(bean.getCheckOutTime(), "MM月dd日 HH:mm");
				holder.checkOutTime.setText(checkOutTime);
				holder.checkOut.setVisibility(View.VISIBLE);
			} else {
				holder.checkOutTime.setText("");
				holder.checkOut.setVisibility(View.GONE);
			}
		}else{
			holder.checkIn.setVisibility(View.GONE);
			holder.checkOut.setVisibility(View.GONE);
		}

		// Only the badge for the item's type stays visible; type 1 uses its own placeholder and
		// error image, while types 0 and 2 share icon_taskbg.
		switch (isEmergency){
			case 0:
				holder.normal.setVisibility(View.VISIBLE);
				holder.emergent.setVisibility(View.GONE);
				holder.suishou.setVisibility(View.GONE);

				RequestOptions options = new RequestOptions()
						.placeholder(R.drawable.icon_taskbg)
						.error(R.drawable.icon_taskbg);

				Glide.with(BaseMyTaskFragment.this.requireActivity())
						.load(bean.getCoverImg())
						.apply(options).into(holder.img);

				break;
			case 1:
				holder.normal.setVisibility(View.GONE);
				holder.emergent.setVisibility(View.VISIBLE);
				holder.suishou.setVisibility(View.GONE);

				RequestOptions emergentOptions = new RequestOptions()
						.placeholder(R.drawable.emergenttaskbg)
						.error(R.drawable.emergenttaskbg);

				Glide.with(BaseMyTaskFragment.this.requireActivity())
						.load(bean.getCoverImg())
						.apply(emergentOptions).into(holder.img);
				break;
			case 2:
				holder.normal.setVisibility(View.GONE);
				holder.emergent.setVisibility(View.GONE);
				holder.suishou.setVisibility(View.VISIBLE);

				RequestOptions suishouOptions = new RequestOptions()
						.placeholder(R.drawable.icon_taskbg)
						.error(R.drawable.icon_taskbg);

				Glide.with(BaseMyTaskFragment.this.requireActivity())
						.load(bean.getCoverImg())
						.apply(suishouOptions).into(holder.img);
				break;
		}
		
		String status=bean.getStatus();
		
		// Default label state, which the status branches below override.
		holder.state.setVisibility(View.VISIBLE);
		holder.state2.setVisibility(View.GONE);
		holder.verify.setVisibility(View.GONE);
		// For type 0, statuses "00" and "10" show a cancel button that carries the bean as its
		// tag, so the click handler can read the scheduleId and start the count check.
		if (status.equals("00")) {
			holder.state.setBackgroundResource(R.drawable.task_state_checking);
			holder.state.setText("审核中");
			if((isEmergency == 0)) {
				holder.state2.setVisibility(View.VISIBLE);
				holder.state2.setText("取消");
				holder.state2.setBackgroundResource(R.drawable.task_state_checking);
				holder.state2.setTag(bean);
				holder.state2.setClickable(true);
				holder.state2.setOnClickListener(v -> {
					TaskBean task = (TaskBean) v.getTag();
					showAlertCancelDialog(task.getScheduleId());
				});
			}
		}
		if (status.equals("20")) {
			holder.state.setBackgroundResource(R.drawable.task_state_checkfail);
			holder.state.setText("审核未通过");
		}

		if (status.equals("30")) {
			holder.state.setBackgroundResource(R.drawable.task_state_checkfail);
			holder.state.setText("已取消");
		}

		if (status.equals("10")) {
			holder.state.setBackgroundResource(R.drawable.task_state_pass);
			holder.state.setText("审核通过");
			if ((isEmergency == 0)){
				holder.state2.setVisibility(View.VISIBLE);
				holder.state2.setText("取消");
				holder.state2.setBackgroundResource(R.drawable.task_state_checking);
				holder.state2.setTag(bean);
				holder.state2.setClickable(true);
				holder.state2.setOnClickListener(v -> {
					TaskBean task = (TaskBean) v.getTag();
					showAlertCancelDialog(task.getScheduleId());
				});
			}
		}
		if (status.equals("11")) {
			holder.state.setBackgroundResource(R.drawable.task_state_ing);
			holder.state.setText("任务中");
			if ((isEmergency == 0)){
				holder.state2.setVisibility(View.VISIBLE);
				holder.state2.setText("取消");
				holder.state2.setBackgroundResource(R.drawable.task_state_checkfail);

			}
			// For types 1 and 2, the second label shows the report state: a non-null getUpload
			// counts as reported.
			if ((isEmergency == 1) || (isEmergency == 2)) {
				holder.state2.setVisibility(View.VISIBLE);
				if (bean.getUpload() != null) {
					holder.state2.setText("已上报");
					holder.state2.setBackgroundResource(R.drawable.task_state_pass);
				} else {
					holder.state2.setText("未上报");
					holder.state2.setBackgroundResource(R.drawable.task_state_checking);
				}
			}

		}
		if (status.equals("12") || status.equals("13")) {
			holder.state.setBackgroundResource(R.drawable.task_state_checking);
			holder.state.setText("服务完成待评分");
			if ((isEmergency == 1) || (isEmergency == 2)) {
				holder.state2.setVisibility(View.VISIBLE);
				if (bean.getUpload() != null) {
					holder.state2.setText("已上报");
					holder.state2.setBackgroundResource(R.drawable.task_state_pass);
				} else {
					holder.state2.setText("未上报");
					holder.state2.setBackgroundResource(R.drawable.task_state_checking);
				}
			}
		}
		// Status "14" replaces the state label with the score line and the verify icon.
		if (status.equals("14")) {
			holder.ll_point.setVisibility(View.VISIBLE);
			holder.point.setText("   " + bean.getScore() + "积分");
			holder.state.setVisibility(View.GONE);
			holder.verify.setVisibility(View.VISIBLE);
			if ((isEmergency == 1) || (isEmergency == 2)) {
				holder.state2.setVisibility(View.VISIBLE);
				if (bean.getUpload() != null) {
					holder.state2.setText("已上报");
					holder.state2.setBackgroundResource(R.drawable.task_state_pass);
				} else {
					holder.state2.setText("未上报");
					holder.state2.setBackgroundResource(R.drawable.task_state_checking);
				}
			}
		}
		if (status.equals("15")) {
			holder.state.setBackgroundResource(R.drawable.task_state_checkfail);
			holder.state.setText("已过期");
			if ((isEmergency == 1) || (isEmergency == 2)) {
				holder.state2.setVisibility(View.VISIBLE);
				if (bean.getUpload() != null) {
					holder.state2.setText("已上报");
					holder.state2.setBackgroundResource(R.drawable.task_state_pass);
				} else {
					holder.state2.setText("未上报");
					holder.state2.setBackgroundResource(R.drawable.task_state_checking);
				}
			}
		}
		return convertView;
	}
}

	/**
	 * Per-row view references plus the ids copied from the bean when the row is built.
	 */
	public final class MyTaskViewHolder {
		public TextView title;
		public TextView where;
		public TextView time;
		public TextView timeLable;
		public ImageView img;
		public TextView state;
		public TextView state2;// 取消按钮或上报状态
		public ImageView verify;
		public LinearLayout ll_point;
		public TextView point;
		public TextView emergent;// 紧急求助
		public TextView normal;// 普通消息
		public TextView suishou;// 随手公益

		public LinearLayout checkIn; // checkIn point
		public TextView checkInTime; // checkIn time
		public  LinearLayout checkOut; // checkout point
		public TextView checkOutTime; // checkout time

		public long taskId;
		public long scheduleId;
	}
	
	/**
	 * May be left unset; every use of the listener checks it for null.
	 */
	public void setTaskScrollListener(TaskScrollListener taskScrollListener) {
		this.taskScrollListener = taskScrollListener;
	}
}
