/*
 * Maps shader program names to the integer ids that JNILayer.getShader passes to native code, and
 * fetches a shader's source text through that call. The ids run from 0 to 49 with no gaps or
 * repeats, but they follow no naming order, so the number inside a name is not its id.
 */
package com.peldanex;

public class WobbleStrings {

    /**
     * Each constant is only an int key; the shader text itself is produced at runtime by the
     * native call behind getShaderString.
     */
    public static final int CONST_CUSTOM_CONTRAST_FRAGMENT_SHADER = 0;
    public static final int CONST_OVERLAY_FRAGMENT_SHADER = 1;
    public static final int CONST_GAMMA_FRAGMENT_SHADER = 2;
    public static final int CONST_VIGNETTING_FRAGMENT_SHADER = 3;
    public static final int CONST_SHADER_ADJUSTMENT = 4;
    public static final int CONST_ANIMATION_NOFILTER_SHADER = 5;
    public static final int CONST_CUSTOM_OVERLAY_BLEND_FRAGMENT_SHADER = 6;
    public static final int CONST_UNSHARP_MASK_FRAGMENT_SHADER = 7;
    /**
     * Glitch ids don't track their suffixes: CONST_GLITCH_8 is 8, but CONST_GLITCH_6 is 10 and
     * CONST_GLITCH_1 is 19. Always look up the constant and never compute an id from its suffix.
     */
    public static final int CONST_GLITCH_8 = 8;
    public static final int CONST_GLITCH_9 = 9;
    public static final int CONST_GLITCH_6 = 10;
    public static final int CONST_GLITCH_7 = 11;
    public static final int CONST_GLITCH_4 = 12;
    public static final int CONST_PAN_TEXTURE_BLEND_FRAGMENT_SHADER = 13;
    public static final int CONST_GLITCH_5 = 14;
    public static final int CONST_SHARPEN_FRAGMENT_SHADER = 15;
    public static final int CONST_GLITCH_2 = 16;
    public static final int CONST_GLITCH_3 = 17;
    public static final int CONST_WHITE_BALANCE_FRAGMENT_SHADER = 18;
    public static final int CONST_GLITCH_1 = 19;
    public static final int CONST_OVERLAY_BLEND_FRAGMENT_SHADER = 20;
    public static final int CONST_TRANSFORM_SHADER = 21;
    public static final int CONST_SEAMLESS_MASK_BLEND_FRAGMENT_SHADER = 22;
    public static final int CONST_SATURATION_FRAGMENT_SHADER = 23;
    public static final int CONST_COLOR_MATRIX_FRAGMENT_SHADER = 24;
    public static final int CONST_TONE_CURVE_FRAGMENT_SHADER = 25;
    public static final int CONST_HIGHLIGHT_SHADOW_FRAGMENT_SHADER = 26;
    public static final int CONST_GLITCH_13 = 27;
    public static final int CONST_GLITCH_14 = 28;
    public static final int CONST_GLITCH_15 = 29;
    public static final int CONST_GLITCH_16 = 30;
    public static final int CONST_GLITCH_10 = 31;
    public static final int CONST_EXPOSURE_FRAGMENT_SHADER = 32;
    public static final int CONST_GLITCH_11 = 33;
    public static final int CONST_GLITCH_12 = 34;
    /**
     * Vertex shader ids share one number space with the fragment shader ids;
     * CONST_TWO_INPUT_VERTEX_SHADER, for example, is 42.
     */
    public static final int CONST_THREE_INPUT_VERTEX_SHADER = 35;
    public static final int CONST_GLITCH_17 = 36;
    public static final int CONST_CUSTOM_BRIGHTNESS_FRAGMENT_SHADER = 37;
    public static final int CONST_MULTIPLY_BLEND_FRAGMENT_SHADER = 38;
    public static final int CONST_ANIMATION_SHAKE_FRAGMENT_SHADER4 = 39;
    public static final int CONST_BLACK_BACKGROUND_MASK_BLEND_FRAGMENT_SHADER = 40;
    public static final int CONST_ANIMATION_SHAKE_FRAGMENT_SHADER1 = 41;
    public static final int CONST_TWO_INPUT_VERTEX_SHADER = 42;
    public static final int CONST_SOFT_LIGHT_BLEND_FRAGMENT_SHADER = 43;
    public static final int CONST_GRAY_CONTRAST_FRAGMENT_SHADER = 44;
    public static final int CONST_CUSTOM_MOTION_FRAGMENT_SHADER = 45;
    public static final int CONST_ANIMATION_ZOOM_FRAGMENT_SHADER = 46;
    public static final int CONST_ANIMATION_SHIFT_FRAGMENT_SHADER = 47;
    public static final int CONST_LEVELS_FRAGMET_SHADER = 48;
    public static final int CONST_SCREEN_BLEND_FRAGMENT_SHADER = 49;

    /**
     * Synchronized on the class, so concurrent callers fetch one shader at a time; a failure
     * caught inside getShader comes back as an empty string.
     */
    public static synchronized String getShaderString(int shader) {
        return JNILayer.getShader(shader);
    }
}
