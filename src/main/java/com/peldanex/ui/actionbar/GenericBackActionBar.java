/*
 * Action bar with a back button and an optional title. Back is handled by the hosting activity,
 * not by the fragment passed in.
 */
package com.peldanex.ui.actionbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldanex.R;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.fragments.BaseFragment;
import com.peldanex.util.FontUtils;

public class GenericBackActionBar extends LinearLayout implements View.OnClickListener {

    private BaseActivity mContext;
    private BaseFragment mFragment;

    public GenericBackActionBar(Context context, String title, BaseFragment fragment) {
        super(context);
        initialiseActionBar(context, title, fragment);
    }

    private void initialiseActionBar(Context context, String title, BaseFragment listener) {
        mFragment = listener;
        // The cast needs the context to be a BaseActivity; any other context throws
        // ClassCastException here.
        mContext = (BaseActivity) context;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        setLayoutParams(layoutParams);
        LayoutInflater.from(context).inflate(R.layout.actionbar_generic_back, this);
        TextView textView = (TextView) findViewById(R.id.actionBarTitle);

        // A null or empty title hides the title view completely rather than showing blank text.
        if (!TextUtils.isEmpty(title)) {
            textView.setVisibility(VISIBLE);
            textView.setText(title);
        } else
            textView.setVisibility(GONE);

        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, textView);
        findViewById(R.id.btnBack).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // Back goes to the activity, even though a fragment was supplied.
                mContext.onBackPressed();
                break;

        }
    }
}
