/*
 * Makes a card view whose width is never less than its height, keeping the height the parent
 * measured.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class SquareCardView extends CardView {

    public SquareCardView(Context context) {
        super(context);
    }

    public SquareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Width becomes the larger of the two sides; a 100x150 measurement becomes 150x150, while
        // 200x150 stays 200x150.
        setMeasuredDimension(width > height ? width : height, height);
    }
}
