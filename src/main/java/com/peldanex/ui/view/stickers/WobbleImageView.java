/*
 * Provides an image view that passes image loading to the hosting AppBaseActivity. URLs have their
 * spaces replaced with %20 before loading. By default it measures itself square, with the height
 * following the width, unless a layout attribute turns this off.
 */
package com.peldanex.ui.view.stickers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.UrlTypes;
import com.peldanex.R;
import com.peldanex.ui.activities.AppBaseActivity;

public class WobbleImageView extends AppCompatImageView {

    private boolean isSquareImage = true;
    private UrlTypes.TYPE type;
    protected AppBaseActivity mContext;

    public WobbleImageView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // The view can only be created in an AppBaseActivity; any other context makes this cast
        // throw ClassCastException.
        mContext = (AppBaseActivity) context;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CrossFade, 0, 0);
            // The square setting comes from the layout's styled attributes and defaults to true
            // when not set.
            isSquareImage = a.getBoolean(10, true);
            a.recycle();
        }
    }

    public void bindImage(String url, int defaultImage) {
        // url must be non-null. Only spaces are encoded, so "a b.png" becomes "a%20b.png".
        url = url.replace(" ", "%20");
        mContext.bindImage(this, url, defaultImage);
    }

    public void bindImageRoundedCorners(String url) {
        url = url.replace(" ", "%20");
        mContext.bindImageRoundedCorners(this, url);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isSquareImage)
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setImageResourceRoundedCorner(int resId) {
        mContext.bindImageRoundedCorners(this, resId);
    }

    public void setType(UrlTypes.TYPE type) {
        this.type = type;
    }

    public void bindImage(int id) {
        mContext.bindResourceImage(this, id);
    }

    public WobbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public WobbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
}
