/*
 * Renders a list of strings as rows inflated from a caller-chosen layout, reusing recycled rows
 * through a holder kept in each row's tag.
 */
package com.torreren.volunteer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.volunteer.R;

import java.util.ArrayList;

/**
 * @description: 视频列表适配器
 */
public class VideoHorizontalAdapter extends ArrayAdapter<String> {
    Context context;
    public View view;
    /**
     * Shared across calls and overwritten on each getView, so it only refers to the row handled
     * most recently.
     */
    Holder holder;
    /**
     * Starts at 0 and is only read back through getCurrentPosition here; being public, callers may
     * set it.
     */
    public int currPosition = 0;
    private ArrayList<String> list;
    int layoutId;

    public VideoHorizontalAdapter(Context context, int LayoutId,
                            ArrayList<String> list) {
        // The built-in simple_list_item_1 resource is only handed to ArrayAdapter. getView below
        // inflates layoutId instead, whose root must be a RelativeLayout for the cast to succeed.
        super(context, android.R.layout.simple_list_item_1, list);
        this.context = context;
        this.list = list;
        this.layoutId = LayoutId;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout newsLayout;
        if (convertView == null) {
            newsLayout = (RelativeLayout) View.inflate(context, layoutId, null);

            holder = new Holder();
            holder.title = (ImageView) newsLayout.findViewById(R.id.txtNewsSource);
            holder.time = (TextView) newsLayout.findViewById(R.id.voide_time);
            // Sets the time label's background drawable to alpha 20 out of 255, leaving it nearly
            // transparent. This runs only when a row is first inflated.
            holder.time.getBackground().setAlpha(20);
            newsLayout.setTag(holder);
        } else {
            newsLayout = (RelativeLayout) convertView;
            // view is assigned only when a row is recycled, so it stays null until the first
            // reuse.
            view = newsLayout;
            holder = (Holder) newsLayout.getTag();
        }
        getItem(position);

        // Every row gets the same fixed time text.
        holder.time.setText("03:20");
        Log.v("Test","lo frm newsadpater");
        return newsLayout;
    }

    public int getCurrentPosition() {
        return currPosition;
    }

    private class Holder {
        public ImageView title;
        public TextView time;

    }
}
