/*
 * A RelativeLayout that lays out its children normally and then forces its own size to a square
 * whose side is the measured width.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super pass must run first so getMeasuredWidth holds this pass's width. For example,
        // a 320 by 500 px result becomes 320 by 320. Children keep the sizes they were measured at
        // against the original height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int s1 = getMeasuredWidth();
        getMeasuredHeight();
        // Height follows the measured width to keep the layout square
        setMeasuredDimension(s1,s1);

    }


}
