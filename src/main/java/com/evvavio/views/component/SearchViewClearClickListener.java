/*
 * Forwards a tap to the owning DXSearchView's listener as onClearClick, and ignores taps while
 * that listener is null.
 */
package com.evvavio.views.component;

import android.view.View;

class SearchViewClearClickListener implements View.OnClickListener {
    final DXSearchView searchView;

    SearchViewClearClickListener(DXSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onClick(View v) {
        if (searchView.listener != null) searchView.listener.onClearClick();
    }
}
