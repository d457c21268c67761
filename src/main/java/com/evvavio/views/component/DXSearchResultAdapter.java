/*
 * Supplies PoiListItem rows to a ListView and hands row construction and data binding to
 * SearchResultViewHolder, which receives this adapter and the row position. The selected index is
 * only stored here. DXSearchResultListView changes it through refreshSelection, which also calls
 * notifyDataSetChanged so visible rows rebind.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvavio.model.PoiListItem;

import java.util.ArrayList;

/**
 * ListView adapter over PoiListItem rows; each row's views come from SearchResultViewHolder, and row
 * 0 counts as selected until setSelectedPosition is called.
 */
public class DXSearchResultAdapter extends BaseAdapter {
    ArrayList<PoiListItem> items = null;
    Context context;
    SelectPointActionListener listener = null;
    private int selectedPosition = 0;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setListener(SelectPointActionListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up only after
     * notifyDataSetChanged.
     */
    public void setItems(ArrayList<PoiListItem> items) {
        this.items = items;
    }

    public SelectPointActionListener getListener() {
        return listener;
    }

    public DXSearchResultAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<PoiListItem>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultViewHolder holder = null;
        // For a new row, the holder is built with a null convertView and the holder's root becomes
        // the row. The holder is kept in the tag for reuse.
        if (convertView == null) {
            holder =  new SearchResultViewHolder(this, convertView, position);
            convertView = holder.rootLayout;
            convertView.setClickable(true);
            convertView.setTag(holder);
        } else {
            holder = (SearchResultViewHolder) convertView.getTag();
        }

        // Runs for new and recycled rows alike, so a reused view shows the current position's
        // data.
        holder.bind(position);
        return convertView;
    }
}
