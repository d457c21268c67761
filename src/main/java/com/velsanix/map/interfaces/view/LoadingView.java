package com.velsanix.map.interfaces.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.velsanix.foundation.utils.DXGifView;

/**
 * Cover shown while a page loads: the loading animation (DXGifView) in its middle.
 */
public class LoadingView extends FrameLayout {
    private final DXGifView gifView;

    public LoadingView(Context context) {
        super(context);
        gifView = new DXGifView(context, null);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(gifView, lp);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        startLoading();
    }

    /** Restarts the animation from its first frame. */
    public void startLoading() {
        gifView.setVisibility(View.VISIBLE);
        gifView.invalidate();
    }
}
