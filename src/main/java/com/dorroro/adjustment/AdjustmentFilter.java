package com.dorroro.adjustment;

import android.opengl.GLES20;

import com.dorroro.color.Filter;
import com.dorroro.keyframes.Saveable.OptionsType;
import com.peldanex.WobbleStrings;
import com.peldanex.gl.BaseFilter;

/**
 * The colour pass of the edit chain: the adjustment shader with the selected colour filter's body
 * swapped in (com.dorroro.color.Filter), and one uniform per adjustment slider (value / 100).
 */
public class AdjustmentFilter extends BaseFilter {

    private static final OptionsType[] SLIDERS = {OptionsType.BRIGHTNESS, OptionsType.CONTRAST, OptionsType.EXPOSURE,
            OptionsType.SATURATION, OptionsType.SHADOW, OptionsType.HIGHLIGHT, OptionsType.WARMTH, OptionsType.TINT,
            OptionsType.RED, OptionsType.GREEN, OptionsType.BLUE};
    private static final String[] UNIFORMS = {"brightness", "contrast", "exposure", "saturation", "shadows",
            "highlights", "temperature", "tint", "red", "green", "blue"};

    private final AdjustmentState clipAdjustment = new AdjustmentState();
    private final int[] sliderLocations = new int[SLIDERS.length];
    private Filter colorFilter;

    public AdjustmentFilter(OptionsType type) {
        super(NO_FILTER_VERTEX_SHADER, WobbleStrings.getShaderString(WobbleStrings.CONST_SHADER_ADJUSTMENT));
        setSelectedOption(type);
    }

    public AdjustmentState getClipAdjustment() {
        return clipAdjustment;
    }

    /**
     * Selects the colour filter: it is stored in the adjustment and the shader is rebuilt for it.
     */
    public void setSelectedOption(OptionsType type) {
        clipAdjustment.getAdjustment().setOptionsType(type);
        colorFilter = Filter.create(this, type);
        reinit(NO_FILTER_VERTEX_SHADER, colorFilter.buildShader(WobbleStrings.getShaderString(WobbleStrings.CONST_SHADER_ADJUSTMENT), type));
    }

    @Override
    public void onInit() {
        super.onInit();
        colorFilter.bindUniforms(getProgram());
        colorFilter.applyDefaults();
        for (int i = 0; i < SLIDERS.length; i++) {
            sliderLocations[i] = GLES20.glGetUniformLocation(getProgram(), UNIFORMS[i]);
        }
        updateLevels();
    }

    /**
     * Sends every slider value of the current adjustment to the shader.
     */
    public void updateLevels() {
        for (int i = 0; i < SLIDERS.length; i++) {
            setFloat(sliderLocations[i], clipAdjustment.getOptionValue(SLIDERS[i]) / 100f);
        }
    }
}
