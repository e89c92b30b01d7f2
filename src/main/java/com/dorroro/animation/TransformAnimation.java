/*
 * Animates one of offsetX, offsetY, scale or rotation on a copy of the incoming TransformValues.
 * Slides ramp between 0 and ±0.7, scale-down between 1 and 1.5, scale-up between 1 and 0.5, and
 * spins between 0 and ∓π while scale grows from 0.25 to 1. In the in phase the ramp runs from the
 * end value to the start value, so a right slide moves offsetX from 0.7 back to 0.
 */
package com.dorroro.animation;

import com.dorroro.keyframes.Interpolator;
import com.dorroro.keyframes.Saveable.OptionsType;
import com.dorroro.perspective.TransformValues;
import com.dorroro.timing.Timestamp;

public class TransformAnimation extends Animation {
    private TransformValues result = new TransformValues();

    private float slideDistance = 0.7f;
    private float restValue = 0.0f;
    private float scaleDownTo = 1.5f;
    private float fullScale = 1f;
    private float spinAngle = (float) Math.PI;
    private float spinStartAngle = 0f;
    private float spinStartScale = 0.25f;

    @Override
    protected float getStartValue(OptionsType effect) {
        switch (effect) {
            case ANIMATION_SCALE_DOWN: return fullScale;
            case ANIMATION_SCALE_UP: return fullScale;
            case ANIMATION_SPIN_CW: return spinStartAngle;
            case ANIMATION_SPIN_CCW: return spinStartAngle;
            default: return restValue;
        }
    }

    @Override
    protected float getEndValue(OptionsType effect) {
        switch (effect) {
            case ANIMATION_SLIDE_RIGHT: return slideDistance;
            case ANIMATION_SLIDE_BOTTOM: return slideDistance;
            case ANIMATION_SLIDE_LEFT: return -slideDistance;
            case ANIMATION_SLIDE_UP: return -slideDistance;

            case ANIMATION_SCALE_DOWN: return scaleDownTo;
            // 1.5 - 1 = 0.5, so scale-up ramps the factor between 0.5 and 1.
            case ANIMATION_SCALE_UP: return scaleDownTo-fullScale;

            case ANIMATION_SPIN_CW: return -spinAngle;
            case ANIMATION_SPIN_CCW: return spinAngle;
            default: return slideDistance;
        }
    }

    @Override
    protected void applyKeyframe(Timestamp time, String key, Interpolator.Keyframe k1, Interpolator.Keyframe k2) {
        float from = k1.time.getSeconds();
        float to = k2.time.getSeconds();
        float mix = time.getSeconds();

        float v1 = k1.getValue();
        float v2 = k2.getValue();

        // Slides add and scales multiply, so the result combines with whatever earlier animations
        // in a set already applied; effects not listed leave result as copied.
        switch (effect) {
            case ANIMATION_SLIDE_LEFT:
            case ANIMATION_SLIDE_RIGHT: {
                result.offsetX += interpolate((mix),(from),(to),(v1),(v2));
            } break;
            case ANIMATION_SLIDE_UP:
            case ANIMATION_SLIDE_BOTTOM: {
                result.offsetY += interpolate((mix),(from),(to),(v1),(v2));
            } break;
            case ANIMATION_SCALE_DOWN:
            case ANIMATION_SCALE_UP: {
                result.scale *= interpolate((mix),(from),(to),(v1),(v2));
            } break;
            case ANIMATION_SPIN_CW:
            case ANIMATION_SPIN_CCW: {
                result.rotation += interpolate((mix),(from),(to),(v1),(v2));
                // Spins also grow scale over the same key times, from 0.25 at the first key to 1
                // at the second, in either phase.
                result.scale *= interpolate((mix),(from),(to),(spinStartScale),(fullScale));
            } break;
        }
    }

    @Override
    public TransformValues applyTo(TransformValues values, Timestamp time) {
        // result is replaced by a copy of the input on every call, so the += and *= in
        // applyKeyframe start from the caller's values and do not compound across frames.
        result = values.copy();
        evaluate(time);
        return result;
    }
}
