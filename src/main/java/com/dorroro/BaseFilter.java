package com.dorroro;

/**
 * Holds the fade kinds of the audio keyframes: which end of an item fades (in, out) and the fade
 * itself.
 */
public class BaseFilter {

    public enum FilterType {
        ANIMATION_IN, ANIMATION_OUT, ANIMATION_FADE_IN, ANIMATION_FADE_OUT
    }
}
