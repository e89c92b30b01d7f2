package com.peldanex.util.scalablevideo;

/**
 * How a video is scaled into its view.
 */
public enum ScalableType {
    CENTER_CROP
}
