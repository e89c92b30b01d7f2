/*
 * Builds the option catalogs for two pickers, one of animation effects and one of filters, and
 * answers lookups against them. Each builder resolves its labels from the Context's resources and
 * returns an Options holding an ordered list of Options.Option entries. The two lookup methods
 * rebuild a catalog through the application instance on every call and scan it from the start, so
 * their results follow the current entries and their order.
 */
package com.peldanex.util;

import android.content.Context;
import android.content.res.Resources;

import com.peldanex.R;
import com.peldanex.application.GLApplication;
import com.peldanex.models.Options;
import com.dorroro.keyframes.Saveable;

import java.util.ArrayList;
import java.util.List;

public class OptionUtils
{


    /**
     * Returns a fresh Options of type BLEND on each call. The first entry is ANIM_NONE with a
     * localized label, and the other fourteen use fixed literal labels that are not looked up in
     * resources. Six entries are built with an extra trailing true argument; getAnimations reports
     * an entry only when its isPremium() returns true.
     */
    public static Options getAnimationModes(Context context)
    {
        Resources resources = context.getResources();
        Options mOptionsList = new Options(Saveable.OptionsType.BLEND, resources.getString(R.string.string_camera_fx), resources.getString(R.string.ga_blend));

        ArrayList<Options.Option> options = new ArrayList<>();

        // The order of these calls is the order of getFilterList(), so moving a line changes that
        // entry's index but not its type.
        options.add(new Options.Option(Saveable.OptionsType.ANIM_NONE, resources.getString(R.string.string_none), R.drawable.ic_none_selector, resources.getString(R.string.ga_blend_normal)));

        options.add(new Options.Option(Saveable.OptionsType.VFX13, "3D1", R.drawable.ic_animation_shift2_selector, resources.getString(R.string.ga_blend_overlay)));

        options.add(new Options.Option(Saveable.OptionsType.VFX12, "3D2", R.drawable.ic_animation_shift2_selector, resources.getString(R.string.ga_blend_overlay), true));

        options.add(new Options.Option(Saveable.OptionsType.VFX1, "3D3", R.drawable.ic_animation_shake_selector, resources.getString(R.string.ga_blend_multiply), true));

        options.add(new Options.Option(Saveable.OptionsType.VFX10, "3D4", R.drawable.ic_animation_shift2_selector, resources.getString(R.string.ga_blend_overlay)));

        options.add(new Options.Option(Saveable.OptionsType.VFX4, "3D5", R.drawable.ic_animation_glitch_selector, resources.getString(R.string.ga_blend_overlay)));

        options.add(new Options.Option(Saveable.OptionsType.VFX11, "3D6", R.drawable.ic_animation_shift2_selector, resources.getString(R.string.ga_blend_overlay), true));

        options.add(new Options.Option(Saveable.OptionsType.VFX8, "3D7", R.drawable.ic_animation_shift2_selector, resources.getString(R.string.ga_blend_overlay), true));

        options.add(new Options.Option(Saveable.OptionsType.VFX9, "3D8", R.drawable.ic_animation_shift2_selector, resources.getString(R.string.ga_blend_overlay), true));

        options.add(new Options.Option(Saveable.OptionsType.VFX2, "FX1", R.drawable.ic_animation_shift4_selector, resources.getString(R.string.ga_blend_overlay)));

        options.add(new Options.Option(Saveable.OptionsType.VFX3, "FX2", R.drawable.ic_animation_shift3_selector, resources.getString(R.string.ga_blend_overlay)));

        options.add(new Options.Option(Saveable.OptionsType.VFX14, "FX3", R.drawable.ic_animation_shift2_selector, resources.getString(R.string.ga_blend_overlay), true));

        options.add(new Options.Option(Saveable.OptionsType.VFX5, "FX4", R.drawable.ic_animation_zoom_selector, resources.getString(R.string.ga_blend_screen)));

        options.add(new Options.Option(Saveable.OptionsType.VFX6, "FX5", R.drawable.ic_animation_shift1_selector, resources.getString(R.string.ga_blend_overlay)));

        options.add(new Options.Option(Saveable.OptionsType.VFX7, "FX6", R.drawable.ic_animation_shift2_selector, resources.getString(R.string.ga_blend_overlay)));

        mOptionsList.setFilterList(options);

        return mOptionsList;
    }

    /**
     * Builds the filter catalog: a FILTER_NONE entry followed by nine fl_ types, each labelled
     * with the string_none resource. Unlike the animation builder, it passes no drawable, and no
     * entry gets the extra boolean argument.
     */
    public static Options getFilters(Context context)
    {
        Resources resources = context.getResources();
        Options mOptionsList = new Options(Saveable.OptionsType.FILTER_NONE, resources.getString(R.string.string_filter), resources.getString(R.string.string_filter));

        ArrayList<Options.Option> options = new ArrayList<>();

        options.add(new Options.Option(Saveable.OptionsType.FILTER_NONE, resources.getString(R.string.string_none), resources.getString(R.string.string_none)));

        // Entries follow this listed sequence rather than their numeric suffixes (fl_1, fl_7,
        // fl_6, fl_8, fl_9, then fl_2 to fl_5), so list indexes do not match the suffixes.
        options.add(new Options.Option(Saveable.OptionsType.fl_1, resources.getString(R.string.string_none), resources.getString(R.string.string_none)));
        options.add(new Options.Option(Saveable.OptionsType.fl_7, resources.getString(R.string.string_none), resources.getString(R.string.string_none)));
        options.add(new Options.Option(Saveable.OptionsType.fl_6, resources.getString(R.string.string_none), resources.getString(R.string.string_none)));
        options.add(new Options.Option(Saveable.OptionsType.fl_8, resources.getString(R.string.string_none), resources.getString(R.string.string_none)));
        options.add(new Options.Option(Saveable.OptionsType.fl_9, resources.getString(R.string.string_none), resources.getString(R.string.string_none)));

        options.add(new Options.Option(Saveable.OptionsType.fl_2, resources.getString(R.string.string_none), resources.getString(R.string.string_none)));
        options.add(new Options.Option(Saveable.OptionsType.fl_3, resources.getString(R.string.string_none), resources.getString(R.string.string_none)));
        options.add(new Options.Option(Saveable.OptionsType.fl_4, resources.getString(R.string.string_none), resources.getString(R.string.string_none)));
        options.add(new Options.Option(Saveable.OptionsType.fl_5, resources.getString(R.string.string_none), resources.getString(R.string.string_none)));

        mOptionsList.setFilterList(options);

        return mOptionsList;
    }

    /**
     * Reports whether some animation entry both has the given position on its type and is premium.
     * The first entry that passes both tests ends the scan with true; no such entry gives false.
     * The catalog is rebuilt on each call, so calling this once per list row repeats every
     * resource lookup.
     */
    public static boolean getAnimations(int position)
    {
        List<Options.Option> options = getAnimationModes(GLApplication.getInstance()).getFilterList();
        for (Options.Option option : options)
        {
            if (option.getType().position == position && option.isPremium())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps an enum name back to its type, matching only names present in the filter catalog; the
     * comparison is case-sensitive. A null or unknown string, or a name that exists only in the
     * animation catalog such as "VFX1", falls through to FILTER_NONE, and "FILTER_NONE" itself
     * matches the first entry.
     */
    public static Saveable.OptionsType getOptions(String type)
    {
        List<Options.Option> options = getFilters(GLApplication.getInstance()).getFilterList();

        for (Options.Option option : options)
        {
            if (option.getType().name().equals(type))
            {
                return option.getType();
            }
        }

        return Saveable.OptionsType.FILTER_NONE;
    }


}
