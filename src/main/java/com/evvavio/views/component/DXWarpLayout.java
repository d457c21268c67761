/*
 * Lays children out left to right and wraps them onto a new row when the next child would pass the
 * measured width. onMeasure measures every child, settles the width, splits the children into
 * WarpLine rows kept in lines, and sums the row heights for the height. onLayout then places each
 * row from that list, so it relies on onMeasure having run first. Spacing, alignment and the
 * stretch flag live in a WarpLayoutParams built from the constructor's attributes.
 */
package com.evvavio.views.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DXWarpLayout extends ViewGroup {
    private List<WarpLine> lines;

    WarpLayoutParams config;

    public DXWarpLayout(Context context) {
        this(context, null);
    }

    public DXWarpLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DXWarpLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        config = new WarpLayoutParams(context, attrs);
    }

    /**
     * Alignment is stored in config.lines: 0 shifts each row right by its full spare width, 2
     * centres it, and any other value keeps it at the left; it is ignored when stretch is on.
     */
    public int getAlignment() {
        return config.lines;
    }

    public void setHorizontalSpacing(float horizontalSpacing) {
        config.horizontalSpacing = horizontalSpacing;
    }

    public void setAlignment(int alignment) {
        config.lines = alignment;
    }

    /**
     * Stretch is stored in config.singleLine; these setters do not request a new layout, so
     * changes show on the next measure.
     */
    public void setStretch(boolean stretch) {
        config.singleLine = stretch;
    }

    public float getHorizontalSpacing() {
        return config.horizontalSpacing;
    }

    public void setVerticalSpacing(float verticalSpacing) {
        config.verticalSpacing = verticalSpacing;
    }

    public float getVerticalSpacing() {
        return config.verticalSpacing;
    }

    public boolean isStretch() {
        return config.singleLine;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Walks the rows from the last onMeasure; subWidth is the spare width of the current row.
        int y = getPaddingTop();
        for (int j = 0; j < lines.size(); j++) {
            int x = getPaddingLeft();
            WarpLine line = lines.get(j);
            int subWidth = getMeasuredWidth() - line.width;
            for (int k = 0; k < line.views.size(); k++) {
                View child = (View) line.views.get(k);
                if(isStretch()) {
                    // Spare width is split evenly with integer division: 90 px over 3 children
                    // widens each by 30 px and moves the next child along by the same amount.
                    child.layout(x, y, x + child.getMeasuredWidth()+ subWidth/line.views.size(), y + child.getMeasuredHeight());
                    x += child.getMeasuredWidth() + this.config.horizontalSpacing + subWidth/line.views.size();
                }else {
                    switch (getAlignment()) {
                        case 0:
                            child.layout(x + subWidth , y, x + child.getMeasuredWidth() + subWidth, y + child.getMeasuredHeight());
                            break;
                        case 2:
                            // Centring shifts the row by half its spare width, e.g. 40 px spare
                            // gives a 20 px shift.
                            child.layout(x +  subWidth / 2, y, x + child.getMeasuredWidth() + subWidth /2, y + child.getMeasuredHeight());
                            break;
                        default:
                            child.layout(x , y, x + child.getMeasuredWidth() , y + child.getMeasuredHeight());
                            break;
                    }
                    x += child.getMeasuredWidth() + this.config.horizontalSpacing;
                }
            }
            y += line.height + this.config.verticalSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int count = getChildCount();

        measureChildren(widthMeasureSpec,heightMeasureSpec);

        // For AT_MOST and UNSPECIFIED the width is what a single row would need: children of 100
        // and 80 px with 10 px spacing and no padding give 190, used when unspecified or within
        // the limit; with AT_MOST 150 the width stays 150 and the children wrap.
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                int finalWidth = 0;
                for (int i = 0; i < count; i++) {
                    if(i != 0) {
                        finalWidth += config.horizontalSpacing;
                    }
                    View child = getChildAt(i);
                    finalWidth += child.getMeasuredWidth();
                }
                finalWidth += getPaddingLeft() + getPaddingRight();
                if ((widthMode == MeasureSpec.UNSPECIFIED) || (finalWidth <= widthSize)) {
                    widthSize = (int) finalWidth;
                }
                break;
            case MeasureSpec.EXACTLY:
                break;
        }

        int layoutWidth = widthSize;
        WarpLine line = new WarpLine(this);
        lines = new ArrayList<WarpLine>();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // A child joins the current row when the row width plus the child and one horizontal
            // spacing stays within widthSize.
            float availableWidth = line.width + child.getMeasuredWidth() + config.horizontalSpacing;
            if (availableWidth <= widthSize) {
                line.addView(child);
            } else {
                // A child too wide even for an empty row gets a row to itself, closed at once so
                // the next child starts a new one.
                if (line.views.size() == 0){
                    line.addView(child);
                    lines.add(line);
                    line = new WarpLine(this);
                }else {
                    lines.add(line);
                    line = new WarpLine(this);
                    line.addView(child);
                }
            }
        }
        if (line.views.size() > 0 && !lines.contains(line)) {
            lines.add(line);
        }
        // Height is padding plus row heights plus vertical spacing between rows: rows of 40 and 30
        // px with 8 px spacing and no padding give 78.
        int finalHeight = 0;
        finalHeight += getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < lines.size(); i++) {
            if (i != 0) {
                finalHeight += config.verticalSpacing;
            }
            line = lines.get(i);
            finalHeight += line.height;
        }
        switch (heightMode) {
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                if (finalHeight > heightSize) {
                    finalHeight = heightSize;
                }
                break;
            case MeasureSpec.EXACTLY:
                finalHeight = heightSize;
                break;
        }
        // A minimum height above the result wins, e.g. minimum 100 over content 78 gives 100, even
        // after an EXACTLY or AT_MOST limit.
        setMeasuredDimension(layoutWidth, getMinimumHeight() > 0 && finalHeight < getMinimumHeight() ? getMinimumHeight() : finalHeight);
    }
}
