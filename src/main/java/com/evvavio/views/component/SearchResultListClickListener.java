/*
 * Forwards a tap to the list view's listListener as onHeaderClick. The ViewUtils.isFastClick()
 * check runs first, and the tap is dropped when it returns true or when no listener is set.
 */
package com.evvavio.views.component;

import android.view.View;

import com.evvavio.utlis.ViewUtils;

class SearchResultListClickListener implements View.OnClickListener {
    final DXSearchResultListView listView;

    SearchResultListClickListener(DXSearchResultListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) return;

        if (listView.listListener != null) {
            listView.listListener.onHeaderClick();
        }
    }
}
