package com.dorroro.animation;

import static org.junit.Assert.assertEquals;

import com.dorroro.keyframes.Saveable.OptionsType;
import com.dorroro.perspective.TransformValues;
import com.dorroro.timing.TimeRange;
import com.dorroro.timing.Timestamp;

import org.junit.Test;

/** Keyframe interpolation under the in/out animations: held before the first key, linear between, held after the last. */
public class AnimationSetTest {

    private static TransformValues at(AnimationSet set, float seconds) {
        return set.applyTo(new TransformValues(), Timestamp.fromSeconds(seconds));
    }

    @Test
    public void inAndOutKeyframesInterpolateLinearlyAndHoldOutsideTheirSpan() {
        AnimationSet set = new AnimationSet(OptionsType.TRANSFORM);
        // the item shows from 2 s to 10 s; it slides in from the left over 0.5 s and scales out over the last 0.5 s
        TimeRange timeline = TimeRange.of(Timestamp.fromSeconds(2), Timestamp.fromSeconds(8));
        set.setAnimation(OptionsType.ANIMATION_IN, OptionsType.ANIMATION_SLIDE_LEFT, timeline, 500);
        set.setAnimation(OptionsType.ANIMATION_OUT, OptionsType.ANIMATION_SCALE_UP, timeline, 500);

        assertEquals(-0.7f, at(set, 1f).offsetX, 1e-5);
        assertEquals(-0.7f, at(set, 2f).offsetX, 1e-5);
        assertEquals(-0.35f, at(set, 2.25f).offsetX, 1e-5);
        assertEquals(0f, at(set, 5f).offsetX, 1e-5);
        assertEquals(1f, at(set, 5f).scale, 1e-5);
        assertEquals(0.75f, at(set, 9.75f).scale, 1e-5);
        assertEquals(0.5f, at(set, 12f).scale, 1e-5);

        // "none" clears the phase
        set.setAnimation(OptionsType.ANIMATION_IN, OptionsType.ANIMATION_NONE, timeline, 500);
        assertEquals(0f, at(set, 1f).offsetX, 0);
    }
}
