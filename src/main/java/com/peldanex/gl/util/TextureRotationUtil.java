package com.peldanex.gl.util;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * Texture coordinates per rotation (GPUImage's TextureRotationUtil), plus flips of a given
 * coordinate array.
 */
public class TextureRotationUtil {

    private TextureRotationUtil() {
    }

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        return jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
    }

    /**
     * Mirrors the x of each (x, y) pair: x becomes 1 - x. A new array is returned.
     */
    public static float[] flipHorizontal(float[] coordinates) {
        float[] flipped = coordinates.clone();
        for (int i = 0; i < flipped.length; i += 2) {
            flipped[i] = 1.0f - flipped[i];
        }
        return flipped;
    }

    /**
     * Mirrors the y of each (x, y) pair: y becomes 1 - y. A new array is returned.
     */
    public static float[] flipVertical(float[] coordinates) {
        float[] flipped = coordinates.clone();
        for (int i = 1; i < flipped.length; i += 2) {
            flipped[i] = 1.0f - flipped[i];
        }
        return flipped;
    }
}
