package com.bumptech.glide.custom.svg;

/**
 * Entry point for loading through the SVG-aware request manager.
 */
public final class a_2 {

    /**
     * Main entry point to SVG support.
     *
     * @param fragment The host to create the request manager for.
     * @return The request manager, cast to the SVG-aware subclass.
     */
    public static d_2 with(androidx.fragment.app.FragmentActivity fragment) {
        // Glide hands out a d_2 through GeneratedRequestManagerFactory.
        return (d_2) com.bumptech.glide.Glide.with(fragment);
    }

}
