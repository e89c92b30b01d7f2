/*
 * Abstract base for color sliders built on BaseSeekBar. It keeps the selected color and a thumb
 * drawable for subclasses, and on every size change it passes the new and old dimensions to the
 * subclass's draw so the drawing can be rebuilt for the new size.
 */
package com.peldanex.util.colorpicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public abstract class BaseColorSlider extends BaseSeekBar {
    protected int currentColor;
    protected Drawable thumb;


    /**
     * Construct a new color slider programmatically
     * @param context
     */
    public BaseColorSlider(final Context context) {
        super(context);
    }

    public BaseColorSlider(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseColorSlider(final Context context, final AttributeSet attr) {
        super(context, attr);
    }
    /**
     * Get the SeekBar's currently-selected color
     * @return The current color
     */
    public int getCurrentColor() {
        return currentColor;
    }

    /**
     * Set a new OnSeekBarChangeListener
     */
    public abstract void setOnSeekBarChangeListener();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        draw(w,h,oldw,oldh);
    }

    /**
     * Called from onSizeChanged after the superclass has applied the new size.
     */
    protected abstract void draw(int w, int h, int oldw, int oldh);
}
