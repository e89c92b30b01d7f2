/*
 * A bottom sheet that offers to go pro. showDialog builds the content, wires the two buttons and
 * shows the sheet, and the caller learns the outcome through the dismiss listener it passes in.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.peldanex.R;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.util.FontUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class GoProWarningDialog extends BottomSheetDialog {

    public GoProWarningDialog(Context context) {
        super(context, R.style.TransparentDialog);
        // A window feature has to be requested before any content view is set, which is why it
        // happens in the constructor rather than in showDialog.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Inflates a new layout on each call. "Go Pro" opens the pro page but leaves the sheet open,
     * while "No thanks" dismisses it, which fires the caller's listener.
     */
    public void showDialog(final BaseActivity activity, DialogInterface.OnDismissListener dismissListener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.layout_propage_bottom_sheet, null);
        TextView txtView = (TextView) view.findViewById(R.id.txtView);
        TextView subTxtView = (TextView) view.findViewById(R.id.subTxtView);
        TextView btnGoPro = (TextView) view.findViewById(R.id.btnGoPro);
        TextView btnNoThanks = (TextView) view.findViewById(R.id.btnNoThanks);
        FontUtils.setFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, new TextView[]{txtView});
        FontUtils.setFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{btnGoPro, btnNoThanks});
        FontUtils.setFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{subTxtView});
        btnGoPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.launchProPage();
            }
        });
        btnNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GoProWarningDialog.this != null && GoProWarningDialog.this.isShowing()) {
                    GoProWarningDialog.this.dismiss();
                }
            }
        });
        setContentView(view);
        // The listener is set before the sheet is shown, so every way of dismissing it reaches the
        // caller, including the button, a swipe and back.
        setOnDismissListener(dismissListener);
        show();
    }
}
