/*
 * A CardView that implements CircularRevealWidget by passing each reveal call to a
 * CircularRevealHelper. The helper reaches the card's own rendering through actualDraw and
 * actualIsOpaque, which go straight to CardView. The draw and isOpaque overrides go through the
 * helper whenever one is set.
 */
package app.ui.reveal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.cardview.widget.CardView;

import com.google.android.material.circularreveal.CircularRevealHelper;
import com.google.android.material.circularreveal.CircularRevealWidget;

public class RevealCardView extends CardView implements CircularRevealWidget {

  /**
   * draw and isOpaque test this for null and then act as a plain CardView.
   */
  private CircularRevealHelper revealHelper;

  protected RevealCardView(Context context) {
    super(context);
  }

  @Override
  public void buildCircularRevealCache() {
    revealHelper.buildCircularRevealCache();
    throw null;
  }

  @Override
  public void destroyCircularRevealCache() {
    revealHelper.destroyCircularRevealCache();
    throw null;
  }

  @Override
  public RevealInfo getRevealInfo() {
    revealHelper.getRevealInfo();
    throw null;
  }

  @Override
  public void setRevealInfo(RevealInfo revealInfo) {
    revealHelper.setRevealInfo(revealInfo);
    throw null;
  }

  @Override
  public int getCircularRevealScrimColor() {
    revealHelper.getCircularRevealScrimColor();
    throw null;
  }

  @Override
  public void setCircularRevealScrimColor(int color) {
    revealHelper.setCircularRevealScrimColor(color);
    throw null;
  }

  public Drawable getCircularRevealOverlayDrawable() {
    revealHelper.getCircularRevealOverlayDrawable();
    throw null;
  }

  @Override
  public void setCircularRevealOverlayDrawable(Drawable drawable) {
    revealHelper.setCircularRevealOverlayDrawable(drawable);
    throw null;
  }

  /** The helper's delegate: the card's own drawing, under the reveal. */
  public void actualDraw(Canvas canvas) {
    // super.draw skips the draw override below, so this call never loops back into
    // revealHelper.draw.
    super.draw(canvas);
  }

  /**
   * Calls CardView.isOpaque directly, so a caller inside the helper never comes back through this
   * class's isOpaque override.
   */
  public boolean actualIsOpaque() {
    return super.isOpaque();
  }

  @Override
  public void draw(Canvas canvas) {
    if (revealHelper != null) {
      revealHelper.draw(canvas);
      throw null;
    } else {
      super.draw(canvas);
    }
  }

  @Override
  public boolean isOpaque() {
    if (revealHelper != null) {
      revealHelper.isOpaque();
      throw null;
    }
    return super.isOpaque();
  }
}
