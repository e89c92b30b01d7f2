/*
 * Fade settings for a piece: a duration of -1 means no fade, any positive duration enables that
 * ramp, and opacity scales the final gain. setFade picks the fade-in or fade-out slot from its
 * first argument, and other filter types change neither.
 */
package app.audio.mixer;

import com.dorroro.BaseFilter.FilterType;
import com.dorroro.keyframes.Saveable;

public class FadeKeyframes implements Saveable {
    /**
     * A negative default marks the fade as absent, since hasFadeIn and hasFadeOut test for a value
     * above 0.
     */
    private float fadeInDuration = -1f;
    private float fadeOutDuration = -1f;
    private float opacity = 1.0F;
    /**
     * When true, FadeAudioItem.valueAt returns 0 at every position.
     */
    private boolean enabled;

    public FadeKeyframes() {
        FilterType fadeInType = FilterType.ANIMATION_FADE_IN;
        FilterType fadeOutType = FilterType.ANIMATION_FADE_OUT;
    }

    public float getFadeInDuration() {
        return fadeInDuration;
    }

    public float getFadeOutDuration() {
        return fadeOutDuration;
    }

    public float getOpacity() {
        return opacity;
    }

    public boolean hasFadeIn() {
        return fadeInDuration > 0f;
    }

    public boolean hasFadeOut() {
        return fadeOutDuration > 0f;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setFade(FilterType type, FilterType fadeType, long duration) {
        switch (type) {
            case ANIMATION_IN:
                this.fadeInDuration = (float) duration;
                break;
            case ANIMATION_OUT:
                this.fadeOutDuration = (float) duration;
                break;
            default:
                break;
        }
    }
}
