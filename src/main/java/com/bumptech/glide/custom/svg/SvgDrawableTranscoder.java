package com.bumptech.glide.custom.svg;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.engine.Resource;
import com.caverock.androidsvg.SVG;

/*
 * Custom transcoder from an SVG model, to a picture. And then to a drawable.
 */
public class SvgDrawableTranscoder implements com.bumptech.glide.load.resource.transcode.ResourceTranscoder<SVG, PictureDrawable> {

    @Override
    public Resource<PictureDrawable> transcode(Resource<SVG> toTranscode, com.bumptech.glide.load.Options options) {
        // The options argument is not used; the picture comes from renderToPicture() with no
        // arguments.
        Picture picture = toTranscode.get().renderToPicture();
        PictureDrawable result = new PictureDrawable(picture);
        return new com.bumptech.glide.load.resource.SimpleResource<>(result);
    }
}
