/*
 * Builds a row of equal-width text buttons from a list of labels and marks one of them selected by
 * index. The labels and the starting index come either from XML attributes or from the array
 * constructor, and then init inflates the panel and adds one button per label. A click or a call
 * to setSelectedIndex stores the index and runs changeSelection, which notifies the listener and
 * then sets each button's selected state. Buttons are looked up by their index used as view id, so
 * the ids and the controls array must stay in step.
 */
package com.peldanex.ui.view.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldanex.R;
import com.peldanex.util.FontUtils;

public class UiControlButtons extends LinearLayout {
    private Context mContext;
    private CharSequence[] controls;
    private LayoutInflater mInflater;
    private View view;
    private LinearLayout parentPanel = null;
    private View mViewReference = null;
    private int selectedIndex = 0;


    public interface OnCheckedChangeListener {
        void onCheckChanged(int itemIndex);
    }

    private OnCheckedChangeListener listener;

    /**
     * The listener runs before the views change, so during the callback the buttons still show the
     * old selection. An index outside 0..length-1 leaves every button unselected, but the listener
     * still receives it.
     */
    public void changeSelection() {

        if (listener != null)
            listener.onCheckChanged(selectedIndex);

        for (int index = 0; index < controls.length; index++) {
            mViewReference.findViewById(index).setSelected(index == selectedIndex);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {

        this.listener = listener;
    }

    public void setSelectedIndex(int index) {

        this.selectedIndex = index;
        changeSelection();
    }


    public UiControlButtons(Context context) {
        this(context, null, 0);
    }

    public UiControlButtons(Context mContext, AttributeSet attrs) {
        this(mContext, attrs, 0);
    }

    public UiControlButtons(Context mContext, AttributeSet attrs, int defStyle) {
        super(mContext, attrs, defStyle);
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);

        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.UiControlButtons, 0, 0);

        // Attribute 0 is read as the label array and attribute 1 as the starting index. A missing
        // label array becomes empty, so init adds no buttons.
        controls = a.getTextArray(0);
        if (controls == null)
            controls = new CharSequence[0];
        selectedIndex = a.getInteger(1, 0);
        a.recycle();

        init();
    }

    private void init() {

        mViewReference = mInflater.inflate(R.layout.view_uicontrol_buttons, this, true);
        parentPanel = (LinearLayout) mViewReference.findViewById(R.id.parentPanel);
        parentPanel.setBackgroundResource(R.drawable.rounded_corner_bottom_bg);

        // With weightSum equal to the button count and each button weighted 1, three labels give
        // each button a third of the panel width.
        parentPanel.setWeightSum(controls.length);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        lparams.weight = 1;

        for (int index = 0; index < controls.length; index++) {
            view = mInflater.inflate(R.layout.view_control_button, null, false);
            view.setLayoutParams(lparams);

            // Each button's id is its index, used by changeSelection() to find it
            TextView button = (TextView) this.view.findViewById(R.id.tagButton);
            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{button});
            button.setBackgroundResource(R.drawable.tab_color_selector);
            button.setText(controls[index]);
            button.setId(index);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = view.getId();
                    changeSelection();

                }
            });

            parentPanel.addView(this.view);
        }
        // This runs during construction, before any listener can be set, so here it only applies
        // the initial selected state.
        changeSelection();
    }

    /**
     * This constructor reads no attributes, so selectedIndex stays 0.
     */
    public UiControlButtons(Context mContext, CharSequence[] items) {
        super(mContext);
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.controls = items;

        init();


    }


}
