/*
 * Gain curve for one tiled piece. valueAt returns 0 outside the target range and the opacity when
 * no fades are set. Otherwise it returns a piecewise-linear factor, ramping at the start or end of
 * the range, times the opacity. The path and ranges are plain stored properties.
 */
package app.audio.mixer;

import android.util.Log;

import com.dorroro.BaseFilter.FilterType;
import com.ralnoza.composition.items.ValueSource;

import java.util.UUID;

import com.dorroro.timing.TimeRange;
import com.dorroro.timing.Timestamp;

/**
 * Volume source over the target range: 0 outside it, with optional 1000 ms fades at either end.
 */
public class FadeAudioItem extends ValueSource {
    private FadeKeyframes fade;
    private String path;
    private TimeRange sourceRange;
    private TimeRange targetRange;

    public FadeAudioItem(boolean fadeIn, boolean fadeOut) {
        UUID.randomUUID();

        fade = new FadeKeyframes();
        // Fades are 1000 units long and are compared directly with positions from
        // Timestamp.toFloat().
        if (fadeIn)
            fade.setFade(FilterType.ANIMATION_IN, FilterType.ANIMATION_FADE_IN, 1000L);
        if (fadeOut)
            fade.setFade(FilterType.ANIMATION_OUT, FilterType.ANIMATION_FADE_OUT, 1000L);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTargetRange(TimeRange range) {
        targetRange = range;
    }

    public TimeRange getTargetRange() {
        return targetRange;
    }

    public void setSourceRange(TimeRange range) {
        this.sourceRange = range;
    }

    public String getPath() {
        return path;
    }

    public TimeRange getSourceRange() {
        return sourceRange;
    }

    @Override
    public float valueAt(Timestamp position) { //we have time range
        // Outside the target range the gain is 0.
        if (fade.isEnabled() || !getTargetRange().contains(position))
            return 0f;

        if (!fade.hasFadeIn() && !fade.hasFadeOut())
            return fade.getOpacity();

        float p = position.toFloat(); //current position in file
        float i = fade.getFadeInDuration();
        float o = fade.getFadeOutDuration();
        float st = getTargetRange().start.toFloat();
        float et = getTargetRange().getEnd().toFloat();
        float v = 1f;

        if (fade.hasFadeIn()) {
            float iet = st + i;
            // The ramp starts at 0.5, not 0: with st at 0 and a fade-in of 1000, p at 500 gives
            // 0.75.
            if (iet >= p) {
                //interpolate p from 0.5f at st to 1f at iet
                v = interpolate(p, st, iet, 0.5f, 1f);
            }
        }

        if (fade.hasFadeOut()) {
            float ost = et - o;
            if (ost <= p) {
                // The fade-out starts from whatever value the fade-in produced, so the two ramps
                // compose; with et at 10000, o at 1000 and v at 1, p at 9500 gives 0.5.
                v = interpolate(p, ost, et, v, 0f);
            }
        }

        Log.d("Test", "Factor is " + v + ", " + p);

        return fade.getOpacity() * v;
    }

    public float interpolate(float progress, float start, float end, float startValue, float endValue) {
        // Linear map; a zero-length range read at its start gives NaN, which is replaced by
        // endValue.
        float v = startValue + (progress - start) / (end - start) * (endValue - startValue);
        if (Float.isNaN(v))
            v = endValue;
        return v;
    }
}
