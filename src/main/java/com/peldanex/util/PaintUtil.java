/*
 * Each factory call returns a new Paint, so a caller can change one without affecting another. The
 * corner and border stroke widths are converted from dp to pixels with the display density. The
 * dim background fill and the guideline width are fixed values.
 */
package com.peldanex.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Paints of the crop overlay: the dimmed area outside the box, the thirds guidelines, the corner
 * marks and the border. Thicknesses are in dp.
 */
public class PaintUtil {

    private static final float CORNER_THICKNESS_DP = 5;
    private static final float LINE_THICKNESS_DP = 3;

    /**
     * Returns dp, not pixels, so callers must convert it before using it as a length.
     */
    public static float getCornerThickness() {
        return CORNER_THICKNESS_DP;
    }

    public static float getLineThickness() {
        return LINE_THICKNESS_DP;
    }

    public static Paint newBackgroundPaint() {
        Paint paint = new Paint();
        // Alpha 176 of 255 leaves the black about 69% opaque.
        paint.setColor(Color.argb(176, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public static Paint newGuidelinePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(170, 255, 255, 255));
        paint.setStyle(Paint.Style.STROKE);
        // One raw pixel, not scaled by density.
        paint.setStrokeWidth(1);
        return paint;
    }

    public static Paint newCornerPaint(Context context) {
        return newStrokePaint(context, CORNER_THICKNESS_DP, Color.WHITE);
    }

    public static Paint newBorderPaint(Context context) {
        return newStrokePaint(context, LINE_THICKNESS_DP, Color.argb(220, 255, 255, 255));
    }

    private static Paint newStrokePaint(Context context, float thicknessDp, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // Converts dp to pixels: for example 5dp at density 2 gives a 10px stroke.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thicknessDp,
                context.getResources().getDisplayMetrics()));
        return paint;
    }
}
