/*
 * Dialogs with no title bar, built in two ways. The listener constructor inflates the fixed
 * confirmation layout, shows the title in its header and wires both buttons to report to the
 * listener and then dismiss. The layout constructor inflates the caller's layout; it fills and
 * styles a title view only if the layout has one, and styles a progress text view if present.
 */
package com.peldanex.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.peldanex.R;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.util.FontUtils;

public class DialogView extends Dialog {

	private static final int layoutResID = R.layout.base_layout_dialog;

	public DialogView(final Context context, String title, final Interfaces.OnChangeListener onChange) {
		super(context);
		mContext = context;
		this.title = title;
		mOnButtonClickListener = onChange;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(layoutResID);

		negativeButton = findViewById(R.id.dialog_button_cancel);
		positiveButton = findViewById(R.id.dialog_button_ok);

        init();
	}

    /**
     * Field initializers run right after super(context) and before the rest of the constructor
     * body, so these nulls never overwrite values the constructors assign.
     */
    private String title = null;

    private void init() {
        if (!TextUtils.isEmpty(title)) {
            TextView msgView = (TextView) (findViewById(R.id.dialog_header_text));
            msgView.setText(title);
        }

        // Both buttons notify the listener before dismissing, so the listener passed to the first
        // constructor must not be null.
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnButtonClickListener.onCrossPressed();
                DialogView.this.dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnButtonClickListener.onTickPressed();
                DialogView.this.dismiss();
            }
        });
	}

	public DialogView(final Context context, String title, int layout) {
		super(context);
		mContext = context;
        this.title = title;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(layout);

		// The title view is shown and filled only when the layout contains R.id.title and the
		// title is non-empty; otherwise it is left untouched.
		if (findViewById(R.id.title)!=null &&!TextUtils.isEmpty(title)) {
			TextView textView = (TextView) findViewById(R.id.title);
			FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, textView);
			textView.setVisibility(View.VISIBLE);
			textView.setText(title);
		}

		if (findViewById(R.id.tvProgress)!=null) {
			TextView textView = (TextView) findViewById(R.id.tvProgress);
			FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, textView);
		}
	}
    private Context mContext = null;

    private View positiveButton = null;
    private View negativeButton = null;
	private Interfaces.OnChangeListener mOnButtonClickListener;

	/**
	 * With the layout constructor positiveButton is never looked up, so this returns null.
	 */
	public Button getPositiveButton() {
		return (Button) positiveButton;
	}

	public void resetProgress(String title) {
	}
}
