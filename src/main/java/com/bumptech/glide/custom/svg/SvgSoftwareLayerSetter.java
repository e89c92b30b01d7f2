/*
 * Request listener for PictureDrawable loads that puts the target's view on a software layer once
 * a picture is ready, and clears the layer type when loading fails.
 */
package com.bumptech.glide.custom.svg;

import android.graphics.drawable.PictureDrawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

/**
 * Custom Request listener to listen to the events in order to set
 * the layer type to software as needed.
 */
public class SvgSoftwareLayerSetter implements com.bumptech.glide.request.RequestListener<PictureDrawable> {

    /**
     * The target is cast to ImageViewTarget, so this throws ClassCastException if the listener is
     * used with any other target type.
     */
    @Override
    public boolean onResourceReady(PictureDrawable resource, Object model, Target<PictureDrawable> target, DataSource dataSource, boolean isFirstResource) {
        ((com.bumptech.glide.request.target.ImageViewTarget<?>) target).getView().setLayerType(
                View.LAYER_TYPE_SOFTWARE, null);
        // Returning false lets Glide still deliver the resource to the target.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<PictureDrawable> target, boolean isFirstResource) {
        ((com.bumptech.glide.request.target.ImageViewTarget<?>) target).getView().setLayerType(
                View.LAYER_TYPE_NONE, null);
        // Returning false leaves the rest of failure handling to the request.
        return false;
    }
}
