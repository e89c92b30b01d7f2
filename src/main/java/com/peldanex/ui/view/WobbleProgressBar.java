/*
 * Stacks a CircularProgressBar and a centered TextView in one FrameLayout, and keeps the text
 * showing the bar's progress as a whole-number percentage. The wrapper registers itself as the
 * bar's change listener. setMax and setProgress pass straight to the bar, and the label changes
 * only when onChange fires.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peldanex.R;

public class WobbleProgressBar extends FrameLayout implements CircularProgressBar.OnProgressChangeListener {
    private CircularProgressBar mCircularProgressBar;
    private  TextView mRateText;

    public WobbleProgressBar(Context context) {
        super(context);
        init(context);
    }

    public WobbleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    /**
     * Both constructors end here. The context argument is used only for color lookups, while the
     * children are built from getContext(). The bar is added before the text, so the text draws on
     * top of it.
     */
    private void init(Context context){
        mCircularProgressBar = new CircularProgressBar(getContext());
        addView(mCircularProgressBar);

        // The same LayoutParams instance is given to both children, so both are wrapped and
        // centered alike.
        FrameLayout.LayoutParams layoutParams = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        mCircularProgressBar.setLayoutParams(layoutParams);

        mRateText = new TextView(getContext());
        addView(mRateText);
        mRateText.setLayoutParams(layoutParams);

        mRateText.setGravity(Gravity.CENTER);
        mRateText.setTextColor(ContextCompat.getColor(context, R.color.generic_text_color));
        mRateText.setTextSize(12);

        mCircularProgressBar.setOnProgressChangeListener(this);
        mCircularProgressBar.setPrimaryColor(ContextCompat.getColor(context, R.color.app_theme_color));

        // The label reads "0" until the first onChange. The setTextColor call below replaces the
        // generic text color set above with the theme color.
        mRateText.setText(String.valueOf(0));
        setTextColor(ContextCompat.getColor(context, R.color.app_theme_color));
    }

    public CircularProgressBar getCircularProgressBar(){
        return mCircularProgressBar;
    }

    @Override
    public void onChange(int current, int max, float progress) {
        // Multiplies progress by 100 and truncates, so 0.375 shows "37" and 0.999 shows "99".
        mRateText.setText(String.valueOf((int) (progress * 100)));
    }

    public void setMax(int max){
        mCircularProgressBar.setMax(max);
    }

    public void setProgress(int progress){
        mCircularProgressBar.setProgress(progress);
    }

    public void setTextColor(int color){
        mRateText.setTextColor(color);
    }

    public void setTextSize(float size){
        mRateText.setTextSize(size);
    }
}
