/*
 * Drawable that paints the floor switcher's selection indicator: the switcher's indicator bitmap
 * stretched over the visible selection band, then a rounded border around the canvas clip bounds.
 * Colors, sizes and the bitmap are read from the owning IndoorFloorSwitchView each time it draws,
 * so changes there show on the next draw.
 */
package com.evvavio.views.component;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.velsanix.foundation.utils.UiUtils;

class IndicatorDrawable extends Drawable {

    final IndoorFloorSwitchView view;

    IndicatorDrawable(IndoorFloorSwitchView v) {
        view = v;
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawColor(view.highlightColor);
    }

    private void drawIndicatorBitmap(Canvas canvas) {
        Paint paint = new Paint();
        Rect src = new Rect();
        Rect dst = new Rect();
        src.left = 0;
        src.top = 0;
        src.right = 0 + view.indicatorBitmap.getWidth();
        src.bottom = 0 + view.indicatorBitmap.getHeight();
        dst.left = 0;
        // The destination spans the full screen width and runs vertically from the first to the
        // second value returned by getVisibleRange.
        dst.top = view.getVisibleRange()[0];
        dst.right = 0 + view.screenWidth;
        dst.bottom = view.getVisibleRange()[1];
        canvas.drawBitmap(view.indicatorBitmap, src, dst, paint);
    }

    private void drawBorder(Canvas canvas) {
        Paint paint = new Paint();
        Rect bounds = canvas.getClipBounds();
        paint.setColor(view.dividerColor);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width equals the switcher's edge padding, and the corners use a 5 dp radius.
        paint.setStrokeWidth(view.edgePadding);
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, UiUtils.dpToPx(5), UiUtils.dpToPx(5), paint);
    }

    @Override
    public void draw(Canvas canvas) {
        // Any Throwable raised while drawing is caught and ignored, so a null indicatorBitmap ends
        // the pass without an exception.
        try {
            drawIndicatorBitmap(canvas);
            drawBorder(canvas);
        } catch (Throwable throwable) {
            // NOP
        }
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

}
