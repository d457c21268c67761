/*
 * Lays out picture thumbnails as square cells, three per row, and loads each URL with Glide.
 * Setting the URL list or the show-all flag rebuilds every child view. onMeasure derives the cell
 * size from the width and stacks as many rows as there are children, and onLayout places each
 * child by its index. A tap passes the whole list and the tapped index to ImagePagerActivity.
 */
package com.torreren.volunteer.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torreren.volunteer.R;
import com.torreren.volunteer.activity.ImagePagerActivity;
import com.torreren.volunteer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of up to nine square pictures in rows of three (all of them with setIsShowAll(true)).
 * A tap opens the pictures in ImagePagerActivity at the tapped one.
 */
public class UploadGridLayout extends ViewGroup {

    private static final int COLUMNS = 3;
    private static final int MAX_SHOWN = 9;

    /**
     * Gap between cells in both directions, converted from 4dp.
     */
    private final int spacing;
    private boolean isShowAll = false;
    /**
     * The grid's own copy of the caller's list; rebuilds and the pager both read from it.
     */
    private final List<String> urlList = new ArrayList<>();

    public UploadGridLayout(Context context) {
        this(context, null);
    }

    public UploadGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = Utils.dip2px(context, 4);
    }

    public void setIsShowAll(boolean isShowAll) {
        this.isShowAll = isShowAll;
        fillViews();
    }

    public void setUrlList(List<String> urls) {
        urlList.clear();
        if (urls != null) {
            urlList.addAll(urls);
        }
        fillViews();
    }

    private void fillViews() {
        removeAllViews();
        // Without show-all at most nine pictures get views, but the pager still receives the full
        // list.
        int count = isShowAll ? urlList.size() : Math.min(urlList.size(), MAX_SHOWN);
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_bg)
                .error(R.drawable.default_bg)
                .centerCrop();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Captured per cell so each click listener opens the pager at its own index.
            final int position = i;
            imageView.setOnClickListener(v -> openPager(position));
            addView(imageView);
            Glide.with(getContext()).load(urlList.get(i)).apply(options).into(imageView);
        }
    }

    private void openPager(int position) {
        Intent intent = new Intent(getContext(), ImagePagerActivity.class);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urlList.toArray(new String[0]));
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    private int cellSize(int width) {
        // Example: width 1000, no padding and spacing 12 give (1000 - 24) / 3 = 325 by integer
        // division; leftover pixels stay at the right. A very narrow width clamps to 0 instead of
        // going negative.
        return Math.max((width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int count = getChildCount();
        // Ceiling division: seven children give (7 + 2) / 3 = 3 rows.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Spacing goes only between rows, so 3 rows of 325 with spacing 12 give 999, plus the
        // padding.
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * spacing;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Example: index 4 lands in column 1, row 1.
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + spacing);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + spacing);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
