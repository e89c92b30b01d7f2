/*
 * Adjusts colour saturation through one fragment shader uniform. The value is kept in mSaturation
 * and pushed to the shader once the program is initialised, and again on each setSaturation call.
 */
package com.peldanex.gl.effects;

import android.opengl.GLES20;

import com.peldanex.WobbleStrings;
import com.peldanex.gl.BaseFilter;

/**
 * Saturation (GPUImage's GPUImageSaturationFilter): 0 is grey, 1 leaves the image as it is, 2 doubles it.
 */
public class BaseSaturationFilter extends BaseFilter {

    private int mSaturationLocation;
    private float mSaturation;

    public BaseSaturationFilter() {
        this(1.0f);
    }

    public BaseSaturationFilter(float saturation) {
        super(NO_FILTER_VERTEX_SHADER, WobbleStrings.getShaderString(WobbleStrings.CONST_SATURATION_FRAGMENT_SHADER));
        mSaturation = saturation;
    }

    @Override
    public void onInit() {
        super.onInit();
        mSaturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored value after the program is ready, so a value chosen in the
        // constructor or before init reaches the shader.
        setSaturation(mSaturation);
    }

    public void setSaturation(float saturation) {
        mSaturation = saturation;
        setFloat(mSaturationLocation, mSaturation);
    }
}
