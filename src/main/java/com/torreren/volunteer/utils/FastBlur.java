/*
 * Blurs a bitmap by a separable weighted moving average: one pass along each row, then one pass
 * down each column over the row results. Each pass keeps a circular buffer of the 2 * radius + 1
 * samples in the window plus running totals, so moving one pixel costs a fixed number of additions
 * whatever the radius. Only red, green and blue are averaged; each pixel's alpha is kept.
 */
package com.torreren.volunteer.utils;

import android.graphics.Bitmap;

public class FastBlur {
    /**
     * When canReuseInBitmap is true the passed bitmap is overwritten in place and must be mutable,
     * otherwise a mutable copy is written; a radius below 1 returns null.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius,
                                boolean canReuseInBitmap) {
        int divsum, index, widthMinus1,
                heightMinus1;
        Bitmap bitmap;
        if (canReuseInBitmap) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        }

        if (radius < 1) {
            return (null);
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        widthMinus1 = w - 1;
        heightMinus1 = h - 1;

        int size = w * h;

        // Weights across the window run 1, 2, up to radius + 1 at the centre, and back down to 1,
        // and they total (radius + 1) squared, which divsum holds; for radius 2, div is 5, weights
        // are 1, 2, 3, 2, 1 and divsum is 9.
        int div = radius + radius + 1;
        int red[] = new int[size];
        int green[] = new int[size];
        int blue[] = new int[size];
        int vmin[] = new int[Math.max(w, h)];
        divsum = (div + 1) >> 1;
        divsum *= divsum;
        // 预先计算加权和到平均值的映射表
        int dv[] = new int[256 * divsum];
        // A channel sum is at most 255 * divsum, so 256 * divsum entries cover every possible
        // index; with divsum 9, a sum of 2295 maps to 255.
        for (index = 0; index < 256 * divsum; index++) {
            dv[index] = index / divsum;
        }

        int yi = 0;
        int yw = 0;

        // Circular buffer of RGB triples for the current window; stackpointer marks the centre
        // sample.
        int stack[][] = new int[div][3];
        int r1 = radius + 1;

        // 对每一行进行水平方向模糊
        for (int y = 0; y < h; y++) {
            // rinsum totals the centre and left-side samples, routsum the right-side ones, and
            // rsum is the weighted sum of the whole window.
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            for (int i = -radius; i <= radius; i++) {
                // Positions left of the row clamp to its first pixel, so the left edge is repeated
                // instead of reading into the previous row.
                int p = pix[yw + Math.min(widthMinus1, Math.max(i, 0))];
                int sir[] = stack[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0xff00) >> 8;
                sir[2] = p & 0xff;
                int rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                } else {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                }
            }

            int stackpointer = radius;
            for (int x = 0; x < w; x++) {
                // Store the averaged value for this pixel, then slide the window one pixel to the
                // right.
                red[yi] = dv[rsum];
                green[yi] = dv[gsum];
                blue[yi] = dv[bsum];
                // Subtracting the left-half total lowers each centre and left weight by one, which
                // also drops the leftmost sample, whose weight was 1.
                rsum -= rinsum;
                gsum -= ginsum;
                bsum -= binsum;
                // Adding div before the modulo keeps the index non-negative; this slot holds the
                // sample leaving the window and is refilled with the incoming one.
                int stackstart = stackpointer - radius + div;
                int sir[] = stack[stackstart % div];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                // 第一行时计算每列右侧采样位置，供后续各行复用
                if (y == 0) {
                    // The incoming column for each x is the same on every row, clamped to the last
                    // column, so it is computed once on row 0.
                    vmin[x] = Math.min(x + radius + 1, widthMinus1);
                }
                int p = pix[yw + vmin[x]];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0xff00) >> 8;
                sir[2] = p & 0xff;
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                // Adding the updated right-half total raises each right-side weight by one, giving
                // the new sample a weight of 1.
                rsum += routsum;
                gsum += goutsum;
                bsum += boutsum;

                // Advance the centre; the sample that becomes the centre moves from the right-half
                // total into the left-half total.
                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                yi++;
            }

            yw += w;
        }

        // The second pass reads red, green and blue from the first pass, so each output pixel
        // averages a square neighbourhood.
        for (int x = 0; x < w; x++) { // 对每一列进行操作
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            // yp starts radius rows above the image, and Math.max(0, yp) repeats row 0 for those
            // positions.
            int yp = -radius * w;
            for (int i = -radius; i <= radius; i++) {
                int pixelIndex = x + Math.max(0, yp);
                int sir[] = stack[i + radius];
                sir[0] = red[pixelIndex];
                sir[1] = green[pixelIndex];
                sir[2] = blue[pixelIndex];
                int rbs = r1 - Math.abs(i);
                rsum += red[pixelIndex] * rbs;
                gsum += green[pixelIndex] * rbs;
                bsum += blue[pixelIndex] * rbs;
                if (i > 0) {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                } else {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                }
                // Stops advancing once the last row is reached, so on an image shorter than the
                // radius the remaining positions repeat the last row.
                if (i < heightMinus1) {
                    yp += w;
                }
            }

            yi = x;
            int stackpointer = radius;
            for (int y = 0; y < h; y++) {
                // 保留原像素的透明度
                pix[yi] = (pix[yi] & 0xff000000) | (dv[rsum] << 16)
                        | (dv[gsum] << 8) | dv[bsum];
                rsum -= rinsum;
                gsum -= ginsum;
                bsum -= binsum;
                int stackstart = stackpointer - radius + div;
                int sir[] = stack[stackstart % div];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                if (x == 0) {
                    // vmin is reused here, now holding the flat offset of the incoming row,
                    // clamped to the last row and computed while processing column 0.
                    vmin[y] = Math.min(y + r1, heightMinus1) * w;
                }
                int p = x + vmin[y];
                sir[0] = red[p];
                sir[1] = green[p];
                sir[2] = blue[p];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rsum += routsum;
                gsum += goutsum;
                bsum += boutsum;
                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                // Step down one row in the flat pixel array.
                yi += w;
            }

        }

        // Writes the blurred pixels back into the chosen bitmap, which is also the value returned.
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);

        return (bitmap);
    }
}
