/*
 * View that draws one filled circle in a settable color, centered in the view.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 显示圆点
 */
public class CircleDotView extends View {

    /**
     * 圆点颜色
     **/
    private int color;

    public CircleDotView(DXSubwayRouteTransitListView subwayRouteTransitListView, Context context, int color) {
        super(context);
        this.color = color;
    }

    /**
     * 设置圆点颜色
     *
     * @param color
     */
    public void setColor(int color) {
        // Changing the color calls invalidate so the next draw uses the new color.
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is the smaller half-side, so a 40x30 view gets radius min(15, 20) = 15 and
        // the circle fits entirely inside.
        int radius = Math.min(getHeight() / 2, getWidth() / 2);
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setColor(color);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
    }
}
