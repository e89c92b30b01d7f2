/*
 * An EraserView variant that edits a grayscale mask for a MotionFilter. Each filter update hands
 * the current mask bitmap to the filter as its fifth bitmap and asks the GL view to redraw, so
 * setGLView and setMotionFilter must be called before any edit reaches updateFilter. setMaskBitmap
 * loads a bitmap into mMaskMat by inverting it, and getInvertedBitmap inverts mMaskMat back out.
 * Because of this, a bitmap from getInvertedBitmap that is fed back to setMaskBitmap restores the
 * same mask values.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.gl.effects.MotionFilter;
import com.peldanex.ui.view.customviews.UiControlTools;
import com.peldanex.util.Utils;
import com.peldanex.util.enums.TouchMode;
import com.peldanex.util.feed.Enums;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

class WobbleMaskView extends EraserView implements UiControlTools.OnTouchModeChangeListener {

    private MotionFilter motionFilter;
    private Bitmap mInvertedBitmap;

    public WobbleMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGLView(WobbleGLView wobbleGLView) {
        mGLView = wobbleGLView;
    }


    @Override
    public void setBitmap(Bitmap mBitmap) {
        // Cut-out mode and manual selection are set before super.setBitmap, so the base class is
        // set up with them already in place.
        enableCutOutMode();
        mTouchMode = TouchMode.MANUAL_SELECT_MODE;
        super.setBitmap(mBitmap);
    }

    public Bitmap getInvertedBitmap() {
        // Recycles the previous result, so a bitmap returned by an earlier call must not be used
        // after calling this again.
        if (mInvertedBitmap != null && !mInvertedBitmap.isRecycled()) {
            mInvertedBitmap.recycle();
        }
        int width = mMaskMat.cols();
        int height = mMaskMat.rows();
        // An empty mask has no size, so the source bitmap's dimensions are used, for example 640
        // by 480. The empty inversion is then replaced by an all-255 mask of that size.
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
        // The forPreview flag is not consulted; every update sends the full mask and requests a
        // render.
        motionFilter.setFifthBitmap(mMaskBitmap);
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
     * A null bitmap leaves the current mask unchanged. Otherwise the RGBA pixels are inverted per
     * channel and converted to one gray channel, so a white pixel (255) becomes mask value 0. The
     * previous mMaskMat is released before it is replaced.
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


    public void setMotionFilter(MotionFilter filter) {
        this.motionFilter = filter;
    }

    /**
     * The slider and touch-mode callbacks of the listener interface do nothing here.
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
