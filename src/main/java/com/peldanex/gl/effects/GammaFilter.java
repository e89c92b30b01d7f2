/*
 * Applies a gamma curve through one uniform; the constructor's value (1.2 by default) is held in
 * mGamma and sent when the program is initialized and whenever setGamma runs.
 */
package com.peldanex.gl.effects;

import android.opengl.GLES20;

import com.peldanex.WobbleStrings;
import com.peldanex.gl.BaseFilter;

/**
 * Gamma (GPUImage's GPUImageGammaFilter): 0 to 3, 1 leaves the image as it is.
 */
public class GammaFilter extends BaseFilter {

    private int mGammaLocation;
    private float mGamma;

    public GammaFilter() {
        this(1.2f);
    }

    public GammaFilter(float gamma) {
        super(NO_FILTER_VERTEX_SHADER, WobbleStrings.getShaderString(WobbleStrings.CONST_GAMMA_FRAGMENT_SHADER));
        mGamma = gamma;
    }

    @Override
    public void onInit() {
        super.onInit();
        mGammaLocation = GLES20.glGetUniformLocation(getProgram(), "gamma");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the stored value, so a gamma set before initialization still reaches the shader.
        setGamma(mGamma);
    }

    public void setGamma(float gamma) {
        mGamma = gamma;
        setFloat(mGammaLocation, mGamma);
    }
}
