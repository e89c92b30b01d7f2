/*
 * Wraps a native triangle-warp object that animates an image from static and dynamic control
 * points, exchanged with it as MatOfPoint2f native addresses. setOriginalMat creates the native
 * object and stores its handle; each other native-backed method runs only while that handle is
 * nonzero, so calls before setup or after delete are skipped. Triangle queries and frame output
 * return nothing in Java and are filled into the Mats the caller passes. Separately, a wobble type
 * is kept both in a plain field and, when attached, in an AnimItem.Metadata; reads prefer the
 * metadata.
 */
package com.peldanex.jni;

import com.peldanex.models.AnimItem;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;

public class OpenCVMotionFilter {

    private static native void nativeInitiateWarp(long nativeObj);

    private static native void nativeGetStaticTriangles(long nativeObj, long triangles);

    private static native void nativeGetdynamicTriangles(long nativeObj, long triangles);

    private static native void nativeSetPointArray(long nativeObj, long staticPointArr, long dynamicPointArr, long originalPointArr);

    private static native void nativeApplyDelaunayForFrame(long nativeObj, int id);

    private static native void nativeGetOriginalTriangles(long nativeObj, long originalTriangles);

    private static native void nativeGetProcessedMaskMat(long processedMask, long matAddr, int id);

    private static native void nativeDelete(long obj);

    private static native void nativeAddDynamicPoint(long nativeObj, long point, long obj);

    private static native void nativeRemoveDynamicPoint(long nativeObj, long point);

    private static native void nativeAddStaticPoint(long nativeObj, long point);

    private static native void nativeRemoveStaticPoint(long nativeObj, long point);

    private static native void nativeSetImageSize(long nativeObj, long matAddr);

    private static native void nativeSetInitialCoordinateArray(long nativeObj, long coordinates);

    private static native void nativeSetFrameLength(long nativeObj, float frameLength);

    private static native void nativeApplyPlayDelauney(long nativeObj, int frameId);

    private static native int nativeGetDynamicTraingleCount(long nativeObj);

    private static native void nativeaddDynamicPointForPlay(long nativeObj,long point,long sourcePoint);

    private static native void nativeaddStaticPointForPlay(long nativeObj,long point);

    private static native long nativeResetMat(long resetObj,long jMat);

    private static native long nativeSetOriginalMat(long matAddr);

    /**
     * Native object handle from nativeSetOriginalMat; 0 means none, and guarded methods then do
     * nothing.
     */
    private long mNativeObj = 0;
    /**
     * When non-null, this takes precedence over wobbleType in getWobbleType.
     */
    private AnimItem.Metadata metadata;
    /**
     * Fallback wobble type used only while metadata is null.
     */
    private int wobbleType = 0;

    public OpenCVMotionFilter() {
    }

    /**
     * Frame id is forwarded as is; nothing is checked against the frame length on the Java side.
     */
    public void applyPlayDelauney(int frameId) {
        if (mNativeObj != 0) {
            nativeApplyPlayDelauney(mNativeObj,frameId);
        }
    }

    /**
     * Runs nativeDelete whatever the handle value, then zeroes the handle so later calls skip
     * native code.
     */
    public void delete() {
        nativeDelete(mNativeObj);
        this.mNativeObj = 0;
    }

    /**
     * Replaces the handle with a new native object built from the Mat; an earlier handle is not
     * released here, so call delete first when reusing this wrapper.
     */
    public void setOriginalMat(Mat mat) {
        mNativeObj = nativeSetOriginalMat(mat.getNativeObjAddr());
    }

    /**
     * The size travels as the native address of a point Mat, not as separate width and height
     * values.
     */
    public void setImageSize(MatOfPoint2f matOfPoint2f) {
        if (mNativeObj != 0) {
            nativeSetImageSize(mNativeObj, matOfPoint2f.getNativeObjAddr());
        }
    }

    /**
     * The depth argument fills the native method's int id parameter, and the frame result is
     * written into the passed Mat.
     */
    public void getProcessedMaskMat(Mat mat, int depth) {
        if (mNativeObj != 0) {
            nativeGetProcessedMaskMat(mNativeObj, mat.getNativeObjAddr(), depth);
        }
    }

    public void setFrameLength(float frameLength) {
        if (mNativeObj != 0) {
            nativeSetFrameLength(mNativeObj, frameLength);
        }
    }

    /**
     * Fills pivotPoints through its native address; with no handle the Mat is left as it was.
     */
    public void getOriginalTriangles(MatOfPoint2f pivotPoints) {
        if (mNativeObj != 0) {
            nativeGetOriginalTriangles(mNativeObj, pivotPoints.getNativeObjAddr());
        }
    }

    /**
     * The value is passed to the native method's frame id parameter.
     */
    public void applyDelaunayForFrame(int _depth) {
        if (mNativeObj != 0) {

            nativeApplyDelaunayForFrame(mNativeObj, _depth);
        }

    }

    public void getDynamicTriangles(MatOfPoint2f triangles) {
        if (mNativeObj != 0) {
            nativeGetdynamicTriangles(mNativeObj, triangles.getNativeObjAddr());

        }
    }

    public void getStaticTriangles(MatOfPoint2f triangles) {
        if (mNativeObj != 0) {
            nativeGetStaticTriangles(mNativeObj, triangles.getNativeObjAddr());
        }
    }

    /**
     * Both the new point and its source are passed by Mat address in one call, so the native side
     * receives the pair together.
     */
    public void addDynamicPoint(MatOfPoint2f point, MatOfPoint2f source) {

        if (mNativeObj != 0) {
            nativeAddDynamicPoint(mNativeObj, point.getNativeObjAddr(), source.getNativeObjAddr());
        }
    }

    public void removeDynamicPoint(MatOfPoint2f point) {
        if (mNativeObj != 0) {
            nativeRemoveDynamicPoint(mNativeObj, point.getNativeObjAddr());
        }
    }

    public void setInitialCoordinateArray(MatOfPoint2f pivotPoints) {
        if (mNativeObj != 0) {
            nativeSetInitialCoordinateArray(mNativeObj, pivotPoints.getNativeObjAddr());
        }
    }

    /**
     * Writes the metadata (when attached) and the local field, so the value survives if metadata
     * is later cleared. For example, setWobbleType(2) with no metadata stores 2 in the field only;
     * if setMetadata then attaches metadata holding 1, getWobbleType returns 1.
     */
    public void setWobbleType(int wobbleType) {
        if (metadata != null) {
            metadata.setWobbleType(wobbleType);

        }
        this.wobbleType = wobbleType;
    }

    /**
     * Metadata wins over the field whenever it is attached.
     */
    public int getWobbleType() {
        if (metadata != null) {
            return metadata.getWobbleType();
        }

        return wobbleType;
    }

    public void addStaticPoint(MatOfPoint2f point) {
        if (mNativeObj != 0) {
            nativeAddStaticPoint(mNativeObj, point.getNativeObjAddr());
        }
    }

    public void removeStaticPoint(MatOfPoint2f staticPoint) {
        if (mNativeObj != 0) {
            nativeRemoveStaticPoint(mNativeObj, staticPoint.getNativeObjAddr());
        }
    }

    /**
     * Returns 0 when no native object exists, the same as an empty triangle set.
     */
    public int getDynamicTraingleCount() {
        if (mNativeObj != 0) {
            return nativeGetDynamicTraingleCount(mNativeObj);
        }

        return 0;
    }

    /**
     * Same argument layout as addDynamicPoint, passed to a separate native entry.
     */
    public void addDynamicPointForPlay(MatOfPoint2f point, MatOfPoint2f source) {

        if (mNativeObj != 0) {
            nativeaddDynamicPointForPlay(mNativeObj, point.getNativeObjAddr(), source.getNativeObjAddr());
        }

    }

    public void addStaticPointForPlay(MatOfPoint2f staticPointForPlay) {
        if (mNativeObj != 0) {
            nativeaddStaticPointForPlay(mNativeObj, staticPointForPlay.getNativeObjAddr());
        }
    }

    public AnimItem.Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(AnimItem.Metadata metadata) {
        this.metadata = metadata;
    }
}
