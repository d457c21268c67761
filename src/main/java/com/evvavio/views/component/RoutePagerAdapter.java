/*
 * Pager adapter that serves the transit list view's prebuilt page layouts, one page per entry in
 * pageViews.
 */
package com.evvavio.views.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

/**
 * DXSubwayRouteTransitListView
 */
class RoutePagerAdapter extends PagerAdapter {

    final DXSubwayRouteTransitListView view;

    RoutePagerAdapter(DXSubwayRouteTransitListView v) {
        view = v;
    }

    @Override
    public int getCount() {
        return view.pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page object is the view itself, so an identity comparison decides the match.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The modulo keeps the position inside pageViews: with 3 pages, position 4 maps to page 1.
        position %= view.pageViews.size();
        RelativeLayout base = view.pageViews.get(position);
        // Removing the layout before adding it keeps addView from failing when the layout is still
        // attached to this container.
        container.removeView(base);
        container.addView(base);
        return base;
    }

}
