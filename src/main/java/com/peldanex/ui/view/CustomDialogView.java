/*
 * Builds a dialog with no title bar whose whole content is the layout resource passed in.
 */
package com.peldanex.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class CustomDialogView extends Dialog {

    public CustomDialogView(final Context context, String title, int layout) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(layout);
    }
}
