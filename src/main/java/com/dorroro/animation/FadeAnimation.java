/*
 * Opacity animation for the FADE type in any phase, using only the two keys the base class adds.
 * The in phase goes from 0 at the start of its ramp to 1 at the end, and the out phase from 1 to
 * 0. applyKeyframe passes the current time and both keys' times and values to interpolate.
 */
package com.dorroro.animation;

import com.dorroro.keyframes.Interpolator;
import com.dorroro.keyframes.Saveable.OptionsType;
import com.dorroro.timing.Timestamp;

public class FadeAnimation extends Animation {

    private float fromOpacity = 0f;
    private float toOpacity = 1f;

    private float opacity;

    @Override
    protected float getStartValue(OptionsType effect) {
        return toOpacity;
    }

    @Override
    protected float getEndValue(OptionsType effect) {
        return fromOpacity;
    }

    @Override
    protected void applyKeyframe(Timestamp time, String key, Interpolator.Keyframe k1, Interpolator.Keyframe k2) {
        float from = k1.time.getSeconds();
        float to = k2.time.getSeconds();
        float mix = time.getSeconds();

        float v1 = k1.getValue();
        float v2 = k2.getValue();

        // The interpolated value replaces opacity.
        opacity = interpolate((mix),(from),(to),(v1),(v2));
    }

    @Override
    protected String getKey() {
        return "opacity";
    }
}
