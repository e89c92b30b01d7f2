/*
 * A plain bundle of one keyframe's offset, rotation, scale and aspect ratio. copy returns a
 * field-by-field duplicate, so each holder can change its own.
 */
package com.dorroro.perspective;

import com.dorroro.keyframes.Saveable;

public class TransformValues implements Saveable {
    public float rotation;
    public float scale = 1.0f;
    public float aspectRatio = 1.0f;
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;

    public TransformValues copy() {
        TransformValues res = new TransformValues();
        res.rotation = rotation;
        res.scale = scale;
        res.aspectRatio = aspectRatio;
        res.offsetX = offsetX;
        res.offsetY = offsetY;
        return res;
    }
}
