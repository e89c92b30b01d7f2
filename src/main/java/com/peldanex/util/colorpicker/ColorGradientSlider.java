/*
 * Draws a slider track as a rounded rectangle filled with a horizontal two-color gradient and
 * outlined in dark gray, with the base slider's own drawing laid over it. The gradient paint is
 * built lazily in onDraw and thrown away whenever the size or the colors change, so the next draw
 * rebuilds it for the current width and colors.
 */
package com.peldanex.util.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.peldanex.util.Utils;
import com.peldanex.util.feed.Enums;

public class ColorGradientSlider extends BaseSliderView {

    /**
     * Evaluated after the superclass constructor returns, so the inherited mContext is already
     * set; also used as the corner radius of both rounded rectangles.
     */
    private float brushWidth = Utils.dpToPx(mContext, 16);
    private Paint mPaint, mBoundaryPaint;
    private int mStartColor, mEndColor;

    public ColorGradientSlider(Context context) {
        this(context, null);
    }

    public ColorGradientSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorGradientSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dropping the paint forces init() to rebuild the gradient against the new width on the
        // next draw.
        mPaint = null;
    }

    /**
     * Builds both paints on the first draw after a size or color change, once getWidth() is known.
     * The gradient runs from x 0 to the view width and is clamped beyond it.
     */
    private void init() {
        if (mPaint == null) {
            LinearGradient mGradient = new LinearGradient(
                    0, 0, getWidth(), 0, new int[]{mStartColor, mEndColor},
                    null, Shader.TileMode.CLAMP);
            mPaint = new Paint();
            mPaint.setStrokeWidth(brushWidth / 2);
            mPaint.setShader(mGradient);

        /*create stroke boundary*/
            mBoundaryPaint = new Paint();
            mBoundaryPaint.setStyle(Paint.Style.STROKE);
            int strokeRadius = Utils.dpToPx(mContext, 1);
            // Integer division: if 1dp is 3px this yields 0, which Paint draws as a one-pixel
            // hairline.
            mBoundaryPaint.setStrokeWidth(strokeRadius / 4);
            mBoundaryPaint.setColor(Color.argb(255, 44, 44, 44));
        }
    }

    @Override
    protected Enums.SliderType getSliderType() {
        return Enums.SliderType.TWOCOLOR;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        init();
        RectF rect = getRect();
        // Fill first, then the outline over it, and the base class draws last so its content sits
        // on top.
        canvas.drawRoundRect(rect, brushWidth, brushWidth, mPaint);
        canvas.drawRoundRect(rect, brushWidth, brushWidth, mBoundaryPaint);
        super.onDraw(canvas);
    }

    public void setStartEndColor(String startColor, String endColor) {
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for a string it cannot read.
        setStartEndColor(Color.parseColor(startColor), Color.parseColor(endColor));
    }

    public void setStartEndColor(int startColor, int endColor) {
        this.mStartColor = startColor;
        this.mEndColor = endColor;
        // Nulling the paint makes the next onDraw rebuild the gradient with these colors, and
        // invalidate() schedules that draw.
        mPaint = null;
        invalidate();
    }
}
