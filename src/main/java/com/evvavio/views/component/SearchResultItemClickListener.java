/*
 * Reports a tap on a row's text column as onItemClick2, the same callback an icon tap produces;
 * the view must be a LinearLayout tagged with its position.
 */
package com.evvavio.views.component;

import android.view.View;
import android.widget.LinearLayout;

class SearchResultItemClickListener implements View.OnClickListener {
    final SearchResultViewHolder holder;

    SearchResultItemClickListener(SearchResultViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int index = Integer.parseInt(String.valueOf(((LinearLayout) view).getTag()));

        if (holder.adapter.listener != null) holder.adapter.listener.onItemClick2(index);
    }
}
