/*
 * Replaces the stock SeekBar look with a centered two-way bar: a thin black track, a cyan span
 * from the midpoint toward the current progress, a cyan marker at the span's far end and a cyan
 * marker at the midpoint. onDraw never calls the superclass drawing, so the built-in track and
 * thumb are not painted. Only the two-argument constructor, the one used for XML inflation, loads
 * the thumb bitmap and clears the default thumb.
 */
package com.peldanex.util.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.peldanex.R;

public class CustomSeekBar extends SeekBar {
    private Paint paint = new Paint();
    private Rect rect = new Rect();
    /**
     * Track thickness in raw pixels, not scaled for screen density.
     */
    private int seekbar_height = 10;
    private Drawable thumbImageDrawable;
    private Bitmap thumbImage;
    private float thumbHalfWidth;
    private float thumbHalfHeight;

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {

        super(context, attrs);
        rect = new Rect();
        paint = new Paint();
        seekbar_height = 10;
        thumbImageDrawable = getResources().getDrawable(R.drawable.seek_thumb_normal);
        // The cast throws ClassCastException if the resource is not a bitmap drawable.
        thumbImage = ((BitmapDrawable) thumbImageDrawable).getBitmap();
        setThumb(null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void drawThumb(float x, float y, boolean pressed, Canvas canvas) {
        canvas.drawBitmap(thumbImage, x, y, paint);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Track is inset by the thumb offset on both sides and centered vertically, e.g. a view
        // height of 40 gives top 15 and bottom 25.
        rect.set(0 + getThumbOffset(), getHeight() / 2 - seekbar_height / 2, getWidth() - getThumbOffset(), getHeight() / 2 + seekbar_height / 2);
        paint.setColor(Color.BLACK);
        canvas.drawRect(rect, paint);
        if (getProgress() > 50) {
            // Progress is read as 0 to 100 with 50 at the midpoint: width 400 at progress 75 ends
            // at 200 + 400*25/100 = 300, and progress 100 reaches 400.
            int xPos = getWidth() / 2, width = getWidth() / 2 + getWidth() * (getProgress() - 50) / 100;
            rect.set(xPos, getHeight() / 2 - seekbar_height / 2, width, getHeight() / 2 + seekbar_height / 2);
            paint.setColor(Color.CYAN);
            canvas.drawRect(rect, paint);
            // Full-height marker 8 pixels wide, centered on the span's right end.
            RectF r4 = new RectF(width - 4, 0, width + 4, getHeight());
            canvas.drawRect(r4, paint);
        }

        if (getProgress() < 50) {
            // Mirror case: width 400 at progress 20 starts at 200 - 400*30/100 = 80, with the
            // marker centered on that left end.
            int xPos = getWidth() / 2 - getWidth() * (50 - getProgress()) / 100, width = getWidth() / 2;
            rect.set(xPos, getHeight() / 2 - seekbar_height / 2, width, getHeight() / 2 + seekbar_height / 2);
            paint.setColor(Color.CYAN);
            canvas.drawRect(rect, paint);
            RectF r4 = new RectF(xPos - 4, 0, xPos + 4, getHeight());
            canvas.drawRect(r4, paint);
        }

        // The midpoint marker is drawn on every pass, so at exactly 50 it is the only cyan mark.
        RectF r3 = new RectF(getWidth() / 2 - 4, 0, getWidth() / 2 + 4, getHeight());
        paint.setColor(Color.CYAN);
        canvas.drawRect(r3, paint);
    }
}
