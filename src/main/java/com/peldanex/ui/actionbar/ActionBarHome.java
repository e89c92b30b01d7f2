/*
 * Home-screen action bar whose icon and title depend on isempty. Clicks on both buttons go to the
 * caller's listener.
 */
package com.peldanex.ui.actionbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldanex.R;
import com.peldanex.util.FontUtils;

public class ActionBarHome extends LinearLayout {

	public ActionBarHome(Context context, OnClickListener listener, boolean isempty) {
		super(context);
		initialiseActionBar(context, listener, isempty);
	}

	private void initialiseActionBar(Context context, OnClickListener listener, boolean isempty) {

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		LayoutInflater.from(context).inflate(R.layout.actionbar_home, this);
		TextView itemTextView = ((TextView) findViewById(R.id.actionBarTitle));
		// true shows the menu icon and the app name; false shows the cancel icon and the import
		// title.
		if (isempty) {
			((ImageView) findViewById(R.id.btnSettings)).setImageResource(R.drawable.ic_menu_24px);
			itemTextView.setText(context.getString(R.string.app_name));
		} else {
			((ImageView) findViewById(R.id.btnSettings)).setImageResource(R.drawable.ic_action_cancel);
			itemTextView.setText(context.getString(R.string.string_import));
		}
		// Settings and camera share one listener, which has to tell them apart by view id.
		findViewById(R.id.btnSettings).setOnClickListener(listener);
		findViewById(R.id.action_camera).setOnClickListener(listener);
		FontUtils.setFont(context, FontUtils.Fonts.WOBBLE_FONT_REGULAR, itemTextView);

	}

}
