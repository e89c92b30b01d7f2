/*
 * Stores progress clamped to 0..max, reports each change to the listener and redraws. onDraw
 * scales both the stroke width and the ring to the view's smaller side.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Ring progress view: a grey ring with an arc in the primary colour for progress/max. Each change
 * of progress is reported to the listener as (current, max, fraction).
 */
public class CircularProgressBar extends View {

    public interface OnProgressChangeListener {
        void onChange(int current, int max, float progress);
    }

    private int max = 100, progress;
    private OnProgressChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int primaryColor = Color.BLUE;

    public CircularProgressBar(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setPrimaryColor(int color) {
        primaryColor = color;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        // Re-clamps the current progress to the new max and notifies the listener, even when the
        // value is unchanged.
        setProgress(progress);
    }

    public void setProgress(int progress) {
        // For example, with max 100, 150 is stored as 100 and -5 as 0. The listener is called on
        // every set, even when the value is the same.
        this.progress = Math.max(0, Math.min(progress, max));
        if (listener != null) listener.onChange(this.progress, max, max == 0 ? 0f : this.progress / (float) max);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48 dp in each direction, and resolveSize lets the parent's constraints win.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is inset by a full stroke width on every side. A 96 px view gets an 8 px stroke
        // on an 80 px oval.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(primaryColor);
        // The arc starts at 12 o'clock and runs clockwise. Progress 25 of 100 sweeps 90°; max 0
        // draws no arc.
        canvas.drawArc(oval, -90, max == 0 ? 0 : 360f * progress / max, false, paint);
    }
}
