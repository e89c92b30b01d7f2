/*
 * An EraserView variant that edits the mask used by a GLOverlayFilter. Each filter update passes
 * the current mask bitmap to the overlay filter and requests a GL render, so setGLView and
 * setOverlayFilter must be called before any edit triggers updateFilter. setMaskBitmap stores an
 * inverted grayscale copy of a given bitmap in mMaskMat, and getInvertedBitmap inverts that matrix
 * back into a bitmap. As a result, the two methods round-trip mask values.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.peldanex.gl.anim.GLOverlayFilter;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.ui.view.customviews.UiControlTools;
import com.peldanex.util.Utils;
import com.peldanex.util.enums.TouchMode;
import com.peldanex.util.feed.Enums;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class WobbleOverlayMask extends EraserView implements UiControlTools.OnTouchModeChangeListener {

    private GLOverlayFilter overlayFilter;
    private Bitmap mInvertedBitmap;

    public WobbleOverlayMask(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGLView(WobbleGLView wobbleGLView) {
        mGLView = wobbleGLView;
    }


    @Override
    public void setBitmap(Bitmap mBitmap) {
        // The cut-out and manual-select modes are set before the base class receives the bitmap,
        // so its setup sees them.
        enableCutOutMode();
        mTouchMode = TouchMode.MANUAL_SELECT_MODE;
        super.setBitmap(mBitmap);
    }

    public Bitmap getInvertedBitmap() {
        // The earlier result is recycled on every call, so callers must not keep a bitmap from a
        // previous call.
        if (mInvertedBitmap != null && !mInvertedBitmap.isRecycled()) {
            mInvertedBitmap.recycle();
        }
        int width = mMaskMat.cols();
        int height = mMaskMat.rows();
        // When the mask matrix is empty, the source bitmap's size is used, for example 1080 by
        // 1080. The empty inversion then becomes a fully white (255) mask of that size.
        if (width == 0 || height == 0) {
            width = mBitmap.getWidth();
            height = mBitmap.getHeight();
        }
        mInvertedBitmap = Bitmap.createBitmap(width, height, Utils.getConfig(mBitmap));
        Mat invertedMat = getInvertedMaskMat();
        if (invertedMat.empty()) {
            invertedMat.release();
            invertedMat = new Mat(height, width, CvType.CV_8UC1, new Scalar(255));
        }
        org.opencv.android.Utils.matToBitmap(invertedMat, mInvertedBitmap);
        invertedMat.release();
        return mInvertedBitmap;
    }

    /*
     * Returns the inverted mask as a new Mat
     * */
    public Mat getInvertedMaskMat() {
        Mat invertedMat = new Mat();
        Core.bitwise_not(mMaskMat, invertedMat);
        return invertedMat;
    }

    public Bitmap getMaskBitmap() {
        return mMaskBitmap;
    }

    @Override
    protected void updateFilter(boolean forPreview) {
        // forPreview is ignored; each update sends the whole mask bitmap to the overlay filter and
        // redraws.
        overlayFilter.setMaskBitmap(mMaskBitmap);
        mGLView.requestRender();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInvertedBitmap != null && !mInvertedBitmap.isRecycled()) {
            mInvertedBitmap.recycle();
        }
    }

    /**
     * Null input leaves mMaskMat as it is. Each RGBA channel is inverted and the result is reduced
     * to one gray channel, so a black pixel (0) becomes mask value 255. The old matrix is released
     * before being replaced.
     */
    public void setMaskBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            Mat matrix = new Mat();
            matrix.create(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC1);
            matrix.setTo(new Scalar(0));
            org.opencv.android.Utils.bitmapToMat(bitmap, matrix);

            Mat invertedMaskMat = new Mat();
            Core.bitwise_not(matrix, invertedMaskMat);
            matrix.release();
            if (mMaskMat != null) {
                mMaskMat.release();
            }
            mMaskMat = new Mat();
            mMaskMat.create(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC1);
            Imgproc.cvtColor(invertedMaskMat, mMaskMat, Imgproc.COLOR_RGBA2GRAY);
            invertedMaskMat.release();
        }
    }


    public void setOverlayFilter(GLOverlayFilter overlayFilter) {
        this.overlayFilter = overlayFilter;
    }

    /**
     * The slider and touch-mode callbacks required by the listener are empty in this class.
     */
    @Override
    public void onStartTrackingTouch(Enums.SliderType sliderType, int i) {

    }

    @Override
    public void onStopTrackingTouch(Enums.SliderType sliderType, int i) {

    }

    @Override
    public void onFilterChange() {

    }

    @Override
    public void onTouchDown() {

    }
}
