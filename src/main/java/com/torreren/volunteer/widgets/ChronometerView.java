package com.torreren.volunteer.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Countdown text: start() counts down from the base seconds and reports the seconds left once a
 * second (base - 1 down to 0). At 0 it stops by itself. stop() ends it early and reports the base
 * value, so the listener can restore its idle look.
 */
public class ChronometerView extends TextView {

    private long baseSeconds;
    private long startTime;
    private boolean started;
    private OnTickChangeListener onTickChangeListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = (SystemClock.elapsedRealtime() - startTime) / 1000;
            long left = Math.max(baseSeconds - elapsed, 0);
            if (left == 0) {
                started = false;
            } else {
                // Aligned to the next whole second since the start.
                long next = startTime + (elapsed + 1) * 1000 - SystemClock.elapsedRealtime();
                handler.postDelayed(this, Math.max(next, 0));
            }
            notifyTick(left);
        }
    };

    public ChronometerView(Context context) {
        super(context);
    }

    public ChronometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChronometerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBaseSeconds(long baseSeconds) {
        this.baseSeconds = baseSeconds;
    }

    public void setOnTickChangeListener(OnTickChangeListener listener) {
        this.onTickChangeListener = listener;
    }

    public void start() {
        handler.removeCallbacks(tick);
        started = true;
        startTime = SystemClock.elapsedRealtime();
        handler.postDelayed(tick, 1000);
    }

    public void stop() {
        handler.removeCallbacks(tick);
        started = false;
        notifyTick(baseSeconds);
    }

    public boolean isStarted() {
        return started;
    }

    private void notifyTick(long seconds) {
        if (onTickChangeListener != null) {
            onTickChangeListener.onTickChange(this, seconds);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
        started = false;
    }

    public interface OnTickChangeListener {
        void onTickChange(ChronometerView view, long seconds);
    }
}
