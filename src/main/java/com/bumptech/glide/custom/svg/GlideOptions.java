package com.bumptech.glide.custom.svg;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Options whose overrides only narrow return types to b_2, so chained calls keep this type. d_2
 * stores its options as b_2.
 */
public final class b_2 extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    @Override
    public b_2 lock() {
        // Returns this instance after the superclass call, instead of casting the superclass
        // result.
        super.lock();
        return (b_2) this;
    }

    @Override
    public b_2 optionalCenterCrop() {
        return (b_2) super.optionalCenterCrop();
    }

    @Override
    public b_2 optionalCenterInside() {
        return (b_2) super.optionalCenterInside();
    }

    @Override
    public b_2 optionalFitCenter() {
        return (b_2) super.optionalFitCenter();
    }

    @Override
    public b_2 skipMemoryCache(boolean skip) {
        return (b_2) super.skipMemoryCache(skip);
    }

    @Override
    public b_2 clone() {
        // Narrowed like the other methods, so the result chains as b_2.
        return (b_2) super.clone();
    }

    @Override
    public b_2 sizeMultiplier(float sizeMultiplier) {
        return (b_2) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public b_2 diskCacheStrategy(DiskCacheStrategy strategy) {
        return (b_2) super.diskCacheStrategy(strategy);
    }

    @Override
    public b_2 priority(Priority priority) {
        return (b_2) super.priority(priority);
    }

    @Override
    public b_2 placeholder(Drawable drawable) {
        return (b_2) super.placeholder(drawable);
    }

    @Override
    public b_2 placeholder(int resourceId) {
        return (b_2) super.placeholder(resourceId);
    }

    @Override
    public b_2 onlyRetrieveFromCache(boolean flag) {
        return (b_2) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public b_2 override(int overrideWidth, int overrideHeight) {
        return (b_2) super.override(overrideWidth, overrideHeight);
    }

    @Override
    public b_2 signature(com.bumptech.glide.load.Key signature) {
        return (b_2) super.signature(signature);
    }

    @Override
    public <Y> b_2 set(com.bumptech.glide.load.Option<Y> option, Y value) {
        return (b_2) super.set(option, value);
    }

    @Override
    public b_2 decode(Class<?> decodeClass) {
        return (b_2) super.decode(decodeClass);
    }

    @Override
    public b_2 downsample(DownsampleStrategy downsampleStrategy) {
        return (b_2) super.downsample(downsampleStrategy);
    }

    @Override
    public b_2 transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (b_2) super.transform(transformation);
    }

    @Override
    public b_2 apply(com.bumptech.glide.request.BaseRequestOptions<?> o) {
        // d_2 uses this to build a b_2 from plain options.
        return (b_2) super.apply(o);
    }

    @Override
    public b_2 autoClone() {
        return (b_2) super.autoClone();
    }
}
