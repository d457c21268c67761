/*
 * Returns the orientation constant of a RecyclerView's LinearLayoutManager, subclasses such as
 * GridLayoutManager included; any other layout manager, or none at all since null fails
 * instanceof, raises IllegalStateException.
 */
package com.torreren.volunteer.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Implementation of {@link OrientationProvider} that uses an {@link
 * LinearLayoutManager}.
 */
public class LinearLayoutOrientationProvider implements OrientationProvider {

    @Override
    public int getOrientation(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            return linearLayoutManager.getOrientation();
        }
        throw new IllegalStateException("StickyListHeadersDecoration can only be used with a " +
                "LinearLayoutManager.");
    }
}
