/*
 * Stacks a ListView, an initially hidden empty-state TextView and, while loading, a LoadingView
 * overlay inside one RelativeLayout. The results list is owned here and handed to the adapter by
 * reference. setResults replaces its contents, resets selection to row 0, drops any loading
 * overlay, and then either attaches the adapter or detaches it so the empty view shows. Row
 * callbacks from the adapter arrive through the SelectPointActionListener methods, which forward
 * the PoiListItem to the OnPoiActionListener and move the highlight with refreshSelection.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsanix.foundation.utils.UiUtils;
import com.velsanix.map.interfaces.view.LoadingView;
import com.evvavio.model.PoiListItem;

import java.util.ArrayList;
import java.util.List;

public class DXSearchResultListView extends RelativeLayout implements SelectPointActionListener {
    protected OnSearchResultHeaderClickListener listListener;
    protected OnPoiActionListener listener;
    protected int listId = 0x0F010005;
    private TextView emptyView;
    ListView listView = null;
    /**
     * Guards showLoading so a second call before the overlay is removed does not stack another
     * LoadingView.
     */
    private boolean loading = false;

    private LoadingView loadingView;

    private DXSearchResultAdapter adapter = null;

    private ArrayList<PoiListItem> results = new ArrayList<PoiListItem>();

    public DXSearchResultListView(Context context) {
        super(context);
        this.buildViews();

    }

    /**
     * Stores the index in the adapter and queues the scroll so it runs later on the UI thread,
     * after this call returns. notifyDataSetChanged then rebinds visible rows with the new
     * highlight.
     */
    private void refreshSelection(int selection) {
        adapter.setSelectedPosition(selection);
        listView.post(new ScrollToPositionTask(this, selection));
        adapter.notifyDataSetChanged();
    }

    public ArrayList<PoiListItem> getResults() {
        return results;
    }
    /**
     * Gives the empty view and the list the same fixed pixel height. It requires buildViews to
     * have run, which the constructor ensures.
     */
    public void setListHeight(int height){
        ViewGroup.LayoutParams params= emptyView.getLayoutParams();
        params.height = height;
        emptyView.setLayoutParams(params);
        params= listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);

    }
    public void setListListener(OnSearchResultHeaderClickListener listener) {
        this.listListener = listener;
    }

    public void setListener(OnPoiActionListener listener) {
        this.listener = listener;
    }

    /**
     * Matches tag by reference, not equals. The first match is selected, and no match leaves the
     * selection unchanged.
     */
    public void selectByItem(Object o) {

        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).tag == o) {
                this.selectItem(i);
                break;
            }
        }

    }

    public void setResults(List<PoiListItem> results) {
        this.results.clear();
        this.adapter.setSelectedPosition(0);
        this.results.addAll(results);
        this.adapter.setItems(this.results);
        if(loadingView != null){
            loadingView.clearAnimation();
            loading = false;
            this.removeView(loadingView);
        }
        // With no rows the adapter is detached, and ListView then shows emptyView, which starts
        // GONE, because it has no adapter.
        if (results.size() < 1) {
            listView.setAdapter(null);
            listView.setEmptyView(emptyView);
        } else {
            listView.setAdapter(this.adapter);
        }


    }

    /**
     * Same as setResults, except the message also replaces the empty-view text even when rows
     * exist, so it stays for later empty results.
     */
    public void setResultsWithMessage(List<PoiListItem> results, String message) {
        this.results.clear();
        this.adapter.setSelectedPosition(0);
        this.results.addAll(results);
        this.adapter.setItems(this.results);
        if(loadingView != null){
            loadingView.clearAnimation();
            loading = false;
            this.removeView(loadingView);
        }
        if (results.size() < 1) {
            listView.setAdapter(null);
            listView.setEmptyView(emptyView);
        } else {
            listView.setAdapter(this.adapter);
        }

        this.emptyView.setText(message);


    }
    public void buildViews() {
        Context context = this.getContext();

        this.adapter = new DXSearchResultAdapter(context);
        this.adapter.setListener(this);

        this.listView = new ListView(context);
        listView.setId(listId);

        // 增加ListView
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        // listView is added before emptyView, so emptyView draws on top where both fill the
        // parent.
        LayoutParams layoutParams =
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(ALIGN_PARENT_TOP);
        layoutParams.addRule(CENTER_HORIZONTAL);
        this.addView(listView, layoutParams);

        emptyView = new TextView(context);
        emptyView.setText("没有查到相关结果");
        emptyView.setVisibility(GONE);
        emptyView.setTextColor(UiUtils.colorBlue);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(20);
        emptyView.setOnClickListener(new SearchResultListClickListener(this));

        layoutParams =
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.addView(emptyView, layoutParams);

    }

    /**
     * Only scrolls the ListView; the adapter's selected position and the listener are untouched.
     */
    public void setSelection(int i) {
        this.listView.setSelection(i);
    }

    public ListView getListView() {
        return listView;
    }


    /**
     * Negative positions and an empty list are ignored, but position must still be below
     * results.size() or get throws. The highlight moves even when no listener is set.
     */
    public void selectItem(int position) {
        if (position >= 0 && results.size() > 0) {
            refreshSelection(position);

            if (this.listener != null) {
                PoiListItem route = results.get(position);
                this.listener.onPoiSelected(route);
            }
        }
    }

    /**
     * Adds a white 248dp-high LoadingView over the list, which stays until hideLoading or a
     * setResults call removes it.
     */
    public void showLoading(){
        if(loading){
            return;
        }
        loadingView = new LoadingView(getContext());
        RelativeLayout.LayoutParams layoutParamsInner =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(248));
        loadingView.setBackgroundColor(UiUtils.colorWhite);
        this.addView(loadingView, layoutParamsInner);
        loadingView.startLoading();
        loading = true;
    }
    /**
     * Unlike selectItem, nothing happens without a listener, and the highlight moves only after
     * onPoiLocated is reported.
     */
    @Override
    public void onDetailClick(int index) {
        if (this.listener != null) {
            PoiListItem route = results.get(index);
            this.listener.onPoiLocated(route);
            refreshSelection(index);
        }
    }

    public void hideLoading(){
        if(loadingView != null){
            loadingView.clearAnimation();
            loading = false;
            this.removeView(loadingView);
        }
    }
    /**
     * Reports onPoiDeleted but leaves results unchanged, so the row stays and becomes the
     * highlighted one.
     */
    @Override
    public void onPathClick(int index) {
        if (this.listener != null) {
            PoiListItem route = results.get(index);
            this.listener.onPoiDeleted(route);
            refreshSelection(index);
        }
    }

    /**
     * Returns -1 only while no adapter exists.
     */
    public int getSelectedPosition() {
        if(this.adapter != null) {
            return this.adapter.getSelectedPosition();
        } else {
            return -1;
        }
    }

    /**
     * Like selectItem, but gated on the listener and with no range check on index.
     */
    @Override
    public void onItemClick2(int index) {
        if (this.listener != null) {
            PoiListItem route = results.get(index);
            this.listener.onPoiSelected(route);
            refreshSelection(index);
        }
    }
}
