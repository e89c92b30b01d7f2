package com.bumptech.glide.custom.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Request manager that hands out c_2 builders and b_2 options, so
 * chained calls keep the SVG-aware types.
 */
public class d_2 extends RequestManager {

    public d_2(com.bumptech.glide.Glide glide,
                             Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public c_2<Drawable> asDrawable() {
        return (c_2<Drawable>) super.asDrawable();
    }

    @Override
    public <ResourceType> c_2<ResourceType> as(Class<ResourceType> resourceClass) {
        // Builds a c_2 directly. The casts in asDrawable, asBitmap and the load methods hold only
        // when those calls come through here.
        return new c_2<ResourceType>(glide, this, resourceClass, context);
    }

    @Override
    public c_2<Bitmap> asBitmap() {
        return (c_2<Bitmap>) super.asBitmap();
    }

    @Override
    public c_2<Drawable> load(String string) {
        return (c_2<Drawable>) super.load(string);
    }

    @Override
    public c_2<Drawable> load(Uri uri) {
        return (c_2<Drawable>) super.load(uri);
    }

    @Override
    public c_2<Drawable> load(Integer resourceId) {
        return (c_2<Drawable>) super.load(resourceId);
    }

    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions toSet) {
        // Wrap plain options so the stored options are always a b_2
        if (toSet instanceof b_2) {
            // Already a b_2, so it is stored without wrapping.
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new b_2().apply(toSet));
        }
    }
}
