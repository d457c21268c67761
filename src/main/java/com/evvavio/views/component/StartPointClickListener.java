/*
 * Reports a tap on the start-point label as onStartClicked to the owner's listener; taps are
 * dropped while no listener is set.
 */
package com.evvavio.views.component;

import android.view.View;

class StartPointClickListener implements View.OnClickListener {
    final RouteHeaderView owner;

    StartPointClickListener(RouteHeaderView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.listener != null) {
            owner.listener.onStartClicked();
        }
    }
}
