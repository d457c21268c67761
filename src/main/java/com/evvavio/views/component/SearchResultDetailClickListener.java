/*
 * Turns a tap on a details button into onDetailClick on the search-result adapter's listener,
 * using the position stored in the tapped LinearLayout's tag.
 */
package com.evvavio.views.component;

import android.view.View;
import android.widget.LinearLayout;

class SearchResultDetailClickListener implements View.OnClickListener {
    final SearchResultViewHolder holder;

    SearchResultDetailClickListener(SearchResultViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int index = Integer.parseInt(String.valueOf(((LinearLayout) view).getTag()));

        if (holder.adapter.listener != null) holder.adapter.listener.onDetailClick(index);
    }
}
