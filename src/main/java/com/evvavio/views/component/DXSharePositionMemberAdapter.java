/*
 * Supplies a ListView with one row per PoiListItem and keeps the selected row index plus a
 * SelectPointActionListener that callers fetch through getListener. Rows are built by
 * SharePositionViewHolder on first use, kept in the row view's tag, and rebound by index on every
 * getView call.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvavio.model.PoiListItem;

import java.util.ArrayList;

public class DXSharePositionMemberAdapter extends BaseAdapter {

    Context context;
    ArrayList<PoiListItem> members;
    SelectPointActionListener listener;

    /**
     * Starts at 0, so the first row counts as selected until a caller changes it.
     */
    private int selectedPosition = 0;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public DXSharePositionMemberAdapter(Context context) {
        this.context = context;
        members = new ArrayList<>();
    }

    public void setListener(SelectPointActionListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself and does not call notifyDataSetChanged, so the caller must
     * refresh the list.
     */
    public void setMembers(ArrayList<PoiListItem> members) {
        this.members = members;
    }

    public SelectPointActionListener getListener() {
        return listener;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        SharePositionViewHolder holder;
        if (view == null) {
            // No recycled row exists here, so the holder builds the row and its rootLayout becomes
            // the returned view.
            holder = new SharePositionViewHolder(this, view, index);
            view = holder.rootLayout;
            view.setClickable(true);
            view.setTag(holder);
        } else {
            holder = (SharePositionViewHolder) view.getTag();
        }
        // Runs on both paths, so a recycled row is refilled with the data for the new index.
        holder.bind(index);

        return view;
    }
}
