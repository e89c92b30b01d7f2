/*
 * Opacity animation for the in and out phases of the OPACITY type. For ANIMATION_FLICKER, onIn and
 * onOut add four keys inside the base two-key ramp, so the opacity toggles between 0 and 1 several
 * times instead of moving smoothly.
 */
package com.dorroro.animation;

import com.dorroro.keyframes.Interpolator;
import com.dorroro.keyframes.Saveable.OptionsType;
import com.dorroro.timing.Timestamp;

public class FlickerAnimation extends Animation {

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
    protected void onIn() {
        if (effect == OptionsType.ANIMATION_FLICKER) {
            // step is a fifth of duration in milliseconds: with duration 500 and start 2 s, keys
            // go at 2.1, 2.2, 2.3 and 2.4 s, giving 0, 1, 0, 1, 0, 1 together with the base keys
            // at 2.0 and 2.5 s.
            float step = duration/5f;
            float start = getStart().getSeconds();
            addKeyframe(getKey(), getStartValue(effect), Timestamp.fromSeconds(start+step/1000f));
            addKeyframe(getKey(), getEndValue(effect), Timestamp.fromSeconds(start+2*step/1000f));
            addKeyframe(getKey(), getStartValue(effect), Timestamp.fromSeconds(start+3*step/1000f));
            addKeyframe(getKey(), getEndValue(effect), Timestamp.fromSeconds(start+4*step/1000f));
        }
    }

    @Override
    protected void onOut() {
        // Mirror of onIn: with the base keys 1 at start and 0 at end, the sequence becomes 1, 0,
        // 1, 0, 1, 0.
        if (effect == OptionsType.ANIMATION_FLICKER) {
            float step = duration/5f;
            float start = getStart().getSeconds();
            addKeyframe(getKey(), getEndValue(effect), Timestamp.fromSeconds(start+step/1000f));
            addKeyframe(getKey(), getStartValue(effect), Timestamp.fromSeconds(start+2*step/1000f));
            addKeyframe(getKey(), getEndValue(effect), Timestamp.fromSeconds(start+3*step/1000f));
            addKeyframe(getKey(), getStartValue(effect), Timestamp.fromSeconds(start+4*step/1000f));
        }
    }

    @Override
    protected void applyKeyframe(Timestamp time, String key, Interpolator.Keyframe k1, Interpolator.Keyframe k2) {
        float from = k1.time.getSeconds();
        float to = k2.time.getSeconds();
        float mix = time.getSeconds();

        float v1 = k1.getValue();
        float v2 = k2.getValue();

        opacity = interpolate((mix),(from),(to),(v1),(v2));
    }

    @Override
    protected String getKey() {
        return "opacity";
    }
}
