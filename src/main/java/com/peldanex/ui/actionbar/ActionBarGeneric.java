/*
 * Simple titled action bar with one Done button. The caller either supplies a click listener or
 * lets this view handle the click, in which case Done triggers the hosting activity's back action.
 */
package com.peldanex.ui.actionbar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldanex.R;
import com.peldanex.util.FontUtils;

public class ActionBarGeneric extends LinearLayout implements View.OnClickListener {

    private Context mContext;

    /**
     * Passing this as the listener routes Done to this class's onClick.
     */
    public ActionBarGeneric(Context context, String title) {
        super(context);
        initialiseActionBar(context, title, this);
    }

    public ActionBarGeneric(Context context, String title, OnClickListener listener) {
        super(context);
        initialiseActionBar(context, title, listener);
    }

    private void initialiseActionBar(Context context, String title, OnClickListener listener) {

        mContext = context;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);


        LayoutInflater.from(context).inflate(R.layout.actionbar_generic, this);
        TextView mTitle = ((TextView) findViewById(R.id.tvCurrentViewTag));
        mTitle.setText(title);
        // Only btnDone receives the listener; the title is not clickable.
        findViewById(R.id.btnDone).setOnClickListener(listener);


        FontUtils.setFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, (TextView) findViewById(R.id.tvCurrentViewTag));

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The cast needs the stored context to be an Activity; this path is reached only
            // through the single-argument constructor.
            case R.id.btnDone:
                ((Activity) mContext).onBackPressed();
                break;
        }

    }


}
