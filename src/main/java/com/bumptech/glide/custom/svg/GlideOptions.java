/*
 * Each setter calls the RequestOptions implementation and narrows its result, so a chain such as
 * new GlideOptions().override(100, 100).placeholder(id) stays a GlideOptions to its end. Every
 * override except lock casts what the superclass returns; that cast holds when the superclass
 * hands back this object or a copy made by clone, and throws ClassCastException otherwise.
 */
package com.bumptech.glide.custom.svg;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Options whose overrides only narrow return types to GlideOptions, so chained calls keep this type. GlideRequests
 * stores its options as GlideOptions.
 */
public final class GlideOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    /**
     * After lock, Glide rejects any further change to these options with IllegalStateException
     * unless autoClone was called first.
     */
    @Override
    public GlideOptions lock() {
        // Returns this instance after the superclass call, instead of casting the superclass
        // result.
        super.lock();
        return this;
    }

    /**
     * The optional variants apply the transformation only to resource types Glide knows how to
     * transform, and leave other types as they are instead of failing.
     */
    @Override
    public GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @Override
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    /**
     * With true, results loaded with these options are kept out of Glide's memory cache.
     */
    @Override
    public GlideOptions skipMemoryCache(boolean skip) {
        return (GlideOptions) super.skipMemoryCache(skip);
    }

    /**
     * The copy starts unlocked, so it can still be changed after this object has been locked.
     */
    @Override
    public GlideOptions clone() {
        // Narrowed like the other methods, so the result chains as GlideOptions.
        return (GlideOptions) super.clone();
    }

    /**
     * Glide accepts multipliers from 0 to 1; for example, 0.5 loads a 200x100 target at 100x50.
     */
    @Override
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    public GlideOptions placeholder(Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @Override
    public GlideOptions placeholder(int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    /**
     * With true, a load that misses every cache fails instead of fetching from the source.
     */
    @Override
    public GlideOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    /**
     * Width and height are in pixels and replace the size the target would report.
     */
    @Override
    public GlideOptions override(int overrideWidth, int overrideHeight) {
        return (GlideOptions) super.override(overrideWidth, overrideHeight);
    }

    @Override
    public GlideOptions signature(com.bumptech.glide.load.Key signature) {
        return (GlideOptions) super.signature(signature);
    }

    /**
     * The type parameter Y ties the value to the Option's own type, so a value of the wrong type
     * does not compile.
     */
    @Override
    public <Y> GlideOptions set(com.bumptech.glide.load.Option<Y> option, Y value) {
        return (GlideOptions) super.set(option, value);
    }

    @Override
    public GlideOptions decode(Class<?> decodeClass) {
        return (GlideOptions) super.decode(decodeClass);
    }

    @Override
    public GlideOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public GlideOptions transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @Override
    public GlideOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> o) {
        // GlideRequests uses this to build a GlideOptions from plain options.
        return (GlideOptions) super.apply(o);
    }

    /**
     * After this call, each setter changes and returns a copy instead of this object; the cast
     * still holds because the copy comes from clone.
     */
    @Override
    public GlideOptions autoClone() {
        return (GlideOptions) super.autoClone();
    }
}
