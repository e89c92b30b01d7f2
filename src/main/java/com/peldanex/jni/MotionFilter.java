/*
 * Wraps a native mask-editing object so Java code can drive it with OpenCV Mats. setOriginalMat
 * creates the native object from a Mat's native address and keeps the returned handle in
 * mNativeObj. Every other public method except delete passes that handle to a static native call
 * only when it is nonzero. Until setOriginalMat runs, or after delete, those calls do nothing and
 * the boolean queries return false. Mats are passed by native address, so results come back
 * through the caller's Mat rather than as Java return values.
 */
package com.peldanex.jni;

import org.opencv.core.Mat;

public class MotionFilter {

    private static native void nativeApplyFilterOnMask(long maskAddr, long matAddr);

    private static native long nativeSetOriginalMat(long matAddr, boolean nativeObj);

    private static native void nativeSetForegroundPoints(long foregroundArrayAddr, long obj);

    private static native void nativeSetBackgroundPoints(long backgroundArrayAddr, long obj);

    private static native void nativeSetBrushPointArray(long pointsArrayAddr, long obj);

    private static native void nativeSetErasePointArray(long pointsArrayAddr, long obj);

    private static native void nativeUndoFilter(long nativeObj);

    private static native void nativeSetBrushRadius(long nativeObj, int radius, float scale);

    private static native void nativeSetEraseRadius(long nativeObj, int radius, float scale);

    private static native void nativeGetProcessedMaskMat(long processedMask, long matAddr);

    private static native boolean nativeIsUndoModeAvailable(long obj);

    private static native boolean nativeIsRedoModeAvailable(long obj);

    private static native void nativeApplyRedoMode(long obj);

    private static native void nativeResetRedoMode(long obj);

    private static native void nativeEnableManualMode(long obj);

    private static native void nativeSetManualBrushMask(long obj, long mask);

    private static native void nativeSetManualEraseMask(long obj, long mask);

    private static native void nativeApplyBrushAtPoint(long obj, float maskX, float maskY);

    private static native void nativeApplyEraseAtPoint(long obj, float maskX, float maskY);

    private static native void nativeSetEdgeStrength(long obj, int level);

    private static native void nativeSetAutoCutoutForegroundPoints(long foreground, long obj);

    private static native void nativeSmoothenBorders(long maskX, long mask,int distortion);

    private static native void nativeEnableMagicBrushMode(long obj);

    private static native void nativeEnableMagicEraseMode(long obj);

    private static native void nativeDelete(long obj);

    private static native void nativeSetSmoothRadius(long nativeObj, int distortion);

    private static native void nativeProcessOnOriginalMat(long matAddr, long nativeObj, long maskAddr);

    private static native void nativeRevertToLastProcessedMaskMat(long mask, long nativeObj);

    /**
     * Native object handle returned by nativeSetOriginalMat; 0 means no native object exists and
     * turns every guarded method into a no-op.
     */
    private long mNativeObj = 0;

    public MotionFilter() {
    }

    /**
     * Calls nativeDelete even when the handle is already 0, then zeroes it so later calls skip
     * native code. Nothing else in this class releases the native object, so this must be called
     * when the filter is no longer needed.
     */
    public void delete() {
        nativeDelete(mNativeObj);
        this.mNativeObj = 0;
    }

    /**
     * Overwrites mNativeObj with the handle the native side returns without passing the old one to
     * nativeDelete, so call delete first if an earlier handle should be released.
     */
    public void setOriginalMat(Mat mat) {
        mNativeObj = nativeSetOriginalMat(mat.getNativeObjAddr(), false);
    }

    public void undoFilter() {
        if (mNativeObj != 0) {
            nativeUndoFilter(mNativeObj);
        }
    }

    /**
     * The radius is sent together with the screen scale so the native side receives both in one
     * call; nothing is sent before setOriginalMat.
     */
    public void setBrushRadius(int radius, float screenScale) {
        if (mNativeObj != 0) {
            nativeSetBrushRadius(mNativeObj, radius, screenScale);
        }
    }

    public void setEraseRadius(int radius, float screenScale) {
        if (mNativeObj != 0) {
            nativeSetEraseRadius(mNativeObj, radius, screenScale);
        }
    }

    /**
     * Returns nothing itself, so the processed mask can only reach the caller through the passed
     * Mat's native address.
     */
    public void getProcessedMaskMat(Mat mat) {
        if (mNativeObj != 0) {
            nativeGetProcessedMaskMat(mNativeObj, mat.getNativeObjAddr());
        }
    }

    /**
     * The handle goes in the native method's first parameter and the target Mat's address in the
     * second, with the distortion value passed unchanged.
     */
    public void smoothenBorders(Mat mat, int distortion) {
        if (mNativeObj != 0) {
            nativeSmoothenBorders(mNativeObj, mat.getNativeObjAddr(), distortion);
        }
    }

    /**
     * Returns false instead of calling native code when no handle exists, so the query can be made
     * before setOriginalMat.
     */
    public boolean isUndoModeAvailable() {
        if (mNativeObj != 0) {
            return nativeIsUndoModeAvailable(mNativeObj);
        } else {
            return false;
        }
    }


    /**
     * Same guard as isUndoModeAvailable: false without a native object.
     */
    public boolean isRedoModeAvailable() {
        if (mNativeObj != 0) {
            return nativeIsRedoModeAvailable(mNativeObj);
        } else {
            return false;
        }
    }

    public void applyRedoMode() {
        if (mNativeObj != 0) {
            nativeApplyRedoMode(mNativeObj);
        }
    }


    public void resetRedoMode() {
        if (mNativeObj != 0) {
            nativeResetRedoMode(mNativeObj);
        }
    }

    /**
     * The mask Mat is handed over by native address, so the native side works on the caller's Mat
     * memory rather than a Java copy.
     */
    public void setManualBrushMask(Mat mask) {
        if (mNativeObj != 0) {
            nativeSetManualBrushMask(mNativeObj, mask.getNativeObjAddr());
        }
    }

    public void setManualEraseMask(Mat mask) {
        if (mNativeObj != 0) {
            nativeSetManualEraseMask(mNativeObj, mask.getNativeObjAddr());
        }
    }

    /**
     * The level is forwarded unchanged; no range is checked on the Java side.
     */
    public void setEdgeStrength(int level) {
        if (mNativeObj != 0) {
            nativeSetEdgeStrength(mNativeObj, level);
        }
    }
}
