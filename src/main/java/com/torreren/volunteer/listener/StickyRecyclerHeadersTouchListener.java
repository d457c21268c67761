package com.torreren.volunteer.listener;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torreren.volunteer.widgets.StickyRecyclerHeadersDecoration;

/**
 * Touch listener for the sticky headers drawn by a StickyRecyclerHeadersDecoration. The headers
 * carry no click action in this app (no caller sets one), so touches are never intercepted and
 * reach the list items and the item click listener unchanged.
 */
public class StickyRecyclerHeadersTouchListener implements RecyclerView.OnItemTouchListener {

    public StickyRecyclerHeadersTouchListener(RecyclerView recyclerView, StickyRecyclerHeadersDecoration decor) {
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
