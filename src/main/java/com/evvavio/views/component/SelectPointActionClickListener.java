/*
 * Reports a tap as onPathClick on the select-point adapter's listener; the view must be a TextView
 * whose tag converts to an integer position.
 */
package com.evvavio.views.component;

import android.view.View;
import android.widget.TextView;

class SelectPointActionClickListener implements View.OnClickListener {
    final DXSelectPointResultAdapter adapter;

    SelectPointActionClickListener(DXSelectPointResultAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        int index = Integer.parseInt(String.valueOf(((TextView) view).getTag()));

        if (adapter.listener != null) adapter.listener.onPathClick(index);
    }
}
