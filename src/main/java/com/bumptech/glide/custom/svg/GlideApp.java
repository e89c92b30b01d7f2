package com.bumptech.glide.custom.svg;

/**
 * Entry point for loading through the SVG-aware request manager.
 */
public final class GlideApp {

    /**
     * Main entry point to SVG support.
     *
     * @param fragment The host to create the request manager for.
     * @return The request manager, cast to the SVG-aware subclass.
     */
    public static GlideRequests with(androidx.fragment.app.FragmentActivity fragment) {
        // Glide hands out a GlideRequests through GeneratedRequestManagerFactory.
        return (GlideRequests) com.bumptech.glide.Glide.with(fragment);
    }

}
