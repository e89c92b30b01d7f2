/*
 * Builds a brush slider view once and reuses it. It has a title, a cancel button and a
 * LockedSeekBar that runs from 0 to a given maximum. setParametersForBrushSlider stores the title,
 * starting progress and listeners. getSliderForBrush reads those values only on its first call,
 * when it inflates the layout. Later calls return the same view after detaching it from any
 * previous parent.
 */
package com.peldanex.ui.view.sliderbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldanex.R;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.ui.fragments.BaseFragment;
import com.peldanex.ui.view.BaseView;
import com.peldanex.ui.view.customviews.LockedSeekBar;
import com.peldanex.util.FontUtils;
import com.peldanex.util.Utils;

public class GenericSliderBox extends BaseView {

    private String sliderTitle;
    /**
     * Starting value of the seek bar, read only when the view is first inflated.
     */
    private int progress;
    private LockedSeekBar.OnSeekbarChangeListener onSeekBarChangeListener;
    private Interfaces.OnChangeListener mOnChangeListener;
    private LockedSeekBar.OnSeekbarFinalValueListener onSeekbarFinalValueListener;

    public GenericSliderBox(Context context, BaseFragment fragment) {
        this(context, fragment, null);
    }

    public GenericSliderBox(Context context, BaseFragment fragment, AttributeSet attrs) {
        this(context, fragment, attrs, 0);
    }

    public GenericSliderBox(Context context, BaseFragment fragment, AttributeSet attrs, int defStyle) {
        super(context, fragment, attrs, defStyle);
    }

    @Override
    public View getPopulatedView() {
        return mViewReference;
    }

    public View getSliderForBrush(int maxValue) {
        if (mViewReference == null) {
            // Inflated without a parent, so the layout params are set by hand on the next line:
            // full width and 110dp high.
            mViewReference = mInflater.inflate(R.layout.view_splash_slider, null);
            mViewReference.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(110)));
            mViewReference.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes the cancel button do nothing.
                    if (mOnChangeListener != null)
                        mOnChangeListener.onCrossPressed();

                }
            });
            TextView title = (TextView) mViewReference.findViewById(R.id.sliderTitle);
            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{title});
            title.setText(sliderTitle);
            ((LockedSeekBar) mViewReference.findViewById(R.id.normalSlider)).setMinValue(0.0f).setMaxValue(maxValue).setMinStartValue(progress).setThresholdLockedPercentage(0.00f).setOnSeekbarChangeListener(onSeekBarChangeListener).setOnSeekbarFinalValueListener(onSeekbarFinalValueListener).apply();

        } else {
            // Detaching lets the same view instance be added to a new container; adding a view
            // that still has a parent would throw.
            if (mViewReference.getParent() != null)
                ((ViewGroup) mViewReference.getParent()).removeView(mViewReference);
        }

        return mViewReference;
    }

    /**
     * Must be called before the first getSliderForBrush, because later changes are not pushed to
     * an already inflated view.
     */
    public void setParametersForBrushSlider(String sliderTitle,
                                            int progress, LockedSeekBar.OnSeekbarChangeListener onSeekBarChangeListener, LockedSeekBar.OnSeekbarFinalValueListener onSeekbarFinalValueListener,
                                            Interfaces.OnChangeListener mOnChangeListener) {
        this.sliderTitle = sliderTitle;
        this.progress = progress;
        this.onSeekBarChangeListener = onSeekBarChangeListener;
        this.onSeekbarFinalValueListener = onSeekbarFinalValueListener;
        this.mOnChangeListener = mOnChangeListener;
    }

}
