/*
 * Inflates ready-to-use slider views from layouts, gives the slider widget the caller's listener,
 * position and starting value, and fills in or hides the title label. getSlider picks one of four
 * layouts by Enums.SliderType, getTwoColorSlider builds a gradient slider between two colors, and
 * getSeekbarView wraps a plain Android SeekBar. Views are inflated with a null root, so the
 * layout's root layout_ attributes are dropped and the caller must add the returned view to a
 * parent itself.
 */
package com.peldanex.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldanex.R;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.util.colorpicker.BaseSeekBar;
import com.peldanex.util.colorpicker.BaseSliderView;
import com.peldanex.util.colorpicker.ColorGradientSlider;
import com.peldanex.util.colorpicker.HueColorSlider;
import com.peldanex.util.colorpicker.TwoWaySlider;
import com.peldanex.util.feed.Enums;

public class SliderUtil
{

    /**
     * Same as the six-argument getSlider with a starting value of 0.
     */
    public static View getSlider(Context context, Enums.SliderType sliderType, int position, Interfaces.OnProgressUpdateListener listener, String title)
    {
        return getSlider(context, sliderType, position, listener, title, 0);
    }

    /**
     * Unlike getSlider, uses a standard SeekBar with the platform listener. The listener is
     * attached before setProgress, so it receives onProgressChanged with fromUser false when the
     * initial value differs from the current progress.
     */
    public static View getSeekbarView(Context context, SeekBar.OnSeekBarChangeListener listener, String sliderTitle, int seekbarProgress)
    {
        SeekBar seekBar;
        TextView textView;
        View view = LayoutInflater.from(context).inflate(R.layout.view_seekbar_normal, null);
        seekBar = (SeekBar)view.findViewById(R.id.normalSlider);
        seekBar.setOnSeekBarChangeListener(listener);
        seekBar.setProgress(seekbarProgress);

        if (view != null)
        {
            textView = (TextView)view.findViewById(R.id.sliderTitle);
            FontUtils.setFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{textView});
            // A null or empty title hides the label with GONE, so it also takes no space in the
            // layout.
            if (!TextUtils.isEmpty(sliderTitle))
            {
                textView.setText(sliderTitle);
            }
            else
            {
                textView.setVisibility(View.GONE);
            }
        }
        return view;
    }


    /**
     * Chooses the layout and widget by sliderType. The listener and position go to the widget, and
     * defaultProgress is its starting progress, or its hue for HUE. A null sliderType throws
     * NullPointerException at the switch, and a type other than these four leaves view null, which
     * is returned as is.
     */
    public static View getSlider(Context context, Enums.SliderType sliderType, int position, Interfaces.OnProgressUpdateListener listener, String sliderTitle, int defaultProgress)
    {
        View view;
        BaseSeekBar baseSeekBar;
        HueColorSlider hueColorPicker;
        BaseSliderView baseSliderView;
        TextView textView;
        view = null;
        switch (sliderType)
        {
            case NORMAL:
                view = LayoutInflater.from(context).inflate(R.layout.view_slider_normal, null);
                baseSeekBar = (BaseSeekBar)view.findViewById(R.id.normalSlider);
                baseSeekBar.setOnProgressUpdateListener(listener);
                baseSeekBar.setPosition(position);
                baseSeekBar.setProgress(defaultProgress);
                break;
            case NORMAL_TOUCHUP:
                view = LayoutInflater.from(context).inflate(R.layout.view_slider_normal, null);
                baseSeekBar = (BaseSeekBar)view.findViewById(R.id.normalSlider);
                // This setProgressRunTime(false) call, made before the listener and progress are
                // set, is the only difference from NORMAL.
                baseSeekBar.setProgressRunTime(false);
                baseSeekBar.setOnProgressUpdateListener(listener);
                baseSeekBar.setPosition(position);
                baseSeekBar.setProgress(defaultProgress);
                break;
            case TWOWAY:
                view = LayoutInflater.from(context).inflate(R.layout.view_slider_twoway, null);
                baseSliderView = (TwoWaySlider)view.findViewById(R.id.twoWaySlider);
                baseSliderView.setOnProgressUpdateListener(listener);
                baseSliderView.setProgress(defaultProgress);
                baseSliderView.setPosition(position);
                break;
            case HUE:
                view = LayoutInflater.from(context).inflate(R.layout.view_slider_colorpicker, null);
                hueColorPicker = (HueColorSlider)view.findViewById(R.id.hueColorPicker);
                hueColorPicker.setOnProgressUpdateListener(listener);
                hueColorPicker.setPosition(position);
                // For this widget the starting value goes through setHue rather than setProgress.
                hueColorPicker.setHue(defaultProgress);
                break;
        }

        // Skipped only when no case matched, so the title setup never dereferences a null view.
        if (view != null)
        {
            textView = (TextView)view.findViewById(R.id.sliderTitle);
            FontUtils.setFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{textView});
            if (!TextUtils.isEmpty(sliderTitle))
            {
                textView.setText(sliderTitle);
            }
            else
            {
                textView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Same as the seven-argument getTwoColorSlider with a starting progress of 0.
     */
    public static View getTwoColorSlider(Context context, int position, Interfaces.OnProgressUpdateListener listener, String sliderTitle, int startColor, int endColor)
    {
        return getTwoColorSlider(context, position, listener, sliderTitle, startColor, endColor, 0);
    }

    public static View getTwoColorSlider(Context context, int position, Interfaces.OnProgressUpdateListener listener, String sliderTitle, int startColor, int endColor, int defaultProgress)
    {
        View view;
        ColorGradientSlider colorGradientSlider;
        TextView textView;
        view = LayoutInflater.from(context).inflate(R.layout.view_slider_twocolor, null);
        colorGradientSlider = (ColorGradientSlider)view.findViewById(R.id.twoColorSlider);
        colorGradientSlider.setOnProgressUpdateListener(listener);
        colorGradientSlider.setPosition(position);
        // Clears any padding the layout gives the widget, then sets the gradient endpoints before
        // the starting progress.
        colorGradientSlider.setPadding(0, 0, 0, 0);
        colorGradientSlider.setStartEndColor(startColor, endColor);
        colorGradientSlider.setProgress(defaultProgress);


        // Same title rule as getSlider: a null or empty title hides the label.
        textView = (TextView)view.findViewById(R.id.sliderTitle);
        FontUtils.setFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{textView});
        if (!TextUtils.isEmpty(sliderTitle))
        {
            textView.setText(sliderTitle);
        }
        else
        {
            textView.setVisibility(View.GONE);
        }

        return view;
    }
}
