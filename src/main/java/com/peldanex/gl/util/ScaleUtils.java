/*
 * Tracks pinch-zoom and pan state for an image drawn in a view, keeping translations in a
 * normalized unit where a drag across the whole view adds 2. setViewDimen must run first, since
 * every conversion divides by the view and bitmap sizes. fix compares the current offset with how
 * far the scaled image overhangs the view. When the offset is in bounds, fix snapshots offset and
 * scale as the last valid state. The scaled translation getters use that snapshot to pull the
 * offset back when a zoom-out would expose an edge.
 */
package com.peldanex.gl.util;

public class ScaleUtils {


    private int mViewWidth;
    private int mViewHeight;
    private int mBitmapHeight;
    private int mBitmapWidth;
    private float mAccumulatedX = 0f;
    private float mAccumulatedY = 0f;
    private float mCurrentScale = 1f;
    private float oldScale = 1f;

    private float mRatio;
    private float oldAccumulatedX;
    private float oldAccumulatedY;


    /**
     * The image is first fitted to the view: a portrait bitmap fills the view height, any other
     * bitmap fills the width. The Y offset is checked against half the vertical overhang and the X
     * offset against half the horizontal one; the method returns true when either is exceeded.
     */
    public boolean fix() {
        float newImageWidth = mBitmapHeight > mBitmapWidth ? (int) (mRatio * mViewHeight) : mViewWidth;
        float newImageHeight = mBitmapHeight > mBitmapWidth ? mViewHeight : (int) (mViewWidth / mRatio);
        float buffer = (newImageHeight * mCurrentScale - mViewHeight) / 2;
        float xtranslated = mAccumulatedY * mViewHeight / 2;
        float ytranslated = mAccumulatedX * mViewWidth / 2;
        boolean isOverScrolling = (Math.abs(xtranslated) > Math.abs(buffer)) || (Math.abs(ytranslated) > Math.abs((mCurrentScale * newImageWidth - mViewWidth) / 2));
        if (!isOverScrolling) {
            oldAccumulatedX = mAccumulatedX;
            oldAccumulatedY = mAccumulatedY;
            oldScale = mCurrentScale;
        }
        return isOverScrolling;
    }

    public float getAccumulatedX() {
        return mAccumulatedX;
    }

    public float getAccumulatedY() {
        return mAccumulatedY;
    }

    public float getCurrentScale() {
        return mCurrentScale;
    }

    public float getScaledXTranslation() {
        float scaleValue = Math.max(mViewWidth / (float) mBitmapWidth, mViewHeight / (float) mBitmapHeight);
        float diffBy2 = (float) Math.round(mBitmapHeight * scaleValue) / mViewHeight;
        // Only on zoom-out, and fix is not called otherwise. The offset moves toward zero from the
        // snapshot by the scale drop divided by diffBy2: with diffBy2 1 and scale going from 2 to
        // 1.5, a snapshot of 0.8 gives 0.3 and -0.8 gives -0.3.
        if (oldScale > mCurrentScale && fix()) {
            float toXAdd = (oldScale - mCurrentScale) / diffBy2;
            mAccumulatedX = oldAccumulatedX < 0 ? oldAccumulatedX + toXAdd : oldAccumulatedX - toXAdd;
        }
        return mAccumulatedX;
    }

    public float getScaledYTranslation() {


        float scaleValue = Math.max(mViewWidth / (float) mBitmapWidth, mViewHeight / (float) mBitmapHeight);
        float diffBy2 = (float) Math.round(mBitmapWidth * scaleValue) / mViewWidth;


        if (oldScale > mCurrentScale && fix()) {
            float toYAdd = (oldScale - mCurrentScale) / diffBy2;
            mAccumulatedY = oldAccumulatedY < 0 ? oldAccumulatedY + toYAdd : oldAccumulatedY - toYAdd;
        }
        return mAccumulatedY;

    }

    public float getXTranslation(float xDelta) {
        // A 540 px drag in a 1080 px view adds 1.0.
        return mAccumulatedX + (xDelta / mViewWidth * 2);
    }

    public float getYTranslation(float yDelta) {
        return mAccumulatedY + (yDelta / mViewHeight * 2);
    }

    public void reset() {
        mCurrentScale = 1;
        oldScale = 1;
        mAccumulatedX = 0;
        mAccumulatedY = 0;
        oldAccumulatedX = 0;
        oldAccumulatedY = 0;
    }

    public void setCurrentFactor(float factor) {
        mCurrentScale = factor;
    }

    /**
     * Also snapshots the current scale, so set the factor before the translation.
     */
    public void setCurrentTranslation(float xTranslation, float yTranslation) {
        mAccumulatedY = yTranslation;
        mAccumulatedX = xTranslation;
        oldAccumulatedX = mAccumulatedX;
        oldAccumulatedY = mAccumulatedY;
        oldScale = mCurrentScale;
    }

    public void setViewDimen(int width, int height, int bitmapWidth, int bitmapHeight) {
        mViewWidth = width;
        mViewHeight = height;
        mBitmapHeight = bitmapHeight;
        mBitmapWidth = bitmapWidth;
        mRatio = (float) bitmapWidth / (float) bitmapHeight;
    }

    /**
     * Multiplies into the running scale, capped at 4 with no lower bound; 3 * 1.5 is clamped to 4
     * and the method returns false.
     */
    public boolean updateScaleFactor(float scale) {
        mCurrentScale *= scale;
        if (mCurrentScale > 4f) {
            mCurrentScale = 4f;
            return false;
        }
        return true;
    }
}
