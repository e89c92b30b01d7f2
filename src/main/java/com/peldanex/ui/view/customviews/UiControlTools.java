/*
 * Builds a strip of tappable tool buttons whose set is chosen by a module string, and reports the
 * chosen TouchMode to a listener. The constructor reads the module from XML, then initControlTools
 * fills the item list and initUi inflates one view per item, giving each view its list index as
 * its id. Clicks, setSelectedTouchMode and the optional zoom button all store a position in
 * selectedIndex and then call changeSelection, which notifies the listener and updates each
 * button's selected state. Setters that change the module, zoom button, background or pro label
 * take effect only after recreateViews rebuilds everything.
 */
package com.peldanex.ui.view.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peldanex.R;
import com.peldanex.ui.activities.EditorActivity;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.ui.view.BaseView;
import com.peldanex.util.FontUtils;
import com.peldanex.util.Utils;
import com.peldanex.util.enums.TouchMode;
import com.dorroro.keyframes.Saveable;

import java.util.ArrayList;

import static com.peldanex.util.enums.TouchMode.*;

public class UiControlTools extends LinearLayout {
    public static final String MODULE_BRUSHONLY = "brushonly";
    public static final String MODULE_EFFECT = "effect";
    public static final String MODULE_MOTION = "motion";
    public static final String MODULE_TYPES = "wobbletype";
    public static final String MODULE_ERASER = "eraser";
    public static final String MODULE_SMARTSELECT = "smartselect";
    public static final String MODULE_CREATIVE = "creative";
    public static final String MODULE_AUDIO = "audio";
    public static final String MODULE_BACKDROP = "backdrop";
    /**
     * Built by initControlTools; a position in this list is also the view id of that item's
     * button.
     */
    private ArrayList<UiControlItem> controls;
    private LayoutInflater mInflater;
    private OnTouchModeChangeListener listener;
    private View mViewReference = null;
    private View view;
    private Context mContext;
    private LinearLayout parentPanel = null;
    /**
     * Holds a list index for a tool, -1 for zoom (also used when a mode has no button), or -2 for
     * pan, which selects nothing.
     */
    private int selectedIndex = -1;
    /**
     * Replaced in the constructor by the styled attribute, which is null if absent; a null module
     * matches no branch in initControlTools, so the strip then has no items.
     */
    private String module = MODULE_EFFECT;
    private boolean proTextEnabled = true;
    private EditFragment mFragment;
    private BaseView mBaseFilterView = null;
    /**
     * Read only inside initUi, so setting it after construction needs recreateViews.
     */
    public boolean enableZoomView = false;
    /**
     * Any value other than -1 makes initUi paint the layout with the app_default color; the stored
     * value itself is never drawn.
     */
    private int bgColor = -1;

    public UiControlTools(Context context) {
        this(context, null);
    }

    public UiControlTools(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UiControlTools(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // Index 0 is the first attribute of the UiControlTools styleable, read as the module name.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UiControlTools, 0, 0);
        module =  a.getString(0);
        a.recycle();
        // Must run before initUi so the zoom button's click handler can reach the editor's base
        // filter view.
        setParameters();
        initControlTools();
        initUi();

    }

    /**
     * Maps selectedIndex to a listener call: -1 reports TOUCH_ZOOM and highlights the zoom button,
     * zero or more reports that item's mode after turning zoom off, and -2 reports nothing and
     * only clears the zoom button.
     */
    private void changeSelection(boolean userSelected) {
        if (listener != null && selectedIndex > -2) {
            if (selectedIndex == -1) {
                listener.onTouchModeChanged(TOUCH_ZOOM, userSelected);
                if (this.mViewReference != null && this.mViewReference.findViewById(R.id.btnZoom) != null) {
                    this.mViewReference.findViewById(R.id.btnZoom).setSelected(true);
                }
            } else {
                resetZoomView();
                listener.onTouchModeChanged(controls.get(selectedIndex).touchMode, userSelected);
                if (this.mViewReference != null && this.mViewReference.findViewById(R.id.btnZoom) != null) {
                    this.mViewReference.findViewById(R.id.btnZoom).setSelected(false);
                }
            }
        } else if (listener != null) {
            if (this.mViewReference != null && this.mViewReference.findViewById(R.id.btnZoom) != null) {
                this.mViewReference.findViewById(R.id.btnZoom).setSelected(false);
            }
        }
        // Item buttons were given ids 0 to size-1 in initUi, so each id is also the list index
        // compared with selectedIndex.
        for (int i = 0; i < controls.size(); i++) {
            this.mViewReference.findViewById(i).setSelected(i == selectedIndex);
        }
    }

    /**
     * Modules other than the three handled here, such as effect or eraser, leave the list empty.
     */
    private void initControlTools() {
        controls = new ArrayList<>();
        if (MODULE_BRUSHONLY.equalsIgnoreCase(module)) {
            controls.add(new UiControlItem(mContext.getString(R.string.mask), R.drawable.selector_cutout_select, MANUAL_SELECT_MODE));
            controls.add(new UiControlItem(mContext.getString(R.string.string_unmask), R.drawable.selector_cutout_erase, MANUAL_ERASE_MODE));
        } else if (MODULE_MOTION.equalsIgnoreCase(module)) {
            controls.add(new UiControlItem(mContext.getString(R.string.string_motion), R.drawable.selector_wobble_motion_sequence, TOUCH_MOTION_SEQUENCE));
            controls.add(new UiControlItem(mContext.getString(R.string.string_geometry), R.drawable.selector_geometry_point, TOUCH_MOTION_GEOMETRY));
            controls.add(new UiControlItem(mContext.getString(R.string.string_pin), R.drawable.selector_wobble_stabilize_point, TOUCH_STABILIZE_POINT));
            controls.add(new UiControlItem(mContext.getString(R.string.speed), R.drawable.ic_speed, TOUCH_SPEED));
            controls.add(new UiControlItem(mContext.getString(R.string.tool_erase), R.drawable.selector_erase, TOUCH_REMOVE_POINTS));
            controls.add(new UiControlItem(mContext.getString(R.string.string_loop), R.drawable.ic_loop, TOUCH_LOOP));
        } else if (MODULE_TYPES.equalsIgnoreCase(module)) {
            controls.add(new UiControlItem(mContext.getString(R.string.string_continuous), R.drawable.selector_continuous, TouchMode.CONTINUOUS));
            controls.add(new UiControlItem(mContext.getString(R.string.string_bounce), R.drawable.selector_bounce, TouchMode.BOUNCE));
            controls.add(new UiControlItem(mContext.getString(R.string.string_reverse), R.drawable.selector_reverse, TouchMode.REVERSE));
        }
    }

    private void initUi() {
        LinearLayout.LayoutParams layoutParams;
        int layoutId;
        // Example: the motion module has six items, so they get content width inside the
        // horizontal scroll layout; the three-item type module shares the width equally with
        // weight 1.
        if (controls.size() > 3) {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutId = R.layout.view_horizontal_scroll;
        } else {
            layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            layoutId = R.layout.view_ui_control;
        }
        // Attaches the inflated layout to this view, so the returned view is this view and
        // findViewById searches the whole strip.
        mViewReference  = mInflater.inflate(layoutId, this, true);
        if(bgColor != -1){
            mViewReference.findViewById(R.id.llLayout).setBackgroundColor(mContext.getResources().getColor(R.color.app_default));
        }

        parentPanel = mViewReference.findViewById(R.id.parentPanel);
        // Clears any children left in the panel before adding this module's buttons.
        parentPanel.removeAllViews();

        if (enableZoomView) {
            mViewReference.findViewById(R.id.btnZoom).setVisibility(VISIBLE);
            setZoomView(mViewReference.findViewById(R.id.btnZoom));
        } else {
            mViewReference.findViewById(R.id.btnZoom).setVisibility(GONE);
        }

        int iconMargin = Utils.dpToPx(mContext, 20);
        int padding = Utils.dpToPx(mContext, 8);
        for (int i = 0; i < controls.size(); i++) {
            // The same layoutParams object is set on every item view, so all buttons get identical
            // size and margins.
            view = mInflater.inflate(R.layout.view_item_adjustment_filter_pro, null, false);
            layoutParams.setMargins(iconMargin, padding, iconMargin, padding);
            view.setLayoutParams(layoutParams);
            TextView name = view.findViewById(R.id.toolTitle);
            ImageView iv = view.findViewById(R.id.toolImage);
            TextView tvPro = view.findViewById(R.id.textPro);
            FontUtils.setFonts(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, name);
            FontUtils.setFonts(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvPro);
            name.setText(controls.get(i).name);
            TouchMode touchMode = controls.get(i).touchMode;
            // Speed and loop titles use the text_color list, while all other titles use
            // selector_primary_text.
            if (touchMode == TOUCH_SPEED || touchMode == TOUCH_LOOP) {
                name.setTextColor(ContextCompat.getColorStateList(mContext, R.color.text_color));
            } else {
                name.setTextColor(ContextCompat.getColorStateList(mContext, R.color.selector_primary_text));
            }
            iv.setImageDrawable(ContextCompat.getDrawable(mContext, controls.get(i).drawableId));
            if (proTextEnabled && touchMode == TOUCH_MOTION_GEOMETRY) {
                // Geometry Pro Label Show
                tvPro.setVisibility(VISIBLE);
            } else {
                tvPro.setVisibility(GONE);
            }
            // The id doubles as the list index that the click handler reads back into
            // selectedIndex.
            view.setId(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = v.getId();
                    changeSelection(true);
                }
            });
            parentPanel.addView(view);
        }
        // Syncs button states with the stored selection; during construction no listener is set
        // yet, so nothing is reported.
        changeSelection(false);
    }

    /**
     * Styles the zoom button at a fixed 85dp width with 24dp elevation from API 21 on, and wires
     * it to the editor's zoom toggle.
     */
    private void setZoomView(View view) {
        UiControlItem item = new UiControlItem(mContext.getString(R.string.string_cutout_zoom), R.drawable.selector_zoom_pan, TOUCH_ZOOM);
        int width = Utils.dpToPx(mContext, 85);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams1);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            view.setElevation(Utils.dpToPx(mContext, 24));
        }

        TextView name = view.findViewById(R.id.toolTitle);
        ImageView iv = view.findViewById(R.id.toolImage);
        name.setText(item.name);
        name.setTextColor(ContextCompat.getColorStateList(mContext, R.color.selector_primary_text));
        iv.setImageDrawable(ContextCompat.getDrawable(mContext, item.drawableId));
        FontUtils.setFonts(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, name);
        // Toggles zoom on the base view, and selects TOUCH_ZOOM only if zoom ended up on; turning
        // zoom off here leaves the selection as it was. With no base view the click does nothing.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBaseFilterView != null) {
                    mBaseFilterView.toggleZoom();
                }
                if (mBaseFilterView != null && mBaseFilterView.isZoomMode()) {
                    setSelectedTouchMode(TOUCH_ZOOM, true);
                }
            }
        });
    }

    /**
     * Clears highlights on the zoom button and every item without touching selectedIndex, so
     * enableSelections can restore them later.
     */
    public void disableSelections() {
        if (this.mViewReference != null && this.mViewReference.findViewById(R.id.btnZoom) != null) {
            this.mViewReference.findViewById(R.id.btnZoom).setSelected(false);
        }
        for (int i = 0; i < controls.size(); i++) {
            this.mViewReference.findViewById(i).setSelected(false);
        }
    }

    /**
     * Does nothing unless the zoom button exists; a zoom selection (-1) is turned into the first
     * item, so a strip with tools always shows one of them highlighted. The listener is not told
     * of that change.
     */
    public void enableSelections() {
        if (this.mViewReference != null && this.mViewReference.findViewById(R.id.btnZoom) != null) {
            if(selectedIndex == -1) {
                selectedIndex = 0;
            }
            this.mViewReference.findViewById(R.id.btnZoom).setSelected(false);
            for (int i = 0; i < controls.size(); i++) {
                this.mViewReference.findViewById(i).setSelected(i == selectedIndex);
            }
        }
    }

    public void setOnTouchModeChangeListener(OnTouchModeChangeListener listener) {
        this.listener = listener;
    }

    public void setSelectedTouchMode(TouchMode mode) {
        setSelectedTouchMode(mode, false);
    }

    /**
     * Finds the first item with this mode; example: in the motion module TOUCH_SPEED gives index
     * 3. A mode without a button leaves -1, which changeSelection reports as TOUCH_ZOOM.
     */
    public void setSelectedTouchMode(TouchMode mode, boolean userSelected) {
        if (mode != TOUCH_PAN) {
            selectedIndex = -1;
            for (int i = 0; i < controls.size(); i++) {
                if (mode == controls.get(i).touchMode) {
                    selectedIndex = i;
                    break;
                }
            }
        } else {
            // Pan has no button, so -2 keeps every button unselected and sends no listener call.
            selectedIndex = -2;
        }
        changeSelection(userSelected);
    }

    public void setModule(String module) {
        // Only stored; initControlTools reads it again only when recreateViews runs.
        this.module = module;
    }

    /**
     * Looks up the editor's current fragment when the context is an EditorActivity; otherwise
     * mBaseFilterView stays null, so zoom clicks and resetZoomView have no effect.
     */
    public void setParameters() {
        if (mContext instanceof EditorActivity) {
            mFragment = (EditFragment) ((EditorActivity) mContext).getCurrentFragment();
            if (mFragment != null) {
                if (mFragment instanceof EditFragment) {
                    mBaseFilterView = mFragment.getBaseFilterView();
                }
            }
        }
    }

    /**
     * Rebuilds the list and views from the current module and settings while keeping
     * selectedIndex, so a set listener is told the kept mode with userSelected false.
     */
    public void recreateViews() {
        removeAllViews();
        initControlTools();
        initUi();
    }

    public void setEnableZoomView(boolean enableZoomView) {
        this.enableZoomView = enableZoomView;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void proTextEnabled(boolean proTextEnabled) {
        this.proTextEnabled = proTextEnabled;
    }

    /**
     * Called before reporting a tool mode so the base view leaves zoom when a tool button wins.
     */
    public void resetZoomView(){
        if(mBaseFilterView != null){
            mBaseFilterView.setIsZoom(false);
        }
    }

    /**
     * The boolean is true for button taps and for calls made with userSelected true, and false for
     * selection set by code.
     */
    public interface OnTouchModeChangeListener {
        void onTouchModeChanged(TouchMode touchMode, boolean userSelected);
    }

    public static class UiControlItem {
        public String name;
        public int drawableId;
        public TouchMode touchMode;
        /**
         * Defaults to NONE; only the second constructor sets another value.
         */
        public Saveable.OptionsType optionsType = Saveable.OptionsType.NONE;

        public UiControlItem(String name, int drawableId, TouchMode touchMode) {
            this.name = name;
            this.drawableId = drawableId;
            this.touchMode = touchMode;
        }

        /**
         * For entries that stand for an options type instead of a gesture, so the touch mode is
         * fixed to IGNORE.
         */
        public UiControlItem(String name, int drawableId, Saveable.OptionsType optionsType) {
            this(name, drawableId, TouchMode.IGNORE);
            this.optionsType = optionsType;
        }
    }
}
