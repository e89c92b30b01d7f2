package com.dorroro.keyframes;

import com.dorroro.timing.Timestamp;

/**
 * Numeric keyframe tracks; evaluate hands each track's keyframes around a time to applyKeyframe.
 */
public abstract class Effect {

    private final Interpolator interpolator = new Interpolator();

    public void addKeyframe(String key, float value, Timestamp time) {
        interpolator.add(key, new Interpolator.Keyframe(time, value));
    }

    public void clearKeyframes() {
        interpolator.clear();
    }

    public float interpolate(float t, float t0, float t1, float v0, float v1) {
        return Interpolator.interpolate(t, t0, t1, v0, v1);
    }

    /**
     * Tracks are visited in the order their first keyframe was added.
     */
    public void evaluate(Timestamp time) {
        for (String key : interpolator.keys()) {
            Interpolator.Keyframe[] around = interpolator.bracket(key, time);
            applyKeyframe(time, key, around[0], around[1]);
        }
    }

    protected abstract void applyKeyframe(Timestamp time, String key, Interpolator.Keyframe before, Interpolator.Keyframe after);

    protected String getKey() {
        return "value";
    }

    /**
     * The key of the effect's main track, apart from the "scale" and "rotate" tracks.
     */
    protected String getPropertyKey() {
        return getKey();
    }
}
