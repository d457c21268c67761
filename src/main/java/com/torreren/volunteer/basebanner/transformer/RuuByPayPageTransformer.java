package com.torreren.volunteer.basebanner.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer split by where a page is: off screen, entering/leaving on the left
 * (position -1..0) or on the right (position 0..1).
 */
public abstract class RuuByPayPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1.0f) {
            handleInvisiblePage(page, position);
        } else if (position <= 0.0f) {
            handleLeftPage(page, position);
        } else if (position <= 1.0f) {
            handleRightPage(page, position);
        } else {
            handleInvisiblePage(page, position);
        }
    }

    public abstract void handleInvisiblePage(View page, float position);

    public abstract void handleLeftPage(View page, float position);

    public abstract void handleRightPage(View page, float position);
}
