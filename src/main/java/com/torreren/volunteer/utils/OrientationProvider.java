package com.torreren.volunteer.utils;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells the orientation of a RecyclerView's layout (RecyclerView.VERTICAL or HORIZONTAL).
 */
public interface OrientationProvider {

    int getOrientation(RecyclerView recyclerView);
}
