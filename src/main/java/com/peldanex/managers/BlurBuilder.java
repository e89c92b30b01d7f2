/*
 * Blurs a bitmap cheaply by shrinking it to a fifth of each side and running a two-pass stack blur
 * on that copy. The horizontal pass reads packed pixels and stores the blurred red, green and blue
 * values in separate arrays. The vertical pass reads those arrays and writes the final colour back
 * into the pixel array, keeping the original alpha. The input bitmap is not modified, and the
 * returned bitmap keeps the reduced size.
 */
package com.peldanex.managers;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

public class BlurBuilder {
    /**
     * Window radius in downscaled pixels. The int casts below make it 15, so each window spans 31
     * pixels.
     */
    private static final float BLUR_RADIUS = 15f;
    private static final float BITMAP_SCALE = 0.2f;

    // Stack blur applied to a downscaled copy of the image
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blur(Bitmap image) {

        // For a 1000 x 500 image this gives 200 x 100. A side shorter than 3 pixels rounds to 0,
        // which createScaledBitmap rejects with an exception.
        int width = Math.round(image.getWidth() * BITMAP_SCALE);
        int height = Math.round(image.getHeight() * BITMAP_SCALE);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        // A mutable copy is needed because setPixels at the end throws on an immutable bitmap.
        Bitmap outputBitmap = inputBitmap.copy(inputBitmap.getConfig(), true);

        int w = outputBitmap.getWidth();
        int h = outputBitmap.getHeight();

        int[] pix = new int[w * h];
        outputBitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        int div = (int) BLUR_RADIUS + (int) BLUR_RADIUS + 1;

        int r[] = new int[wh];
        int g[] = new int[wh];
        int b[] = new int[wh];
        int rsum, gsum, bsum, x, y, i, p, yp, yi, yw;
        int vmin[] = new int[Math.max(w, h)];

        // The triangle weights run 1..16..1 and sum to 16 * 16 = 256. So dv maps any weighted
        // channel sum, at most 255 * 256, straight to its average with no per-pixel division.
        int divSum = (div + 1) >> 1;
        divSum *= divSum;
        int temp = 256 * divSum;
        int dv[] = new int[temp];
        for (i = 0; i < temp; i++) {
            dv[i] = (i / divSum);
        }

        int[][] stack = new int[(int) BLUR_RADIUS + (int) BLUR_RADIUS + 1][3];
        int stackpointer;
        int stackstart;
        int[] rgbi;
        int rin, gin, bin, rout, gout, bout, rbs;

        yw = yi = 0;

        for (y = 0; y < h; y++) {
            rin = gin = bin = rout = gout = bout = rsum = gsum = bsum = 0;
            // Primes the window for x = 0. Offsets left of the edge clamp to column 0 and offsets
            // right of it clamp to wm, each weighted 16 - |i|. rin sums the pixels right of centre
            // and rout sums the centre and left ones, and these half sums let the window slide in
            // constant time.
            for (i = (int) -BLUR_RADIUS; i <= BLUR_RADIUS; i++) {
                p = pix[yi + Math.min(wm, Math.max(i, 0))];
                rgbi = stack[i + (int) BLUR_RADIUS];
                rgbi[0] = (p & 0xff0000) >> 16;
                rgbi[1] = (p & 0x00ff00) >> 8;
                rgbi[2] = (p & 0x0000ff);
                rbs = (int) BLUR_RADIUS + 1 - Math.abs(i);
                rsum += rgbi[0] * rbs;
                gsum += rgbi[1] * rbs;
                bsum += rgbi[2] * rbs;
                if (i > 0) {
                    rin += rgbi[0];
                    gin += rgbi[1];
                    bin += rgbi[2];
                } else {
                    rout += rgbi[0];
                    gout += rgbi[1];
                    bout += rgbi[2];
                }
            }
            stackpointer = (int) BLUR_RADIUS;

            for (x = 0; x < w; x++) {

                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                // Sliding right removes one weight unit from every pixel at or left of the centre.
                rsum -= rout;
                gsum -= gout;
                bsum -= bout;

                // Adding div keeps the index non-negative. With stackpointer 15, (15 - 15 + 31) %
                // 31 = 0 is the oldest slot, which then receives the entering pixel.
                stackstart = stackpointer - (int) BLUR_RADIUS + div;
                rgbi = stack[stackstart % div];

                rout -= rgbi[0];
                gout -= rgbi[1];
                bout -= rgbi[2];

                // The entering column depends only on x, so it is computed on the first row and
                // reused for every row. It clamps at the edge: with w = 200, x = 190 gives
                // min(206, 199) = 199.
                if (y == 0) {
                    vmin[x] = Math.min(x + (int) BLUR_RADIUS + 1, wm);
                }
                p = pix[yw + vmin[x]];

                rgbi[0] = (p & 0xff0000) >> 16;
                rgbi[1] = (p & 0x00ff00) >> 8;
                rgbi[2] = (p & 0x0000ff);

                rin += rgbi[0];
                gin += rgbi[1];
                bin += rgbi[2];

                rsum += rin;
                gsum += gin;
                bsum += bin;

                // The pixel that reaches the centre moves from the incoming half to the outgoing
                // half.
                stackpointer = (stackpointer + 1) % div;
                rgbi = stack[(stackpointer) % div];

                rout += rgbi[0];
                gout += rgbi[1];
                bout += rgbi[2];

                rin -= rgbi[0];
                gin -= rgbi[1];
                bin -= rgbi[2];

                yi++;
            }
            yw += w;
        }
        for (x = 0; x < w; x++) {
            rin = gin = bin = rout = gout = bout = rsum = gsum = bsum = 0;
            // Starts 15 rows above the top, and Math.max clamps those taps to row 0.
            yp = -(int) BLUR_RADIUS * w;
            for (i = (int) -BLUR_RADIUS; i <= BLUR_RADIUS; i++) {
                yi = Math.max(0, yp) + x;

                rgbi = stack[i + (int) BLUR_RADIUS];

                rgbi[0] = r[yi];
                rgbi[1] = g[yi];
                rgbi[2] = b[yi];

                rbs = (int) BLUR_RADIUS + 1 - Math.abs(i);

                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;

                if (i > 0) {
                    rin += rgbi[0];
                    gin += rgbi[1];
                    bin += rgbi[2];
                } else {
                    rout += rgbi[0];
                    gout += rgbi[1];
                    bout += rgbi[2];
                }

                // yp stops advancing at row hm, so a bitmap with h = 10 repeats row 9 for every
                // lower tap.
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackpointer = (int) BLUR_RADIUS;
            for (y = 0; y < h; y++) {

                // Keeps the pixel's own alpha and replaces only its colour.
                pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                rsum -= rout;
                gsum -= gout;
                bsum -= bout;

                stackstart = stackpointer - (int) BLUR_RADIUS + div;
                rgbi = stack[stackstart % div];

                rout -= rgbi[0];
                gout -= rgbi[1];
                bout -= rgbi[2];

                if (x == 0) {
                    // Holds a row offset (row times w), shared by all columns and clamped to the
                    // last row.
                    vmin[y] = Math.min(y + (int) BLUR_RADIUS + 1, hm) * w;
                }
                p = x + vmin[y];

                rgbi[0] = r[p];
                rgbi[1] = g[p];
                rgbi[2] = b[p];

                rin += rgbi[0];
                gin += rgbi[1];
                bin += rgbi[2];

                rsum += rin;
                gsum += gin;
                bsum += bin;

                stackpointer = (stackpointer + 1) % div;
                rgbi = stack[stackpointer];

                rout += rgbi[0];
                gout += rgbi[1];
                bout += rgbi[2];

                rin -= rgbi[0];
                gin -= rgbi[1];
                bin -= rgbi[2];

                yi += w;
            }
        }

        outputBitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return outputBitmap;

    }
}
