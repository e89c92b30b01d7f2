/*
 * Shows a bottom sheet with export, delete, duplicate and rename entries, all sending clicks to
 * the one listener passed in, which must tell them apart by view id.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.peldanex.R;
import com.peldanex.util.FontUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ProjectBottomSheet extends BottomSheetDialog {

    private Context mContext;
    private View.OnClickListener mOnClickListener;

    /**
     * The content view is set before init, because init looks up views in that layout.
     */
    public ProjectBottomSheet(Context context, View.OnClickListener onClickListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_project_bottomsheet);
        mContext = context;
        mOnClickListener = onClickListener;
        init();
    }

    /**
     * Applies the font to the header and four labels; the listener goes on each whole menu row,
     * not on its text.
     */
    private void init() {
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR,
                (TextView) findViewById(R.id.headerBottomSheet),
                (TextView) findViewById(R.id.tvExport),
                (TextView) findViewById(R.id.tvDelete),
                (TextView) findViewById(R.id.tvDuplicate),
                (TextView) findViewById(R.id.tvRename)
        );

        findViewById(R.id.menuDelete).setOnClickListener(mOnClickListener);
        findViewById(R.id.menuDuplicate).setOnClickListener(mOnClickListener);
        findViewById(R.id.menuRename).setOnClickListener(mOnClickListener);
        findViewById(R.id.menuExport).setOnClickListener(mOnClickListener);
    }
}
