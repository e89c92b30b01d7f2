package app.ui.reveal;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.cardview.widget.CardView;

import app.ui.circularreveal.CircularRevealHelper;
import app.ui.circularreveal.RevealTarget;

/**
 * Card view that hands every circular-reveal operation to its CircularRevealHelper.
 */
public class RevealCardView extends CardView implements RevealTarget {

  private CircularRevealHelper revealHelper;

  protected RevealCardView() {
    super(null);
  }

  @Override
  public void buildCircularReveal() {
    revealHelper.buildCircularReveal();
    throw null;
  }

  @Override
  public void destroyCircularReveal() {
    revealHelper.destroyCircularReveal();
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
    revealHelper.getScrimColor();
    throw null;
  }

  @Override
  public void setCircularRevealScrimColor(int color) {
    revealHelper.setScrimColor(color);
    throw null;
  }

  public Drawable getCircularRevealOverlayDrawable() {
    revealHelper.getOverlayDrawable();
    throw null;
  }

  @Override
  public void setCircularRevealOverlayDrawable(Drawable drawable) {
    revealHelper.setOverlayDrawable(drawable);
    throw null;
  }

  @Override
  public void draw(Canvas canvas) {
    // Without a helper, the card draws itself normally.
    if (revealHelper != null) {
      revealHelper.draw(canvas);
      throw null;
    } else {
      super.draw(canvas);
    }
  }

  @Override
  public boolean isOpaque() {
    // Only when no helper is set does the card report its own opacity.
    if (revealHelper != null) {
      revealHelper.isOpaque();
      throw null;
    }
    return super.isOpaque();
  }
}
