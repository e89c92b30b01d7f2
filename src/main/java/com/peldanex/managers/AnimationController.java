package com.peldanex.managers;

import android.graphics.Bitmap;

import com.peldanex.gl.BaseFilter;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.gl.effects.VideoGroupFilter;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.jni.OpenCVMotionFilter;
import com.peldanex.util.Utils;

import org.opencv.core.Mat;

/**
 * Holds one process-wide animation controller, created lazily by getInstance. Each start runs a
 * WobbleAnimationThread when Utils.isOverlaySupported is true and a WobbleAnimationThreadOld
 * otherwise. Both start methods first cancel and release what is running, then build a new thread
 * with the stored frame count. Queries such as getFilter and computePresentationTimeNsec forward
 * to whichever thread field is set, checking the newer class first. The recording flag blocks
 * stopAnimation; the animating flag is set by callers and only read and cleared here.
 */
public class AnimationController {
    public static final int FPS = 30;
    private static AnimationController controller = null;
    private WobbleAnimationThread mAnimationThread;
    private WobbleAnimationThreadOld mAnimationThreadOld;
    /**
     * Copied into each thread when it starts, so setFrameCount must come before startAnimation or
     * startSaveGif to take effect.
     */
    private int frameLength = 0;
    private boolean mRecording;
    private boolean mAnimating = false;

    public AnimationController() {
        super();
    }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static AnimationController getInstance() {
        if (controller == null) {
            controller = new AnimationController();
        }
        return controller;
    }

    /**
     * Returns -1 when neither thread field is set.
     */
    public long computePresentationTimeNsec() {
        if (mAnimationThread != null) {
            return mAnimationThread.computePresentationTimeNsec();
        }
        if (mAnimationThreadOld != null) {
            return mAnimationThreadOld.computePresentationTimeNsec();
        }
        return -1;
    }

    /**
     * Cancels any running thread before switching modes; while recording is true, stopAnimation
     * does nothing.
     */
    public void enableRecordingMode(boolean mode) {
        cancel();
        mRecording = mode;
    }

    public BaseFilter getFilter() {
        if (mAnimationThread != null) {
            return mAnimationThread.getFilter();
        }
        if(mAnimationThreadOld!=null){
            return mAnimationThreadOld.getFilter();

        }
        return null;
    }

    /**
     * Unlike the getters, this forwards to both thread kinds when both fields are set.
     */
    public void incrementFrameCount() {
        if (mAnimationThread != null) {
            mAnimationThread.incrementFrameCount();
        }
        if(mAnimationThreadOld!=null){
            mAnimationThreadOld.incrementFrameCount();

        }
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    public boolean isRecording() {
        return mRecording;
    }

    /**
     * Only the WobbleAnimationThread is released; a WobbleAnimationThreadOld is only cancelled.
     */
    public void release() {
        if (mAnimationThread != null) {
            mAnimationThread.release();
        }
    }

    public void setAnimating(boolean flag) {
        mAnimating = flag;
    }


    public void setFrameCount(int totalFrames) {
        frameLength = totalFrames;
    }

    public void startAnimation(Bitmap originalBitmap, Bitmap modifiedBitmap, WobbleGLView glView,
                               OpenCVMotionFilter motionFilter, VideoGroupFilter videoGroupFilter) {
        // Cancel then release before creating the replacement, so the previous thread is stopped
        // before a new one starts.
        cancel();
        release();
        if(Utils.isOverlaySupported()){
            mAnimationThread = new WobbleAnimationThread();
            mAnimationThread.startAnimation(originalBitmap, modifiedBitmap, glView,
                    motionFilter, frameLength,videoGroupFilter);
        }else{
            mAnimationThreadOld = new WobbleAnimationThreadOld();
            mAnimationThreadOld.startAnimation(originalBitmap, modifiedBitmap, glView,
                    motionFilter, frameLength);


        }
    }

    public void startSaveGif(Bitmap originalBitmap, Mat modifiedMat,
                             WobbleGLView glView, OpenCVMotionFilter motionFilter, int gridSize, long seed,
                             Interfaces.iFileSavedListener fileSavedListener, VideoGroupFilter videoGroupFilter) {
        cancel();
        release();
        if(Utils.isOverlaySupported()){
            mAnimationThread = new WobbleAnimationThread();
            mAnimationThread.startSaveGif(originalBitmap, modifiedMat, glView, motionFilter,
                    gridSize, seed, fileSavedListener, frameLength,videoGroupFilter);

        }else{
            mAnimationThreadOld = new WobbleAnimationThreadOld();
            mAnimationThreadOld.startSaveGif(originalBitmap, modifiedMat, glView, motionFilter,
                    gridSize, seed, fileSavedListener, frameLength);
        }

    }

    /**
     * Acts only when not recording and marked animating; the flag is cleared before cancel.
     */
    public void stopAnimation() {
        if (!isRecording()) {
            if (mAnimating) {
                mAnimating = false;
                cancel();
            }
        }
    }


    /**
     * Cancels both thread kinds, since either field may be set.
     */
    private void cancel() {
        if (mAnimationThread != null) {
            mAnimationThread.cancel();
        }
        if(mAnimationThreadOld!=null){
            mAnimationThreadOld.cancel();
        }
    }


}
