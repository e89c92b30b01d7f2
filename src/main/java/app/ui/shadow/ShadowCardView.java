/*
 * A DrawableWrapper around no drawable, with static helpers that compute how far a shadow extends
 * from an elevation and a corner radius.
 */
package app.ui.shadow;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

import android.graphics.Rect;

public class ShadowCardView extends DrawableWrapper {
  protected ShadowCardView() {
    super(null);
  }

  /**
   * About 0.7071, so with corner padding on, 1 - COS_45 ≈ 0.2929 of the radius is added.
   */
  static final double COS_45 = Math.cos(Math.toRadians(45));

  public float getCornerRadius() {
    throw null;
  }

    public void setShadowSize(float shadowSize, float maxShadowSize) {
      throw null;
    }

    public void setBaseElevation(float elevation) {
      throw null;
    }

    @Override
    public boolean getPadding(Rect padding) {
      throw null;
    }

    public final void setCornerRadius(float radius) {
      throw null;
    }


/**
 * Elevation 4, radius 8: 6 + 0.2929 * 8 ≈ 8.34 with corner padding, and 6 without.
 */
public static float getMaxShadowOffset(float baseElevation, float radius, boolean addPaddingForCorners) {
  return addPaddingForCorners
          ? (float) (baseElevation * 1.5f + (1 - COS_45) * radius)
          : baseElevation * 1.5f;
}

public static float getShadowOffset(float baseElevation, float radius, boolean addPaddingForCorners) {
  // With corner padding, adds the part of the radius outside the 45-degree point of the corner arc.
  return addPaddingForCorners
      ? (float) (baseElevation + (1 - COS_45) * radius)
      : baseElevation;
}
}
