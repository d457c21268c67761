/*
 * Builds one 8dp dot per page in the given container with 4dp margins on each side, then swaps
 * each dot's drawable so only the current page shows the selected image.
 */
package com.torreren.volunteer.widgets;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.torreren.volunteer.R;
import com.torreren.volunteer.utils.Utils;

/**
 * Dots for a ViewPager: fills the container with one dot per page and marks the current page.
 * Register it with addOnPageChangeListener.
 */
public class ViewPagerIndicator implements ViewPager.OnPageChangeListener {

    private final ImageView[] dots;

    public ViewPagerIndicator(Context context, ViewPager viewPager, LinearLayout dotContainer, int pageCount) {
        dots = new ImageView[pageCount];
        int size = Utils.dip2px(context, 8);
        int margin = size / 2;
        for (int i = 0; i < pageCount; i++) {
            ImageView dot = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            dotContainer.addView(dot, params);
            dots[i] = dot;
        }
        // Marks the pager's current page at construction; an index outside 0 to pageCount - 1
        // leaves every dot unselected.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < dots.length; i++) {
            dots[i].setImageResource(i == position ? R.drawable.dot_selected : R.drawable.dot_normal2);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Only page selection updates the dots; scroll progress and scroll state are ignored.
     */
    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
