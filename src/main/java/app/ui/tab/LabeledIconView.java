/*
 * A plain View that carries a public icon, count and label as fields; it adds no drawing,
 * measuring or other behavior.
 */
package app.ui.tab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class LabeledIconView extends View {
  public Drawable icon;
  public int count;
  public CharSequence label;

  public LabeledIconView(Context context) {
    super(context);
  }
}
