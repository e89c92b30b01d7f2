/*
 * Builds looping keyframe tracks for pulse, spin, floating and wiggle effects and turns them into
 * a transform at a given time. onOverall picks a builder by the effect field. Each builder lays
 * keys from start toward end in steps of duration milliseconds, takes levels from getStartValue
 * and getEndValue, and alternates them with nextValue. applyTo puts a copy of the caller's
 * transform in the transform field before evaluate, and applyKeyframe folds each key's
 * interpolated value into that field. The key names the builders write must match the names
 * applyKeyframe tests.
 */
package com.dorroro.animation;

import android.util.Log;

import com.dorroro.keyframes.Interpolator;
import com.dorroro.keyframes.Saveable;
import com.dorroro.keyframes.Saveable.OptionsType;
import com.dorroro.perspective.TransformValues;
import com.dorroro.timing.Timestamp;

class EffectAnimation extends Animation
{
    /**
     * Shared accumulator for applyKeyframe; applyTo replaces it on each call, so nothing carries
     * over between evaluations.
     */
    private TransformValues transform = new TransformValues();

    /**
     * Each effect has a rest level (base) and a peak level (amplitude), read through getEndValue
     * and getStartValue; the builders scale the amplitudes down further.
     */
    private float floatingBase = 0f;
    private float floatingAmplitude = 0.1f;


    /**
     * Pulse levels are scale factors that get multiplied into scale: 1.0 at rest, 1.08 at peak.
     */
    private float pulseBase = 1.0f;
    private float pulseAmplitude = 1.08f;

	private float spinBase = 0f;
	private float spinAmplitude = 0.03141593f;

	/**
	 * Read directly by animateWiggle, because getStartValue and getEndValue have no wiggle case.
	 */
	private float wiggleBase = 0f;
	private float wiggleAmplitude = 0.05f;

    /**
     * Writes one rotation track: -amplitude at start, then +amplitude one duration later, then
     * alternating every two durations. CCW gets a negative amplitude from getStartValue, so the
     * same steps mirror. Example: 5000 ms elapsed, duration 1000, amplitude 0.03141593 / 1.5 ≈
     * 0.0209; cycles = 4000 / 1000 + 2 = 6, with keys at 1, 3, 5, 7, 9 and 11 s.
     */
    private void animateSpin(OptionsType effect) {
        long timeElapsed = (long) (end.getMillis() - start.getMillis());

        Timestamp t = start.getTimestamp();
        getEndValue(effect);
        float amplitude = getStartValue(effect) / 1.5f;

        addKeyframe(getPropertyKey(), -amplitude, t);
        t = Timestamp.fromSeconds(t.getSeconds() + this.duration / 1000f);
		int cycles = (int) ((timeElapsed - duration) / duration) + 2;
		// alternates between +amplitude and -amplitude every two durations
		float value = amplitude;
		for (int i = 0; i < cycles; i++) {
			addKeyframe(getPropertyKey(), value, t);
			t = Timestamp.fromSeconds(t.getSeconds() + 2 * this.duration / 1000f);
			value = nextValue(effect, value, amplitude, i);
		}
    }

    /**
     * Builds three tracks over one span: a drift on the property key, a scale swell and a rotation
     * sway. Drift and scale cycles each take four durations, and elapsed / (4 · duration) + 1
     * rounds up so the keys reach end: 5000 ms at 1000 ms gives 2 cycles, or 8 s.
     */
    private void animateFloating() {
        long timeElapsed = (long) (end.getMillis() - start.getMillis());
        int cycles = (int) (timeElapsed / (duration * 4f)) + 1;
        float endValue = getEndValue(effect);
        // 0.1 / 6 ≈ 0.0167, so each drift cycle keys 0 at t, +0.0167 at t+d and -0.0333 at t+3d,
        // then returns to 0 at the start of the next cycle.
        float amplitude = getStartValue(effect) / 6f;

        // float moves para tras
        Timestamp t = start.getTimestamp();
        for (int i = 0; i < cycles; i++) {
            addKeyframe(getPropertyKey(), endValue, t);
            Timestamp t2 = Timestamp.fromSeconds(t.getSeconds() + this.duration / 1000f);
            addKeyframe(getPropertyKey(), amplitude, t2);
            Timestamp t3 = Timestamp.fromSeconds(t2.getSeconds() + 2 * this.duration / 1000f);
            addKeyframe(getPropertyKey(), -2 * amplitude, t3);
            t = Timestamp.fromSeconds(t3.getSeconds() + 1 * this.duration / 1000f);
        }

        // wave effect (grow from middle) - same keys as in pulse animation
        t = start.getTimestamp();
        for (int i = 0; i < cycles; i++) {
            // Scale is keyed only at t (1.06) and t+3d (1.1); the three chained steps place the
            // second key, and the fourth step starts the next cycle.
            addKeyframe("scale", 1.06f, t);
            Timestamp t2 = Timestamp.fromSeconds(t.getSeconds() + this.duration / 1000f);
            t2 = Timestamp.fromSeconds(t2.getSeconds() + this.duration / 1000f);
            t2 = Timestamp.fromSeconds(t2.getSeconds() + this.duration / 1000f);
            addKeyframe("scale", 1.1f, t2);
            t = Timestamp.fromSeconds(t2.getSeconds() + this.duration / 1000f);
        }

        // rotate
        endValue = getEndValue(Saveable.OptionsType.ANIMATION_SPIN_CW);
        amplitude = getStartValue(Saveable.OptionsType.ANIMATION_SPIN_CW) / 2.5f;

        t = start.getTimestamp();
        addKeyframe("rotate", endValue, t);
        Timestamp t2 = Timestamp.fromSeconds(t.getSeconds() + this.duration / 1000f);
        cycles = (int)((timeElapsed - duration) / duration) + 2;
        float value = amplitude;
        for (int i = 0; i < cycles; i++) {
            addKeyframe("rotate", value, t2);
            t2 = Timestamp.fromSeconds(t2.getSeconds() + 2 * this.duration / 1000f);
            value = nextValue(Saveable.OptionsType.ANIMATION_SPIN_CW, value, amplitude, i);
        }
    }

    /**
     * Scale alternates 1.0 and 1.08 every duration, two swings per four-duration cycle. These keys
     * go on the property key, which applyKeyframe reads as scale because for pulse it singles out
     * only rotate. The rotation sway matches floating but uses half the spin amplitude, ≈ 0.0157.
     */
    private void animatePulse() {
        long timeElapsed = (long) (end.getMillis() - start.getMillis());
        int cycles = (int) (timeElapsed / (duration * 4f)) + 1;
        float endValue = getEndValue(effect);
        float amplitude = getStartValue(effect);

        Timestamp t = start.getTimestamp();
        for(int i = 0; i < cycles; i ++) {
            addKeyframe(getPropertyKey(), endValue, t);
            Timestamp t2 = Timestamp.fromSeconds(t.getSeconds() + this.duration / 1000f);
            addKeyframe(getPropertyKey(), amplitude, t2);
            t2 = Timestamp.fromSeconds(t2.getSeconds() + this.duration / 1000f);
            addKeyframe(getPropertyKey(), endValue, t2);
            t2 = Timestamp.fromSeconds(t2.getSeconds() + this.duration / 1000f);
            addKeyframe(getPropertyKey(), amplitude, t2);
            t = Timestamp.fromSeconds(t2.getSeconds() + this.duration / 1000f);
        }

        // rotate
        endValue = getEndValue(Saveable.OptionsType.ANIMATION_SPIN_CW);
        amplitude = getStartValue(Saveable.OptionsType.ANIMATION_SPIN_CW) / 2f;


        t = start.getTimestamp();
        addKeyframe("rotate", endValue, t);
        Timestamp t2 = Timestamp.fromSeconds(t.getSeconds() + 1 * this.duration / 1000f);
		cycles = (int)((timeElapsed - duration) / duration) + 2;
		float value = amplitude;
		for (int i = 0; i < cycles; i++) {
			addKeyframe("rotate", value, t2);
			t2 = Timestamp.fromSeconds(t2.getSeconds() + 2 * this.duration / 1000f);
			value = nextValue(Saveable.OptionsType.ANIMATION_SPIN_CW, value, amplitude, i);
		}
    }


	/**
	 * Translation walks four corners per four-duration cycle with amplitude 0.05 / 2 = 0.025:
	 * (0,0), (0.025,-0.025), (0.025,0), (0,-0.025). Both axes are keyed at every step so they stay
	 * in phase.
	 */
	private void animateWiggle() {
		long timeElapsed = (long) (end.getMillis() - start.getMillis());
		int cycles = (int) (timeElapsed / (duration * 4f)) + 1;
		float endValue = wiggleBase;
		float amplitude = wiggleAmplitude / 2f;

		// float moves
		Timestamp t = start.getTimestamp();
		for (int i = 0; i < cycles; i++) {
			addKeyframe("translatex", endValue, t);
			addKeyframe("translatey", endValue, t);
			Timestamp t2 = Timestamp.fromSeconds(t.getSeconds() + this.duration / 1000f);
			addKeyframe("translatex", amplitude, t2);
			addKeyframe("translatey", -amplitude, t2);
			Timestamp t3 = Timestamp.fromSeconds(t2.getSeconds() + this.duration / 1000f);
			addKeyframe("translatex", amplitude, t3);
			addKeyframe("translatey", endValue, t3);
			Timestamp t4 = Timestamp.fromSeconds(t3.getSeconds() + this.duration / 1000f);
			addKeyframe("translatex", endValue, t4);
			addKeyframe("translatey", -amplitude, t4);
			t = Timestamp.fromSeconds(t4.getSeconds() + this.duration / 1000f);
		}

		// pulse
		t = start.getTimestamp();
		for (int i = 0; i < cycles; i++) {
			addKeyframe("scale", 1.05f, t);
			Timestamp t2 = Timestamp.fromSeconds(t.getSeconds() + this.duration / 1000f);
			t2 = Timestamp.fromSeconds(t2.getSeconds() + this.duration / 1000f);
			t2 = Timestamp.fromSeconds(t2.getSeconds() + this.duration / 1000f);
			addKeyframe("scale", 1.09f, t2);
			t = Timestamp.fromSeconds(t2.getSeconds() + this.duration / 1000f);
		}

		// rotate
		getEndValue(Saveable.OptionsType.ANIMATION_SPIN_CW);
		amplitude = getStartValue(Saveable.OptionsType.ANIMATION_SPIN_CW) / 2.5f;


		t = start.getTimestamp();
		// Unlike floating and pulse, the sway starts at -amplitude rather than the spin base, so
		// it covers the full swing from the first key.
		addKeyframe("rotate", -amplitude, t);
		Timestamp t2 = Timestamp.fromSeconds(t.getSeconds() + 1 * this.duration / 1000f);
		cycles = (int)((timeElapsed - duration) / duration) + 2;
		float value = amplitude;
		for (int i = 0; i < cycles; i++) {
			addKeyframe("rotate", value, t2);
			t2 = Timestamp.fromSeconds(t2.getSeconds() + 2 * this.duration / 1000f);
			value = nextValue(Saveable.OptionsType.ANIMATION_SPIN_CW, value, amplitude, i);
		}
	}


    /**
     * Returns the peak level per effect. The spin amplitude is negated for CCW so one builder
     * serves both directions; wiggle and any unlisted effect get the floating amplitude.
     */
    @Override
    protected float getStartValue(OptionsType effect) {
        float returnValue;

        switch(effect){
            case ANIMATION_PULSE:
                returnValue = this.pulseAmplitude;
                break;
            case ANIMATION_SPIN_CW:
                returnValue = this.spinAmplitude;
                break;
            case ANIMATION_SPIN_CCW:
				returnValue = -this.spinAmplitude;
				break;
            case ANIMATION_FLOATING_UD:
            case ANIMATION_FLOATING_LR:
                returnValue = this.floatingAmplitude;
                break;

            default:
                returnValue = this.floatingAmplitude;
                break;
        }

        return returnValue;
    }

    /**
     * Returns the rest level per effect. Spin signs mirror getStartValue, though with spinBase at
     * 0 both directions give 0.
     */
    @Override
    protected float getEndValue(OptionsType effect) {

        float returnValue;
        switch (effect) {
            case ANIMATION_PULSE:
                returnValue = this.pulseBase;
                break;
            case ANIMATION_SPIN_CW:
                returnValue = -this.spinBase;
                break;
			case ANIMATION_SPIN_CCW:
				returnValue = this.spinBase;
				break;
            case ANIMATION_FLOATING_UD:
            case ANIMATION_FLOATING_LR:

                returnValue = this.floatingBase;
                break;

            default:
                returnValue = this.floatingBase;
                break;
        }

        return returnValue;
    }


    @Override
    protected void onOverall() {

        switch(this.effect)
        {
            case ANIMATION_PULSE:
                this.animatePulse();
                break;
            case ANIMATION_SPIN_CW:
            case ANIMATION_SPIN_CCW:
                this.animateSpin(this.effect);
                break;

            case ANIMATION_FLOATING_UD:
            case ANIMATION_FLOATING_LR:
                this.animateFloating();
                break;

			case ANIMATION_WIGGLE:
				this.animateWiggle();
				break;

			default:
				break;
        }
    }

    /**
     * Adds interpolated rotation and offset values and multiplies scale values, so keys sharing a
     * time stack. For example, a pulse scale key interpolating to 1.04 on scale 1.0 leaves 1.04.
     * Floating sends its property key to offsetX for LR and to offsetY for UD; wiggle treats any
     * key other than translatex, translatey and rotate as scale.
     */
    @Override
    protected void applyKeyframe(Timestamp at, String key, Interpolator.Keyframe a, Interpolator.Keyframe b) {


        float xa = a.time.getSeconds();
        float xb = b.time.getSeconds();
        float x = at.getSeconds();
        float ya;
        float yb;
        ya = a.value();
        yb = b.value();


        switch(effect) {
            case ANIMATION_PULSE:
                if(key.equals("rotate")) {
                    transform.rotation += this.interpolate(x, xa, xb, ya, yb);
                }
                else {
					transform.scale *= this.interpolate(x, xa, xb, ya, yb);
                }
                break;

            case ANIMATION_SPIN_CW: case ANIMATION_SPIN_CCW:

                transform.rotation += this.interpolate(x, xa, xb, ya, yb);
                // Each spin key evaluation also enlarges scale by 5%, whatever the key's value.
                transform.scale *= 1.05f;
                Log.d("Test", "transform.rotate " + transform.rotation + " " + x + " " + ya + " " + yb);
				break;

            case ANIMATION_FLOATING_LR:

                if(key.equals(getPropertyKey()))
                {
                    transform.offsetX += this.interpolate(x, xa, xb, ya, yb);
                }
                else if(key.equals("scale"))
				{
					transform.scale *= this.interpolate(x, xa, xb, ya, yb);
				}
				else if(key.equals("rotate"))
				{
					transform.rotation += this.interpolate(x, xa, xb, ya, yb);
				}
                break;

            case ANIMATION_FLOATING_UD:
                if(key.equals(getPropertyKey()))
				{
					transform.offsetY += this.interpolate(x, xa, xb, ya, yb);
				}
				else if(key.equals("scale"))
				{
					transform.scale *= this.interpolate(x, xa, xb, ya, yb);
				}
				else if(key.equals("rotate"))
				{
					transform.rotation += this.interpolate(x, xa, xb, ya, yb);
				}
				break;

			case ANIMATION_WIGGLE:
				if(key.equals("translatex"))
				{
					transform.offsetX += this.interpolate(x, xa, xb, ya, yb);
				}
				else if(key.equals("translatey"))
				{
					transform.offsetY += this.interpolate(x, xa, xb, ya, yb);
				}
				else if(key.equals("rotate"))
				{
					transform.rotation += this.interpolate(x, xa, xb, ya, yb);
				}
				else {
					transform.scale *= this.interpolate(x, xa, xb, ya, yb);
				}
				break;

			default:
				break;
        }
    }

    /**
     * Works on current.copy(), so the updates from applyKeyframe land on the returned copy.
     */
    @Override
    public TransformValues applyTo(TransformValues current, Timestamp at) {
        transform = current.copy();
        this.evaluate(at);
        return transform;
    }


	/**
	 * Toggles by exact float equality with amplitude, so callers must feed back the value they
	 * last got. Spin alternates ±amplitude, floating alternates amplitude and -2 · amplitude, and
	 * pulse alternates amplitude and pulseBase.
	 */
	private float nextValue(OptionsType effect, float oldValue, float amplitude, int iteration) {
		switch(effect) {
			case ANIMATION_PULSE:
				if (oldValue == amplitude){
					return pulseBase;
				} else {
					return amplitude;
				}


			case ANIMATION_SPIN_CW:
			case ANIMATION_SPIN_CCW:
				if(oldValue == amplitude) {
					return -amplitude;
				} else {
					return amplitude;
				}

			case ANIMATION_FLOATING_UD:
			case ANIMATION_FLOATING_LR:
				if(oldValue == amplitude) {
					return -amplitude * 2;
				} else {
					return amplitude;
				}

			default:
				return amplitude;
		}
	}
}
