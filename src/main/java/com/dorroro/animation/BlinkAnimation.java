/*
 * Opacity animation for the overall phase of the OPACITY type. onOverall lays down repeated cycles
 * of keys that alternate between 0 and 1, one key every duration milliseconds from the start of
 * the timeline. The start value is 1 and the end value 0, so the base in and out ramps run from 0
 * to 1 and from 1 to 0.
 */
package com.dorroro.animation;

import com.dorroro.keyframes.Interpolator;
import com.dorroro.keyframes.Saveable.OptionsType;
import com.dorroro.timing.Timestamp;

public class BlinkAnimation extends Animation {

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
    protected void onOverall() {
        long fullTime = (long) (end.getMillis()-start.getMillis());
        // The +1 makes the cycles reach at least the end of the range: a 10000 ms range with
        // duration 500 gives 10000 / 2000 + 1 = 6 cycles, 24 keys from 0 s to 11.5 s after start.
        int repeat = (int)((fullTime)/(duration*4f)) + 1;
        float f = fromOpacity;
        float t = toOpacity;
        Timestamp stamp = start.copy();
        for (int i=0; i < repeat; i++) {
            addKeyframe(getKey(), f, stamp);
            stamp = Timestamp.fromSeconds(stamp.getSeconds()+duration/1000f);
            addKeyframe(getKey(), t, stamp);
            stamp = Timestamp.fromSeconds(stamp.getSeconds()+duration/1000f);
            addKeyframe(getKey(), f, stamp);
            stamp = Timestamp.fromSeconds(stamp.getSeconds()+duration/1000f);
            addKeyframe(getKey(), t, stamp);
            stamp = Timestamp.fromSeconds(stamp.getSeconds()+duration/1000f);
        }
    }

    @Override
    protected void applyKeyframe(Timestamp time, String key, Interpolator.Keyframe k1, Interpolator.Keyframe k2) {
        // Keys are read only for ANIMATION_BLINK; any other effect leaves opacity as it was.
        if (effect == OptionsType.ANIMATION_BLINK) {
            float from = k1.time.getSeconds();
            float to = k2.time.getSeconds();
            float mix = time.getSeconds();

            float v1 = k1.getValue();
            float v2 = k2.getValue();

            opacity = interpolate((mix), (from), (to), (v1), (v2));
        }
    }

    @Override
    protected String getKey() {
        return "opacity";
    }
}
