/*
 * Reports a tap on a row's route button as onPathClick, parsing the position from the
 * LinearLayout's tag, and ignores the tap when there is no listener.
 */
package com.evvavio.views.component;

import android.view.View;
import android.widget.LinearLayout;

class SearchResultPathClickListener implements View.OnClickListener {
    final SearchResultViewHolder holder;

    SearchResultPathClickListener(SearchResultViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int index = Integer.parseInt(String.valueOf(((LinearLayout) view).getTag()));

        if (holder.adapter.listener != null) holder.adapter.listener.onPathClick(index);
    }
}
