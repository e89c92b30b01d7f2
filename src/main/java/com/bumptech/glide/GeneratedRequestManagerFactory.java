package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.custom.svg.d_2;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * What Glide's annotation processor makes next to GeneratedAppGlideModuleImpl: builds the
 * SVG-aware request manager (d_2) for every Glide.with call.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        return new d_2(glide, lifecycle, treeNode, context);
    }
}
