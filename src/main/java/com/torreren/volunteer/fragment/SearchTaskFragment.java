/*
 * Shows a task-search screen: a pull-to-refresh list of all tasks, with a header holding a
 * swipeable carousel of squadron tasks laid out three per page. Two server requests feed it, both
 * sent with the token saved in shared preferences. getSquadron fills the carousel, and getAllTask
 * appends pages of ten tasks to the shared data list behind the list adapter. Pull-to-refresh, the
 * retry button on the network-error view, and returning from a task detail opened with request
 * code 456 each reset page to 1 and repeat both requests. Touch and scroll events on the list are
 * passed on to an optional TaskScrollListener.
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

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torreren.volunteer.BuildConfig;
import com.torreren.volunteer.R;
import com.torreren.volunteer.activity.TaskDetailActivity;
import com.torreren.volunteer.bean.SquadronTask;
import com.torreren.volunteer.bean.TaskBean;
import com.torreren.volunteer.listener.TaskScrollListener;
import com.torreren.volunteer.utils.API;
import com.torreren.volunteer.utils.BaseCallback;
import com.torreren.volunteer.utils.DateUtils;
import com.torreren.volunteer.utils.OkHttpHelper;
import com.torreren.volunteer.utils.SharedPreferencesUtils;
import com.torreren.volunteer.utils.Utils;
import com.torreren.volunteer.widgets.RefreshListView;
import com.torreren.volunteer.widgets.ViewPagerIndicator;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own pull-to-refresh listener and as the click listener for carousel cards; each card
 * carries its TaskBean as its view tag.
 */
public class SearchTaskFragment extends BaseFragment implements
        RefreshListView.IWaterDropListViewListener,
		View.OnClickListener {
	private SearchTaskAdapter searchTaskAdapter;
	private RefreshListView listView;
	/**
	 * Backing list for searchTaskAdapter, which holds this same instance, so changes here show
	 * after notifyDataSetChanged.
	 */
	private ArrayList<TaskBean> data = new ArrayList<>();
	private SearchPagerAdapter searchPagerAdapter;
	/**
	 * Carousel pages, shared by reference with searchPagerAdapter; each entry is one LinearLayout
	 * holding up to three task cards.
	 */
	private ArrayList<View> views = new ArrayList<>();
	private View rootView;
	private ViewPager viewPager_searchTask;
	private LinearLayout dotLine;
	/**
	 * The next page getAllTask is asked for; onLoadMore raises it and a failed load sets it back
	 * to the failed page minus one.
	 */
	private int page = 1;
	private RelativeLayout emptyView;
	private View noContent;
	private TaskScrollListener taskScrollListener;
	/**
	 * Full-size layout params used when the network-error view is added to the list's parent.
	 */
	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	private TextView tips;
	private ViewGroup parent;
	private View netException;
	/**
	 * Posts the refresh and load-more requests one second after the gesture.
	 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_searchtask, container, false);
		initView();
		return rootView;
	}

	private void initView() {
		// The carousel and its empty-state views live in one inflated header that is added to the
		// list as a header row.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_viewpager, null);
		emptyView = (RelativeLayout) view.findViewById(R.id.emptyview);
		noContent = view.findViewById(R.id.alltaskdefult);
		viewPager_searchTask = (ViewPager) view.findViewById(R.id.viewpager_searchtask);
		dotLine = (LinearLayout) view.findViewById(R.id.dotline);
		searchPagerAdapter = new SearchPagerAdapter(views);
		viewPager_searchTask.setAdapter(searchPagerAdapter);
		listView = (RefreshListView) rootView.findViewById(R.id.listview);
		listView.setWaterDropListViewListener(this);
		// Load-more stays off until getAllTask gets back a full page of ten or more.
		listView.setPullLoadEnable(false);
		listView.addHeaderView(view);
		searchTaskAdapter = new SearchTaskAdapter(getActivity(), data);
		listView.setAdapter(searchTaskAdapter);
		listView.setOnItemClickListener((parent, view1, position, id) -> {
			Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
			// Positions count the header rows ahead of the data rows, so subtracting 2 gives the
			// index in data; the first task row is taken to be at position 2.
			intent.putExtra("taskid", data.get(position - 2).getTaskId());
			startActivityForResult(intent,456);
		});
		// The error view is placed in this parent at child index 1; the network callbacks remove
		// whatever sits at that index before adding it again, so failures do not stack copies.
		parent = (ViewGroup) listView.getParent();

		netException = LayoutInflater.from(getActivity()).inflate(R.layout.netexception, null, false);
		TextView refresh = (TextView) netException.findViewById(R.id.refrshe);
		tips = (TextView) netException.findViewById(R.id.tips);


		getSquadron();
		// type false here only stops the load-more indicator; nothing is cleared before the first
		// page.
		getAllTask(1, 10,false);
		// Dragging hides the QR element and lifting shows it; returning false leaves the touch to
		// the list for scrolling.
		listView.setOnTouchListener((v, event) -> {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					break;
				case MotionEvent.ACTION_MOVE:

					if(taskScrollListener!=null) {
						taskScrollListener.hidenQr();
					}
					break;
				case MotionEvent.ACTION_UP:

					if(taskScrollListener!=null) {
						taskScrollListener.showQr();
					}
					break;
				default:
					break;
			}

			return false;
		});

		listView.setOnScrollListener(new RefreshListView.OnXScrollListener() {
			@Override
			public void onXScrolling(View view) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {

				View c = view.getChildAt(0);
				if (c == null) {
					return;
				}
				int firstVisiblePosition = view.getFirstVisiblePosition();
				int top = c.getTop();
				// Estimates the scroll distance by treating every row as tall as the first visible
				// one: with first visible position 3, row height 200 and top -50, i = 50 + 600 =
				// 650.
				int i = -top + firstVisiblePosition * c.getHeight();
				if (taskScrollListener != null) {
					taskScrollListener.scrolltotop(listView, i);
				}
			}
		});
		// Retry clears the list at once and reloads page 1 and the carousel.
		refresh.setOnClickListener(v -> {
			page = 1;
			getSquadron();
			data.clear();
			searchTaskAdapter.notifyDataSetChanged();
			getAllTask(1, 10,false);
		});
	}

					/**
					 * Any result from the detail screen with code 456, whatever its resultCode,
					 * reloads both sections from page 1.
					 */
					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent intent) {
						super.onActivityResult(requestCode, resultCode, intent);

						switch (requestCode){
							case 456:

                                page = 1;
                                 getSquadron();
                                data.clear();
                                searchTaskAdapter.notifyDataSetChanged();
                                getAllTask(1, 10,false);

								break;
						}
					}


					/**
	 * 获取头部Viewpager数据
	 */
	private void initViewPageData(List<TaskBean> dataList) {
		// Pages hold three cards each, and the pager's height is 160dp per card on the fullest
		// page: seven tasks give pages of 3, 3 and 1 and a height of 160 × 3 = 480dp.
		views.clear();
		int min = Math.min(dataList.size(), 3);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				Utils.dip2px(getActivity(), 160 * min));
		viewPager_searchTask.setLayoutParams(params);
		LinearLayout linearLayout = null;
		for (int i = 0; i < dataList.size(); i++) {
			int position = i + 1;
			TaskBean temp = dataList.get(i);
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_mytask, null);
			TextView title = view.findViewById(R.id.title);
			TextView where = view.findViewById(R.id.where);
			TextView time = view.findViewById(R.id.time);
			ImageView img = view.findViewById(R.id.img);
			TextView enroll = view.findViewById(R.id.enroll);
			TextView redstate = view.findViewById(R.id.redstate);
			TextView emergent = view.findViewById(R.id.emergent);
			TextView normal = view.findViewById(R.id.normal);
			TextView suishou = view.findViewById(R.id.suishou);
			View line = view.findViewById(R.id.line);
			LinearLayout ll_enroll = view.findViewById(R.id.ll_enroll);
			ll_enroll.setVisibility(View.VISIBLE);

			// Exactly one of the three badges is shown for isEmergency 0, 1 or 2; other values
			// show none.
			switch (temp.getIsEmergency()) {
				case 0:
					normal.setVisibility(View.VISIBLE);
					break;
				case 1:
					emergent.setVisibility(View.VISIBLE);
					break;
				case 2:
					suishou.setVisibility(View.VISIBLE);
					break;
			}
			if (temp.getIsNew() == 1) {
				redstate.setVisibility(View.VISIBLE);
				title.setTextColor(getResources().getColor(R.color.color_151515));
				where.setTextColor(getResources().getColor(R.color.color_151515));
				time.setTextColor(getResources().getColor(R.color.color_151515));
				enroll.setTextColor(getResources().getColor(R.color.color_151515));

			} else {
				redstate.setVisibility(View.GONE);
				title.setTextColor(getResources().getColor(R.color.color_999999));
				where.setTextColor(getResources().getColor(R.color.color_999999));
				time.setTextColor(getResources().getColor(R.color.color_999999));
				enroll.setTextColor(getResources().getColor(R.color.color_999999));
			}
			Glide.with(requireActivity()).load(temp.getCoverImg()).into(img);
			title.setText(temp.getName());
			String stations = temp.getStations();
			// An empty station string shows a fixed label in place of a station list.
			if (stations.equalsIgnoreCase("")) {
				where.setText("不限站点");
			} else {
				where.setText(temp.getStations());

			}
			enroll.setText(DateUtils.formateDate(temp.getEnrollEnd(), "MM月dd日 HH:mm"));
			time.setText(DateUtils.formateDate(temp.getTaskBegin(), "MM月dd日 HH:mm")
					+ "\n" + DateUtils.formateDate(temp.getTaskEnd(), "MM月dd日 HH:mm"));
			view.setTag(temp);
			view.setOnClickListener(this);
			// The divider is hidden under the last card of each page: for seven tasks, at
			// positions 3, 6 and 7.
			if (position % 3 == 0 || (i == dataList.size() - 1 && position % 3 != 0))
				line.setVisibility(View.INVISIBLE);

			// A new page container starts at i = 0, 3, 6 and so on, so linearLayout is never null
			// when a card is added.
			if (i % 3 == 0) {
				linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_myzhongduitask, null);
			}
			linearLayout.addView(view);

			// A page is stored once it has three cards or once the last task is reached.
			if (position % 3 == 0 || (i == dataList.size() - 1 && position % 3 != 0)) {
				views.add(linearLayout);
			}
		}
		dotLine.removeAllViews();
		// Dots are cleared each time, and the page indicator is only attached when there are two
		// or more pages.
		if (views.size() > 1) {
			viewPager_searchTask.addOnPageChangeListener(new ViewPagerIndicator(getActivity(), viewPager_searchTask, dotLine, views.size()));
		}
		// getItemPosition returns POSITION_NONE, so this makes the pager rebuild all pages from
		// views.
		searchPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// Passing type true makes getAllTask clear data and stop the refresh indicator before page
		// 1 comes back.
		handler.postDelayed(() -> {
			page = 1;
			getSquadron();
			getAllTask(1, 10,true);
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// The page number advances before the request is made; a failed request sets it back.
		page++;
		// The delayed request reads page when it runs, so it uses the value set just above.
		handler.postDelayed(() ->{
			getAllTask(page, 10,false);
		},1000);
	}

	@Override
	public void onClick(View view) {
		// The tag is the TaskBean set on the card in initViewPageData.
		TaskBean taskBean = (TaskBean) view.getTag();
		Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
		intent.putExtra("taskid", taskBean.getTaskId());
		startActivityForResult(intent,456);
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public static final class SearchTaskViewHolder {
		public TextView title;
		TextView where;
		TextView time;
		ImageView img;
		LinearLayout ll_enroll;
		TextView enroll;
		TextView redstate;
		TextView emergent;
		TextView normal;
		TextView suishou;
	}

	/**
	 * Shows the prebuilt page views held in the shared list; it creates no views itself.
	 */
	private static class SearchPagerAdapter extends PagerAdapter {
		private ArrayList<View> dataList;

		SearchPagerAdapter(ArrayList<View> dataList) {
			this.dataList = dataList;

		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int i) {
			// The stored page view itself is added and returned as the key, which isViewFromObject
			// matches by identity.
			container.addView(dataList.get(i));
			return dataList.get(i);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}
	}

	/**
	 * 获取中队和分队任务
	 */
	public void getSquadron(){
		// An empty token is sent when no token is saved.
		String token = SharedPreferencesUtils.getValue(getActivity(), "user", "token", "");
		Map<String,String> map = new HashMap<>();
		map.put("token",token);
		map.put("ApiVersion",""+ BuildConfig.ApiVersion);
		OkHttpHelper.getInstance().post(API.getSquadron(), map, new BaseCallback<SquadronTask>() {
			@Override
			public void onFailure(Request request, IOException e) {
				if (!isAdded()) return;
				// Only connection and timeout failures set the message text; any other IOException
				// still shows the error view with its previous text.
				if (e instanceof ConnectException){
					tips.setText("     当前网络不可用 \n请检查你的网络设置");
					showError(1,"当前网络不可用,请检查你的网络设置");
				}
				if (e instanceof SocketTimeoutException){
					tips.setText("  加载失败 \n请刷新重试");
					showError(1,"加载失败,请刷新重试");
				}


				if (parent.getChildCount()>=2){
					parent.removeViewAt(1);
				}
				parent.addView(netException,params);


			}

			@Override
			public void onSuccess(Response response, SquadronTask squadronTask) {
				if (!isAdded()) return;
				// A response of any kind removes the error view at index 1 before the result is
				// handled.
				if (parent.getChildCount()>=2){
					parent.removeViewAt(1);

				}
				if (squadronTask.success){
					List<TaskBean> squadronTaskData = null;
					if (squadronTask.getData()!=null&&squadronTask.getData().size()>0){
						boolean b = true;
						squadronTaskData = squadronTask.getData();
						// drop every task that carries an infoId
						while (b){
							// The scan restarts after each removal, because removing from a list
							// while a for-each loop walks it throws
							// ConcurrentModificationException; this removes items from the list
							// getData returned.
							b = false;
							for (TaskBean item:squadronTaskData){
								if (item.getInfoId()!=null){
									squadronTaskData.remove(item);
									b = true;
									break;
								}
							}
						}

					}

					// The carousel is only rebuilt when at least one task is left after filtering;
					// otherwise the empty-state view is shown.
					if (squadronTaskData!=null&&squadronTaskData.size()>0){
						initViewPageData(squadronTaskData);
						emptyView.setVisibility(View.GONE);
					}else{
						emptyView.setVisibility(View.VISIBLE);
					}

				}else{

					showError(2,squadronTask.msg);
				}
			}
		});
	}


	/**
	 * Displays the fragment's data list, which it shares by reference; getItem returns the
	 * position rather than the TaskBean.
	 */
	private class SearchTaskAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private ArrayList<TaskBean> list;

		SearchTaskAdapter(Context context, ArrayList<TaskBean> list){
			this.list = list;
			mInflater = LayoutInflater.from(context);
		}


		@Override
		public int getCount() {
			return  list.size();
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
			SearchTaskViewHolder holder;
			// A new row is inflated only when there is no recycled view; recycled rows reuse the
			// holder stored in their tag.
			if (view == null){
				view = mInflater.inflate(R.layout.item_mytask, null);
				holder = new SearchTaskViewHolder();
				holder.title = view.findViewById(R.id.title);
				holder.where = view.findViewById(R.id.where);
				holder.time = view.findViewById(R.id.time);
				holder.img = view.findViewById(R.id.img);
				holder.ll_enroll = view.findViewById(R.id.ll_enroll);
				holder.enroll = view.findViewById(R.id.enroll);
				holder.redstate = view.findViewById(R.id.redstate);
				holder.emergent = view.findViewById(R.id.emergent);
				holder.normal = view.findViewById(R.id.normal);
				holder.suishou = view.findViewById(R.id.suishou);
				view.setTag(holder);
			}else{
				holder = (SearchTaskViewHolder) view.getTag();
			}
			TaskBean item = list.get(i);
			holder.title.setText(item.getName());
			holder.time.setText(DateUtils.formateDate(item.getTaskBegin(),"MM月dd日 HH:mm")
					+"\n"+ DateUtils.formateDate(item.getTaskEnd(),"MM月dd日 HH:mm"));
			String stations = item.getStations();
			if (stations.equalsIgnoreCase("")){

				holder.where.setText("不限站点");
			}else{
				holder.where.setText(item.getStations());
			}
			holder.ll_enroll.setVisibility(View.VISIBLE);
			holder.enroll.setText(DateUtils.formateDate(item.getEnrollEnd(),"MM月dd日 HH:mm"));
			if (item.getIsNew()==1){
				holder.redstate.setVisibility(View.VISIBLE);
				holder.title.setTextColor(getResources().getColor(R.color.color_151515));
				holder.where.setTextColor(getResources().getColor(R.color.color_151515));
				holder.time.setTextColor(getResources().getColor(R.color.color_151515));
				holder.enroll.setTextColor(getResources().getColor(R.color.color_151515));

			}else{
				holder.redstate.setVisibility(View.GONE);
				holder.title.setTextColor(getResources().getColor(R.color.color_999999));
				holder.where.setTextColor(getResources().getColor(R.color.color_999999));
				holder.time.setTextColor(getResources().getColor(R.color.color_999999));
				holder.enroll.setTextColor(getResources().getColor(R.color.color_999999));
			}

			// All three badges are set on every bind because a recycled row may still show the
			// badge of an earlier task.
			switch (item.getIsEmergency()){
				case 0:
					holder.normal.setVisibility(View.VISIBLE);
					holder.emergent.setVisibility(View.GONE);
					holder.suishou.setVisibility(View.GONE);
				break;
				case 1:
					holder.normal.setVisibility(View.GONE);
					holder.emergent.setVisibility(View.VISIBLE);
					holder.suishou.setVisibility(View.GONE);
				break;
				case 2:
					holder.normal.setVisibility(View.GONE);
					holder.emergent.setVisibility(View.GONE);
					holder.suishou.setVisibility(View.VISIBLE);
					break;

			}

			// The same drawable stands in while the cover loads and when it fails to load.
			RequestOptions options = new RequestOptions()
					.placeholder(R.drawable.emergenttaskbg)
					.error(R.drawable.emergenttaskbg);
			Glide.with(requireActivity()).load(item.getCoverImg()).apply(options).into(holder.img);
			return view;
		}
	}

	/**
	 * type true is a refresh: data is cleared and the refresh indicator stopped before the
	 * request; false only stops the load-more indicator. A successful page is appended to data.
	 */
	public void getAllTask(int pageNum, int pageSize,boolean type){

		if (type){
			data.clear();
			searchTaskAdapter.notifyDataSetChanged();
			listView.stopRefresh();
		}else{
			listView.stopLoadMore();
		}
		String token = SharedPreferencesUtils.getValue(getActivity(), "user", "token", "");
		Map<String,String> map = new HashMap<>();
		map.put("token",token);
		map.put("ApiVersion", ""+BuildConfig.ApiVersion);
		map.put("pageNum",""+pageNum);
		map.put("pageSize",""+pageSize);
		OkHttpHelper.getInstance().post(API.getAllTask(), map, new BaseCallback<SquadronTask>() {
			@Override
			public void onFailure(Request request, IOException e) {
				if (!isAdded()) return;
				// The failed page is asked for again by the next load.
				page = pageNum - 1;
				showError(2, "网络失败，请稍后再试");
			}

			@Override
			public void onSuccess(Response response, SquadronTask squadronTask) {
				if (!isAdded()) return;
				if (squadronTask.success){
					// An empty or missing page adds nothing and leaves the no-content view as it
					// was.
					if (squadronTask.getData()!=null&&squadronTask.getData().size()>0){
						noContent.setVisibility(View.GONE);
						data.addAll(squadronTask.getData());
						// Load-more is switched on by a page of ten or more and is never switched
						// off again in this method.
						if(squadronTask.getData().size()>=10){
							listView.setPullLoadEnable(true);
						}
						searchTaskAdapter.notifyDataSetChanged();
					}

				}else{

					showError(2,squadronTask.msg);
				}
			}
		});

	}


	/**
	 * Receives the listener that gets the scroll offsets and the QR hide and show calls; while it
	 * is null those events are dropped.
	 */
	public void setTaskScrollListener(TaskScrollListener taskScrollListener) {
		this.taskScrollListener = taskScrollListener;
	}
}
