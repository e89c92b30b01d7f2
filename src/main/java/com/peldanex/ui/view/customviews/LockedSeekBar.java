package com.peldanex.ui.view.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stepped seek bar from a minimum to a maximum value. For a user who is not pro, the part of the
 * bar past the threshold fraction is drawn locked; the caller decides what a value there means
 * (the listeners still report it). Setters return the bar so calls chain, and apply() moves the
 * thumb to the start value and reports it as a change, so the caller holds the value shown.
 */
public class LockedSeekBar extends View {

    public interface OnSeekbarChangeListener {
        void valueChanged(LockedSeekBar seekBar, Number value);

        void onStartTrackingTouch(LockedSeekBar seekBar);

        void onStopTrackingTouch(LockedSeekBar seekBar);
    }

    public interface OnSeekbarFinalValueListener {
        void finalValue(LockedSeekBar seekBar, Number value);
    }

    private float minValue = 0f, maxValue = 100f, startValue = 0f, thresholdLocked = 1f;
    private int intervals = 0;
    private boolean isProUser;
    /** Thumb position as a fraction of the bar, 0..1. */
    private float position;
    private OnSeekbarChangeListener changeListener;
    private OnSeekbarFinalValueListener finalValueListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockedSeekBar(Context context) {
        super(context);
    }

    public LockedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockedSeekBar setMinValue(float minValue) {
        this.minValue = minValue;
        return this;
    }

    public LockedSeekBar setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public LockedSeekBar setMinStartValue(float startValue) {
        this.startValue = startValue;
        return this;
    }

    public LockedSeekBar setThresholdLockedPercentage(float threshold) {
        this.thresholdLocked = threshold;
        return this;
    }

    public LockedSeekBar setOnSeekbarChangeListener(OnSeekbarChangeListener listener) {
        this.changeListener = listener;
        return this;
    }

    public LockedSeekBar setOnSeekbarFinalValueListener(OnSeekbarFinalValueListener listener) {
        this.finalValueListener = listener;
        return this;
    }

    /** Number of stops on the bar (values min..max in intervals-1 steps); 0 or 1 = continuous. */
    public void setIntervals(int intervals) {
        this.intervals = intervals;
        invalidate();
    }

    public void setIsProUser(boolean isProUser) {
        this.isProUser = isProUser;
        invalidate();
    }

    public void apply() {
        float range = maxValue - minValue;
        position = range == 0 ? 0 : Math.max(0f, Math.min(1f, (startValue - minValue) / range));
        invalidate();
        if (changeListener != null) changeListener.valueChanged(this, getSelectedValue());
    }

    /** Current value: the thumb position mapped to min..max, on a stop when there are intervals. */
    public Number getSelectedValue() {
        float value = minValue + position * (maxValue - minValue);
        return intervals > 1 ? (Number) Math.round(value) : (Number) value;
    }

    private void moveTo(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float p = width <= 0 ? 0 : Math.max(0f, Math.min(1f, (x - getPaddingLeft()) / width));
        if (intervals > 1) p = Math.round(p * (intervals - 1)) / (float) (intervals - 1);
        position = p;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (changeListener != null) changeListener.onStartTrackingTouch(this);
                moveTo(event.getX());
                if (changeListener != null) changeListener.valueChanged(this, getSelectedValue());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                if (changeListener != null) changeListener.valueChanged(this, getSelectedValue());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event.getX());
                if (changeListener != null) changeListener.onStopTrackingTouch(this);
                if (finalValueListener != null) finalValueListener.finalValue(this, getSelectedValue());
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight(), cy = getHeight() / 2f;
        float width = right - left, radius = Math.max(4f, getHeight() / 6f);
        float lockX = isProUser ? right : left + width * thresholdLocked;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, cy, lockX, cy, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(lockX, cy, right, cy, paint);
        if (intervals > 1) {
            for (int i = 0; i < intervals; i++) {
                float x = left + width * i / (intervals - 1);
                paint.setColor(x > lockX ? Color.DKGRAY : Color.LTGRAY);
                canvas.drawCircle(x, cy, radius / 2, paint);
            }
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(left + width * position, cy, radius, paint);
    }
}
