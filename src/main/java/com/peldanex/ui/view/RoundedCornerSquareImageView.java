/*
 * Draws a SquareImageView clipped to rounded corners. The radius comes, in pixels, from the first
 * RoundedCornerImageView styleable attribute and defaults to 0 (square corners) when that
 * attribute is absent or there are no attributes. The clip sits inside a save/restore pair, so it
 * ends once the image is drawn.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import com.peldanex.R;
import com.peldanex.util.Utils;

public class RoundedCornerSquareImageView extends SquareImageView {

    private int mCornerRadius = 0;
    public RoundedCornerSquareImageView(Context context) {
        this(context, null);
    }

    public RoundedCornerSquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs ,0);
    }

    public RoundedCornerSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView, 0, 0);
            mCornerRadius = a.getDimensionPixelSize(0, 0);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();

        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        Path path = new Path();
        path.addRoundRect(rect, mCornerRadius, mCornerRadius, Path.Direction.CW);

        if (!Utils.hasPie()) {
            // Region.Op.REPLACE is used only when Utils.hasPie() is false, because from API 28 any
            // clip op other than intersect and difference throws when the app targets that level.
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
