/*
 * Shows a bitmap-shaped overlay whose crop box is drawn and moved by a FixedRectangleShapeManager,
 * then cuts the boxed region out of the bitmap. onMeasure sizes the view to the bitmap's aspect
 * ratio. The first onDraw builds the manager once from the canvas size, bitmap and listener, so
 * setBitmap and setOnBoxChangeListener must come before that draw. Touches go to the manager and
 * trigger a redraw. The applyCrop variants scale the box's view coordinates into bitmap pixels,
 * synchronously or on a worker thread with the result posted back to the main thread.
 */
package com.peldanex.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.VolleyError;
import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.managers.FixedRectangleShapeManager;
import com.peldanex.ui.activities.AppBaseActivity;
import com.peldanex.util.Utils;

public class CropOverlayView extends View implements View.OnTouchListener {


    private int mHeight;
    private int mWidth;
    private FixedRectangleShapeManager mFixedRectangleShapeManager;
    private FixedRectangleShapeManager.OnBoxSizeChangeListener mOnBoxSizeChangeListener;
    private Bitmap mBitmap;
    private float mBitmapRatio = 0.0f;
    private float mRectRatio = 1.0f;
    /**
     * The constructor casts the inflating context to AppBaseActivity, so inflating this view from
     * any other context type throws ClassCastException.
     */
    private AppBaseActivity mContext;

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (AppBaseActivity) context;
        setWillNotDraw(false);
        setOnTouchListener(this);
        init();
    }


    private void init() {
        setOnTouchListener(this);
    }


    /**
     * @return the bitmap cropped using the GL view's size as the view size
     */
    public Bitmap applyCrop() {

        // The crop box coordinates are taken to be relative to the GL view, so its current width
        // and height become the view size for the pixel mapping.
        int h = WobbleApplication.getInstance().getGLView().getHeight();
        int w = WobbleApplication.getInstance().getGLView().getWidth();
        return applyCrop(w, h);
    }

    public float getBitmapRatio() {
        return mBitmapRatio;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The size is read on every draw, but only the first draw's size reaches the manager,
        // because the manager is created once below.
        mWidth = canvas.getWidth();
        mHeight = canvas.getHeight();

        // Lazy creation means a bitmap or listener set after the first draw never reaches the
        // manager.
        if (mFixedRectangleShapeManager == null) {
            mFixedRectangleShapeManager = new FixedRectangleShapeManager(mContext, mBitmap, mHeight, mWidth, mOnBoxSizeChangeListener);
        }
        if (null != mFixedRectangleShapeManager) {
            mFixedRectangleShapeManager.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mBitmapRatio != 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // Fits the bitmap ratio inside the offered space. For a 4:3 bitmap (ratio 1.333)
            // offered 1080x1920, 1080/1.333 = 810 < 1920, so the view becomes 1080x810. Offered
            // 1080x600, 810 is not below 600, so the width becomes round(600*1.333) = 800.
            if ((float) width / mBitmapRatio < height) {
                // Keep the given width and derive the height from the bitmap's aspect ratio
                height = Math.round((float) width / mBitmapRatio);
            } else {
                // Keep the given height and derive the width from the bitmap's aspect ratio
                width = Math.round((float) height * mBitmapRatio);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Until the first draw creates the manager, touches are not consumed and return false.
        if (mFixedRectangleShapeManager != null) {
            mFixedRectangleShapeManager.onTouch(event);
            invalidate();
            return true;
        }
        return false;
    }

    public void setBitmap(Bitmap selectedImage) {
        // No layout is requested here, so the new ratio only takes effect on the next measure
        // pass.
        mBitmapRatio = (float) selectedImage.getWidth() / (float) selectedImage.getHeight();
        mBitmap = selectedImage;
    }

    public void setOnBoxChangeListener(FixedRectangleShapeManager.OnBoxSizeChangeListener onBoxSizeChangeListener) {
        mOnBoxSizeChangeListener = onBoxSizeChangeListener;
    }

    public void setRatio(float ratio) {
        mRectRatio = ratio;
        // Before the manager exists, the ratio is only stored in mRectRatio and is not forwarded.
        if (mFixedRectangleShapeManager != null) {
            mFixedRectangleShapeManager.setRatio(ratio);
        }
    }

    /**
     * @param szX view width the crop box coordinates refer to
     * @param szY view height the crop box coordinates refer to
     * @return the cropped bitmap, or the original bitmap when no crop box is set
     */
    public Bitmap applyCrop(float szX, float szY) {
        int imageHeight = mBitmap.getHeight();
        int imageWidth = mBitmap.getWidth();

        int finalWidth = imageWidth;
        int finalHeight = imageHeight;

        Bitmap mBitmapRegion = mBitmap;

        float viewWidth = szX;
        float viewHeight = szY;

        // Scale factors from view to bitmap coordinates
        float widthRatio = (float) imageWidth / viewWidth;
        float heightRatio = (float) imageHeight / viewHeight;


        // When there is no box, the caller gets the very same bitmap instance the view holds.
        if (null == mFixedRectangleShapeManager.getStart() || null == mFixedRectangleShapeManager.getEnd()) {
            return mBitmap;
        } else {
            // Example: a 2000x1000 bitmap in a 1000x500 view gives both factors 2, so a box from
            // (100,50) to (600,300) maps to a 1000x500 region starting at pixel (200,100).
            float startXRatio = mFixedRectangleShapeManager.getStart().x * widthRatio;
            float startYRatio = mFixedRectangleShapeManager.getStart().y * heightRatio;
            float endXRatio = mFixedRectangleShapeManager.getEnd().x * widthRatio;
            float endYRatio = mFixedRectangleShapeManager.getEnd().y * heightRatio;

            finalWidth = (int) (endXRatio - startXRatio);
            finalHeight = (int) (endYRatio - startYRatio);

            // Clamps the region to the bitmap edge. With the start at row 800, a height of 300 in
            // a 1000-row image shrinks to 200.
            if (imageHeight <= ((int) (startYRatio) + finalHeight)) {
                finalHeight = (imageHeight - (int) (startYRatio));
            }
            if (imageWidth <= ((int) (startXRatio) + finalWidth)) {
                finalWidth = (imageWidth - ((int) (startXRatio)));
            }

            mBitmapRegion = Bitmap.createBitmap(mBitmapRegion, (int) (startXRatio), (int) startYRatio, finalWidth, finalHeight);
        }
        return mBitmapRegion;
    }

    public void setRatio(float ratio, boolean is9XIndicator, int extraPaddingH, int extraPaddingW) {
        mRectRatio = ratio;
        if (mFixedRectangleShapeManager != null) {
            mFixedRectangleShapeManager.setRatio(ratio, is9XIndicator, extraPaddingH, extraPaddingW);
        }
    }


    /**
     * The same mapping as the synchronous applyCrop, but run on a new thread. It reports a null
     * result (recycled bitmap) through onErrorResponse with an empty VolleyError.
     */
    public void applyCrop(final float szX, final float szY, final Interfaces.OnBitmapRetrieved onBitmapRetrieved) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mContext.showDialog(false, mContext.getString(R.string.string_processing));
                int imageHeight = mBitmap.getHeight();
                int imageWidth = mBitmap.getWidth();

                Bitmap mBitmapRegion = mBitmap;

                float viewWidth = szX;
                float viewHeight = szY;

                // Scale factors from view to bitmap coordinates
                float widthRatio = (float) imageWidth / viewWidth;
                float heightRatio = (float) imageHeight / viewHeight;

                if (null == mFixedRectangleShapeManager.getStart() || null == mFixedRectangleShapeManager.getEnd()) {
                    mBitmapRegion = mBitmap;
                } else {
                    float startXRatio = mFixedRectangleShapeManager.getStart().x * widthRatio;
                    float startYRatio = mFixedRectangleShapeManager.getStart().y * heightRatio;
                    float endXRatio = mFixedRectangleShapeManager.getEnd().x * widthRatio;
                    float endYRatio = mFixedRectangleShapeManager.getEnd().y * heightRatio;

                    int startX = (int) (startXRatio);
                    int endX = (int) (endXRatio - startXRatio) + startX;

                    int startY = (int) startYRatio;
                    int endY = (int) (endYRatio - startYRatio) + startY;

                    RectF currentRect = mFixedRectangleShapeManager.getCurrentRect();

                    int imageWitdhMAx = mFixedRectangleShapeManager.getImageWidth();
                    int imageHeightMax = mFixedRectangleShapeManager.getImageHeight();

                    // The output size comes from the manager's current rectangle scaled by bitmap
                    // size over the manager's image size, not from the start and end points. A
                    // 301-wide rect over a 600-wide image on a 1200-wide bitmap gives 602.
                    int newWidth = (int) ((currentRect.width() * mBitmap.getWidth()) / (imageWitdhMAx));
                    int newHeight = (int) ((currentRect.height() * mBitmap.getHeight()) / (imageHeightMax));

                    //converting it to even numbers always
                    if (newWidth % 2 != 0) {
                        newWidth = newWidth + 1;
                    }

                    if (newHeight % 2 != 0) {
                        newHeight = newHeight + 1;
                    }

                    if (imageHeight <= ((int) (startYRatio) + newHeight)) {
                        newHeight = (imageHeight - (int) (startYRatio));
                    }
                    if (imageWidth <= ((int) (startXRatio) + newWidth)) {
                        newWidth = (imageWidth - ((int) (startXRatio)));
                    }

                    // A recycled bitmap cannot be cut, so the region becomes null and the error
                    // callback is chosen.
                    if (!mBitmap.isRecycled()) {
                        mBitmapRegion = Bitmap.createBitmap(mBitmap, startX, startY, newWidth, newHeight);
                    } else {
                        mBitmapRegion = null;
                    }
                }

                // In the uncropped case the result goes through Utils.copy rather than handing
                // mBitmap itself to the callback.
                final Bitmap finalBitmap = (mBitmapRegion == mBitmap) ? Utils.copy(mBitmap) : mBitmapRegion;

                // Posting to the main looper makes the callback run on the UI thread, whatever
                // thread did the cropping.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (onBitmapRetrieved != null) {
                            if (finalBitmap != null) {
                                onBitmapRetrieved.onSuccessfulResponse(finalBitmap);
                            } else {
                                onBitmapRetrieved.onErrorResponse(new VolleyError());
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
