package com.dorroro.keyframes;

/**
 * Marks a value that can be stored in a keyframe or with a draft. OptionsType names every option
 * of the editor's panels.
 */
public interface Saveable {

    /**
     * The constant name is saved with drafts and the ordinal goes into parcels, so constants are
     * only ever added at the end. position is the animation mode a camera-FX option selects:
     * ANIM_NONE is 0 and VFXn is n.
     */
    enum OptionsType {
        NONE, FILTER_NONE, fl_1, fl_2, fl_3, fl_4, fl_5, fl_6, fl_7, fl_8, fl_9,
        BRIGHTNESS, CONTRAST, EXPOSURE, SATURATION, SHADOW, HIGHLIGHT, WARMTH, TINT, RED, GREEN, BLUE,
        BLEND, ANIM_NONE(0), VFX1(1), VFX2(2), VFX3(3), VFX4(4), VFX5(5), VFX6(6), VFX7(7), VFX8(8), VFX9(9),
        VFX10(10), VFX11(11), VFX12(12), VFX13(13), VFX14(14),
        TRANSFORM, OPACITY, FADE,
        ANIMATION_IN, ANIMATION_OUT, ANIMATION_OVERALL, ANIMATION_NONE, ANIMATION_BLINK, ANIMATION_FLICKER,
        ANIMATION_PULSE, ANIMATION_SPIN_CW, ANIMATION_SPIN_CCW, ANIMATION_FLOATING_UD, ANIMATION_FLOATING_LR,
        ANIMATION_WIGGLE, ANIMATION_SLIDE_LEFT, ANIMATION_SLIDE_RIGHT, ANIMATION_SLIDE_UP, ANIMATION_SLIDE_BOTTOM,
        ANIMATION_SCALE_DOWN, ANIMATION_SCALE_UP;

        public int position;

        OptionsType() {
            this(-1);
        }

        OptionsType(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }
}
