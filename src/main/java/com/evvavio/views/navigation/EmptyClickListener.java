/*
 * Click listener for the base map controller whose onClick has no effect, so any view it is
 * attached to ignores clicks.
 */
package com.evvavio.views.navigation;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
    final AMapBaseViewController controller;

    EmptyClickListener(AMapBaseViewController controller) {
        this.controller = controller;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
    }
}
