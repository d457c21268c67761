/*
 * onDraw paints a white disc, a grey ring around it and a blue arc over the ring whose sweep is
 * progress/max of a full turn, all centred in the view. setMax and setProgress clamp their values
 * and request a redraw; they and onDraw synchronize on the view, so progress and max are read as a
 * pair.
 */
package com.torreren.volunteer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.torreren.volunteer.R;

/**
 * Round button with a progress ring: a grey ring, the progress arc clockwise from the top and a
 * white disc inside.
 */
public class RingProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float ringWidth;
    private int max = 100;
    private int progress = 0;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Ring width is 6 dp turned into px with the display density.
        ringWidth = 6 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.color_EEEEEE));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);
        // Round caps stretch each end of the arc by half the stroke width.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.color_50AFE2));
        discPaint.setStyle(Paint.Style.FILL);
        discPaint.setColor(ContextCompat.getColor(context, R.color.color_ffffff));
    }

    public synchronized void setMax(int max) {
        // The floor of 1 keeps the division in onDraw from being by zero.
        this.max = Math.max(max, 1);
        invalidate();
    }

    public synchronized void setProgress(int progress) {
        // Example: with max 100, setProgress(150) stores 100 and setProgress(-5) stores 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is centred on the radius, so the radius is pulled in by half the ring width
        // to keep the whole stroke inside the view.
        float radius = Math.min(cx, cy) - ringWidth / 2;
        if (radius <= 0) {
            return;
        }
        // The disc ends at the ring's inner edge.
        canvas.drawCircle(cx, cy, radius - ringWidth / 2, discPaint);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Example: progress 25 of 100 sweeps 90 degrees, ending at three o'clock.
        canvas.drawArc(arcBounds, -90, 360f * progress / max, false, progressPaint);
    }
}
