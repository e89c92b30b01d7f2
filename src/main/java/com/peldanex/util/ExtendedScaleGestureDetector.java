/*
 * Sends one touch stream to both a platform ScaleGestureDetector and a GestureDetector. Scale
 * callbacks go to the listener with this wrapper as the argument, so the listener reads
 * getScaleFactor and the span deltas from here. Before either detector sees an event, onTouchEvent
 * records the vector from finger 0 to finger 1, so the callbacks read values for the current
 * event. onActionUp fires only after both detectors have run.
 */
package com.peldanex.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detector for the editor: the scale factor and the vector between the first two fingers
 * (its turn gives the rotation), together with the down, scroll and tap gestures of a
 * SimpleOnScaleGestureListener and a report when the last finger lifts.
 */
public class ExtendedScaleGestureDetector {

    public interface OnScaleGestureListener {
        boolean onScale(ExtendedScaleGestureDetector detector);

        boolean onScaleBegin(ExtendedScaleGestureDetector detector);

        void onScaleEnd(ExtendedScaleGestureDetector detector);

        void onActionUp(ExtendedScaleGestureDetector detector, MotionEvent event);
    }

    public static class SimpleOnScaleGestureListener extends GestureDetector.SimpleOnGestureListener
            implements OnScaleGestureListener {
        /**
         * Returning false tells the platform detector to keep its previous span, so the next scale
         * factor is still measured from the last event that was accepted.
         */
        public boolean onScale(ExtendedScaleGestureDetector detector) {
            return false;
        }

        public boolean onScaleBegin(ExtendedScaleGestureDetector detector) {
            // Returning true lets the scale gesture start; false would make the detector ignore
            // this gesture.
            return true;
        }

        public void onScaleEnd(ExtendedScaleGestureDetector detector) {
        }

        public void onActionUp(ExtendedScaleGestureDetector detector, MotionEvent event) {
        }
    }

    private final OnScaleGestureListener mListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    /**
     * Holds the last two-finger vector; once only one finger is down it keeps its old value rather
     * than resetting.
     */
    private float mCurrSpanDeltaX, mCurrSpanDeltaY;

    public ExtendedScaleGestureDetector(Context context, final OnScaleGestureListener listener) {
        mListener = listener;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return mListener.onScale(ExtendedScaleGestureDetector.this);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return mListener.onScaleBegin(ExtendedScaleGestureDetector.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                mListener.onScaleEnd(ExtendedScaleGestureDetector.this);
            }
        });
        // The listener also gets tap and scroll callbacks when it is an OnGestureListener, as
        // SimpleOnScaleGestureListener is. Otherwise a listener that does nothing takes them.
        mGestureDetector = new GestureDetector(context, listener instanceof GestureDetector.OnGestureListener
                ? (GestureDetector.OnGestureListener) listener : new GestureDetector.SimpleOnGestureListener());
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Pointer index 1 exists only while two or more fingers are down.
        if (event.getPointerCount() > 1) {
            mCurrSpanDeltaX = event.getX(1) - event.getX(0);
            mCurrSpanDeltaY = event.getY(1) - event.getY(0);
        }
        boolean handled = mScaleDetector.onTouchEvent(event);
        // The gesture detector gets every event, whatever the scale detector returned.
        handled |= mGestureDetector.onTouchEvent(event);
        // Reacts only when the last finger lifts: ACTION_POINTER_UP and ACTION_CANCEL do not reach
        // onActionUp.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mListener.onActionUp(this, event);
        }
        return handled;
    }

    public float getScaleFactor() {
        // Meaningful inside scale callbacks, where it is the ratio of the current span to the
        // previous one.
        return mScaleDetector.getScaleFactor();
    }

    public float getCurrSpanDeltaX() {
        return mCurrSpanDeltaX;
    }

    public float getCurrSpanDeltaY() {
        return mCurrSpanDeltaY;
    }
}
