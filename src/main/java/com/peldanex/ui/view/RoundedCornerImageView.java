/*
 * Clips the image to a rectangle with 8 dp rounded corners before the normal image drawing runs,
 * so nothing outside the rounded outline is painted.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.peldanex.util.Utils;

public class RoundedCornerImageView extends AppCompatImageView {

    private float radius = 0.0f;
    private Path path;
    private RectF rect;

    public RoundedCornerImageView(Context context) {
        this(context, null);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs ,0);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = Utils.dpToPx(8);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle is rebuilt on every draw from the current size, so a resized view gets a
        // matching outline; reset stops earlier rectangles from piling up in the shared path.
        rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
