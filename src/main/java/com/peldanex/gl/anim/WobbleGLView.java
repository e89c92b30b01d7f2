/*
 * Hosts a GLSurfaceView whose drawing is handled by a GLWRapper, and passes image, filter,
 * rotation, recording and listener calls straight through to that wrapper. It measures itself
 * either to fill the parent's specs or to a fixed width-to-height ratio. Pinch and one-finger drag
 * are turned into a scale and a translation in normalized device coordinates, sent to the wrapper
 * and followed by a render request. The touch code shares one scale, a committed translation and a
 * live translation. All of this state lives in the outer view and is used from both the gesture
 * listener and onTouch.
 */
package com.peldanex.gl.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.peldanex.gl.BaseFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

import java.io.File;

public class WobbleGLView extends FrameLayout implements View.OnTouchListener {

    private GLSurfaceView mGLSurfaceView;
    private GLWRapper mGL;
    private BaseFilter mFilter;
    /**
     * When non-null, the inner surface view measures to exactly this size and ignores the specs
     * its parent offers.
     */
    public Size mForceSize = null;

    private int mViewWidth;
    private int mViewHeight;
    /**
     * Width divided by height. Zero means no ratio, and it is used only when
     * isCompleteViewOccupied is false.
     */
    private float mRatio = 0.0f;
    private boolean mEnableZoom = true;
    /**
     * Translation committed when a one-finger drag ends. mCurrentX and mCurrentY hold the live
     * value during the drag, and each move is measured from these.
     */
    private float mAccumulatedX = 0.0f;
    private float mAccumulatedY = 0.0f;
    /**
     * Grows by multiplying scale factors. It is capped at 4 while pinching and snapped back to 1
     * if a pinch ends below 1.
     */
    private float mCurrentScale = 1.0f;

    private ScaleGestureDetector mScaleGestureDetector;

    private boolean isDragInProgress = false;
    private PointF mLastDrawPoint = new PointF(0, 0);
    /**
     * Only moves from the pointer that began the gesture pan the image.
     */
    private int mFirstPointerId = -1;
    private float mCurrentX = 0.0f;
    private float mCurrentY = 0.0f;
    /**
     * True by default, so the view fills its measure specs and mRatio has no effect until this is
     * turned off.
     */
    private boolean isCompleteViewOccupied = true;

    public void enableCompleteView(boolean completeView) {
        isCompleteViewOccupied = completeView;
    }

    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Factors multiply over the whole gesture, so 3.8 times 1.1 gives 4.18. That value is
            // set to 4, and the wrapper is not updated during that event.
            mCurrentScale *= detector.getScaleFactor();
            if (mCurrentScale < 4.0f) {
                setImageScaleAndTranslation(mCurrentScale, mAccumulatedX, mAccumulatedY);
                requestRender();
            } else {
                mCurrentScale = 4.0f;
            }
            return true;
        }


        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // During the pinch the image may shrink below 1. On release it returns to scale 1 and
            // all translation is cleared, which puts it back at the center.
            if (mCurrentScale < 1.0f) {
                mCurrentScale = 1.0f;
                mAccumulatedX = 0.0f;
                mAccumulatedY = 0.0f;
                mCurrentX = 0.0f;
                mCurrentY = 0.0f;
                setImageScaleAndTranslation(mCurrentScale, 0.0f, 0.0f);
            } else {
                setImageScaleAndTranslation(mCurrentScale, mAccumulatedX, mAccumulatedY);
            }
            requestRender();
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }
    }

    /**
     * The surface view must be built and added before the wrapper is given it. mGL is created
     * here, so every delegating method relies on a constructor having run init.
     */
    private void init(Context context, AttributeSet attrs) {
        mGLSurfaceView = new WobbleGLSurfaceView(context, attrs);

        addView(mGLSurfaceView);
        mGL = new GLWRapper(getContext());
        mGL.setGLSurfaceView(mGLSurfaceView);
        setWillNotDraw(false);
        setOnTouchListener(this);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
    }

    public static class Size {

        /**
         * Package-private so the inner surface view can read them in onMeasure.
         */
        int width;
        int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private class WobbleGLSurfaceView extends GLSurfaceView {

        public WobbleGLSurfaceView(Context context) {
            super(context);
        }

        public WobbleGLSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (mForceSize != null)
                super.onMeasure(MeasureSpec.makeMeasureSpec(mForceSize.width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mForceSize.height, MeasureSpec.EXACTLY));
            else
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public WobbleGLView(Context context) {
        super(context);
        init(context, null);
    }

    public WobbleGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Clears the image from the canvas.
     */
    public void clearImage() {
        mGL.clearImage();
    }

    /**
     * Sets whether to enable recording.
     *
     * @param record Sets to true to enable recording
     */
    public void enableRecording(boolean record) {
        mGL.enableRecording(record);
    }

    public void enableVideoBlend(boolean videoBlend) {
        mGL.enableVideoBlendMode(videoBlend);
    }

    /**
     * Every call resets scale and translation to identity. The wrapper's zoom is reset and redrawn
     * only when zoom is being disabled.
     */
    public void enableZoom(boolean enabled) {
        mAccumulatedX = 0.0f;
        mAccumulatedY = 0.0f;
        mCurrentX = 0.0f;
        mCurrentY = 0.0f;
        mCurrentScale = 1.0f;
        mCurrentScale = 1.0f;
        if (!enabled) {
            mGL.resetZoomEffect();
            requestRender();
        }
        mEnableZoom = enabled;
    }

    /**
     * @return the current filter
     */
    public BaseFilter getFilter() {
        return mFilter;
    }

    /**
     * @return the GL helper for the operations
     */
    public GLWRapper getGL() {
        return mGL;
    }

    /**
     * @return int the height of the view
     */
    public int getViewHeight() {
        return mViewHeight;
    }

    /**
     * @return int the width of the view
     */

    public int getViewWidth() {
        return mViewWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isCompleteViewOccupied) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            final int height = MeasureSpec.getSize(heightMeasureSpec);

            mViewWidth = width;
            mViewHeight = height;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (mRatio != 0.0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // A ratio of 0.75 in a 1080 by 1920 space gives 1080 / 0.75 = 1440, which is under
            // 1920, so the height becomes 1440. A ratio of 1.0 in a 1080 by 900 space fails the
            // test, so the width becomes 900.
            if ((width / mRatio) < height) {
                height = Math.round(width / mRatio);
            } else {
                width = Math.round(height * mRatio);
            }

            final int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            final int hs = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            mViewWidth = width;
            mViewHeight = height;
            super.onMeasure(ws, hs);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    public void onPause() {
        mGLSurfaceView.onPause();
    }

    public void onResume() {
        mGLSurfaceView.onResume();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With zoom off, every touch is still consumed but ignored.
        if (!mEnableZoom) {
            return true;
        }

        // Every event goes to the scale detector first, so pinching and panning read the same
        // event stream.
        mScaleGestureDetector.onTouchEvent(event);
        // Masking removes the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match whichever finger caused them.
        final int action = (event.getAction()) & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isDragInProgress = true;
                int index = event.getActionIndex();
                PointF currentPoint = new PointF(event.getX(index), event.getY(index));
                mLastDrawPoint = currentPoint;
                mFirstPointerId = event.getPointerId(index);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Once a second finger lands, the drag stops. Any partial translation in mCurrentX
                // and mCurrentY is then not committed on ACTION_UP.
                isDragInProgress = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                isDragInProgress = false;
                break;

            case MotionEvent.ACTION_UP:
                if (isDragInProgress) {
                    mAccumulatedX = mCurrentX;
                    mAccumulatedY = mCurrentY;
                }
                // Set back to true so the next gesture can drag. ACTION_DOWN sets it again anyway.
                isDragInProgress = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!isDragInProgress || event.getPointerCount() > 1) {
                    return true;
                }
                // Panning only applies when zoomed in past 1.
                if (mCurrentScale <= 1.0f) {
                    return true;
                }
                int pointerIndex = event.findPointerIndex(mFirstPointerId);
                int actionIndex = event.getActionIndex();
                // With one pointer left, the action index is 0. If the first finger has lifted,
                // findPointerIndex gives -1, the indices differ, and the move is ignored.
                if (actionIndex != pointerIndex) return true;
                int _x = (int) event.getX(pointerIndex);
                int _y = (int) event.getY(pointerIndex);
                // A drag of 250 pixels across a 1000-pixel-wide view adds 250 / 1000 * 2 = 0.5 to
                // the accumulated x translation.
                float _dx = _x - mLastDrawPoint.x;
                // Reversed because screen y grows downward while GL y grows upward.
                float _dy = mLastDrawPoint.y - _y;
                // pixel offsets are converted to normalized device coordinates (range of 2 across the view)
                mCurrentX = mAccumulatedX + ((_dx / mViewWidth) * 2.0f);
                mCurrentY = mAccumulatedY + ((_dy / mViewHeight) * 2.0f);
                setImageScaleAndTranslation(mCurrentScale, mCurrentX, mCurrentY);
                requestRender();
                break;
        }
        return true;
    }

    public void refreshLayout() {
        mGLSurfaceView.requestLayout();
    }

    /**
     * Requests a render call.
     */
    public void requestRender() {
        mGLSurfaceView.requestRender();
    }

    /**
     * Reset with a bitmap source for the next image.
     *
     * @param image The bitmap source to set
     */
    public void resetImage(Bitmap image) {
        mGL.resetImage(image);
    }

    /**
     * Sets red, green, and blue for the background color.
     */
    public void setBackgroundColor(float red, float green, float blue) {
        mGL.setBackgroundColor(red, green, blue);
    }

    /**
     * Sets the filter to apply.
     *
     * @param filter a filter to apply
     */
    public void setFilter(BaseFilter filter) {
        mFilter = filter;
        mGL.setFilter(filter);
    }

    /**
     * Sets the bitmap to use for the view.
     *
     * @param image The bitmap to render
     */
    public void setImage(Bitmap image) {
        mGL.setImage(image);
    }

    /**
     * Sets the scale, x and y translation of the image.
     */
    public void setImageScaleAndTranslation(float scale, float translationX, float translationY) {
        mGL.setImageScaleAndTranslation(scale, translationX, translationY);
    }

    /**
     * Lays out the surface again and tells the wrapper to delete its current image. The new ratio
     * only affects measuring when isCompleteViewOccupied is false.
     */
    public void setRatio(float mRatio) {
        Log.d("mRatio", Float.toString(mRatio));
        this.mRatio = mRatio;
        mGLSurfaceView.requestLayout();
        mGL.deleteImage();
    }

    public void setRenderingListener(WobbleRenderer.RenderingListener listener) {
        mGL.setRenderingListener(listener);
    }

    /**
     * Set the rotation type of the render.
     *
     * @param rotation The rotation
     */
    public void setRotation(Rotation rotation) {
        // Unlike the other setters that pass through to the wrapper, this one asks for a render
        // right away.
        mGL.setRotation(rotation);
        requestRender();
    }

    /**
     * Sets the scale type of the image.
     *
     * @param scaleType The scale type
     */
    public void setScaleType(GLWRapper.ScaleType scaleType) {
        mGL.setScaleType(scaleType);
    }

    /**
     * Sets the URI to use for the view.
     *
     * @param uri The URI to render
     */
    public void setImage(Uri uri) {
        mGL.setImage(uri);
    }

    /**
     * Sets the URI to use for the view.
     *
     * @param uri The URI to render
     */
    public void setImage(Uri uri, GLWRapper.OnImageLoadedListener listener) {
        mGL.setImage(uri, listener);
    }

    public void setImage(File file) {
        mGL.setImage(file);
    }

}
