/*
 * Crop-screen action bar showing a title, with cancel and confirm buttons that both report to the
 * caller's listener.
 */
package com.peldanex.ui.actionbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldanex.R;
import com.peldanex.util.FontUtils;

public class CropActionBar extends LinearLayout {

    public CropActionBar(Context context, String title, OnClickListener onClickListener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.actionbar_crop, this);
        TextView textView = (TextView) findViewById(R.id.tvTitle);
        textView.setText(title);
        // Both buttons share the listener, which must check the view id to tell cancel from
        // confirm.
        findViewById(R.id.btnCancel).setOnClickListener(onClickListener);
        findViewById(R.id.btnTick).setOnClickListener(onClickListener);
        FontUtils.setFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, textView);
    }

}
