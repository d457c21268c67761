/*
 * Click handler that forwards taps to the text button's action listener when one is set, ignoring
 * rapid repeated taps.
 */
package com.evvavio.views.component;

import android.view.View;

import com.evvavio.utlis.ViewUtils;

class TextButtonClickListener implements View.OnClickListener {

    final DXTextButtonView view;

    TextButtonClickListener(DXTextButtonView v) {
        view = v;
    }

    @Override
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) return;
        if (view.listener != null)
            view.listener.onAction();
    }

}
