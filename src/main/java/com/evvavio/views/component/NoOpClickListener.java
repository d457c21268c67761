/*
 * Swallows clicks without acting; the list view passed in is only stored.
 */
package com.evvavio.views.component;

import android.view.View;

/**
 * Click listener that does nothing
 */
class NoOpClickListener implements View.OnClickListener {
    final DXRouteTransitListView view;

    NoOpClickListener(DXRouteTransitListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View view) {
    }
}
