/*
 * Search action bar where the whole search area acts as one button for the caller's listener, and
 * the title keeps its layout text with the custom font applied.
 */
package com.peldanex.ui.actionbar;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldanex.R;
import com.peldanex.ui.activities.AppBaseActivity;
import com.peldanex.util.FontUtils;

public class SearchActionBar extends LinearLayout {

    public SearchActionBar(AppBaseActivity context, OnClickListener listener) {
        super(context);
        initialiseActionBar(context, listener);
    }

    private void initialiseActionBar(AppBaseActivity context, OnClickListener listener) {


        LayoutInflater.from(context).inflate(R.layout.actionbar_search, this);

        // The listener is attached to the parent container, so a tap anywhere in the search area
        // reaches it.
        findViewById(R.id.searchParent).setOnClickListener(listener);
        TextView textView = (TextView) findViewById(R.id.tvTitle);

        FontUtils.setFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, textView);

    }
}
