/*
 * Names the integer label-visibility modes, from -1 for automatic up to 3; the annotation is kept
 * only in source.
 */
package com.peldanex.ui.view.bottomnav;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LabelVisibilityMode {
    int LABEL_VISIBILITY_AUTO = -1;
    int LABEL_VISIBILITY_SELECTED = 0;
    int LABEL_VISIBILITY_LABELED = 1;
    int LABEL_VISIBILITY_UNLABELED = 2;
    int LABEL_VISIBILITY_LABELED_SHIFT_DISABLED = 3;
}
