/*
 * Reports a tap on a LinearLayout row as onItemClick2 with the position parsed from its tag, and
 * does nothing when the adapter has no listener.
 */
package com.evvavio.views.component;

import android.view.View;
import android.widget.LinearLayout;

class SelectPointItemClickListener implements View.OnClickListener {
    final DXSelectPointResultAdapter adapter;

    SelectPointItemClickListener(DXSelectPointResultAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        int index = Integer.parseInt(String.valueOf(((LinearLayout) view).getTag()));

        if (adapter.listener != null) adapter.listener.onItemClick2(index);
    }
}
