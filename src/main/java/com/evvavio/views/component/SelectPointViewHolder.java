/*
 * Fills a title and a subtitle with the name and address of an item from the select-point
 * adapter's items list.
 */
package com.evvavio.views.component;

import android.view.View;
import android.widget.TextView;

import com.evvavio.model.PoiListItem;

class SelectPointViewHolder {
    public TextView titleView, subtitleView;

    final DXSelectPointResultAdapter adapter;

    /**
     * The constructor creates no views, so titleView and subtitleView must be assigned before bind
     * is called.
     */
    public SelectPointViewHolder(DXSelectPointResultAdapter adapter, View rootView) {
        this.adapter = adapter;

    }

    public void bind(int position) {
        if (position >= adapter.items.size()) return;

        PoiListItem info = adapter.items.get(position);
        titleView.setText(info.getName());
        subtitleView.setText(info.getAddress());
    }
}
