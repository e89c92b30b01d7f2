package com.peldanex.ui.view.svg;

import android.content.Context;
import android.util.AttributeSet;

import com.peldanex.ui.view.stickers.WobbleImageView;

/**
 * Thumbnail image of the pickers: a WobbleImageView whose setImageURI(String) loads the image at
 * the url with rounded corners through the activity's image binding.
 */
public class SVGImageView extends WobbleImageView {

    public SVGImageView(Context context) {
        super(context);
    }

    public SVGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(String url) {
        bindImageRoundedCorners(url);
    }
}
