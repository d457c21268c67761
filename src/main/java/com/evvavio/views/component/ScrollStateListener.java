/*
 * Rechecks whether the list is at its top on every scroll callback, both position and state
 * changes, by handing the list to the layout's updateListAtTop.
 */
package com.evvavio.views.component;

import android.widget.AbsListView;

class ScrollStateListener implements AbsListView.OnScrollListener {
    final DXScrollLayout layout;

    ScrollStateListener(DXScrollLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        layout.updateListAtTop(listView);
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        layout.updateListAtTop(listView);
    }
}
