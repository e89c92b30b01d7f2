/*
 * Draws a row of text labels spread evenly across the padded width of the view and centred
 * vertically. Each setter builds a label array and hands it to setLabels, which stores it and asks
 * for a redraw. onDraw then places each label in turn on the current view size.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the labels of a stepped bar's stops, spread evenly under it: the speeds 1..5
 * (setSpeedArray), the GIF qualities (setGifArray) or the steps 0..max (setMax).
 */
public class DrawText extends View {

    /**
     * Starts empty, so the view draws nothing until a setter has run.
     */
    private String[] labels = new String[0];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawText(Context context) {
        super(context);
        init();
    }

    public DrawText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // Sets the size to 12sp, turned into pixels with scaledDensity so that it follows the
        // user's font scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSpeedArray() {
        setLabels(new String[]{"1x", "2x", "3x", "4x", "5x"});
    }

    public void setGifArray(Context context) {
        setLabels(new String[]{"Low", "Medium", "High"});
    }

    public void setMax(int max) {
        // Gives max + 1 labels, so max 3 gives "0".."3". A max of -1 gives no labels, and a
        // smaller max throws NegativeArraySizeException.
        String[] l = new String[max + 1];
        for (int i = 0; i <= max; i++) l[i] = String.valueOf(i);
        setLabels(l);
    }

    private void setLabels(String[] labels) {
        this.labels = labels;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft(), width = getWidth() - left - getPaddingRight();
        // The ascent is negative and the descent positive, so this baseline places the middle of
        // the text on the view's centre line.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < labels.length; i++) {
            // The first label sits on the left edge and the last on the right edge, for example x
            // = 0, 100, 200, 300, 400 for five labels over a width of 400. A single label goes to
            // the middle, which also avoids dividing by zero.
            float x = labels.length == 1 ? left + width / 2 : left + width * i / (labels.length - 1);
            canvas.drawText(labels[i], x, y, paint);
        }
    }
}
