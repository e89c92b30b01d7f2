/*
 * GlideRequests hands out these builders for each load, and the caller chains options, listeners
 * and a model on them, as in as(PictureDrawable.class).listener(l).load(uri). Every setter
 * forwards to RequestBuilder. Most setters cast the superclass result, while transition,
 * addListener and the Object, String and Uri loads call super and then return this. Both forms
 * keep the builder typed as GlideRequest.
 */
package com.bumptech.glide.custom.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/*
 * Request builder whose chained calls keep returning this type.
 */
public class GlideRequest<TranscodeType>
        extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private. GlideRequests.as creates these builders and passes itself as the request manager.
     */
    GlideRequest(com.bumptech.glide.Glide glide, RequestManager requestManager,
                      Class<TranscodeType> transcodeClass, Context context) {
        // transcodeClass fixes the resource type at runtime; GlideRequests.as passes the class it
        // was asked for, for example Bitmap.class when the call comes from asBitmap.
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        // Each cast assumes the superclass returns a GlideRequest, normally this same builder. The cast
        // fails if it does not.
        return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public GlideRequest<TranscodeType> optionalCenterInside() {
        return (GlideRequest<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public GlideRequest<TranscodeType> optionalFitCenter() {
        return (GlideRequest<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(skip);
    }

    /**
     * Replaces any listeners already set with this one, whereas addListener below appends to them.
     */
    @Override
    public GlideRequest<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.listener(requestListener);
    }

    /**
     * The copy can be changed and loaded on its own, for example to start a second load into
     * another target with the same settings.
     */
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    /**
     * Forwards to the options, so the same 0 to 1 range applies.
     */
    @SuppressWarnings("CheckResult")
    @Override
    public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    /**
     * Priority orders this load against the other loads waiting in Glide's queue.
     */
    @Override
    public GlideRequest<TranscodeType> priority(Priority priority) {
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }


    /**
     * Shown on the target while the load runs; the int overload below takes a resource id instead
     * of a Drawable.
     */
    @Override
    public GlideRequest<TranscodeType> placeholder(Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    public GlideRequest<TranscodeType> placeholder(int resourceId) {
        return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public GlideRequest<TranscodeType> override(int overrideWidth, int overrideHeight) {
        return (GlideRequest<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }

    @Override
    public GlideRequest<TranscodeType> signature(com.bumptech.glide.load.Key signature) {
        return (GlideRequest<TranscodeType>) super.signature(signature);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public <Y> GlideRequest<TranscodeType> set(com.bumptech.glide.load.Option<Y> option,
                                                  Y value) {
        return (GlideRequest<TranscodeType>) super.set(option, value);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequest<TranscodeType> decode(Class<?> decodeClass) {
        return (GlideRequest<TranscodeType>) super.decode(decodeClass);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public GlideRequest<TranscodeType> downsample(
            DownsampleStrategy downsampleStrategy) {
        return (GlideRequest<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @Override
    public GlideRequest<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(transformation);
    }

    /**
     * Merges the given options into this builder's options, and for any option set in both, the
     * given value wins.
     */
    @Override
    public GlideRequest<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    /**
     * The wildcard lets transition options written for a supertype, such as Drawable, serve a
     * request for a subtype such as PictureDrawable.
     */
    @Override
    public GlideRequest<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // Returns this after calling super, so chaining continues on this builder whatever super
        // returns.
        super.transition(transitionOptions);
        return this;
    }

    /**
     * Adds to the listeners already present, and Glide calls them in the order they were added.
     */
    @Override
    public GlideRequest<TranscodeType> addListener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        super.addListener(requestListener);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> load(Object model) {
        // Takes any model type. The String and Uri overloads below also return this.
        super.load(model);
        return this;
    }

    /**
     * A Bitmap model is already decoded, so Glide needs no fetch for it before applying
     * transformations.
     */
    @Override
    public GlideRequest<TranscodeType> load(Bitmap model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    /**
     * The string is the model that Glide hands to whichever registered loader accepts it, such as
     * one for a URL or a file path.
     */
    @Override
    public GlideRequest<TranscodeType> load(String model) {
        super.load(model);
        return this;
    }

    /**
     * A Uri is resolved by the registered loader that handles its scheme.
     */
    @Override
    public GlideRequest<TranscodeType> load(Uri model) {
        super.load(model);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> load(Integer model) {
        // Unlike the String and Uri loads, this casts the superclass result instead of returning
        // this.
        return (GlideRequest<TranscodeType>) super.load(model);
    }

}
