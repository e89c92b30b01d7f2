/*
 * Image view that first measures as normal, then, when it has a positive aspect ratio, keeps the
 * measured width and derives the height from it.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Grid cell image whose height follows its width by the aspect ratio (width / height) it is given.
 */
public class DynamicHeightImageView extends AppCompatImageView {

    /**
     * Zero or a negative value means no ratio, and the normal measurement stands.
     */
    private float mAspectRatio = 0;

    public DynamicHeightImageView(Context context) {
        super(context);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        // An unchanged ratio skips requestLayout, so repeated binds do not start a new layout
        // pass.
        if (aspectRatio != mAspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mAspectRatio > 0) {
            int width = getMeasuredWidth();
            // Ignores the height spec, for example width 300 with ratio 1.5 gives height 200.
            setMeasuredDimension(width, Math.round(width / mAspectRatio));
        }
    }
}
