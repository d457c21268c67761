/*
 * A Runnable that, when run, smooth-scrolls the inner listView of the given DXSearchResultListView
 * to the position captured at construction.
 */
package com.evvavio.views.component;

class ScrollToPositionTask implements Runnable {
    final int position;
    final DXSearchResultListView listView;

    ScrollToPositionTask(DXSearchResultListView listView, int position) {
        this.listView = listView;
        this.position = position;
    }

    @Override
    public void run() {
        listView.listView.smoothScrollToPosition(position);
    }
}
