/*
 * Base slider whose subclass names its type and may override the range. The subclass draws its
 * track inside getRect and then calls super.onDraw for the thumb. A touch maps x within the track
 * to a clamped progress, redraws, and informs the listener.
 */
package com.peldanex.util.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.peldanex.interfaces.Interfaces;
import com.peldanex.util.feed.Enums;

/**
 * Base of the custom horizontal sliders: a track (getRect) and a thumb at the progress, from
 * getMinProgress() to getMaxProgress(). Dragging reports onProgressUpdate(type, position,
 * progress) to the listener, while dragging only after notifyWhileDragging(true), else on release.
 */
public abstract class BaseSliderView extends View {

    protected Context mContext;
    private Interfaces.OnProgressUpdateListener mListener;
    /**
     * mPosition is set by the caller and passed back unchanged in onProgressUpdate; mProgress
     * always stays within the min..max range.
     */
    private int mPosition, mProgress;
    private boolean mNotifyWhileDragging;
    /**
     * getRect reuses this one object, so a returned rect is overwritten by the next call.
     */
    private final RectF mRect = new RectF();
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mThumbPaint.setColor(Color.WHITE);
    }

    protected abstract Enums.SliderType getSliderType();

    protected int getMinProgress() {
        return 0;
    }

    protected int getMaxProgress() {
        return 100;
    }

    public void setOnProgressUpdateListener(Interfaces.OnProgressUpdateListener listener) {
        mListener = listener;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setProgress(int progress) {
        // Clamps to the range, for example 150 becomes 100 on the default 0..100.
        mProgress = Math.max(getMinProgress(), Math.min(getMaxProgress(), progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void notifyWhileDragging(boolean notify) {
        mNotifyWhileDragging = notify;
    }

    /** Track area: the view less its padding, a third of the height, centred vertically. */
    public RectF getRect() {
        // For height 60 with no padding, h is 20 and the track spans y 20..40. The inset of h on
        // each side leaves room for the thumb, whose radius is h.
        float h = (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        mRect.set(getPaddingLeft() + h, cy - h / 2, getWidth() - getPaddingRight() - h, cy + h / 2);
        return mRect;
    }

    protected float getThumbX() {
        RectF r = getRect();
        // With -100..100 a progress of 0 lands on the track's midpoint.
        return r.left + r.width() * (mProgress - getMinProgress()) / (float) (getMaxProgress() - getMinProgress());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        RectF r = getRect();
        // Before layout, or when the view is too narrow, the track has no width and the touch is
        // not handled.
        if (r.width() <= 0) return false;
        float f = Math.max(0f, Math.min(1f, (event.getX() - r.left) / r.width()));
        // The progress moves even when no listener is set.
        setProgress(Math.round(getMinProgress() + f * (getMaxProgress() - getMinProgress())));
        if (mListener == null) return true;
        if (action == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
            mListener.onStartTrackingTouch(getSliderType(), mProgress);
        }
        // Without notifyWhileDragging only ACTION_UP reports progress; ACTION_CANCEL only stops
        // tracking.
        if (mNotifyWhileDragging || action == MotionEvent.ACTION_UP)
            mListener.onProgressUpdate(getSliderType(), mPosition, mProgress);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            mListener.onStopTrackingTouch(getSliderType(), mProgress);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF r = getRect();
        // The radius equals the track height, so the thumb is twice as tall as the track.
        canvas.drawCircle(getThumbX(), r.centerY(), r.height(), mThumbPaint);
    }
}
