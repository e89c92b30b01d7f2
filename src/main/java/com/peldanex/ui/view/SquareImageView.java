/*
 * Makes an image view whose height always equals its measured width, so its size follows the width
 * the layout gives it.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The measured height is then discarded in favour of the width; for example, 120x80
        // becomes 120x120.
        int height = getMeasuredHeight();

        //noinspection SuspiciousNameCombination
        setMeasuredDimension(width, width);
    }
}
