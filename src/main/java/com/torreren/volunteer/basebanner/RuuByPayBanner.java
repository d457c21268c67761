/*
 * Shows a row of images as a paging banner that can advance itself. setData stores either models
 * or drawable ids and calls refresh. refresh puts a fresh BannerPagerAdapter on the ViewPager and
 * restarts autoplay; the adapter maps each pager position to a real item by modulo and builds an
 * ImageView for it. Autoplay is a Runnable on the main Handler that moves one page and reposts
 * itself. Touches, a hidden window and detachment stop it; it starts again when they end, and the
 * playing flag records whether a task is queued.
 */
package com.torreren.volunteer.basebanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torreren.volunteer.basebanner.transformer.DefaultPageTransformer;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Banner: a ViewPager of ImageViews, one per model (or per drawable with setData(int...)).
 * The Adapter fills each item view, the Delegate hears clicks. With autoplay on and more than one
 * item it pages endlessly every interval; a touch pauses it.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RuuByPayBanner extends RelativeLayout {

    private static final String TAG = "RuuByPayBanner";
    /** Duration of one page scroll in ms. */
    private static final int PAGE_CHANGE_DURATION = 800;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoPlayAble = true;
    // Delay in ms between automatic page moves, and also before the first move.
    private int autoPlayInterval = 3000;
    private boolean playing = false;
    private Delegate delegate;
    private Adapter adapter;
    // After setData only one of models and resIds is non-null; resIds is checked first in
    // getRealCount and instantiateItem.
    private List<?> models;
    private int[] resIds;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            // Moves one page forward with animation and then reposts itself, so it keeps running
            // until stopAutoPlay removes it.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            handler.postDelayed(this, autoPlayInterval);
        }
    };

    public RuuByPayBanner(Context context) {
        this(context, null);
    }

    public RuuByPayBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RuuByPayBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.setPageTransformer(true, new DefaultPageTransformer());
        // When the field is found, every animated move, autoplay included, takes
        // PAGE_CHANGE_DURATION.
        setPageScroller(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * ViewPager has no setter for its scroller, so the fixed-duration one goes into its private
     * field; without it paging keeps the ViewPager's own speed.
     */
    private void setPageScroller(Context context) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(viewPager, new RuuByPayBannerScroller(context, PAGE_CHANGE_DURATION));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.w(TAG, "page scroller not set", e);
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        this.autoPlayAble = autoPlayAble;
        // With no items there is nothing to rebuild; the new flag takes effect at the next
        // setData.
        if (getRealCount() > 0) {
            refresh();
        }
    }

    public void setAutoPlayInterval(int autoPlayInterval) {
        // Used from the next post on; a task already waiting keeps its old delay.
        this.autoPlayInterval = autoPlayInterval;
    }

    /**
     * Items from models; each item view is filled by the Adapter. The callers pass no tips (null).
     */
    public void setData(List<?> models, List<String> tips) {
        // tips is not used.
        this.models = models;
        this.resIds = null;
        refresh();
    }

    /**
     * Items showing the drawables; their model is null.
     */
    public void setData(int... resIds) {
        this.models = null;
        this.resIds = resIds;
        refresh();
    }

    private int getRealCount() {
        if (resIds != null) {
            return resIds.length;
        }
        return models == null ? 0 : models.size();
    }

    private boolean isLooping() {
        // A single item never loops or autoplays, so it cannot be paged past.
        return autoPlayAble && getRealCount() > 1;
    }

    private void refresh() {
        // Pending moves are cancelled first so that none runs against the old adapter.
        stopAutoPlay();
        viewPager.setAdapter(new BannerPagerAdapter());
        int count = getRealCount();
        if (isLooping()) {
            // Start in the middle so the endless pager can go both ways.
            int middle = Integer.MAX_VALUE / 2;
            // Rounding down to a multiple of count makes the first page item 0. With 4 items,
            // 1073741823 % 4 is 3, so the pager starts at 1073741820, and 1073741820 % 4 is 0.
            viewPager.setCurrentItem(middle - middle % count, false);
        }
        startAutoPlay();
    }

    private void startAutoPlay() {
        // Clearing first keeps at most one task queued, however often this is called.
        stopAutoPlay();
        if (isLooping()) {
            playing = true;
            handler.postDelayed(autoPlayTask, autoPlayInterval);
        }
    }

    private void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(autoPlayTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a looping banner pauses; the event still goes on to the pager, so swipes and clicks
        // work.
        if (isLooping()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    stopAutoPlay();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting the finger or cancelling the touch restarts the wait from a full
                    // interval.
                    startAutoPlay();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // A task already queued is left alone, so its timing is not reset.
            if (!playing) {
                startAutoPlay();
            }
        } else {
            stopAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any queued move so the handler holds no task after the view is gone.
        stopAutoPlay();
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages let the pager keep moving in either direction; without
            // looping the count is exact and paging stops at both ends.
            return isLooping() ? Integer.MAX_VALUE : getRealCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Positions map back to items by modulo; with no items getCount is 0, so this is not
            // reached with a zero count.
            final int realPosition = position % getRealCount();
            final Object model = models == null ? null : models.get(realPosition);
            ImageView itemView = new ImageView(container.getContext());
            itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Drawables are set directly; models go to the Adapter, and with no Adapter the image
            // stays empty.
            if (resIds != null) {
                itemView.setImageResource(resIds[realPosition]);
            } else if (adapter != null) {
                adapter.fillBannerItem(RuuByPayBanner.this, itemView, model, realPosition);
            }
            itemView.setOnClickListener(new RuuByPayOnNoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The click reports the real position and the model, not the pager index.
                    if (delegate != null) {
                        delegate.onBannerItemClick(RuuByPayBanner.this, v, model, realPosition);
                    }
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages outside the pager's range are removed and built fresh when they are scrolled
            // back into view.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its own ImageView.
            return view == object;
        }
    }

    /**
     * Hears clicks on the items.
     */
    public interface Delegate<V extends View, M> {
        void onBannerItemClick(RuuByPayBanner banner, V itemView, M model, int position);
    }

    /**
     * Fills an item view from its model.
     */
    public interface Adapter<V extends View, M> {
        /**
         * itemView is the ImageView the banner creates, and position is the real item index.
         */
        void fillBannerItem(RuuByPayBanner banner, V itemView, M model, int position);
    }
}
