/*
 * Applies a per-channel levels adjustment on the GPU. For each of red, green and blue it maps
 * input colors from a minimum–maximum range, bends them by a gamma taken from the middle value,
 * and spreads the result over an output range. The setters write one channel slot of five
 * three-element arrays and push all five as vec3 uniforms through the wrapped filter, using the
 * locations that bindUniforms looks up. buildShader swaps a pass-through filter function in the
 * shader source for the levels function and, for two variations, presets per-channel middle
 * values.
 */
package com.dorroro.color;

import android.opengl.GLES20;

import com.peldanex.gl.BaseFilter;
import com.dorroro.keyframes.Saveable;

public class LevelsFilter extends Filter {

    /**
     * Each array holds one value per channel in red, green, blue order and is sent whole as one
     * vec3. The defaults (min 0, max 1, middle 1, outputs 0 to 1) make the shader return colors
     * unchanged, because the exponent 1/middle is then 1.
     */
    private float minimumLevels[] = {0.0f, 0.0f, 0.0f};
    private float maximumLevels[] = {1.0f, 1.0f, 1.0f};
    private float middleLevels[] = {1.0f, 1.0f, 1.0f};
    private float minOutputs[] = {0.0f, 0.0f, 0.0f};
    private float maxOutputs[] = {1.0f, 1.0f, 1.0f};

    /**
     * Set by bindUniforms and 0 until it runs; uploadUniforms reads them as they stand.
     */
    private int minimumLevelLocation;
    private int maximumLevelLocation;
    private int middleLevelLocation;
    private int minOutputLocation;
    private int maxOutputLocation;

    public LevelsFilter(BaseFilter filter) {
        super(filter);
        setAllLevels(0, 1, 1, 0, 1);
    }

    /**
     * Writes slot 0 of every array, then re-uploads all five vectors, so one call also re-sends
     * the other channels. setAllLevels therefore uploads three times.
     */
    public void setRedLevels(float minimum, float middle, float maximum, float minOut, float maxOut) {
        minimumLevels[0] = minimum;
        middleLevels[0] = middle;
        maximumLevels[0] = maximum;
        minOutputs[0] = minOut;
        maxOutputs[0] = maxOut;
        uploadUniforms();
    }

    public void setGreenLevels(float minimum, float middle, float maximum, float minOut, float maxOut) {
        minimumLevels[1] = minimum;
        middleLevels[1] = middle;
        maximumLevels[1] = maximum;
        minOutputs[1] = minOut;
        maxOutputs[1] = maxOut;
        uploadUniforms();
    }

    public void setBlueLevels(float minimum, float middle, float maximum, float minOut, float maxOut) {
        minimumLevels[2] = minimum;
        middleLevels[2] = middle;
        maximumLevels[2] = maximum;
        minOutputs[2] = minOut;
        maxOutputs[2] = maxOut;
        uploadUniforms();
    }

    public void setAllLevels(float minimum, float middle, float maximum, float minOut, float maxOut) {
        setRedLevels(minimum, middle, maximum, minOut, maxOut);
        setGreenLevels(minimum, middle, maximum, minOut, maxOut);
        setBlueLevels(minimum, middle, maximum, minOut, maxOut);
    }

    /**
     * Resets this channel's output range to 0 to 1, discarding any earlier minOut and maxOut.
     */
    public void setRedLevels(float minimum, float middle, float maximum) {
        setRedLevels(minimum, middle, maximum, 0, 1.0f);
    }

    public void setGreenLevels(float minimum, float middle, float maximum) {
        setGreenLevels(minimum, middle, maximum, 0, 1.0f);
    }

    public void setBlueLevels(float minimum, float middle, float maximum) {
        setBlueLevels(minimum, middle, maximum, 0, 1.0f);
    }

    public void setAllLevels(float minimum, float middle, float maximum) {
        setAllLevels(minimum, middle, maximum, 0, 1.0f);
    }

    /**
     * Looks up the five uniform names that the replacement shader text declares. A name absent
     * from the linked program yields -1. No values are sent here; uploadUniforms, for example
     * through applyDefaults, does that.
     */
    @Override
    public void bindUniforms(int programHandle) {
        super.bindUniforms(programHandle);
        minimumLevelLocation = GLES20.glGetUniformLocation(programHandle, "levelMinimumFilter");
        middleLevelLocation = GLES20.glGetUniformLocation(programHandle, "levelMiddleFilter");
        maximumLevelLocation = GLES20.glGetUniformLocation(programHandle, "levelMaximumFilter");
        minOutputLocation = GLES20.glGetUniformLocation(programHandle, "minOutputFilter");
        maxOutputLocation = GLES20.glGetUniformLocation(programHandle, "maxOutputFilter");
    }

    public void uploadUniforms() {
        getFilter().setFloatVec3(minimumLevelLocation, minimumLevels);
        getFilter().setFloatVec3(middleLevelLocation, middleLevels);
        getFilter().setFloatVec3(maximumLevelLocation, maximumLevels);
        getFilter().setFloatVec3(minOutputLocation, minOutputs);
        getFilter().setFloatVec3(maxOutputLocation, maxOutputs);
    }

    @Override
    public String buildShader(String vertexShaderUncompiled, Saveable.OptionsType variation) {
        // Must match the pass-through function in the incoming source character for character,
        // spaces included, because String.replace looks for this exact text. If it is not found,
        // the source comes back untouched.
        String uniforms = " uniform lowp float filterStrength;" +
                "lowp vec4 filter(lowp vec4 textureColor){return textureColor;}";
        // Per channel the shader computes mix(minOut, maxOut, pow(min(max(c - min, 0) / (max -
        // min), 1), 1 / middle)) and keeps alpha, so max must differ from min. Example: c = 0.5,
        // min 0, max 1 and middle 0.85 give pow(0.5, 1.176) ≈ 0.44, while middle 1.15 gives
        // pow(0.5, 0.870) ≈ 0.55.
        String replacements = "uniform mediump vec3 levelMinimumFilter;\n" +
                " uniform mediump vec3 levelMiddleFilter;\n" +
                " uniform mediump vec3 levelMaximumFilter;\n" +
                "uniform mediump vec3 minOutputFilter;\n" +
                " uniform mediump vec3 maxOutputFilter;\n \n" +
                " uniform lowp float filterStrengthFilter;" +
                "lowp vec4 filter(lowp vec4 textureColor){    return vec4( mix(minOutputFilter, " +
                "maxOutputFilter, pow(min(max(textureColor.rgb -levelMinimumFilter, vec3(0.0)) / " +
                "(levelMaximumFilter - levelMinimumFilter  ), vec3(1.0)), " +
                "1.0 /levelMiddleFilter)) , textureColor.a);\n }";
        filterType = variation;

        // The presets use the three-argument setters, which also reset each touched channel's
        // outputs to 0 to 1; the third channel keeps what it held. Any other variation returns the
        // source unmodified and leaves the levels alone.
        if(variation == Saveable.OptionsType.fl_7) {
            vertexShaderUncompiled = vertexShaderUncompiled.replace(uniforms, replacements);
            setRedLevels(0.0f, 0.85f, 1.0f);
            setGreenLevels(0.0f, 1.15f, 1.0f);
        }
        else if(variation == Saveable.OptionsType.fl_8) {
            vertexShaderUncompiled = vertexShaderUncompiled.replace(uniforms, replacements);
            setGreenLevels(0.0f, 0.85f, 1.0f);
            setBlueLevels(0.0f, 1.15f, 1.0f);
        }

        return vertexShaderUncompiled;
    }

    @Override
    public void applyDefaults() {
        // Re-sends the stored levels after the base class has applied its defaults.
        super.applyDefaults();
        uploadUniforms();
    }

}
