/*
 * Runs every scroll over the fixed duration given at construction and ignores any duration a
 * caller asks for.
 */
package com.torreren.volunteer.basebanner;

import android.content.Context;
import android.widget.Scroller;

/**
 * ViewPager滑动时间控制
 */
public class RuuByPayBannerScroller extends Scroller {
    private int mDuration;

    public RuuByPayBannerScroller(Context context, int duration) {
        super(context);
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is discarded, so mDuration is used even when a caller asks for its
        // own time.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
