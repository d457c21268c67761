/*
 * Draws a TextView over a speech-bubble background: a shadowed blue rounded rectangle with a small
 * triangle pointing down from the bottom centre. The bubble is painted before super.onDraw, so the
 * text appears on top of it. The member listener creates one of these for each group member and
 * uses it as a map marker label.
 */
package com.evvavio.views.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velsanix.foundation.utils.UiUtils;

/**
 * 气泡文本视图
 */
class BubbleTextView extends android.widget.TextView {

    final DXSharePositionViewController controller;

    public BubbleTextView(DXSharePositionViewController parent, Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        controller = parent;
    }

    public BubbleTextView(DXSharePositionViewController parent, Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = parent;
    }

    public BubbleTextView(DXSharePositionViewController parent, Context context) {
        super(context);
        controller = parent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // On many Android versions the hardware-accelerated pipeline does not draw Paint shadow
        // layers on shapes, so the view switches to a software layer before drawing.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setShadowLayer(6, 3, 3, UiUtils.colorBlueGray);
        paint.setColor(UiUtils.colorBlue);
        int height = getHeight();
        int width = getWidth();

        // The rectangle extends 20 px past the left and right padding and sits 20 px inside the
        // top and bottom padding. With the member listener's padding of 22, 10, 22, 0, the left
        // edge is at 2, the top at 30, the right at width minus 2 and the bottom at height minus
        // 20.
        RectF rectF = new RectF(getPaddingLeft() - 20,
                getPaddingTop() + 20,
                width - getPaddingRight() + 20,
                height - getPaddingBottom() - 20);
        canvas.drawRoundRect(rectF, 30, 30, paint);

        Path path = new Path();
        // The tail runs from the bottom-centre point up to two points 10 px either side of centre,
        // at height minus 20 minus the bottom padding. That is the same y as the rectangle's
        // bottom edge, so the tail's base always sits on the rectangle.
        int startX = (int)(width / 2);
        path.moveTo(startX, height);
        int startY = (int)(height - 20);
        path.lineTo(startX - 10, startY - getPaddingBottom());
        path.lineTo(startX + 10, startY - getPaddingBottom());
        path.close();
        // The shadow is cleared before the tail is drawn, so the triangle keeps the blue colour
        // but casts no shadow.
        paint.setShadowLayer(0, 0, 0, 0xffffffff);

        canvas.drawPath(path, paint);

        super.onDraw(canvas);
    }
}
