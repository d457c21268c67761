package com.torreren.volunteer.widgets.large;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Shows an image too large for one bitmap. A small overview copy is drawn first and sharp tiles
 * are decoded from the region decoder on a background thread for the visible part.
 * Scale 1 shows the image as wide as the view; getFitScale() is the scale at which the whole image
 * fits. Drag and fling scroll, pinch zooms between getMinScale() and getMaxScale(), a double tap
 * zooms in steps (unless the OnDoubleClickListener returns true), a tap is a click and a long press
 * a long click.
 */
public class LargeImageView extends View {

    private static final String TAG = "LargeImageView";
    /** Tile edge in decoded pixels. */
    private static final int TILE_SIZE = 512;
    /** Most bytes the overview copy may take. */
    private static final int THUMBNAIL_BYTES = 4 * 1024 * 1024;
    private static final float DEFAULT_MAX_ZOOM = 4f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /** Used on the decode thread only. */
    private BitmapRegionDecoder decoder;
    /** Bumped by every setImage, so results for an older image are dropped. */
    private int imageGeneration = 0;

    private int imageWidth;
    private int imageHeight;
    private Bitmap thumbnail;
    private final LruCache<String, Bitmap> tiles;
    private final Set<String> pendingTiles = new HashSet<>();

    private float scale = 1f;
    private float pendingScale = -1f;
    /** Position of the image's top-left corner in the view. */
    private float transX;
    private float transY;

    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnDoubleClickListener onDoubleClickListener;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LargeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int cacheBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        tiles = new LruCache<String, Bitmap>(cacheBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                transX -= distanceX;
                transY -= distanceY;
                fixTranslation();
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!hasImage()) {
                    return false;
                }
                int minX = (int) Math.min(getWidth() - renderedWidth(), transX);
                int minY = (int) Math.min(getHeight() - renderedHeight(), transY);
                scroller.fling((int) transX, (int) transY, (int) velocityX, (int) velocityY,
                        minX, (int) Math.max(transX, 0), minY, (int) Math.max(transY, 0));
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onDoubleClickListener != null && onDoubleClickListener.onDoubleClick(LargeImageView.this, e)) {
                    return true;
                }
                if (!hasImage()) {
                    return false;
                }
                // Below full width go to full width, then to the largest scale, then back to the
                // smallest.
                float maxScale = getMaxScale();
                float target;
                if (scale < 1f) {
                    target = 1f;
                } else if (scale < maxScale) {
                    target = maxScale;
                } else {
                    target = getMinScale();
                }
                zoomTo(target, e.getX(), e.getY());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Shows the image the factory decodes; it is read on the background thread.
     */
    public void setImage(InputStreamBitmapDecoderFactory factory) {
        final int generation = ++imageGeneration;
        imageWidth = 0;
        imageHeight = 0;
        thumbnail = null;
        tiles.evictAll();
        pendingTiles.clear();
        invalidate();
        ensureDecodeThread();
        decodeHandler.post(() -> {
            releaseDecoder();
            try {
                decoder = factory.made();
            } catch (IOException e) {
                Log.e(TAG, "image cannot be read", e);
                return;
            }
            final int width = decoder.getWidth();
            final int height = decoder.getHeight();
            int sample = 1;
            while ((long) (width / sample) * (height / sample) * 4 > THUMBNAIL_BYTES) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            final Bitmap overview = decoder.decodeRegion(new Rect(0, 0, width, height), options);
            mainHandler.post(() -> {
                if (generation != imageGeneration) {
                    return;
                }
                imageWidth = width;
                imageHeight = height;
                thumbnail = overview;
                applyPendingScale();
                invalidate();
            });
        });
    }

    private void ensureDecodeThread() {
        if (decodeThread == null) {
            decodeThread = new HandlerThread(TAG);
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
        }
    }

    /** Decode thread only. */
    private void releaseDecoder() {
        if (decoder != null) {
            decoder.recycle();
            decoder = null;
        }
    }

    private boolean hasImage() {
        return imageWidth > 0 && imageHeight > 0 && getWidth() > 0 && getHeight() > 0;
    }

    /** View pixels per image pixel at scale 1 (image as wide as the view). */
    private float baseScale() {
        return (float) getWidth() / imageWidth;
    }

    private float renderedWidth() {
        return imageWidth * baseScale() * scale;
    }

    private float renderedHeight() {
        return imageHeight * baseScale() * scale;
    }

    /**
     * The scale at which the whole image fits in the view.
     */
    public float getFitScale() {
        if (!hasImage()) {
            return 1f;
        }
        float fit = Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
        return fit / baseScale();
    }

    public float getMaxScale() {
        return Math.max(getFitScale(), 1f) * DEFAULT_MAX_ZOOM;
    }

    public float getMinScale() {
        return Math.min(getFitScale(), 1f);
    }

    /**
     * Zooms around the view's centre; before the image and the view size are known the scale is
     * kept and applied once they are.
     */
    public void setScale(float scale) {
        if (!hasImage()) {
            pendingScale = scale;
            return;
        }
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    private void applyPendingScale() {
        if (hasImage()) {
            scale = 1f;
            transX = 0;
            transY = 0;
            if (pendingScale > 0) {
                zoomTo(pendingScale, getWidth() / 2f, getHeight() / 2f);
                pendingScale = -1f;
            } else {
                fixTranslation();
            }
        }
    }

    private void zoomTo(float target, float focusX, float focusY) {
        float newScale = Math.max(getMinScale(), Math.min(target, getMaxScale()));
        float factor = newScale / scale;
        transX = focusX - (focusX - transX) * factor;
        transY = focusY - (focusY - transY) * factor;
        scale = newScale;
        fixTranslation();
        invalidate();
    }

    /**
     * Centres the image on an axis where it is smaller than the view, otherwise keeps the view
     * covered.
     */
    private void fixTranslation() {
        if (!hasImage()) {
            return;
        }
        float width = renderedWidth();
        float height = renderedHeight();
        if (width <= getWidth()) {
            transX = (getWidth() - width) / 2f;
        } else {
            transX = Math.max(getWidth() - width, Math.min(transX, 0));
        }
        if (height <= getHeight()) {
            transY = (getHeight() - height) / 2f;
        } else {
            transY = Math.max(getHeight() - height, Math.min(transY, 0));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == 0 || oldh == 0) {
            applyPendingScale();
        } else {
            fixTranslation();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            transX = scroller.getCurrX();
            transY = scroller.getCurrY();
            fixTranslation();
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasImage() || thumbnail == null) {
            return;
        }
        float viewScale = baseScale() * scale;
        dstRect.set(transX, transY, transX + renderedWidth(), transY + renderedHeight());
        canvas.drawBitmap(thumbnail, null, dstRect, paint);

        // Decode with the largest power-of-two sample that still gives at least one decoded pixel
        // per view pixel.
        int sample = 1;
        while (sample * 2 * viewScale <= 1f) {
            sample *= 2;
        }
        int tileImageSize = TILE_SIZE * sample;
        int left = (int) Math.max(0, -transX / viewScale);
        int top = (int) Math.max(0, -transY / viewScale);
        int right = (int) Math.min(imageWidth, (getWidth() - transX) / viewScale + 1);
        int bottom = (int) Math.min(imageHeight, (getHeight() - transY) / viewScale + 1);
        for (int row = top / tileImageSize; row * tileImageSize < bottom; row++) {
            for (int col = left / tileImageSize; col * tileImageSize < right; col++) {
                srcRect.set(col * tileImageSize, row * tileImageSize,
                        Math.min((col + 1) * tileImageSize, imageWidth),
                        Math.min((row + 1) * tileImageSize, imageHeight));
                String key = sample + ":" + row + ":" + col;
                Bitmap tile = tiles.get(key);
                if (tile == null) {
                    requestTile(key, new Rect(srcRect), sample);
                    continue;
                }
                dstRect.set(transX + srcRect.left * viewScale, transY + srcRect.top * viewScale,
                        transX + srcRect.right * viewScale, transY + srcRect.bottom * viewScale);
                canvas.drawBitmap(tile, null, dstRect, paint);
            }
        }
    }

    private void requestTile(final String key, final Rect region, final int sample) {
        if (decodeHandler == null || !pendingTiles.add(key)) {
            return;
        }
        final int generation = imageGeneration;
        decodeHandler.post(() -> {
            Bitmap bitmap = null;
            if (decoder != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                bitmap = decoder.decodeRegion(region, options);
            }
            final Bitmap result = bitmap;
            mainHandler.post(() -> {
                if (generation != imageGeneration) {
                    return;
                }
                pendingTiles.remove(key);
                if (result != null) {
                    tiles.put(key, result);
                    invalidate();
                }
            });
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureDecodeThread();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The decoder and the image are kept, so a reattached view decodes its tiles on a new
        // thread; work already posted still finishes and is shown.
        if (decodeThread != null) {
            decodeThread.quitSafely();
            decodeThread = null;
            decodeHandler = null;
        }
    }

    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
    }

    /**
     * Return true to handle the double tap instead of the default zoom step.
     */
    public interface OnDoubleClickListener {
        boolean onDoubleClick(LargeImageView view, MotionEvent event);
    }

    /**
     * Gives the largest and smallest scale for an image of the given size at the given scale.
     */
    public interface CriticalScaleValueHook {
        float getMaxScale(LargeImageView view, int imageWidth, int imageHeight, float scale);

        float getMinScale(LargeImageView view, int imageWidth, int imageHeight, float scale);
    }
}
