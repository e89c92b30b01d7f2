/*
 * Registers SVG support with Glide: streams decode to SVG through SvgDecoder, then SVG transcodes
 * to PictureDrawable through SvgDrawableTranscoder.
 */
package com.bumptech.glide.custom.svg;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Registry;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;

@com.bumptech.glide.annotation.GlideModule
public class SvgModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false makes Glide skip modules declared in the manifest.
        return false;
    }
    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry) {
        registry.register(SVG.class, PictureDrawable.class,new SvgDrawableTranscoder());
        // append places this decoder after any InputStream decoders already registered.
        registry.append(InputStream.class, SVG.class, new SvgDecoder());
    }
}
