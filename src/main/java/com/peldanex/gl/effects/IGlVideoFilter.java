/*
 * Abstract base for a drawable video effect. Subclasses provide drawing, surface setup, release
 * and texture lookup by index. The base only stores a start position, an end position and a speed.
 */
package com.peldanex.gl.effects;

public abstract class IGlVideoFilter {
    /**
     * Positions default to -1 and speed to 1. The setters store any value without checking it.
     */
    private int mStartPosition=-1;
    private int mEndPosition=-1;
    private long mSpeed=1;


    public  abstract void draw();
    public abstract void setUpSurface();
    public abstract void release();
    public abstract boolean isBaseImageMode();
    public abstract int count();
    public abstract int getTextureId(int  idx);

    public int getEndPosition() {
        return mEndPosition;
    }

    public long getSpeed() {
        return mSpeed;
    }

    public void setEndPosition(int mEndPosition) {
        this.mEndPosition = mEndPosition;
    }

    public void setSpeed(long mSpeed) {
        this.mSpeed = mSpeed;
    }

    public int getStartPosition() {
        return mStartPosition;
    }

    public void setStartPosition(int mStartPosition) {
        this.mStartPosition = mStartPosition;
    }
}
