/*
 * Holds a Saveable value and an options type for one keyframed property; setTime hands the stored
 * value to applyValue, and the modifier then gets its chance to adjust TransformValues.
 */
package com.dorroro.keyframes;

import com.dorroro.perspective.TransformValues;
import com.dorroro.timing.Timestamp;

/**
 * A keyframed Saveable value. setTime applies the value set (interpolateKeyframes is the hook for
 * subclasses that hold keyframes); the modifier then adjusts transform values.
 */
public class Keyframe {

    public interface Modifier {
        TransformValues apply(TransformValues values, Timestamp time);
    }

    /**
     * The default modifier returns the very object it receives, so transforms pass unchanged until
     * a subclass replaces it.
     */
    protected Modifier modifier = new Modifier() {
        @Override
        public TransformValues apply(TransformValues values, Timestamp time) {
            return values;
        }
    };

    private Saveable.OptionsType optionsType;
    private Saveable value;

    public Keyframe() {
    }

    public String getName() {
        return "keyframe";
    }

    public void setOptionsType(Saveable.OptionsType optionsType) {
        this.optionsType = optionsType;
    }

    public void setValue(Saveable value) {
        this.value = value;
    }

    public void setTime(Timestamp time) {
        // The time argument is not consulted here; the last value given to setValue, or null
        // before any call, is what applyValue receives.
        applyValue(value);
    }

    protected void interpolateKeyframes(Timestamp time, String key, Interpolator.Keyframe before, Interpolator.Keyframe after) {
    }

    protected void applyValue(Saveable value) {
    }

    /**
     * For example t=5 between (0, 10) and (10, 30) gives 10 + 20 * 5 / 10 = 20; any t outside [t0,
     * t1] gives the nearer end value.
     */
    public float interpolate(float t, float t0, float t1, float v0, float v1) {
        return Interpolator.interpolate(t, t0, t1, v0, v1);
    }
}
