/*
 * Reports a tap on a member icon as onItemClick2 on the member adapter's listener, with the
 * position parsed from the ImageView's tag.
 */
package com.evvavio.views.component;

import android.view.View;
import android.widget.ImageView;

class SharePositionIconClickListener implements View.OnClickListener {
    final SharePositionViewHolder holder;

    SharePositionIconClickListener(SharePositionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int index = Integer.parseInt(String.valueOf(((ImageView) view).getTag()));

        if (holder.adapter.listener != null) holder.adapter.listener.onItemClick2(index);
    }
}
