/*
 * Reports a tap on the back arrow image as onBackClicked to the owner's listener, if one is set.
 */
package com.evvavio.views.component;

import android.view.View;

class BackIconClickListener implements View.OnClickListener {
    final RouteHeaderView owner;

    BackIconClickListener(RouteHeaderView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.listener != null) {
            owner.listener.onBackClicked();
        }
    }
}
