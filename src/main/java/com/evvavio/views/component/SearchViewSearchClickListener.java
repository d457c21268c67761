/*
 * Forwards a tap to the owning DXSearchView's listener as onSearchClick; the listener is read at
 * click time and a null one drops the tap.
 */
package com.evvavio.views.component;

import android.view.View;

class SearchViewSearchClickListener implements View.OnClickListener {
    final DXSearchView searchView;

    SearchViewSearchClickListener(DXSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onClick(View v) {
        if (searchView.listener != null) searchView.listener.onSearchClick();
    }
}
