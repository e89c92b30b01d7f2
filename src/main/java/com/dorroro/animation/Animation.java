/*
 * Base for keyframed animations built through the static factory create, which picks a subclass
 * from the property type and phase, sets the timeline and phase, then calls begin to store
 * duration and effect and build keyframes. setupKeyframes places a two-key ramp of length duration
 * at the start of the timeline for the in phase or at its end for the out phase. For the overall
 * phase it only records the full range and leaves keyframes to onOverall. Subclasses supply the
 * ramp values and can add extra keys in the onIn, onOut and onOverall hooks, which run after the
 * base keys.
 */
package com.dorroro.animation;

import com.dorroro.keyframes.Effect;
import com.dorroro.keyframes.Saveable.OptionsType;
import com.dorroro.perspective.TransformValues;
import com.dorroro.timing.TimeRange;
import com.dorroro.timing.Timestamp;

public abstract class Animation extends Effect {

    private TimeRange timeline;

    protected long duration;

    protected OptionsType phase;
    protected OptionsType effect;

    protected Timestamp start;

    protected Timestamp end;

    /**
     * Returns null when value is ANIMATION_NONE or type is not TRANSFORM, OPACITY or FADE; FADE
     * ignores the phase.
     */
    private static Animation instantiate(OptionsType phase, OptionsType type, OptionsType value,TimeRange timeline) {
        Animation animation = null;
        if (value != OptionsType.ANIMATION_NONE) {
            switch (type) {
                case TRANSFORM:
                    animation = phase == OptionsType.ANIMATION_OVERALL ? new EffectAnimation() : new TransformAnimation();
                    break;
                case OPACITY:
                    animation = phase == OptionsType.ANIMATION_OVERALL ? new BlinkAnimation() : new FlickerAnimation();
                    break;
                case FADE:
                    animation = new FadeAnimation();
                    break;
                default:
                    break;
            }
            if (animation != null) {
                animation.setTimeline(timeline);
            }
        }
        return animation;
    }

    public void setPhase(OptionsType phase) {
        this.phase = phase;
    }

    public Timestamp getStart() {
        return start;
    }

    public TimeRange getTimeline() {
        return timeline;
    }

    protected void setupKeyframes() {
        // phase must be set first: switching on a null enum throws NullPointerException.
        switch (phase) {
            case ANIMATION_IN:
                clearKeyframes();
                start = getTimeline().start;
                // duration is in milliseconds: with a timeline starting at 2 s and duration 500,
                // the end value is keyed at 2.0 s and the start value at 2.5 s, so the in ramp
                // runs from end value to start value.
                end = Timestamp.fromSeconds(getTimeline().start.getSeconds()+duration/1000f);
                addKeyframe(getKey(), getEndValue(effect), start);
                addKeyframe(getKey(), getStartValue(effect), end);
                onIn();
                break;
            case ANIMATION_OUT:
                clearKeyframes();
                // The out ramp fills the last duration of the timeline: ending at 10 s with 500 ms
                // gives keys at 9.5 s and 10 s.
                start = Timestamp.fromSeconds(getTimeline().getEnd().getSeconds()-duration/1000f);
                end = getTimeline().getEnd();

                addKeyframe(getKey(), getStartValue(effect), start);
                addKeyframe(getKey(), getEndValue(effect), end);
                onOut();
                break;
            case ANIMATION_OVERALL:
                clearKeyframes();
                start = getTimeline().start;
                end = getTimeline().getEnd();
                onOverall();
                break;
            default:
                break;
        }
    }

    protected void onIn() {
    }

    protected void onOut() {

    }

    protected void onOverall() {

    }

    public static Animation create(OptionsType type, OptionsType phase, OptionsType value, TimeRange timeline, long duration) {
        Animation animation = instantiate(phase, type, value, timeline);
        if (animation!=null) {
            animation.setPhase(phase);
            // Phase is set before begin because begin builds the keyframes from it.
            animation.begin(value, duration);
        }
        return animation;
    }

    public void setTimeline(TimeRange timeline) {
        this.timeline = timeline;
    }

    protected void begin(OptionsType effect, long duration) {
        this.duration = duration;
        this.effect = effect;
        setupKeyframes();
    }

    protected abstract float getStartValue(OptionsType effect);

    public TransformValues applyTo(TransformValues values, Timestamp time) {
        // Passes values through unchanged; of the shown subclasses only TransformAnimation
        // overrides it.
        return values;
    }

    protected abstract float getEndValue(OptionsType effect);
}
