/*
 * Moves, resizes and rotates itself inside its FrameLayout parent in response to touch. One finger
 * drags it by shifting its margins. Two fingers scale it through ScaleGestureDetector and rotate
 * it by the angle between the pointers. Every change is measured against a base snapshot of size
 * and margins taken by updateLayoutParams, which also zeroes the scale and offsets. onScale builds
 * up scale, ACTION_MOVE builds up the offsets, and applyScaleAndTranslation writes both into the
 * same params object after each touch event in DRAG or ZOOM mode. A release within 200 ms of the
 * press counts as a click.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Calendar;

public class ZoomLayout extends FrameLayout
        implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Milliseconds between ACTION_DOWN and ACTION_UP under which the release is reported as a
     * click, however far the finger moved.
     */
    private static final int MAX_CLICK_DURATION = 200;
    private final static String TAG = "ZoomLayout";
    private static final float MAX_ZOOM = 4f;
    private static final float MIN_ZOOM = .5f;
    // The 3 states (events) which the user is trying to perform
    private enum Mode {
        NONE,
        DRAG,
        ZOOM
    }
    private Mode mode = Mode.NONE;
    /**
     * Multiplier applied to the base size; updateLayoutParams resets it to 1.
     */
    private float scale = 1f;

    /**
     * 0 means no factor has been taken yet.
     */
    private float lastScaleFactor = 0f;
    private long startClickTime;

    // Touch start position, drag offsets and rotation angles
    private float startX = 0f;
    private float startY = 0f;
    private float dx = 0f;
    private float dy = 0f;
    /**
     * Drag offset at the end of the last gesture, so the next drag carries on from there.
     */
    private float prevDx = 0f;
    private float prevDy = 0f;
    private float mCurrentRotation = 0f;
    private float mInitialRotation = 0f;

    /**
     * The same object as getLayoutParams(), so applyScaleAndTranslation edits this view's params
     * directly.
     */
    private FrameLayout.LayoutParams imgLP;
    private OnClickListener mOnClickListener;

    private int lastImgWidth;
    private int lastImgHeight;
    private int lastImgLeft;
    private int lastImgTop;

    private float scaleFactor = 1f;

    public ZoomLayout(Context context) {
        super(context);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        mode = Mode.DRAG;
                        // Subtracting prevDx makes dx carry on from the last drag. If that drag
                        // ended at dx = 50 and the finger goes down at rawX 300, then startX is
                        // 250, and with no movement dx stays 50.
                        startX = event.getRawX() - prevDx;
                        startY = event.getRawY() - prevDy;
                        mCurrentRotation = 0;
                        // Takes the base snapshot the first time, if no one has called
                        // updateLayoutParams yet.
                        if (imgLP == null) {
                            updateLayoutParams();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i(TAG, "UP");
                        mode = Mode.NONE;
                        prevDx = dx;
                        prevDy = dy;
                        mCurrentRotation = 0;
                        mInitialRotation = 0;
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        // Only the time is checked, so a fast drag also counts as a click.
                        if (clickDuration < MAX_CLICK_DURATION) {
                            if (mOnClickListener != null) {
                                mOnClickListener.onClick(v);
                            }
                        }
                        break;
                    // ACTION_POINTER_UP is not handled, so the mode stays ZOOM until the last
                    // finger lifts.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mode = Mode.ZOOM;
                        mInitialRotation = rotation(event);
                        mCurrentRotation = mInitialRotation;
                        if (imgLP == null) {
                            updateLayoutParams();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == Mode.DRAG) {
                            dx = event.getRawX() - startX;
                            dy = event.getRawY() - startY;
                        } else if (event.getPointerCount() == 2) {
                            mCurrentRotation = rotation(event);
                        }
                        break;
                }

                // The detector is fed after the mode is set, so onScale has updated scale before
                // the apply below.
                scaleDetector.onTouchEvent(event);

                // Changes are applied only while dragging or zooming. Blocking interception stops
                // the parent from taking over the gesture. A drag is not applied while scale is
                // below 0.5, though dx and dy still track the finger.
                if ((mode == Mode.DRAG && scale >= MIN_ZOOM) || mode == Mode.ZOOM) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    applyScaleAndTranslation();
                }

                return true;
            }

        });
    }

    /**
     * Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0. Pointer 0 at
     * (100,100) and pointer 1 at (0,0) give 45.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Grows the view around its base center and then adds the drag offset. Example: base 200x100
     * at left 50 and top 40, scale 1.5, dx 10 and dy 0 give a 300x150 view at left 50 - 50 + 10 =
     * 10 and top 40 - 25 = 15.
     */
    private void applyScaleAndTranslation() {
        int widthAdd = (int) (lastImgWidth * scale);
        int heightAdd = (int) (lastImgHeight * scale);
        imgLP.leftMargin = (lastImgLeft - ((widthAdd - lastImgWidth) / 2)) + (int) dx;
        imgLP.topMargin = (lastImgTop - ((heightAdd - lastImgHeight) / 2)) + (int) dy;
        imgLP.width = widthAdd;
        imgLP.height = heightAdd;
        setLayoutParams(imgLP);
        setRotation(getRotation() + mCurrentRotation - mInitialRotation);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Factors multiply into scale, so 1.1 and then 1.2 gives 1.32. No bounds are applied here.
        scaleFactor = detector.getScaleFactor();
        Log.i(TAG, "onScale" + scaleFactor);
        if ((lastScaleFactor == 0)
                || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor))) {
            scale *= scaleFactor;
            lastScaleFactor = scaleFactor;
        } else {
            lastScaleFactor = 0;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.i(TAG, "onScaleBegin");
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.i(TAG, "onScaleEnd");
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        mOnClickListener = l;
    }

    /**
     * Sets the params first, so the snapshot below records these values.
     */
    public void updateLayoutParams(LayoutParams lp){
        setLayoutParams(lp);
        updateLayoutParams();
    }

    /**
     * Makes the current params the new base and zeroes scale and all offsets, so the next
     * applyScaleAndTranslation reproduces these params exactly until the gesture changes them.
     */
    public void updateLayoutParams() {
        imgLP = (LayoutParams) getLayoutParams();
        lastImgWidth = imgLP.width;
        lastImgHeight = imgLP.height;
        lastImgLeft = imgLP.leftMargin;
        lastImgTop = imgLP.topMargin;
        scale = 1f;
        lastScaleFactor = 0f;
        dx = 0f;
        dy = 0f;
        prevDx = 0f;
        prevDy = 0f;
    }
}
