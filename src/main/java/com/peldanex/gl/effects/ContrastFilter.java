/*
 * Scales image contrast through one shader uniform. The value given to the constructor (1.2 by
 * default) is stored and sent once the program is initialized, and setContrast updates both the
 * field and the uniform.
 */
package com.peldanex.gl.effects;

import android.opengl.GLES20;

import com.peldanex.WobbleStrings;
import com.peldanex.gl.BaseFilter;

/**
 * Contrast (GPUImage's GPUImageContrastFilter): 0 to 4, 1 leaves the image as it is.
 */
public class ContrastFilter extends BaseFilter {

    private int mContrastLocation;
    private float mContrast;

    public ContrastFilter() {
        this(1.2f);
    }

    public ContrastFilter(float contrast) {
        super(NO_FILTER_VERTEX_SHADER, WobbleStrings.getShaderString(WobbleStrings.CONST_CUSTOM_CONTRAST_FRAGMENT_SHADER));
        mContrast = contrast;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up before onInitialized, which sends mContrast through this location.
        mContrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setContrast(mContrast);
    }

    public void setContrast(float contrast) {
        mContrast = contrast;
        setFloat(mContrastLocation, mContrast);
    }
}
