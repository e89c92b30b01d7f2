/*
 * Lets shadow code set the implementer's background drawable and padding, and read its maximum
 * elevation and compat-padding setting.
 */
package app.ui.shadow;

import android.graphics.drawable.Drawable;

public interface ShadowDelegate {

  void setBackgroundDrawable(Drawable backgroundDrawable);

  float getMaxElevation();

  boolean isUseCompatPadding();

  void setShadowPadding(int left, int top, int right, int bottom);
}
