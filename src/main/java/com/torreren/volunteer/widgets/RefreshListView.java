/*
 * Tracks vertical finger movement in onTouchEvent and turns it into two pull gestures: at the top
 * of the list it grows the height of the header container, and at the bottom it grows the bottom
 * margin of the footer content. On release, a pull past its threshold switches to a loading state
 * and calls the listener's onRefresh or onLoadMore, and the caller ends that state with
 * stopRefresh or stopLoadMore. One Scroller animates either part back, stepped in computeScroll,
 * with scrollBack telling which part it drives. The view registers itself as the list's scroll
 * listener to record totalItemCount and forwards the events to the listener the caller sets.
 */
package com.torreren.volunteer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torreren.volunteer.R;
import com.torreren.volunteer.utils.Utils;

/**
 * ListView with pull-to-refresh and load-more. It adds one header row of its own (the pull area)
 * before any header the caller adds, so the first data row is at position 1 when the caller adds
 * no header. The load-more footer is a footer row after the data.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Shared by header and footer: idle, pulled past the threshold, and waiting for the listener
     * to finish.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * Values of scrollBack, telling computeScroll whether the scroller drives the header height or
     * the footer margin.
     */
    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /** Finger movement is divided by this, so the header follows at a slower pace. */
    private static final float OFFSET_RADIO = 1.8f;
    /** Pull-up distance in dp past which releasing loads more. */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    /**
     * Raw screen Y of the previous touch event; -1 means no gesture is tracked, so the next event
     * becomes the new reference point.
     */
    private float lastY = -1;
    private Scroller scroller;
    private int scrollBack;
    /**
     * The caller's listener; the list's own listener slot holds this object, which forwards to it.
     */
    private OnScrollListener scrollListener;
    private IWaterDropListViewListener listViewListener;

    private LinearLayout headerContainer;
    private TextView headerText;
    private ProgressBar headerProgress;
    /**
     * Full height of the header content in px (60 dp); pulling the container taller than this arms
     * a refresh, and while refreshing the header rests at this height.
     */
    private int headerContentHeight;
    private int headerState = STATE_NORMAL;
    /**
     * Set from the release that starts a refresh until stopRefresh; while set, pulling leaves the
     * header text alone and the header springs back to full height instead of closing.
     */
    private boolean refreshing = false;

    private LinearLayout footerContent;
    private TextView footerText;
    private ProgressBar footerProgress;
    /**
     * Off until setPullLoadEnable(true); while off, pull-up moves are ignored and the footer
     * content is GONE.
     */
    private boolean pullLoadEnable = false;
    private boolean loadingMore = false;

    /**
     * Item count from the latest onScroll, header and footer rows included; used to tell whether
     * the last row is on screen.
     */
    private int totalItemCount;

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called from every constructor; all header and footer views are built in code rather than
     * inflated.
     */
    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // super is needed because this class overrides setOnScrollListener to store the caller's
        // listener; calling it here would not register this object with the list.
        super.setOnScrollListener(this);
        headerContentHeight = dp(60);

        // Header: the container's height is the visible pull distance, the content sits at its
        // bottom and is cut off while the container is shorter.
        LinearLayout headerRoot = new LinearLayout(context);
        headerContainer = new LinearLayout(context);
        headerContainer.setGravity(Gravity.BOTTOM);
        LinearLayout headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(View.GONE);
        headerContent.addView(headerProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        headerText = newStateText(context);
        headerText.setText("下拉刷新");
        headerContent.addView(headerText);
        headerContainer.addView(headerContent,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerContentHeight));
        // The container starts at height 0, so the header row takes no space until it is pulled.
        headerRoot.addView(headerContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // isSelectable false keeps the pull area from being clicked or selected as a list item.
        addHeaderView(headerRoot, null, false);

        // Footer: its content is hidden while load-more is off; the bottom margin is the pull-up
        // distance.
        LinearLayout footerRoot = new LinearLayout(context);
        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        footerProgress = new ProgressBar(context);
        footerProgress.setVisibility(View.GONE);
        footerContent.addView(footerProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        footerText = newStateText(context);
        footerText.setText("加载更多");
        footerContent.addView(footerText);
        footerContent.setVisibility(View.GONE);
        footerRoot.addView(footerContent,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(50)));
        addFooterView(footerRoot, null, false);
    }

    private TextView newStateText(Context context) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
        text.setPadding(dp(8), 0, 0, 0);
        return text;
    }

    /**
     * Converts dp to px through Utils.dip2px with this view's context.
     */
    private int dp(int value) {
        return Utils.dip2px(getContext(), value);
    }

    public void setWaterDropListViewListener(IWaterDropListViewListener listener) {
        listViewListener = listener;
    }

    /**
     * Shows or hides the load-more footer. A tap on it loads the next page too.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!enable) {
            footerContent.setVisibility(View.GONE);
            footerContent.setOnClickListener(null);
        } else {
            // Clears a pending load-more so a re-enabled footer starts idle even if stopLoadMore
            // was never called.
            loadingMore = false;
            footerContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            footerContent.setOnClickListener(v -> startLoadMore());
        }
    }

    /**
     * Does nothing unless a refresh is running, so extra calls have no effect; otherwise resets
     * the text and scrolls the header closed.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    /**
     * Only the footer text and progress change; the footer margin is left to the touch handling.
     */
    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            setFooterState(STATE_NORMAL);
        }
    }

    private void setHeaderState(int state) {
        // Skips repeated states, since updateHeaderHeight calls this on every move event.
        if (state == headerState) {
            return;
        }
        headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_READY:
                headerText.setText("松开刷新");
                break;
            case STATE_LOADING:
                headerText.setText("正在刷新...");
                break;
            default:
                headerText.setText("下拉刷新");
                break;
        }
        headerState = state;
    }

    private void setFooterState(int state) {
        footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_READY:
                footerText.setText("松开加载更多");
                break;
            case STATE_LOADING:
                footerText.setText("正在加载...");
                break;
            default:
                footerText.setText("加载更多");
                break;
        }
    }

    /**
     * The container's layout height is the visible pull distance.
     */
    private int getHeaderVisibleHeight() {
        return headerContainer.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
        // Clamped at 0 because negative layout heights are the MATCH_PARENT and WRAP_CONTENT
        // markers; an upward move past closed just leaves the header closed.
        lp.height = Math.max(height, 0);
        headerContainer.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // The delta is truncated to int, so small moves add nothing: a 1.5 px finger move divided
        // by 1.8 gives 0.83 and is dropped.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (!refreshing) {
            // Example: if 60 dp is 180 px, a height of 181 shows the ready text and 180 the normal
            // one.
            setHeaderState(getHeaderVisibleHeight() > headerContentHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list on its first row so the growing header pushes the content down instead of
        // scrolling away.
        setSelection(0);
    }

    /**
     * Scrolls the header back: fully closed, or to its full height while refreshing.
     */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0) {
            return;
        }
        // A header no taller than full height is left where it is during a refresh, so it stays
        // partly open.
        if (refreshing && height <= headerContentHeight) {
            return;
        }
        // Example: refreshing at height 300 with full height 180 scrolls by -120 to 180; not
        // refreshing, it scrolls by -300 to 0.
        int finalHeight = refreshing ? headerContentHeight : 0;
        scrollBack = SCROLLBACK_HEADER;
        // The scroller's Y value is the height itself; computeScroll reads getCurrY each frame and
        // applies it.
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // The redraw makes the framework call computeScroll, which starts stepping the animation.
        invalidate();
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        // Same clamp as the header: a negative margin is stored as 0.
        lp.bottomMargin = Math.max(margin, 0);
        footerContent.setLayoutParams(lp);
    }

    private void updateFooterHeight(float delta) {
        // The state is chosen from the unclamped sum before it is stored.
        int margin = getFooterBottomMargin() + (int) delta;
        if (pullLoadEnable && !loadingMore) {
            // Example: if 50 dp is 150 px, a margin of 151 shows the ready text.
            setFooterState(margin > dp(PULL_LOAD_MORE_DELTA) ? STATE_READY : STATE_NORMAL);
        }
        setFooterBottomMargin(margin);
    }

    private void resetFooterHeight() {
        int margin = getFooterBottomMargin();
        if (margin > 0) {
            scrollBack = SCROLLBACK_FOOTER;
            // Animates the margin from its current value down to 0.
            scroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        // Both a footer tap and a release can get here; the flag keeps a second call from loading
        // again before stopLoadMore.
        if (loadingMore || !pullLoadEnable) {
            return;
        }
        loadingMore = true;
        setFooterState(STATE_LOADING);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose ACTION_DOWN was not seen: the first event becomes the reference,
        // giving a zero delta.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Header branch: the list is at its first row and the header is already open or
                // the finger moves down, so an open header also shrinks with an upward move.
                // Example: a 36 px downward move grows it by 20 px.
                if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    invokeOnScrolling();
                } else if (pullLoadEnable && getLastVisiblePosition() == totalItemCount - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // Footer branch: moving up gives a negative delta, so the sign is flipped to
                    // grow the margin.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // UP, CANCEL and any other action end the gesture and reset the reference.
                lastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
                    // A refresh starts only on release, and only once until stopRefresh.
                    if (!refreshing && getHeaderVisibleHeight() > headerContentHeight) {
                        refreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    }
                    // Runs in both cases: an armed header scrolls to full height, an unarmed one
                    // closes.
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    // Releasing a footer pulled past 50 dp starts load-more; the margin is
                    // scrolled back either way.
                    if (pullLoadEnable && getFooterBottomMargin() > dp(PULL_LOAD_MORE_DELTA)) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The list still handles every event, so normal scrolling goes on alongside the pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // True until the animation ends; each frame applies the current value and posts another
        // redraw, which calls this again.
        if (scroller.computeScrollOffset()) {
            if (scrollBack == SCROLLBACK_HEADER) {
                setHeaderVisibleHeight(scroller.getCurrY());
            } else {
                setFooterBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    private void invokeOnScrolling() {
        // Only listeners that implement OnXScrollListener hear about header and footer movement.
        if (scrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) scrollListener).onXScrolling(this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recorded for the last-row test in onTouchEvent.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Scroll listener that is also told while the header or footer is pulled or scrolls back.
     */
    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);
    }

    /**
     * Each callback's loading state lasts until the matching stop method is called.
     */
    public interface IWaterDropListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
