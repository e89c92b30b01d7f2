/*
 * Uses the base range from the default minimum 0 up to 360, with the progress as the hue in
 * degrees. onDraw paints a hue gradient over the track and then lets the base class draw the
 * thumb. setHue is setProgress, so it clamps too.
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

import com.peldanex.util.feed.Enums;

/**
 * Hue slider: the track shows the colour wheel's hues 0..360 and the progress is the hue.
 */
public class HueColorSlider extends BaseSliderView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HueColorSlider(Context context) {
        this(context, null);
    }

    public HueColorSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HueColorSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Enums.SliderType getSliderType() {
        return Enums.SliderType.HUE;
    }

    @Override
    protected int getMaxProgress() {
        return 360;
    }

    public void setHue(int hue) {
        setProgress(hue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF r = getRect();
        int[] colors = new int[7];
        // Seven stops at 0, 60 … 360 degrees with full saturation and value; 360 is red again, so
        // the gradient ends where it began.
        for (int i = 0; i < colors.length; i++) colors[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        // With null positions the stops are spaced evenly across the track, so the hue under the
        // thumb matches the progress. The gradient is rebuilt on every draw, so it follows size
        // changes.
        mPaint.setShader(new LinearGradient(r.left, 0, r.right, 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(r, mPaint);
        // Runs last so that the thumb is drawn over the track.
        super.onDraw(canvas);
    }
}
