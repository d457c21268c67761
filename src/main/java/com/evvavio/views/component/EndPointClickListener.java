/*
 * Reports a tap on the end-point label as onEndClicked to the owner's listener; taps are dropped
 * while no listener is set.
 */
package com.evvavio.views.component;

import android.view.View;

class EndPointClickListener implements View.OnClickListener {
    final RouteHeaderView owner;

    EndPointClickListener(RouteHeaderView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.listener != null) {
            owner.listener.onEndClicked();
        }
    }
}
