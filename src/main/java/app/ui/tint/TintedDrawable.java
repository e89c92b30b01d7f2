/*
 * A Drawable that also implements TintAwareDrawable, so androidx tint helpers can apply tints
 * through it. It exposes its fill color as a ColorStateList beside the usual draw, alpha, color
 * filter and opacity overrides.
 */
package app.ui.tint;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.TintAwareDrawable;

public class TintedDrawable extends Drawable implements TintAwareDrawable
{
    public ColorStateList getFillColor()
    {
      throw null;
    }

    @Override
    public void draw(Canvas canvas)
    {
      throw null;
    }

    @Override
    public void setAlpha(int alpha)
    {
      throw null;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
      throw null;
    }

    @Override
    public int getOpacity()
    {
      throw null;
    }
}
