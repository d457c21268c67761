/*
 * Stand-in for the AMap navigation SDK's AMapNaviView. The AMap navigation jar needs Android-only
 * native libraries that do not load on the JVM, so the navigation classes com.evvavio uses are plain
 * stand-ins. A plain navigation map area: it draws a plain background, reports itself loaded once it
 * first has a size, and keeps the lock (follow-the-car) mode: touching it unlocks the map,
 * recoverLockMode locks it again, each change reported through onLockMap.
 */
package com.amap.api.navi;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {
    private AMapNaviViewOptions options = new AMapNaviViewOptions();
    private AMapNaviViewListener listener;
    private boolean loaded;
    private boolean locked = true;
    private boolean overview;

    public AMapNaviView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(242, 239, 233));
    }

    public AMapNaviViewOptions getViewOptions() {
        return options;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        this.options = options;
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the whole route instead of following the car.
     */
    public void displayOverview() {
        overview = true;
    }

    public void recoverLockMode() {
        overview = false;
        if (!locked) {
            locked = true;
            if (listener != null) {
                listener.onLockMap(true);
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        listener = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!loaded && w > 0 && h > 0) {
            loaded = true;
            post(() -> {
                if (listener != null) {
                    listener.onNaviViewLoaded();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && locked) {
            locked = false;
            if (listener != null) {
                listener.onLockMap(false);
            }
        }
        return true;
    }
}
