package com.torreren.volunteer.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RecyclerView adapter backed by a list of items. addAll does not notify; callers call
 * notifyDataSetChanged() when they are done.
 */
public abstract class RecyclerArrayAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<T> items = new ArrayList<>();

    @SafeVarargs
    public final void addAll(T... newItems) {
        if (newItems != null) {
            Collections.addAll(items, newItems);
        }
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
