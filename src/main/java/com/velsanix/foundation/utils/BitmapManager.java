/*
 * Loads PNG images from a fixed asset folder, optionally rescales them, and memoizes every result
 * in one map keyed by file name plus a size suffix. initialize must run first: it stores the
 * Context that asset loading needs and the screen density used by dpToPx and both scaling paths.
 * getBitmap returns the plain decode, getResizedBitmap scales to a size given in dp, and
 * getDensityBitmap multiplies both sides by the density. Each variant builds its own cache key, so
 * one file can be cached up to three ways at once.
 */
package com.velsanix.foundation.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class BitmapManager {
    private static BitmapManager instance = null;

    /**
     * Shared by all three getters; entries are never removed, so every distinct file and size
     * stays in memory.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    private Context context;

    private float density;

    public static BitmapManager getInstance() {
        if (instance == null) {
            instance = new BitmapManager();
        }

        return instance;
    }

    /**
     * Returns null when initialize has not run yet; an IOException on open is printed rather than
     * thrown.
     */
    private Bitmap loadFromAssets(String fileName) {
        if (this.context == null) {
            return null;
        }

        AssetManager assetManager = this.context.getAssets();
        InputStream assetIn = null;
        try {
            assetIn = assetManager.open("EvvaVio.bundle/location_switch_android/" + fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeStream(assetIn, null, options);
        if (assetIn != null) {
            try {
                assetIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Example: at density 2.0 a 40x30 bitmap becomes 80x60; filtering is on so the enlarged pixels
     * are smoothed.
     */
    private Bitmap scaleByDensity(Bitmap sourceBitmap) {
        int srcWidth = sourceBitmap.getWidth();
        int srcHeight = sourceBitmap.getHeight();

        float scaleRate = this.density;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleRate, scaleRate);

        Bitmap newBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, srcWidth, srcHeight, matrix, true);

        return newBitmap;
    }

    private Bitmap scaleTo(Bitmap sourceBitmap, int dstWidth, int dstHeight) {
        int srcWidth = sourceBitmap.getWidth();
        int srcHeight = sourceBitmap.getHeight();

        // Float division keeps fractional ratios: going from 100 to 150 px gives 1.5, where
        // integer division would give 1.
        float scaleRateWidth = (float)dstWidth / (float)srcWidth;
        float scaleRateHeight = (float)dstHeight / (float)srcHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleRateWidth, scaleRateHeight);

        Bitmap newBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, srcWidth, srcHeight, matrix, true);

        return newBitmap;
    }

    public int dpToPx(int dp) {
        // Adding 0.5 before truncation rounds to nearest: 15 dp at density 1.5 is 22.5, plus 0.5
        // gives 23.
        float px = (dp * this.density) + 0.5f;
        return (int)px;
    }

    public void initialize(Context context) {
        this.context = context;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
    }

    public Bitmap getBitmap(String fileName) {
        // containsKey rather than a null check means a failed load, which is cached as null below,
        // keeps returning null without another attempt.
        if  (bitmapCache.containsKey(fileName)) {
            return  bitmapCache.get(fileName);
        }

        Bitmap bitmap = loadFromAssets(fileName);

        bitmapCache.put(fileName, bitmap);

        return bitmap;
    }

    public Bitmap getResizedBitmap(String fileName, int width, int height) {
        // Width and height are in dp; for "a.png", 20, 30 the key is "a.png_s_20_30".
        String key = fileName + "_s_" + Integer.toString(width) + "_" + Integer.toString(height);

        if  (bitmapCache.containsKey(key)) {
            return  bitmapCache.get(key);
        }

        Bitmap bitmap = loadFromAssets(fileName);

        // Unlike getBitmap, a failed load is not cached here, so the next call tries again.
        if (bitmap == null) {
            return null;
        }

        Bitmap scaledBitmap = scaleTo(bitmap, dpToPx(width), dpToPx(height));

        bitmapCache.put(key, scaledBitmap);

        return scaledBitmap;
    }

    public Bitmap getDensityBitmap(String fileName) {
        // The trailing "_s_" keeps this key apart from getBitmap's plain name and from
        // getResizedBitmap's sized keys.
        String key = fileName + "_s_";

        if  (bitmapCache.containsKey(key)) {
            return  bitmapCache.get(key);
        }

        Bitmap bitmap = loadFromAssets(fileName);

        if (bitmap == null) {
            return null;
        }

        Bitmap scaledBitmap = scaleByDensity(bitmap);

        bitmapCache.put(key, scaledBitmap);

        return scaledBitmap;
    }
}
