/*
 * Loads each Fonts entry from assets at most once into a static EnumMap and reuses it for every
 * later call. setFont applies one typeface to the text views it is given. setFonts walks view
 * groups recursively so that every nested text view is reached.
 */
package com.peldanex.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Applies the app's typefaces (assets/fonts) to text views; each typeface is loaded once.
 */
public class FontUtils {

    public enum Fonts {
        CUSTOM_FONT_REGULAR("fonts/Regular.ttf"),
        /**
         * This entry and CUSTOM_FONT_BOLD load the same asset file, each cached under its own key.
         */
        CUSTOM_FONT_SEMIBOLD("fonts/Bold.ttf"),
        CUSTOM_FONT_BOLD("fonts/Bold.ttf"),
        WOBBLE_FONT_REGULAR("fonts/Wobble.ttf");

        final String path;

        Fonts(String path) {
            this.path = path;
        }
    }

    private static final Map<Fonts, Typeface> typefaces = new EnumMap<>(Fonts.class);

    /**
     * Synchronized on the class so that concurrent first calls do not load and put the same font
     * twice. Uses the application context's assets; createFromAsset throws if the path is not
     * found.
     */
    private static synchronized Typeface getTypeface(Context context, Fonts font) {
        Typeface typeface = typefaces.get(font);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), font.path);
            typefaces.put(font, typeface);
        }
        return typeface;
    }

    public static void setFont(Context context, Fonts font, TextView... textViews) {
        Typeface typeface = getTypeface(context, font);
        for (TextView textView : textViews) {
            // Null entries in the array are skipped.
            if (textView != null) textView.setTypeface(typeface);
        }
    }

    /**
     * Like setFont, but also reaches every text view inside the given view groups.
     */
    public static void setFonts(Context context, Fonts font, View... views) {
        for (View view : views) {
            // TextView subclasses such as Button are matched here first; views that are neither a
            // TextView nor a group are left alone.
            if (view instanceof TextView) {
                setFont(context, font, (TextView) view);
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) setFonts(context, font, group.getChildAt(i));
            }
        }
    }
}
