/*
 * Hosts an inflated layout whose ZoomLayout child is sized from XML attributes or from the
 * application's cutout bitmap. That child is then placed either centered in the available area or
 * at fixed left and top offsets. Placement runs once inside onMeasure, guarded by
 * hasSetParamsForView. setParentWidthHeight clears that guard, so the next measure places the
 * child again against the new parent size. The placed params are handed to
 * ZoomLayout.updateLayoutParams, which makes them the base for its drag and pinch gestures. Taps
 * the ZoomLayout reports are forwarded to the listener stored here, with this view given as the
 * source.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.peldanex.R;
import com.peldanex.application.WobbleApplication;

public class WobbleStickerView extends LinearLayout implements View.OnClickListener {
    private ZoomLayout mZoomLayout;
    private OnClickListener mOnClickListener;
    /**
     * Pixels per dp taken from the display metrics, used to scale the attribute defaults; for
     * example, 150 * _1dp is 150dp in pixels.
     */
    private float _1dp;
    private boolean mCenterInParent = true;
    private float mImageHeight;
    private float mImageWidth;
    private float mPushImageHeight;
    private float mPushImageWidth;
    private int mLeft = 0;
    private int mTop = 0;
    private String mViewType = "";
    /**
     * -1 means no parent size was given; setViewToAttr then works out the area from the measured
     * size.
     */
    private int mParentHeight = -1;
    private int mParentWidth = -1;

    /**
     * Set on the first placement, so later placements keep the ZoomLayout's current width and
     * height and only recompute its margins.
     */
    private boolean mParentDimSet = false;

    /**
     * Lets setParamsForView run once per reset; setParentWidthHeight is the only place that clears
     * it.
     */
    private boolean hasSetParamsForView = false;

    private float mCustomWidth;
    private float mCustomHeight;
    private boolean isCustomDimensions;

    public WobbleStickerView(Context context) {
        this(context, null, 0);
    }

    public WobbleStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WobbleStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        _1dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

        View view = View.inflate(context, R.layout.wobble_sticker_view, null);
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mZoomLayout = (ZoomLayout) view.findViewById(R.id.llFrameLayout);
        // parseAttr must run before the touch listener is built, because mViewType is passed into
        // PushBtnTouchListener.
        parseAttr(context, attrs);
        mZoomLayout.findViewById(R.id.imGlsh).setOnTouchListener(new PushBtnTouchListener(mZoomLayout, mViewType));
        // ZoomLayout keeps this listener and calls it on a short tap, not through normal view
        // click handling.
        mZoomLayout.setOnClickListener(this);
    }

    private void parseAttr(Context context, AttributeSet attributeSet) {
        // With no attributes, the sizes stay 0 and centering stays true, because the "image"
        // resizing below is skipped too.
        if (attributeSet == null) return;
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.WobbleStickerView);
        if (a != null) {
            // Only attributes actually present are visited, so any field without an attribute
            // keeps its initial value rather than the default given to getDimension.
            int index = a.getIndexCount();
            for (int i = 0; i < index; i++) {
                int attr = a.getIndex(i);
                // Raw indices into R.styleable.WobbleStickerView
                if (attr == 0) {
                    mCenterInParent = a.getBoolean(attr, true);
                } else if (attr == 2) {
                    mImageHeight = a.getDimension(attr, 150 * _1dp);
                } else if (attr == 3) {
                    mImageWidth = a.getDimension(attr, 150 * _1dp);
                } else if (attr == 7) {
                    mPushImageWidth = a.getDimension(attr, 30 * _1dp);
                } else if (attr == 6) {
                    mPushImageHeight = a.getDimension(attr, 30 * _1dp);
                } else if (attr == 4) {
                    mLeft = (int) a.getDimension(attr, 0 * _1dp);
                } else if (attr == 8) {
                    mTop = (int) a.getDimension(attr, 0 * _1dp);
                } else if (attr == 9) {
                    mViewType = a.getString(attr);
                }
            }
            a.recycle();
        }
        // For type "image" the attribute sizes are replaced. With a bitmap, the shorter side is
        // kept and the longer side is rebuilt from the aspect ratio, which gives back the bitmap
        // size. For example, 200x400 gives ratio 2, width 200 and height 400, while 400x200 gives
        // ratio 0.5, height 200 and width 400.
        if (!TextUtils.isEmpty(mViewType) && mViewType.equals("image")) {
            Bitmap maskImg = WobbleApplication.getInstance().getCutoutBitmap();
            if (maskImg != null) {
                float imageHeight = maskImg.getHeight();
                float imageWidth = maskImg.getWidth();
                float ratio = imageHeight / imageWidth;
                if (ratio > 1.0) {
                    mImageWidth = imageWidth;
                    mImageHeight = ratio * imageWidth;
                } else {
                    mImageHeight = imageHeight;
                    mImageWidth = imageHeight / ratio;
                }
            } else {
                // With no bitmap the ratio is 1, so both sides become stickers_default_height.
                float ratio = 1;
                if (ratio > 1.0) {
                    mImageWidth = getResources().getDimension(R.dimen.stickers_default_height);
                    mImageHeight = ratio * mImageWidth;
                } else {
                    mImageHeight = getResources().getDimension(R.dimen.stickers_default_height);
                    mImageWidth = mImageHeight / ratio;
                }
            }
        }
    }

    /**
     * Only stores the values. They take effect in the next setViewToAttr, which runs in onMeasure
     * only while hasSetParamsForView is false. invalidate() asks for a redraw, not a new measure,
     * and the guard is left unchanged.
     */
    public void setCustomImageWidth(boolean isCustom, float customImageWidth, float customImageHeight) {
        mCustomWidth = customImageWidth;
        mCustomHeight = customImageHeight;
        isCustomDimensions = isCustom;
        invalidate();
    }

    /**
     * The aspect ratio comes from the bitmap, but the base side comes from the custom values,
     * truncated to int. For example, a 100x300 bitmap (ratio 3) with a custom size of 120x90 gives
     * width 120 and height 360, and the custom height is not used. With no bitmap, the fields are
     * left as they were.
     */
    private void setImageDim() {
        Bitmap maskImg = WobbleApplication.getInstance().getCutoutBitmap();
        if (maskImg != null) {
            float imageHeight = maskImg.getHeight();
            float imageWidth = maskImg.getWidth();
            float ratio = imageHeight / imageWidth;
            if (isCustomDimensions) {
                imageWidth = (int) mCustomWidth;
                imageHeight = (int) mCustomHeight;
            }
            if (ratio > 1.0) {
                mImageWidth = imageWidth;
                mImageHeight = ratio * imageWidth;
            } else {
                mImageHeight = imageHeight;
                mImageWidth = imageHeight / ratio;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Reports this view, not the ZoomLayout, as the click source.
        if (mOnClickListener != null) mOnClickListener.onClick(this);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // The super call is skipped, so this LinearLayout gets no click listener of its own. The
        // listener is reached only through the ZoomLayout tap set up in init.
        mOnClickListener = l;
    }

    /**
     * Clearing the guard lets the next onMeasure place the ZoomLayout again against these sizes.
     */
    public void setParentWidthHeight(int parentWidth, int parentHeight) {
        mParentWidth = parentWidth;
        mParentHeight = parentHeight;
        hasSetParamsForView = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setParamsForView(widthMeasureSpec, heightMeasureSpec);
    }

    private void setParamsForView(int widthMeasureSpec, int heightMeasureSpec) {
        if (getLayoutParams() != null && !hasSetParamsForView) {
            hasSetParamsForView = true;
            // MATCH_PARENT takes the measured size. Any other value is used as given.
            int width = getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.getSize(widthMeasureSpec) : getLayoutParams().width;
            int height = getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.getSize(heightMeasureSpec) : getLayoutParams().height;
            setViewToAttr(width, height);
        }
    }

    /**
     * Places the ZoomLayout from the measured size w by h, or from the parent size if one was set.
     */
    private void setViewToAttr(int w, int h) {
        if (isCustomDimensions) {
            setImageDim();
        }
        FrameLayout.LayoutParams roundLl = (FrameLayout.LayoutParams) mZoomLayout.getLayoutParams();
        // The size is taken from mImageWidth and mImageHeight only the first time. Later calls
        // keep whatever size the ZoomLayout has, including a size changed by pinching.
        if (!mParentDimSet) {
            mParentDimSet = true;
            roundLl.width = (int) mImageWidth;
            roundLl.height = (int) mImageHeight;
        }
        int height = mParentHeight;
        int width = mParentWidth;
        // If either parent size is missing, the available height is h minus twice
        // abc_action_button_min_width, and the width is w.
        if (mParentHeight == -1 || mParentWidth == -1) {
            height = h - getContext().getResources().getDimensionPixelOffset(R.dimen.abc_action_button_min_width) * 2;
            width = w;
        }
        int leftMargin = 0;
        int topMargin = 0;
        // Example: an area of 1080x1600 with a 400x400 child gives leftMargin 540 - 200 = 340 and
        // topMargin 800 - 200 = 600.
        if (mCenterInParent) {
            leftMargin = width / 2 - roundLl.width / 2;
            topMargin = height / 2 - roundLl.height / 2;
        } else {
            // Negative offsets are clamped to 0.
            leftMargin = mLeft > 0 ? mLeft : 0;
            topMargin = mTop > 0 ? mTop : 0;
        }
        roundLl.leftMargin = leftMargin;
        roundLl.topMargin = topMargin;
        // Applies the params and resets ZoomLayout's scale and offsets, so later gestures start
        // from this placement.
        mZoomLayout.updateLayoutParams(roundLl);
    }

    public ViewGroup.LayoutParams getViewLayoutParams() {
        return mZoomLayout.getLayoutParams();
    }

    /**
     * Multiplies the size currently drawn, so calls compound: 0.5 twice gives a quarter. The
     * margins are kept, so the view shrinks toward its top-left corner. Before the first layout,
     * getWidth() is 0, which gives a zero size. ZoomLayout's stored base size is not changed here.
     */
    public void setScale(float scale) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mZoomLayout.getLayoutParams();
        layoutParams.width = (int) (mZoomLayout.getWidth() * scale);
        layoutParams.height = (int) (mZoomLayout.getHeight() * scale);
        mZoomLayout.setLayoutParams(layoutParams);
    }
}
