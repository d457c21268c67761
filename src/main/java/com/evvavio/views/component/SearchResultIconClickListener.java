/*
 * Reports a tap on a row icon as onItemClick2 with the row position; the view must be an ImageView
 * whose tag holds an integer.
 */
package com.evvavio.views.component;

import android.view.View;
import android.widget.ImageView;

class SearchResultIconClickListener implements View.OnClickListener {
    final SearchResultViewHolder holder;

    SearchResultIconClickListener(SearchResultViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int index = Integer.parseInt(String.valueOf(((ImageView) view).getTag()));

        if (holder.adapter.listener != null) holder.adapter.listener.onItemClick2(index);
    }
}
