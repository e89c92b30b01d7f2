/*
 * Provides static helpers for Android bitmaps: creating, center-cropping, scaling to a pixel
 * budget, flipping, rotating and sample-decoding from files. It also draws a checkerboard
 * background sized to a source image's aspect ratio. Further helpers resolve a content Uri to a
 * MediaStore file path, or write a bitmap to a fixed PNG file and return its Uri. getBitmap chains
 * getPathFromUri, getBitmapFromPath with a Context and getBitmapFromPath with a size, decoding at
 * display size.
 */
package com.peldanex.managers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.peldanex.R;
import com.peldanex.application.BaseApplication;
import com.peldanex.util.Utils;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    public static Bitmap create(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    /** Recycles a bitmap that is there and not recycled yet. */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    /**
     * Keeps the middle of the image by centering the crop at 0.5 on both axes.
     */
    public static Bitmap centerCrop(Bitmap bitmap, int newWidth, int newHeight) {
        return crop(bitmap, newWidth, newHeight, 0.5f, 0.5f);
    }

    /**
     * Width or height of 0 falls back to the source's own size; the result keeps the source aspect
     * ratio and never exceeds the requested box.
     */
    public static Bitmap createGridBitmap(Bitmap src, int width, int height) {
        if (width == 0 || height == 0) {
            width = src.getWidth();
            height = src.getHeight();
        }

        float ratio = (float) src.getWidth() / (float) src.getHeight();
        int scaledWidth;
        int scaledHeight;
        float calculatedHeight = width / ratio;
        // Fits by width if the height that follows is smaller, else by height. Example: source
        // 400x300 (ratio 1.333) into 1000x600 gives a height of 750, which is too tall, so the
        // result is 800x600.
        if (calculatedHeight < height) {
            scaledWidth = width;
            scaledHeight = Math.round(calculatedHeight);
        } else {
            scaledHeight = height;
            scaledWidth = Math.round(height * ratio);
        }

        // Odd sizes are rounded down to even. Example: a 301x200 source with width and height 0
        // fits to 301x200, then becomes 300x200.
        if (scaledWidth % 2 != 0) {
            scaledWidth -= 1;
        }
        if (scaledHeight % 2 != 0) {
            scaledHeight -= 1;
        }

        Bitmap dest = Bitmap.createBitmap(scaledWidth, scaledHeight,
                Utils.getConfig(src));
        Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        p1.setColor(Color.argb(255, 74, 75, 76));
        p1.setStyle(Paint.Style.FILL);

        Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        p2.setColor(Color.argb(255, 60, 61, 62));
        p2.setStyle(Paint.Style.FILL);

        Paint p = p2;

        // Cell size is 10 dp converted to pixels, so the squares look the same size on any screen
        // density.
        int gridSize =  Utils.dpToPx(BaseApplication.getInstance(),10);
        float left = 0;
        float right = gridSize;
        float top = 0;
        float bottom = gridSize;

        Canvas canvas = new Canvas(dest);

        // Checkerboard: each row starts with the opposite color of the previous row's first cell
        while (top < scaledHeight) {

            // p starts as p2 and flips before each row, so the first row starts with the lighter
            // p1 and each later row starts with the other color.
            if (p == p2) {
                p = p1;
            } else {
                p = p2;
            }

            Paint cellPaint = p;
            // Cells alternate along the row; the last cell may overrun the right edge and is
            // clipped by the canvas, as is the last row at the bottom.
            while (left < scaledWidth) {
                canvas.drawRect(left, top, right, bottom, cellPaint);
                left = right;
                right = right + gridSize;
                if (cellPaint == p1) {
                    cellPaint = p2;
                } else {
                    cellPaint = p1;
                }
            }

            // Resets the horizontal bounds so each row starts again at x = 0.
            right = gridSize;
            left = 0;
            top = top + gridSize;
            bottom = bottom + gridSize;
        }

        return dest;
    }
    
    /**
     * Scales by the larger ratio so the target is fully covered, then cuts a window whose center
     * is at the given fractions of the source. Example: 1000x500 to 200x200 gives a scale of
     * max(0.2, 0.4) = 0.4 and a 500x500 source window at left 250, top 0, scaled to 200x200.
     */
    public static Bitmap crop(Bitmap source, int newWidth, int newHeight, float horizontalCenterPercent, float verticalCenterPercent) {
        if (horizontalCenterPercent < 0f || horizontalCenterPercent > 1f || verticalCenterPercent < 0f || verticalCenterPercent > 1f) {
            throw new IllegalArgumentException("horizontalCenterPercent and "
                    + "verticalCenterPercent must be between 0.0f and 1.0f, "
                    + "inclusive.");
        }
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Returns the source instance itself, not a copy, when no resize is needed, so recycling
        // the result also recycles the source.
        if (newWidth == sourceWidth && newHeight == sourceHeight) {
            return source;
        }

        Matrix m = new Matrix();
        float scale = Math
                .max((float) newWidth / sourceWidth, (float) newHeight / sourceHeight);
        m.setScale(scale, scale);

        int scaledWidth = Math.round((float) newWidth / scale);
        int scaledHeight = Math.round((float) newHeight / scale);

        int left = (int) (sourceWidth * horizontalCenterPercent - scaledWidth / 2);
        int top = (int) (sourceHeight * verticalCenterPercent - scaledHeight / 2);

        // Clamps the window to lie inside the source bounds.
        left = Math.max(Math.min(left, sourceWidth - scaledWidth), 0);
        top = Math.max(Math.min(top, sourceHeight - scaledHeight), 0);

        Bitmap cropped = Bitmap.createBitmap(source, left, top, scaledWidth, scaledHeight, m, true);
        return cropped;
    }

   

    /**
     * The two ints are used as x and y scale factors around the center: (-1, 1) mirrors left to
     * right, (1, -1) flips upside down, and (1, 1) returns the same bitmap.
     */
    public static Bitmap flip(Bitmap b, int shouldReflect, int isLandscape) {
        if (shouldReflect == 1 && isLandscape == 1) {
            return b;
        }
        Matrix m = new Matrix();
        m.postScale(shouldReflect, isLandscape, b.getWidth() / 2,
                b.getHeight() / 2);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m,
                true);
    }

    public static Bitmap getBitmap(Uri mImageUri, Context context) {

        String path = getPathFromUri(mImageUri);
        return getBitmapFromPath(path, context);
    }

    /**
     * The context is cast to Activity to read the display size, so any other Context type throws
     * ClassCastException.
     */
    public static Bitmap getBitmapFromPath(String path, Context context) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        return getBitmapFromPath(path, displaymetrics.widthPixels,
                displaymetrics.heightPixels);
    }

    /**
     * Always writes the same working_images/image.png under external storage, replacing the old
     * file, so an earlier returned Uri then points to the new image. Returns null if writing
     * fails.
     */
    public static Uri getImageUriFromBitmap(Bitmap bitmap) {

        FileOutputStream outStream = null;

        String root = SDCardManager.getInstance().getExternalStoragePath();
        File myDir = new File(root + "/working_images");
        myDir.mkdirs();
        File image = new File(myDir, "image.png");
        if (image.exists()) {
            image.delete();
        }

        try {
            outStream = new FileOutputStream(image);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
            return Uri.fromFile(image);
        } catch (Exception e) {
            e.printStackTrace();
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception ignored) {
                }
            }
        }

        return null;
    }

    /**
     * Reads the MediaStore DATA column of the first row; returns null when the query yields no
     * cursor or no rows, and the cursor is closed on every path.
     */
    public static String getPathFromUri(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = BaseApplication
                    .getInstance()
                    .getContentResolver()
                    .query(contentUri, proj, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Shrinks the bitmap so its area stays near maxPixelsArea while keeping its aspect ratio.
     * Example: 3000x2000 (6,000,000 px) with a 1,500,000 limit gives a ratio of sqrt(4) = 2, so
     * the result is 1500x1000. Odd results are bumped up to even. Smaller images keep their size,
     * and null input returns null.
     */
    public static Bitmap getScaledBitmap(Bitmap mCurrentinputbitmap,
                                         int maxPixelsArea) {
        Bitmap scaledBitmap = null;
        if (mCurrentinputbitmap != null) {
            double scale_ratio;
            float pixelsArea = mCurrentinputbitmap.getWidth()
                    * mCurrentinputbitmap.getHeight();
            scale_ratio = Math.sqrt(pixelsArea / maxPixelsArea);
            int originalWidth = mCurrentinputbitmap.getWidth();
            int originalHeight = mCurrentinputbitmap.getHeight();

            if (scale_ratio > 1) {
                originalWidth = (int) (mCurrentinputbitmap.getWidth() / scale_ratio);
                originalHeight = (int) (mCurrentinputbitmap.getHeight() / scale_ratio);
                if (originalWidth % 2 == 1) {
                    originalWidth = originalWidth + 1;
                }
                if (originalHeight % 2 == 1) {
                    originalHeight = originalHeight + 1;
                }
            }

            scaledBitmap = Bitmap.createScaledBitmap(mCurrentinputbitmap,
                    originalWidth, originalHeight, true);
        }
        return scaledBitmap;
    }

    /**
     * Width is the filter_thumb_size dimension and height keeps the aspect ratio: with 100 px, a
     * 400x300 source becomes 100x75.
     */
    public static Bitmap getThumbBitmap(Bitmap src) {
        int thumbnailSize = BaseApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.filter_thumb_size);
        int width = thumbnailSize;
        int height = (int) (width / ((float) src.getWidth() / (float) src
                .getHeight()));

        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * Output size follows the rotated bounds, so 90 degrees swaps width and height.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {

        Matrix m = new Matrix();
        m.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, true);

    }

    /**
     * Reads only the image bounds in the first pass, then decodes a second time with a sample
     * size. The sample size is the smaller of the two integer ratios, so neither side drops below
     * its target. Example: 4000x3000 into 1080x1920 gives min(3, 1) = 1, a full-size decode.
     * BitmapFactory rounds the sample size down to a power of two, and the decoded bitmap is
     * mutable.
     */
    public static Bitmap getBitmapFromPath(String path, int width, int height) {

        int inSampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        // Raw height and width of image
        final int rawWidth = options.outWidth;
        final int rawHeight = options.outHeight;

        if (width > 0 || height > 0) {
            inSampleSize = Math.min(rawWidth / width, rawHeight / height);
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);

    }
}
