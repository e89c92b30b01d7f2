package app.util.attr;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/** Resolves colors and drawables from styled attributes, preferring resource references. */
public class AttrUtils {

  /**
   * A resource reference is looked up through AppCompatResources first. If there is no reference (id
   * 0) or that lookup returns null, the TypedArray's own value is used, which is null when the
   * attribute is unset.
   */
  public static ColorStateList resolveColorStateList(
          Context context, TypedArray typedArray, int index) {
    if (typedArray.hasValue(index)) {
      int resourceId = typedArray.getResourceId(index, 0);
      if (resourceId != 0) {
        ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
        if (value != null) {
          return value;
        }
      }
    }
    return typedArray.getColorStateList(index);
  }

  /**
   * Uses the same lookup order as resolveColorStateList, for drawables.
   */
  public static Drawable resolveDrawable(Context context, TypedArray typedArray, int index) {
    if (typedArray.hasValue(index)) {
      int resourceId = typedArray.getResourceId(index, 0);
      if (resourceId != 0) {
        Drawable value = AppCompatResources.getDrawable(context, resourceId);
        if (value != null) {
          return value;
        }
      }
    }
    return typedArray.getDrawable(index);
  }

}
