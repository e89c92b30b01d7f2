/*
 * Draws the trim window and playback progress as a bar under the range bar. The four RangeSeekBar
 * callbacks all route to updateRange, which stores the thumb's pixel position and its percentage,
 * then redraws. updateProgress stores the played percentage, and onDraw maps it from the thumbs'
 * percentage range onto their pixel range.
 */
package com.peldanex.videos.trim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Line under the range bar: the selected window (between the two thumbs, in pixels the bar
 * reports) in one colour, and the part already played within it in another.
 */
public class ProgressBarView extends View implements VideoUtils.OnRangeSeekBarListener, VideoUtils.OnProgressVideoListener {
    private final Paint rangePaint = new Paint();
    private final Paint progressPaint = new Paint();
    private float rangeStart;
    private float rangeEnd;
    private float progressPercent;
    private float rangeStartPercent;
    private float rangeEndPercent;

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rangePaint.setColor(0xFF9E9E9E);
        progressPaint.setColor(0xFFFF7043);
    }

    /**
     * Index 0 is the start thumb; any other index is treated as the end thumb.
     */
    private void updateRange(int index, float value) {
        if (index == 0) {
            rangeStart = value;
        } else {
            rangeEnd = value;
        }
        invalidate();
    }

    private void updateRange(int index, float value, float percent) {
        if (index == 0) {
            rangeStartPercent = percent;
        } else {
            rangeEndPercent = percent;
        }
        updateRange(index, value);
    }

    @Override
    public void onCreate(RangeSeekBar rangeSeekBar, int index, float value, float percent) {
        updateRange(index, rangeSeekBar.valueToPixels(value), percent);
    }

    @Override
    public void onSeek(RangeSeekBar rangeSeekBar, int index, float value, float percent) {
        updateRange(index, rangeSeekBar.valueToPixels(value), percent);
    }

    @Override
    public void onSeekStart(RangeSeekBar rangeSeekBar, int index, float value, float percent) {
        updateRange(index, rangeSeekBar.valueToPixels(value), percent);
    }

    @Override
    public void onSeekStop(RangeSeekBar rangeSeekBar, int index, float value, float percent) {
        updateRange(index, rangeSeekBar.valueToPixels(value), percent);
    }

    @Override
    public void onMaxLimitReached() {
    }

    /** scale is the played position as a percentage of the whole file. */
    @Override
    public void updateProgress(int time, int max, float scale) {
        progressPercent = scale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(rangeStart, 0, rangeEnd, getHeight(), rangePaint);
        // Example: thumbs at 100 px and 500 px for 20% and 60%, with progress at 40%, give 100 +
        // 20*400/40 = 300 px. Equal or reversed percentages skip the division and draw no
        // progress.
        float played = rangeEndPercent > rangeStartPercent
                ? rangeStart + (progressPercent - rangeStartPercent) * (rangeEnd - rangeStart) / (rangeEndPercent - rangeStartPercent)
                : rangeStart;
        // Progress before the window maps to the left of rangeStart and draws nothing; progress
        // past the window is cut at rangeEnd.
        if (played > rangeStart) {
            canvas.drawRect(rangeStart, 0, Math.min(played, rangeEnd), getHeight(), progressPaint);
        }
    }
}
