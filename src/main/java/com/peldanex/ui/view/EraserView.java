/*
 * Lets the user paint a selection mask over a bitmap with a finger, then hands that mask to a
 * native MotionFilter that keeps undo and redo steps. Touch events arrive through
 * handleSelectionMode, which builds a smoothed path in view coordinates. onDraw paints that path
 * into mMaskBitmap through a canvas that maps view pixels to bitmap pixels: white for select,
 * black for erase. When a stroke ends, applyCutout turns the bitmap into a one-channel Mat on the
 * executor, sends it to the filter and writes the result back. setBitmap must run first, because
 * it builds the mats, the mask bitmap and the filter; mMaskBitmap's monitor guards it between the
 * UI thread and the executor.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.gl.util.ScaleUtils;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.jni.MotionFilter;
import com.peldanex.managers.WobbleThreadPool;
import com.peldanex.ui.activities.AppBaseActivity;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.fragments.AppBaseFragment;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.ui.view.customviews.UiControlTools;
import com.peldanex.util.enums.TouchMode;
import com.peldanex.util.feed.Enums;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Subclasses supply three hooks: updateFilter redraws the result, onFilterChange runs after a
 * drawing mode is chosen, and onTouchDown runs at the start of each stroke. The same instance also
 * receives brush-size, edge-strength, touch-mode and smoothness slider callbacks.
 */
public abstract class EraserView extends View implements Interfaces.OnSlideListener, Interfaces.OnStrengthListener, UiControlTools.OnTouchModeChangeListener, Interfaces.OnProgressUpdateListener {
    /**
     * Used only by interpolate, where the number of points inserted per gap is DESIRED_SIZE
     * divided by the current point count.
     */
    private static final int DESIRED_SIZE = 100;
    protected TouchMode mSelectedId;
    protected Bitmap mMaskBitmap;
    protected Bitmap mOriginalBitmap;
    protected TouchMode mLastTouchMode = TouchMode.MANUAL_SELECT_MODE;
    protected TouchMode mTouchMode;
    protected Interfaces.FirstTouchListener mFirstTouchListener;
    /**
     * Handler on the main looper; executor tasks post undo and redo button changes through it.
     */
    protected Handler mHandler;
    private AppBaseActivity mContext;
    protected LayoutInflater mInflater;
    protected UiControlTools uiControlTools;
    /**
     * One-channel 8-bit mask the same size as the bitmap. It starts all zero, and createCutout
     * keeps original pixels only where it is non-zero.
     */
    protected Mat mMaskMat;
    protected Bitmap mBitmap;
    protected boolean isFirstTouch;
    public WobbleGLView mGLView;
    private boolean mInitSuccess;
    private MotionFilter mCutOutFilter;
    private Paint mCirclePaint, mMaskSelectionPaint, mMaskTransparentPaint;
    private int mBitmapHeight;
    private int mBitmapWidth;
    private int mPreviewHeight;
    private int mPreviewWidth;
    private int mViewHeight;
    private int mViewWidth;
    private Mat mOriginalMat;
    private Mat mMaskRGBAMat;
    private boolean isPointSelectionOn = false;
    private int mBrushRadius = 10;
    /**
     * Slider position from 0 to 100 for a radius from 1 to 20; the starting radius of 10 gives
     * 10*100/20 = 50.
     */
    private int mBrushRadiusProgress = (mBrushRadius * 100) / 20;
    private int mEdgeStrength = 10;
    /**
     * Same 0 to 100 mapping as the brush slider, so the starting strength of 10 also gives 50.
     */
    private int mEdgeStrengthProgress = (mEdgeStrength * 100) / 20;
    private int mSmoothnessRadius = 7;
    /**
     * Reset to the centre of the view in onSizeChanged, and used with the accumulated pan to find
     * where the image is centred on screen.
     */
    private float mZoomCentreX = 0.0f;
    private float mZoomCentreY = 0.0f;
    private float mCurrentScale = 1.0f;
    /**
     * Bitmap pixels per view pixel. onSizeChanged sets both to the larger of the two ratios, so
     * the whole bitmap fits the view with its aspect ratio kept.
     */
    private float mXScaleFactor = 1.0f, mYScaleFactor = 1.0f;
    private Path mDrawPath;
    private float mLastX, mLastY;
    /**
     * Touch points of the current stroke in view coordinates. It has its own monitor because
     * applyCutout clears it on the executor while touches add to it on the UI thread.
     */
    private ArrayList<Point> mSelectedPoints;
    private Point mSelectedPoint;
    private ScaleUtils mScaleUtils;
    private boolean mHasSizeChanged = false;
    private boolean mEnableCutOutMode = false;

    private ExecutorService mExecutor;
    /**
     * True when setBitmap found an existing mMaskMat; the setup task then gives that mat to the
     * filter as the starting brush mask.
     */
    private boolean mIsMaskPreset = false;

    /**
     * volatile because the executor's setup task reads it while onDestroy writes it on another
     * thread.
     */
    private volatile boolean isDestroyed = false;
    /**
     * Set only when an in-bounds move extends the path. Lifting the finger submits a cutout only
     * if it is set, so a plain tap creates no undo step.
     */
    private boolean isDrawn = false;
    /**
     * When set, the next onTouchModeChanged does not show the brush panel; that call always clears
     * it again.
     */
    private boolean touchModeReset = false;
    /**
     * Blocks a second undo or redo while one is running. It is cleared in the runnable posted back
     * to the main thread, after the mask bitmap is updated.
     */
    private boolean isProcessing = false;
    private AppBaseFragment mFragment;

    /**
     * The context must be an AppBaseActivity that is also a BaseActivity, or the casts throw. The
     * fragment is read once here, and later calls cast it to EditFragment.
     */
    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (AppBaseActivity) context;
        isFirstTouch = true;
        mHandler = new Handler(Looper.getMainLooper());

        mInflater = null;
        uiControlTools = null;
        mInflater = LayoutInflater.from(mContext);
        mExecutor = WobbleThreadPool.getSingleThreadExecuter();
        mFragment = ((BaseActivity)mContext).getCurrentFragment();
        // Makes sure onDraw is called; onDraw is where strokes are painted into the mask.
        setWillNotDraw(false);
        configureBrush();
        mScaleUtils = new ScaleUtils();
    }

    /**
     * Runs after a stroke that drew something. Both branches copy mMaskBitmap into mMaskMat as
     * grey, so white and black strokes become 255 and 0. They pass it to the filter as an erase or
     * a brush mask, clear the stroke points and write the result back. Holding mMaskBitmap's lock
     * stops onDraw from painting into the bitmap while it is read and rewritten. The undo button
     * is turned on and redo turned off after every such stroke.
     */
    private void applyCutout() {
        if (mTouchMode == TouchMode.MANUAL_SELECT_MODE || mTouchMode == TouchMode.MANUAL_ERASE_MODE) {
            switch (mTouchMode) {
                case MANUAL_ERASE_MODE:

                    mExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mMaskBitmap) {
                                Mat rgbaMat = new Mat();
                                Utils.bitmapToMat(mMaskBitmap, rgbaMat);
                                Imgproc.cvtColor(rgbaMat, mMaskMat, Imgproc.COLOR_RGBA2GRAY);
                                rgbaMat.release();
                                mCutOutFilter.setManualEraseMask(mMaskMat);
                                synchronized (mSelectedPoints) {
                                    mSelectedPoints.clear();
                                }
                                applyFilterOnMaskBitmap();
                            }
                            undoButtonEnable(true);
                            redoButtonEnable(false);
                        }
                    });

                    break;
                case MANUAL_SELECT_MODE:

                    mExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mMaskBitmap) {
                                Mat rgbaMat = new Mat();
                                Utils.bitmapToMat(mMaskBitmap, rgbaMat);
                                Imgproc.cvtColor(rgbaMat, mMaskMat, Imgproc.COLOR_RGBA2GRAY);
                                rgbaMat.release();
                                mCutOutFilter.setManualBrushMask(mMaskMat);
                                synchronized (mSelectedPoints) {
                                    mSelectedPoints.clear();
                                }
                                applyFilterOnMaskBitmap();
                            }
                            undoButtonEnable(true);
                            redoButtonEnable(false);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Copies mMaskMat back into mMaskBitmap. Where hasMarshMellow holds, the grey mat is written
     * directly; otherwise it first goes through the four-channel mMaskRGBAMat. smoothenBorders
     * runs on mMaskMat only after the bitmap has been written, so the bitmap holds the mask as it
     * was before that call.
     */
    private void applyFilterOnMaskBitmap() {
        if (com.peldanex.util.Utils.hasMarshMellow()) {
            Utils.matToBitmap(mMaskMat, mMaskBitmap);
        } else {
            mMaskRGBAMat.create(mMaskMat.rows(), mMaskMat.cols(), CvType.CV_8UC4);
            Imgproc.cvtColor(mMaskMat, mMaskRGBAMat, Imgproc.COLOR_GRAY2RGBA);
            Utils.matToBitmap(mMaskRGBAMat, mMaskBitmap);
            // The create call above reallocates mMaskRGBAMat on every pass, so releasing it here
            // leaves no buffer held between calls.
            mMaskRGBAMat.release();
        }
        mCutOutFilter.smoothenBorders(mMaskMat, mSmoothnessRadius);
        updateFilter(false);
    }

    /**
     * Used when the smoothness slider changes, and runs on the executor. The mask is smoothed with
     * the current radius and, outside cutout mode, blurred with a 5x5 Gaussian; sigma 0 lets
     * OpenCV derive sigma from the kernel size. The mask is then written to the bitmap.
     */
    private void applyFilterOnProcessedMask() {
        mCutOutFilter.smoothenBorders(mMaskMat, mSmoothnessRadius);
        if (!mEnableCutOutMode) {
            Imgproc.GaussianBlur(mMaskMat, mMaskMat, new Size(5.0d, 5.0d), 0.0d);
        }
        Utils.matToBitmap(mMaskMat, mMaskBitmap);
        updateFilter(false);
    }

    /**
     * Draws a magnifier, a quarter of the screen width across, into the view canvas while a finger
     * is down and the touch point lies inside the on-screen image. The image's screen centre is
     * the zoom centre plus the accumulated pan times half the view size; the accumulated Y pan is
     * subtracted. The image's half-extent in view pixels is half the bitmap size times scale
     * divided by the factor. For example, a view 1000 wide, a bitmap 2000 wide, factor 2, scale 1
     * and no pan give a centre of 500 and edges at 0 and 1000.
     */
    private void drawCicle(Canvas canvas) {
        if (isPointSelectionOn) {
            float currentX = mZoomCentreX + (((float) (mViewWidth)) / 2.0f) * mScaleUtils.getAccumulatedX();
            float currentY = mZoomCentreY - (((float) (mViewHeight)) / 2.0f) * mScaleUtils.getAccumulatedY();
            float vScaledX = currentX - ((((float) (mBitmapWidth)) / 2.0f) * mCurrentScale) / mXScaleFactor;
            float vScaledY = currentY - ((((float) (mBitmapHeight)) / 2.0f) * mCurrentScale) / mYScaleFactor;
            if (mSelectedPoint.x < vScaledX || mSelectedPoint.y < vScaledY) {
                return;
            }
            double selectedX = mSelectedPoint.x;
            float halfScaledWidth = (((float) (mBitmapWidth)) / 2.0f) * mCurrentScale;
            if (selectedX > ((double) (currentX + halfScaledWidth / mXScaleFactor)) || mSelectedPoint.y > ((double) (currentY + (((float) (mBitmapHeight)) / 2.0f) * mCurrentScale / this.mYScaleFactor))) {
                return;
            }
            Paint p = new Paint();
            p.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            p.setColor(0xFF424242);
            canvas.drawCircle((float) (mPreviewWidth / 2), (float) (mPreviewWidth / 2), (float) (mPreviewHeight / 2), p);
            // SRC_IN limits the bitmap drawn next to the pixels already covered by the dark
            // circle.
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Maps the touch point to bitmap pixels: (touch - left edge) / scale * factor. A touch
            // at 600 with the left edge at 0, scale 1 and factor 2 gives 1200.
            int scaledX = (int) ((((float) mSelectedPoint.x) - vScaledX) / mCurrentScale * mXScaleFactor);
            int scaledY = (int) ((((float) mSelectedPoint.y) - vScaledY) / mCurrentScale * mYScaleFactor);
            // The source rectangle is half the preview size, centred on the touch point, stretched
            // over the full preview, so the magnifier shows bitmap pixels at twice the preview's
            // own size. A small ring of one tenth the preview width then marks the point.
            canvas.drawBitmap(mBitmap, new Rect(scaledX - (mPreviewWidth / 4), scaledY - (mPreviewHeight / 4), scaledX + (mPreviewWidth / 4), scaledY + (mPreviewHeight / 4)), new Rect(0, 0, mPreviewWidth, mPreviewHeight), p);
            canvas.drawCircle((float) (mPreviewWidth / 2), (float) (mPreviewWidth / 2), (float) (mPreviewWidth / 10), mCirclePaint);
        }
    }

    /**
     * Returns a mutable ARGB_8888 copy of image. The mask is read with the image's width and
     * height, so it must be at least that large. The match is on the whole ARGB int, so with
     * Color.BLACK only opaque black mask pixels make a pixel fully transparent.
     */
    public static Bitmap eraseColor(Bitmap image, Bitmap selectedMask, int mSelectedColor) {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap mCutoutBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        mCutoutBitmap.setHasAlpha(true);
        int[] colors = new int[(width * height)];
        image.getPixels(colors, 0, width, 0, 0, width, height);
        int[] mColors = new int[(width * height)];
        selectedMask.getPixels(mColors, 0, width, 0, 0, width, height);
        // Worked example for the else branch: mask 0xFF808080 has low byte 0x80, which shifted
        // gives 0x80000000; ORed with 0xFFFFFF that is 0x80FFFFFF. ANDed with pixel 0xFF112233
        // this gives 0x80112233: colour kept, alpha taken from the mask.
        for (int m = 0; m < mColors.length; m++) {
            if (mColors[m] == mSelectedColor) {
                colors[m] = 0;
            } else {
                // the mask's lowest byte becomes the pixel's alpha
                colors[m] = colors[m] & ((mColors[m] << 24) | 0xffffff);
            }
        }
        mCutoutBitmap.setPixels(colors, 0, width, 0, 0, width, height);
        return mCutoutBitmap;
    }

    /**
     * Returns noOfInterval evenly spaced points after startPoint up to and including endPoint,
     * each rounded to two decimals through float. For example, (0,0) to (10,5) with 5 intervals
     * gives (2,1), (4,2), (6,3), (8,4), (10,5). Identical points, or zero intervals, give an empty
     * list.
     */
    private ArrayList<Point> getMorePoints(Point startPoint, Point endPoint, int noOfInterval) {
        double even_interval_x = (endPoint.x - startPoint.x) / ((double) noOfInterval);
        double even_interval_y = (endPoint.y - startPoint.y) / ((double) noOfInterval);
        ArrayList<Point> morePoints = new ArrayList<>();
        if (even_interval_x == 0.0d && even_interval_y == 0.0d) {
            return morePoints;
        }
        for (int i = 1; i <= noOfInterval; i++) {
            morePoints.add(new Point(((double) Math.round(((float) (startPoint.x + ((double) i) * even_interval_x)) * 100.0f)) / 100.0d, ((double) Math.round(((float) (startPoint.y + ((double) i) * even_interval_y)) * 100.0f)) / 100.0d));
        }
        return morePoints;
    }

    private void hideProgress() {
        if (mContext != null) {
            mContext.hideDialog();
        }
    }

    /**
     * Inserts points between recorded points so that about 100 are added in all. With 10 points,
     * each gap gets 100/10 = 10 new points, and i steps by 11 to reach the next original point at
     * indices 0, 11, 22 and so on, stopping before 100. With more than 100 points noOfInterval is
     * 0 and nothing is inserted.
     */
    private void interpolate() {
        int size = mSelectedPoints.size();
        if (size > 0) {
            int noOfInterval = DESIRED_SIZE / size;
            for (int i = 0; i < 100; i = (i + noOfInterval) + 1) {
                if (mSelectedPoints.size() > i + 1) {
                    int j = i + 1;
                    mSelectedPoints.addAll(j, getMorePoints(mSelectedPoints.get(i), mSelectedPoints.get(j), noOfInterval));
                }
            }
        }
    }

    private void showProgress() {
        if (mContext != null) {
            mContext.showDialog(false, mContext.getString(R.string.string_processing));
        }
    }

    /**
     * Both stroke paints are the brush radius times 4dp wide; at density 2, radius 10 gives 8 * 10
     * = 80 pixels. Select paints opaque white and erase paints opaque black, which become 255 and
     * 0 after grey conversion. The magnifier ring is 4dp thick.
     */
    protected void configureBrush() {
        float mThickness = (float) com.peldanex.util.Utils.dpToPx(mContext, 4);
        mMaskSelectionPaint = new Paint();
        mMaskSelectionPaint.setColor(Color.argb(255, 255, 255, 255));
        mMaskSelectionPaint.setStyle(Paint.Style.STROKE);
        mMaskSelectionPaint.setStrokeWidth(((float) mBrushRadius) * mThickness);
        mMaskSelectionPaint.setStrokeCap(Paint.Cap.ROUND);
        mMaskSelectionPaint.setAntiAlias(true);

        mMaskTransparentPaint = new Paint();
        mMaskTransparentPaint.setColor(Color.argb(255, 0, 0, 0));
        mMaskTransparentPaint.setStyle(Paint.Style.STROKE);
        mMaskTransparentPaint.setStrokeWidth(((float) mBrushRadius) * mThickness);
        mMaskTransparentPaint.setStrokeCap(Paint.Cap.ROUND);
        mMaskTransparentPaint.setAntiAlias(true);

        mDrawPath = new Path();
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(Color.argb(255, 255, 255, 255));
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(mThickness);
    }

    /**
     * Builds the cutout result. Original pixels are copied into a black three-channel mat only
     * where mMaskMat is non-zero, then converted to a bitmap with premultiplied alpha. eraseColor
     * then makes black-mask pixels transparent and gives the rest the mask's alpha. The result is
     * stored in the application object; undo and redo call this on the executor when cutout mode
     * is on.
     */
    protected void createCutout() {
        Mat finalMat = new Mat();
        finalMat.create(mOriginalMat.rows(), mOriginalMat.cols(), CvType.CV_8UC3);
        finalMat.setTo(new Scalar(0.0d, 0.0d, 0.0d));
        mOriginalMat.copyTo(finalMat, mMaskMat);
        Bitmap finalBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), com.peldanex.util.Utils.getConfig(mBitmap));
        Utils.matToBitmap(finalMat, finalBitmap, true);
        Bitmap mCutoutBitmap = eraseColor(finalBitmap, mMaskBitmap, Color.BLACK);
        WobbleApplication.getInstance().setCutoutBitmap(mCutoutBitmap);
        finalMat.release();
    }

    /**
     * Nothing in this class turns it off again. While it is on, undo, redo and smoothness changes
     * skip the Gaussian blur, and undo and redo rebuild the cutout bitmap.
     */
    public void enableCutOutMode() {
        mEnableCutOutMode = true;
    }

    public int getBrushRadiusProgress() {
        return this.mBrushRadiusProgress;
    }

    public TouchMode getDefaultTouchMode() {
        return this.mLastTouchMode;
    }

    public int getEdgeStrengthProgress() {
        return this.mEdgeStrengthProgress;
    }

    public int getSmoothnessRadius() {
        return this.mSmoothnessRadius;
    }

    public TouchMode getTouchMode() {
        return this.mTouchMode;
    }

    /**
     * Called once per MotionEvent with the caller's ScaleUtils, whose scale and pan are then used
     * by onDraw and the magnifier. It acts only in select and erase modes, and always returns true
     * so the event is consumed. Each point is recorded before the bounds check, so points outside
     * the image still enter mSelectedPoints and move the magnifier.
     */
    protected boolean handleSelectionMode(ScaleUtils scaleUtils,MotionEvent mCurrentEvent) {
        mScaleUtils = scaleUtils;
        mCurrentScale = mScaleUtils.getCurrentScale();
        if (mTouchMode == TouchMode.MANUAL_SELECT_MODE || mTouchMode == TouchMode.MANUAL_ERASE_MODE) {
            float mEventX = mCurrentEvent.getX();
            float mEventY = mCurrentEvent.getY();
            synchronized (mSelectedPoints) {
                mSelectedPoints.add(new Point((double) mEventX, (double) mEventY));
            }
            mSelectedPoint = new Point((double) mEventX, (double) mEventY);
            isPointSelectionOn = true;
            float currentX = (mZoomCentreX + (((float) (mViewWidth)) / 2.0f) * mScaleUtils.getAccumulatedX());
            float currentY = (mZoomCentreY - (((float) (mViewHeight)) / 2.0f) * mScaleUtils.getAccumulatedY());
            float vScaledX = currentX - ((((float) (mBitmapWidth)) / 2.0f) * mCurrentScale) / mXScaleFactor;
            float vScaledY = currentY - ((((float) (mBitmapHeight)) / 2.0f) * mCurrentScale) / mYScaleFactor;
            // Masking with ACTION_MASK strips the pointer index.
            switch (mCurrentEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mDrawPath.reset();
                    mDrawPath.moveTo(mEventX, mEventY);
                    onTouchDown();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDrawPath.reset();
                    isPointSelectionOn = false;
                    if (isDrawn) {
                        applyCutout();
                    }
                    isDrawn = false;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mEventX < vScaledX || mEventY < vScaledY || mEventX > currentX + (((float) (mBitmapWidth)) / 2.0f) * mCurrentScale / mXScaleFactor || mEventY > currentY + (((float) (mBitmapHeight)) / 2.0f) * mCurrentScale / mYScaleFactor) {
                        // An out-of-bounds move returns before mLastX and mLastY are updated, so
                        // the next in-bounds move curves from the last in-bounds point.
                        return true;
                    }
                    isDrawn = true;
                    // The previous point is the control point and the midpoint to the new point is
                    // the end point. This makes the stroke a chain of smooth curves through the
                    // midpoints.
                    mDrawPath.quadTo(mLastX, mLastY, (mEventX + mLastX) / 2.0f, (mEventY + mLastY) / 2.0f);
                    invalidate();
                    break;
            }
            mLastX = mEventX;
            mLastY = mEventY;
        }
        return true;
    }

    /**
     * mCutOutFilter is created in setBitmap, so this and isUndoModeAvailable need setBitmap to
     * have run.
     */
    public boolean isRedoModeAvailable() {
        return this.mCutOutFilter.isRedoModeAvailable();
    }

    public boolean isUndoModeAvailable() {
        return this.mCutOutFilter.isUndoModeAvailable();
    }

    /**
     * Frees the bitmaps and native mats. isDestroyed tells a setup task that has not started to
     * skip its work, and one already running to release what it creates.
     */
    public void onDestroy() {
        Log.d("Test", "EraseView onDestroy");
           if(mOriginalBitmap != null && !mOriginalBitmap.isRecycled()){
            mOriginalBitmap.recycle();
        }
        if(mBitmap !=null && !mBitmap.isRecycled()){
            mBitmap.recycle();
        }
        if(mMaskBitmap != null && !mMaskBitmap.isRecycled()){
            mMaskBitmap.recycle();
        }

        if (mCutOutFilter != null) {
            mCutOutFilter.delete();
        }
        if(mMaskMat != null){
            mMaskMat.release();
        }
        if(mOriginalMat !=null){
            mOriginalMat.release();
        }

        if(mMaskRGBAMat != null){
            mMaskRGBAMat.release();
        }
        isDestroyed = true;
    }

    /**
     * In each drawing mode, the whole current path is painted into mMaskBitmap again on every
     * frame. The canvas maps each view point p to (p - edge) * factor / scale, because translate
     * is applied before scale. With the edge at (0,0), factor 2 and scale 1, view (100,50) lands
     * on bitmap (200,100). In zoom mode nothing is painted into the mask, and drawCicle still
     * runs.
     */
    @Override
    protected void onDraw(Canvas newCanvas) {
        super.onDraw(newCanvas);
        float currentX;
        float currentY;
        float vScaledX;
        float vScaledY;
        if (mTouchMode == null) {
            return;
        }
        switch (mTouchMode) {
            case MANUAL_ERASE_MODE:
                currentX = (mZoomCentreX + mScaleUtils.getAccumulatedX() * (((float) (mViewWidth)) / 2.0f));
                currentY = (mZoomCentreY - mScaleUtils.getAccumulatedY() * (((float) (mViewHeight)) / 2.0f));
                vScaledX = currentX - ((((float) (mBitmapWidth)) / 2.0f) * mCurrentScale) / mXScaleFactor;
                vScaledY = currentY - ((((float) (mBitmapHeight)) / 2.0f) * mCurrentScale) / mYScaleFactor;
                Canvas mMaskBitmapCanvas = new Canvas(mMaskBitmap);
                mMaskBitmapCanvas.scale(mXScaleFactor / mCurrentScale, mYScaleFactor / mCurrentScale);
                mMaskBitmapCanvas.translate(-vScaledX, -vScaledY);
                synchronized (mMaskBitmap) {
                    mMaskBitmapCanvas.drawPath(mDrawPath, mMaskTransparentPaint);
                }
                updateFilter(false);
                break;
            case MANUAL_SELECT_MODE:
                currentX = (mZoomCentreX + mScaleUtils.getAccumulatedX() * (((float) (mViewWidth)) / 2.0f));
                currentY = (mZoomCentreY - mScaleUtils.getAccumulatedY() * (((float) (mViewHeight)) / 2.0f));
                vScaledX = currentX - ((((float) (mBitmapWidth)) / 2.0f) * mCurrentScale) / mXScaleFactor;
                vScaledY = currentY - ((((float) (mBitmapHeight)) / 2.0f) * mCurrentScale) / mYScaleFactor;
                Canvas mMaskBitmapCanvas2 = new Canvas(mMaskBitmap);
                mMaskBitmapCanvas2.scale(mXScaleFactor / mCurrentScale, mYScaleFactor / mCurrentScale);
                mMaskBitmapCanvas2.translate(-vScaledX, -vScaledY);
                synchronized (mMaskBitmap) {
                    mMaskBitmapCanvas2.drawPath(mDrawPath, mMaskSelectionPaint);
                }
                updateFilter(false);
                break;
        }
        drawCicle(newCanvas);
    }

    @Override
    public void onProgressUpdate(Enums.SliderType type,int accNo, int progressVal) {
        // Only slider 1 is handled. Progress 0 to 100 maps to radius 1 to 15: 50 gives 50*14/100 +
        // 1 = 8.
        if (accNo == 1) {
            setSmoothnessRadius((progressVal * 14) / 100 + 1);
        }
    }

    /**
     * With a 2000x1000 bitmap and an 1000x800 view, the ratios are 2.0 and 1.25, so both factors
     * become 2.0. The bitmap size comes from setBitmap; before that it is 0, and both factors are
     * 0. The first call only records that a size is known, and later calls ask for a full update.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        float xPadding = (float) (getPaddingLeft() + getPaddingRight());
        float yPadding = (float) (getPaddingTop() + getPaddingBottom());
        mViewWidth = (int) (((float) width) - xPadding);
        mViewHeight = (int) (((float) height) - yPadding);
        mXScaleFactor = ((float) mBitmapWidth) / ((float) mViewWidth);
        mYScaleFactor = ((float) mBitmapHeight) / ((float) mViewHeight);
        mXScaleFactor = Math.max(mXScaleFactor, mYScaleFactor);
        this.mYScaleFactor = mXScaleFactor;
        this.mZoomCentreX = (float)(this.mViewWidth / 2);
        this.mZoomCentreY = (float)(this.mViewHeight / 2);
        if (this.mHasSizeChanged) {
            updateFilter(true);
        }
        this.mHasSizeChanged = true;
    }

    @Override
    public void onSlide(int progress) {
        this.mBrushRadiusProgress = progress;
        // Maps 0 to 100 to a radius of 1 to 20 by rounding up: 33 gives ceil(6.6) = 7. The slider
        // position is stored even when the radius does not change, so it is returned exactly.
        int radius = progress == 0 ? 1 : progress == 100 ? 20 : (int) Math.ceil(((float) progress) * 20.0f / 100.0f);
        if (this.mBrushRadius != radius) {
            setBrushRadius(radius);
        }
    }

    @Override
    public void onStrengthSlide(int progress) {
        this.mEdgeStrengthProgress = progress;
        // Same 1 to 20 mapping as the brush radius, applied to edge strength.
        int edgestrength = progress == 0 ? 1 : progress == 100 ? 20 : (int) Math.ceil(((float) progress) * 20.0f / 100.0f);
        if (this.mEdgeStrength != edgestrength) {
            setEdgeStrength(edgestrength);
        }
    }

    @Override
    public void onTouchModeChanged(TouchMode newSelection, boolean isShowLastMode) {
        boolean isCircleMenuVisible = false;
        // The brush size menu is shown only if the circle menu is visible and
        // no reset was pending. The reset flag is cleared on every call.
        if (!(this.touchModeReset || this.uiControlTools == null || this.uiControlTools.getVisibility() != View.VISIBLE)) {
            isCircleMenuVisible = true;
        }
        this.touchModeReset = false;
        // Select and erase set both the current and the last mode. Zoom sets only the current
        // mode, so getDefaultTouchMode still returns the last drawing mode. Any other value leaves
        // the modes as they are but still triggers onFilterChange.
        switch (newSelection) {
            case MANUAL_SELECT_MODE:
                this.mSelectedId = newSelection;
                mLastTouchMode = mTouchMode = TouchMode.MANUAL_SELECT_MODE;
                if (isCircleMenuVisible) {
                    ((EditFragment)this.mFragment).showActionBarBrush(true);
                    ((EditFragment)this.mFragment).showStrengthSelectionView(this, getBrushRadiusProgress(), true);
                }
                break;
            case MANUAL_ERASE_MODE:
                this.mSelectedId = newSelection;
                mLastTouchMode = mTouchMode = TouchMode.MANUAL_ERASE_MODE;
                if (isCircleMenuVisible) {
                    ((EditFragment)this.mFragment).showActionBarBrush(true);
                    ((EditFragment)this.mFragment).showStrengthSelectionView(this, getBrushRadiusProgress(), true);
                }
                break;
            case TOUCH_ZOOM:
                mTouchMode = TouchMode.TOUCH_ZOOM;
                break;
        }
        if (newSelection != TouchMode.TOUCH_ZOOM) {
            onFilterChange();
        }
    }

    /**
     * Steps forward in the filter on the executor and reads its mask into mMaskMat. It then
     * updates both buttons, blurs outside cutout mode, rewrites the mask bitmap and rebuilds the
     * cutout. updateFilter, hiding the dialog and clearing isProcessing happen on the main thread.
     */
    public void redo() {
        if(isProcessing){
            return;
        }
        isProcessing = true;
        showProgress();
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {

                mCutOutFilter.applyRedoMode();
                mCutOutFilter.getProcessedMaskMat(mMaskMat);
                undoButtonEnable(mCutOutFilter.isUndoModeAvailable());
                redoButtonEnable(mCutOutFilter.isRedoModeAvailable());
                if (!mEnableCutOutMode) {
                    Imgproc.GaussianBlur(mMaskMat, mMaskMat, new Size(5.0d, 5.0d), 0.0d);
                }
                Utils.matToBitmap(mMaskMat, mMaskBitmap);
                if (mEnableCutOutMode) {
                    createCutout();
                }
                Handler mUiHandler = new Handler(mContext.getMainLooper());
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateFilter(false);
                        hideProgress();
                        isProcessing = false;
                    }
                });
            }
        });
    }

    /**
     * Callers include executor tasks, so the fragment update is posted to the main thread;
     * mFragment must be an EditFragment.
     */
    public void redoButtonEnable(final boolean enable) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((EditFragment)mFragment).showRedoEnabled(enable);
                }
            });
    }

    /**
     * Sets up every buffer for a new image, and must run before drawing or touch handling. A mask
     * preset before this call is kept, and its size must match the bitmap. Otherwise a black mask
     * of the bitmap's size is created. The magnifier is a quarter of the screen width: 1080 pixels
     * gives 270.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (mOriginalBitmap != null) {
            mOriginalBitmap = bitmap;
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mPreviewHeight = displaymetrics.widthPixels / 4;
        mPreviewWidth = displaymetrics.widthPixels / 4;
        mBitmapWidth = mBitmap.getWidth();
        mBitmapHeight = mBitmap.getHeight();
        Mat rgbaMat = new Mat();
        Utils.bitmapToMat(bitmap, rgbaMat);
        mOriginalMat = new Mat();
        // BGRA2BGR only drops the fourth channel, so the three channels keep the bitmap's R, G, B
        // order.
        Imgproc.cvtColor(rgbaMat, mOriginalMat, Imgproc.COLOR_BGRA2BGR);
        rgbaMat.release();
        mMaskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), com.peldanex.util.Utils.getConfig(bitmap));
        if (mMaskMat == null) {
            mMaskMat = new Mat();
            mMaskMat.create(mMaskBitmap.getHeight(), mMaskBitmap.getWidth(), CvType.CV_8UC1);
            mMaskMat.setTo(new Scalar(0.0d));
            mIsMaskPreset = false;
        } else {
            mIsMaskPreset = true;
        }
        // Writes the current mask, either all black or the preset one, into the new mask bitmap.
        Utils.matToBitmap(mMaskMat, mMaskBitmap);
        mMaskRGBAMat = new Mat();
        mMaskRGBAMat.create(mMaskMat.rows(), mMaskMat.cols(), CvType.CV_8UC4);
        // The filter is created only once; a later setBitmap reuses it and skips the setup task.
        if (mCutOutFilter == null) {
            mCutOutFilter = new MotionFilter();
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    Log.d("Test", "EraseView submit start");
                    if (isDestroyed) {
                        return;
                    }
                    mCutOutFilter.setOriginalMat(mOriginalMat);
                    // Both radii are sent with the square root of the scale: scale 4 gives 2.0.
                    mCutOutFilter.setBrushRadius(mBrushRadius, (float) Math.sqrt(mCurrentScale));
                    mCutOutFilter.setEraseRadius(mBrushRadius, (float) Math.sqrt(mCurrentScale));
                    mCutOutFilter.setEdgeStrength(mEdgeStrength);
                    if(mIsMaskPreset){
                        mCutOutFilter.setManualBrushMask(mMaskMat);
                    }
                    // If the view was destroyed while this task was setting up, the filter and
                    // mats are released here after setup.
                    if(isDestroyed){
                        try {
                            mCutOutFilter.delete();
                            if(mMaskMat != null){
                                mMaskMat.release();
                            }
                            if(mOriginalMat !=null){
                                mOriginalMat.release();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    mInitSuccess = true;
                    Log.d("Test", "EraseView submit end");
                }
            });
        }
        // A new point list replaces the old one, so the stroke-point monitor used by applyCutout
        // is the list from the latest setBitmap.
        mSelectedPoints = new ArrayList<>();
        updateFilter(true);
    }

    /**
     * Before the setup task has finished, only the field changes; the setup task reads
     * mBrushRadius when it runs. The stroke width always follows the radius times 4dp.
     */
    public void setBrushRadius(int newRadius) {
        mBrushRadius = newRadius;
        if(mInitSuccess && mCutOutFilter !=null){
            mCutOutFilter.setBrushRadius(newRadius, (float) Math.sqrt(mCurrentScale));
            mCutOutFilter.setEraseRadius(mBrushRadius, (float) Math.sqrt(mCurrentScale));
        }

        float mThickness = (float) com.peldanex.util.Utils.dpToPx(mContext, 4);
        if (mMaskSelectionPaint != null) {
            mMaskSelectionPaint.setStrokeWidth(((float) mBrushRadius) * mThickness);
        }
        if (mMaskTransparentPaint != null) {
            mMaskTransparentPaint.setStrokeWidth(((float) mBrushRadius) * mThickness);
        }
    }

    /**
     * Forwarded as soon as the filter object exists, without waiting for mInitSuccess.
     */
    public void setEdgeStrength(int percentage) {
        mEdgeStrength = percentage;
        if(mCutOutFilter != null){
            mCutOutFilter.setEdgeStrength(percentage);
        }
    }

    public void setFirstTouchListener(Interfaces.FirstTouchListener mListener) {
        mFirstTouchListener = mListener;
    }

    /**
     * Runs only when the value changes. The dialog is shown on the calling thread, and
     * hideProgress is called from the executor task after the mask is reprocessed.
     */
    protected void setSmoothnessRadius(int radius) {
        if (mSmoothnessRadius != radius) {
            mSmoothnessRadius = radius;
            showProgress();
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    applyFilterOnProcessedMask();
                    hideProgress();
                }
            });
        }
    }

    /**
     * Called after select or erase mode is chosen in onTouchModeChanged.
     */
    public abstract void onFilterChange();

    /**
     * Called on ACTION_DOWN in select and erase modes, after the path has been restarted.
     */
    public abstract void onTouchDown();

    /**
     * Changes only the current mode: mLastTouchMode is left alone and onFilterChange is not
     * called.
     */
    public void setToolMode(TouchMode newTool) {
        mTouchMode = newTool;
    }

    /**
     * Mirrors redo, but steps back with undoFilter; isProcessing keeps an undo and a redo from
     * overlapping.
     */
    public void undo() {
        if(isProcessing){
            return;
        }
            isProcessing = true;

            showProgress();
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    mCutOutFilter.undoFilter();
                    mCutOutFilter.getProcessedMaskMat(mMaskMat);
                    undoButtonEnable(mCutOutFilter.isUndoModeAvailable());
                    redoButtonEnable(mCutOutFilter.isRedoModeAvailable());
                    if (!mEnableCutOutMode) {
                        Imgproc.GaussianBlur(mMaskMat, mMaskMat, new Size(5.0d, 5.0d), 0.0d);
                    }
                    Utils.matToBitmap(mMaskMat, mMaskBitmap);
                    if (mEnableCutOutMode) {
                        createCutout();
                    }
                    Handler mUiHandler = new Handler(mContext.getMainLooper());
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateFilter(false);
                            hideProgress();
                            isProcessing = false;
                        }
                    });
                }
            });
    }

    /**
     * Posted to the main thread for the same reason as redoButtonEnable.
     */
    public void undoButtonEnable(final boolean enable) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((EditFragment)mFragment).showUndoEnabled(enable);
                }
            });

    }

    /**
     * Replaces only the displayed bitmap; the mats, the mask and the stored bitmap sizes keep the
     * values set by setBitmap.
     */
    public void updateBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * Called with true from setBitmap and onSizeChanged, and with false after mask edits. It runs
     * on the UI thread from onDraw and on the executor from applyFilterOnMaskBitmap.
     */
    protected abstract void updateFilter(boolean fullUpdate);
}
