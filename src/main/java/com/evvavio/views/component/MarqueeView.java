/*
 * Shows a list of messages as a vertical flipper of TextHorizontalView children, one per message,
 * each able to scroll its text sideways. setMessages resets the view, rebuilds the children, adds
 * slide-up animations when there is more than one message and starts child 0 scrolling through
 * switchChild. Each child reports to a MarqueeFlipCallback, and the in-animation reports to a
 * MarqueeAnimListener that is given the message count. Callbacks posted to handler on the main
 * looper are cleared on reset and on detach.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.velsanix.foundation.utils.UiUtils;

import java.util.List;

public class MarqueeView extends ViewFlipper {

    private int itemWidth = UiUtils.dpToPx(200);
    private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int textSize = UiUtils.dpToPx(14);
    private int scrollSpeed = 600;

    int flipInterval;
    Handler handler;
    int displayedIndex;

    private void setupFlipAnimation(int total) {
        //设置开入动画
        TranslateAnimation inanim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        inanim.setDuration(1500);
        this.setInAnimation(inanim);
        //设置开出动画
        TranslateAnimation outanim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1f);
        outanim.setDuration(1500);
        this.setOutAnimation(outanim);
        Animation anim = this.getInAnimation();
        // The listener goes on the in-animation only, and it receives the total child count.
        anim.setAnimationListener(new MarqueeAnimListener(this, total));
    }

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        flipInterval = 1000;
        handler = new Handler(Looper.getMainLooper());
    }

    final void switchChild(int index, int count) {
        //ViewFlipper，在不同视图间切换，在非用户动作触发(由程序自己触发)下调用该方法，会停止切换。
        stopFlipping();
        //前一个
        TextHorizontalView lastView = (TextHorizontalView) getChildAt((index == 0 ? count - 1 : index - 1));
        if (lastView != null) {
            lastView.resetScroll();
        }
        //当前
        TextHorizontalView currentView = (TextHorizontalView) getChildAt(index);
        if (currentView != null) {
            currentView.requestScroll();
        }
    }

    private void stopMarquee() {
        // reset stops the children first, and then every message still queued on handler is
        // removed.
        reset();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void addItems(List<String> values) {
        stopMarquee();
        removeAllViews();
        TextHorizontalView child;
        FrameLayout.LayoutParams lp;
        for (int i = 0; i < values.size(); i++) {
            child = new TextHorizontalView(getContext());
            lp = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            child.setScrollSpeed(scrollSpeed);
            child.setTextSize(textSize);
            child.setText(values.get(i));
            child.setScrollListener(new MarqueeFlipCallback(this, values, child, i));
            child.setLayoutParams(lp);
            addView(child);
        }
    }

    public void reset() {
        stopFlipping();
        //取消当前项的滚动动画
        TextHorizontalView lastView = (TextHorizontalView) getChildAt(this.displayedIndex);
        if (lastView != null) {
            lastView.cancelScroll();
        }
        for (int i = 0; i < getChildCount(); i++) {
            TextHorizontalView view = (TextHorizontalView) getChildAt(i);
            // Each child's listener is detached so that no child keeps reporting to this view
            // after the reset.
            view.setScrollListener(null);
            view.clearAnimation();
            view.resetScroll();
        }
    }

    public void setMessages(List<String> values) {
        reset();
        if (values == null || values.size() == 0) {
            return;
        }
        addItems(values);
        // A single message gets no flip animation and only scrolls its own text.
        if (values.size() != 1) {
            setupFlipAnimation(values.size());
        }
        switchChild(0, values.size());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopMarquee();
        if (handler != null) {
            // Nulled only after stopMarquee has removed its callbacks.
            handler = null;
        }
    }
}
