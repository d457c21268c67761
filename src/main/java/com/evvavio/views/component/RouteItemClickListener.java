/*
 * Click handler for a row: reads the row position from the clicked layout's tag and passes it to
 * the adapter listener's onItemClick2.
 */
package com.evvavio.views.component;

import android.view.View;
import android.widget.LinearLayout;

class RouteItemClickListener implements View.OnClickListener {

    final SharePositionViewHolder outer;

    RouteItemClickListener(SharePositionViewHolder outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        LinearLayout ll = (LinearLayout) v;
        // The tag's text must be an integer, or parseInt throws NumberFormatException.
        int position = Integer.parseInt(String.valueOf(ll.getTag()));
        if (outer.adapter.listener != null){
            outer.adapter.listener.onItemClick2(position);
        }
    }

}
