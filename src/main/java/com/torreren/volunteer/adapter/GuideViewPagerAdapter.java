/*
 * Pages a ViewPager through a caller-supplied list of ImageViews. instantiateItem adds the view at
 * the position to the container and returns that same view as the page key, isViewFromObject
 * matches by identity, and destroyItem removes the view again.
 */
package com.torreren.volunteer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * :viewpager页面的适配器
 */
public class GuideViewPagerAdapter extends PagerAdapter {
    /**
     * Holds the caller's list reference, so getCount follows the caller's changes to it.
     */
    private List<ImageView> mList;

    public GuideViewPagerAdapter(List<ImageView> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mList.get(position));
        return mList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mList.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
