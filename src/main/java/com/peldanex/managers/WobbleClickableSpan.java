/*
 * A clickable text span that draws its text in the given color resource without underline, filling
 * the background with the wobble animation color while marked pressed and leaving it transparent
 * otherwise.
 */
package com.peldanex.managers;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.core.content.ContextCompat;

import com.peldanex.R;

public abstract class WobbleClickableSpan extends ClickableSpan {
  private Context mContext;
  /**
   * Color resource ID, resolved through ContextCompat each time the span is drawn.
   */
  private int textColor;
  private boolean mIsPressed;

  public WobbleClickableSpan(Context context, int textColor) {
    mContext = context;
    this.textColor = textColor;
  }

  public void setPressed(boolean isPressed) {
    mIsPressed = isPressed;
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    ds.setColor(ContextCompat.getColor(mContext, textColor));
    ds.setUnderlineText(false);
    ds.bgColor = mIsPressed ? ContextCompat.getColor(mContext, R.color.wobble_animation_color) : 0;
  }
}
