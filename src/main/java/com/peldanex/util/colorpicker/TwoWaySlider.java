/*
 * Keeps the base maximum of 100 and sets the minimum to -100. onDraw paints the whole track dark,
 * lights the part between the centre and the thumb, then lets the base class draw the thumb on
 * top.
 */
package com.peldanex.util.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.peldanex.util.feed.Enums;

/**
 * Slider from -100 to 100 with 0 in the middle: the filled part runs from the centre to the thumb.
 */
public class TwoWaySlider extends BaseSliderView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TwoWaySlider(Context context) {
        this(context, null);
    }

    public TwoWaySlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWaySlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Enums.SliderType getSliderType() {
        return Enums.SliderType.TWOWAY;
    }

    @Override
    protected int getMinProgress() {
        return -100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF r = getRect();
        mPaint.setColor(Color.DKGRAY);
        canvas.drawRect(r, mPaint);
        mPaint.setColor(Color.LTGRAY);
        // min and max let the fill grow on either side: progress -50 fills from the quarter mark
        // to the centre, and progress 0 gives a rectangle of no width.
        canvas.drawRect(Math.min(r.centerX(), getThumbX()), r.top, Math.max(r.centerX(), getThumbX()), r.bottom, mPaint);
        super.onDraw(canvas);
    }
}
