/*
 * Search-style action bar that inflates its layout, wires the settings button to the caller's
 * listener and applies the custom font to the title.
 */
package com.peldanex.ui.actionbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldanex.R;
import com.peldanex.util.FontUtils;

public class ActionBarSearch extends LinearLayout {

    public ActionBarSearch(Context context, OnClickListener listener, boolean isempty) {
        super(context);
        initialiseActionBar(context, listener, isempty);
    }

    private void initialiseActionBar(Context context, OnClickListener listener, boolean isempty) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        LayoutInflater.from(context).inflate(R.layout.search_actionbar, this);
        // The title view is looked up only so the font can be applied; its text comes from the
        // layout.
        TextView itemTextView = ((TextView) findViewById(R.id.actionBarTitle));
        findViewById(R.id.btnSettings).setOnClickListener(listener);

        FontUtils.setFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, itemTextView);

    }

}
