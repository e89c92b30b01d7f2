/*
 * Holds at most one in, one out and one overall animation for a single property type. applyTo
 * passes the values through in, out and overall in that order, each receiving the previous result,
 * and skips empty slots.
 */
package com.dorroro.animation;

import com.dorroro.keyframes.Saveable;
import com.dorroro.perspective.TransformValues;
import com.dorroro.timing.TimeRange;
import com.dorroro.timing.Timestamp;

public class AnimationSet implements Saveable{

    private Animation inAnimation;
    private Animation outAnimation;
    private Animation overallAnimation;
    private OptionsType type;

    public AnimationSet(OptionsType type) {
        this.type = type;
    }

    public TransformValues applyTo(TransformValues values, Timestamp time) {
        if (inAnimation!=null) values = inAnimation.applyTo(values, time);
        if (outAnimation!=null) values = outAnimation.applyTo(values, time);
        if (overallAnimation!=null) values = overallAnimation.applyTo(values, time);
        return values;
    }

    public void setAnimation(OptionsType category, OptionsType value, TimeRange timeline, long millis) {
        if (category == OptionsType.ANIMATION_IN) {
            // Each call replaces its slot; Animation.create can return null, which empties it.
            // Categories other than the three phases are ignored.
            inAnimation = Animation.create(type, category, value, timeline, millis);
        } else if (category == OptionsType.ANIMATION_OUT) {
            outAnimation = Animation.create(type, category, value, timeline, millis);
        } else if (category == OptionsType.ANIMATION_OVERALL) {
            overallAnimation = Animation.create(type, category, value, timeline, millis);
        }
    }
}
