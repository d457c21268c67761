/*
 * Displays a drawable through its own matrix so it can be pinch-zoomed, double-tap zoomed and
 * dragged. Every change goes through imageMatrix: fitImage rebuilds it at zoom 1, zoomBy
 * post-scales it around a focus point, and drags post-translate it. fixTranslation then clamps it
 * against the padded content area before setImageMatrix applies it. The zoom field tracks the
 * scale on top of the fit and decides whether drags move the image, what a double tap does, and
 * what canScrollHorizontally answers.
 */
package com.torreren.volunteer.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom (1x to 4x of the fitted size), drag while zoomed and double-tap zoom.
 * A single tap is a click. While zoomed, a surrounding ViewPager pages only once the image's edge
 * is reached.
 */
public class TouchImageView extends ImageView {

    /**
     * Upper bound for zoom; zoomBy clamps the total zoom to the range 1 to MAX_ZOOM.
     */
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    /**
     * Changed in place by every gesture and applied again with setImageMatrix after each change.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * Scratch rectangle that imageBounds refills with the drawable's rectangle mapped through
     * imageMatrix.
     */
    private final RectF bounds = new RectF();
    /** Zoom relative to the fitted size. */
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The MATRIX scale type is needed for setImageMatrix to take effect on drawing.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap on a zoomed image resets it to the fit; at the fit it zooms 2x
                // around the tap point, so zoom goes from 1 to 2.
                if (zoom > 1f) {
                    fitImage();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the fitted size drags are ignored, so the image stays put and
                // canScrollHorizontally reports false, leaving swipes to a parent pager.
                if (zoom > 1f) {
                    imageMatrix.postTranslate(-distanceX, -distanceY);
                    fixTranslation();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable always starts fitted at zoom 1.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit scale depends on the view size, so the image is fitted again and any zoom is
        // dropped.
        fitImage();
    }

    /**
     * Scales the image to fit the view and centres it.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // zoom is reset before the early returns, so it reads 1 even when nothing can be fitted
        // yet.
        zoom = 1f;
        // setImageDrawable can run from the ImageView constructor before this class's fields are
        // initialised, while imageMatrix is still null.
        if (drawable == null || imageMatrix == null) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // A drawable without an intrinsic size (a colour drawable reports -1) or a view not yet
        // laid out (size 0) cannot be fitted, so the matrix is left as it was.
        if (dw <= 0 || dh <= 0 || vw <= 0 || vh <= 0) {
            return;
        }
        // Example: a 2000x1000 drawable in a 1000x1000 content area gives min(0.5, 1) = 0.5, then
        // a vertical offset of (1000 - 500) / 2 = 250.
        float scale = Math.min((float) vw / dw, (float) vh / dh);
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
        setImageMatrix(imageMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // target is the clamped total zoom and applied is the relative step still needed: zoom 3
        // with factor 2 gives target 4 and applied 4/3. A pinch out at zoom 1 gives applied 1,
        // which changes nothing.
        float target = Math.max(1f, Math.min(zoom * factor, MAX_ZOOM));
        float applied = target / zoom;
        zoom = target;
        imageMatrix.postScale(applied, applied, focusX, focusY);
        fixTranslation();
    }

    private boolean imageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The result is in content coordinates, the same space as vw and vh in fixTranslation.
        imageMatrix.mapRect(bounds);
        return true;
    }

    /**
     * Centres the image on an axis where it is smaller than the view, otherwise keeps the view
     * covered.
     */
    private void fixTranslation() {
        if (!imageBounds()) {
            return;
        }
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx;
        // Example with vw 1000: bounds 600 wide at left 100 give dx 100, centring the image at
        // 200; bounds 1500 wide at left 50 give dx -50, so the left edge sits flush.
        if (bounds.width() <= vw) {
            dx = (vw - bounds.width()) / 2f - bounds.left;
        } else if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < vw) {
            dx = vw - bounds.right;
        } else {
            dx = 0;
        }
        float dy;
        if (bounds.height() <= vh) {
            dy = (vh - bounds.height()) / 2f - bounds.top;
        } else if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < vh) {
            dy = vh - bounds.bottom;
        } else {
            dy = 0;
        }
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (zoom <= 1f || !imageBounds()) {
            return false;
        }
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        if (direction < 0) {
            // The half-pixel slack absorbs float error after fixTranslation has clamped an edge to
            // exactly 0 or vw, so an image scrolled to its edge reports no more content. A
            // negative direction asks about content to the left.
            return bounds.left < -0.5f;
        }
        return bounds.right > vw + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // A pinch stays with the image; single-finger drags reach a parent pager only where
        // canScrollHorizontally says the image has no more to show.
        if (event.getPointerCount() > 1 && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Consuming every event keeps the whole gesture coming to both detectors.
        return true;
    }
}
