/*
 * Forwards a tap on the header's back-button container to the owning view's listener as
 * onBackClicked, ignoring it while no listener is set.
 */
package com.evvavio.views.component;

import android.view.View;

/**
 * Click listener for the back button
 */
class BackClickListener implements View.OnClickListener {
    final RouteHeaderView owner;

    BackClickListener(RouteHeaderView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.listener != null) {
            owner.listener.onBackClicked();
        }
    }
}
