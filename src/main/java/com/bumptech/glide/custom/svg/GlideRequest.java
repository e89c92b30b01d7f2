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
public class c_2<TranscodeType>
        extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private. d_2.as creates these builders and passes itself as the request manager.
     */
    c_2(com.bumptech.glide.Glide glide, RequestManager requestManager,
                      Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public c_2<TranscodeType> optionalCenterCrop() {
        // Each cast assumes the superclass returns a c_2, normally this same builder. The cast
        // fails if it does not.
        return (c_2<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public c_2<TranscodeType> optionalCenterInside() {
        return (c_2<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public c_2<TranscodeType> optionalFitCenter() {
        return (c_2<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public c_2<TranscodeType> skipMemoryCache(boolean skip) {
        return (c_2<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    public c_2<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (c_2<TranscodeType>) super.listener(requestListener);
    }

    @Override
    public c_2<TranscodeType> clone() {
        return (c_2<TranscodeType>) super.clone();
    }

    @SuppressWarnings("CheckResult")
    @Override
    public c_2<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (c_2<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public c_2<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (c_2<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public c_2<TranscodeType> priority(Priority priority) {
        return (c_2<TranscodeType>) super.priority(priority);
    }


    @Override
    public c_2<TranscodeType> placeholder(Drawable drawable) {
        return (c_2<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    public c_2<TranscodeType> placeholder(int resourceId) {
        return (c_2<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    public c_2<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return (c_2<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public c_2<TranscodeType> override(int overrideWidth, int overrideHeight) {
        return (c_2<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }

    @Override
    public c_2<TranscodeType> signature(com.bumptech.glide.load.Key signature) {
        return (c_2<TranscodeType>) super.signature(signature);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public <Y> c_2<TranscodeType> set(com.bumptech.glide.load.Option<Y> option,
                                                  Y value) {
        return (c_2<TranscodeType>) super.set(option, value);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public c_2<TranscodeType> decode(Class<?> decodeClass) {
        return (c_2<TranscodeType>) super.decode(decodeClass);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public c_2<TranscodeType> downsample(
            DownsampleStrategy downsampleStrategy) {
        return (c_2<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @Override
    public c_2<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (c_2<TranscodeType>) super.transform(transformation);
    }

    @Override
    public c_2<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        return (c_2<TranscodeType>) super.apply(options);
    }

    @Override
    public c_2<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // Returns this after calling super, so chaining continues on this builder whatever super
        // returns.
        super.transition(transitionOptions);
        return (c_2<TranscodeType>) this;
    }

    @Override
    public c_2<TranscodeType> addListener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        super.addListener(requestListener);
        return (c_2<TranscodeType>) this;
    }

    @Override
    public c_2<TranscodeType> load(Object model) {
        // Takes any model type. The String and Uri overloads below also return this.
        super.load(model);
        return (c_2<TranscodeType>) this;
    }

    @Override
    public c_2<TranscodeType> load(Bitmap model) {
        return (c_2<TranscodeType>) super.load(model);
    }

    @Override
    public c_2<TranscodeType> load(String model) {
        super.load(model);
        return (c_2<TranscodeType>) this;
    }

    @Override
    public c_2<TranscodeType> load(Uri model) {
        super.load(model);
        return (c_2<TranscodeType>) this;
    }

    @Override
    public c_2<TranscodeType> load(Integer model) {
        // Unlike the String and Uri loads, this casts the superclass result instead of returning
        // this.
        return (c_2<TranscodeType>) super.load(model);
    }

}
