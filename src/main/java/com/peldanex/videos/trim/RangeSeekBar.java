package com.peldanex.videos.trim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-thumb range bar. Thumb 0 is the start and thumb 1 the end; values are percentages of the
 * bar (0..100), handed to listeners as both value and percent, and the start never passes the
 * end. Listeners hear onCreate for each thumb once the bar is laid out (and again on
 * notifyProgressView), then onSeekStart/onSeek/onSeekStop while a thumb is dragged, and
 * onMaxLimitReached when the span grows past the one fixed by initMaxWidth.
 */
public class RangeSeekBar extends View {
    private static final float THUMB_WIDTH_DP = 12f;

    private final List<VideoUtils.OnRangeSeekBarListener> listeners = new ArrayList<>();
    private final float[] values = {0f, 100f};
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint();
    private final float thumbWidth;
    private float maxSpan = 100f;
    private int currentThumb = -1;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = THUMB_WIDTH_DP * context.getResources().getDisplayMetrics().density;
        thumbPaint.setColor(Color.WHITE);
        shadowPaint.setColor(0xB0000000);
    }

    public void addOnRangeSeekBarListener(VideoUtils.OnRangeSeekBarListener listener) {
        listeners.add(listener);
    }

    public void setThumbValue(int index, float value) {
        values[index] = Math.max(0f, Math.min(100f, value));
        invalidate();
    }

    /** The current span between the thumbs becomes the longest one allowed without a warning. */
    public void initMaxWidth() {
        maxSpan = values[1] - values[0];
    }

    public void notifyProgressView() {
        for (int i = 0; i < values.length; i++) {
            for (VideoUtils.OnRangeSeekBarListener l : listeners) {
                l.onCreate(this, i, values[i], values[i]);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        notifyProgressView();
    }

    private float usableWidth() {
        return Math.max(1f, getWidth() - 2 * thumbWidth);
    }

    /** Where a thumb value (0..100) lies on the bar, in pixels. */
    float valueToPixels(float value) {
        return thumbWidth + usableWidth() * value / 100f;
    }

    private float pixelsToValue(float x) {
        return Math.max(0f, Math.min(100f, (x - thumbWidth) * 100f / usableWidth()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = pixelsToValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentThumb = Math.abs(value - values[0]) <= Math.abs(value - values[1]) ? 0 : 1;
                if (values[0] == values[1] && value >= values[1] && values[1] < 100f) currentThumb = 1;
                for (VideoUtils.OnRangeSeekBarListener l : listeners) {
                    l.onSeekStart(this, currentThumb, values[currentThumb], values[currentThumb]);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentThumb < 0) return false;
                values[currentThumb] = currentThumb == 0 ? Math.min(value, values[1]) : Math.max(value, values[0]);
                for (VideoUtils.OnRangeSeekBarListener l : listeners) {
                    l.onSeek(this, currentThumb, values[currentThumb], values[currentThumb]);
                    if (values[1] - values[0] > maxSpan) {
                        l.onMaxLimitReached();
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentThumb < 0) return false;
                int index = currentThumb;
                currentThumb = -1;
                for (VideoUtils.OnRangeSeekBarListener l : listeners) {
                    l.onSeekStop(this, index, values[index], values[index]);
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float start = valueToPixels(values[0]);
        float end = valueToPixels(values[1]);
        canvas.drawRect(0, 0, start - thumbWidth, getHeight(), shadowPaint);
        canvas.drawRect(end + thumbWidth, 0, getWidth(), getHeight(), shadowPaint);
        canvas.drawRect(start - thumbWidth, 0, start, getHeight(), thumbPaint);
        canvas.drawRect(end, 0, end + thumbWidth, getHeight(), thumbPaint);
    }
}
