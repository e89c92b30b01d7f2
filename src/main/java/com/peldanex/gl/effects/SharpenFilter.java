/*
 * Sharpens by weighing each pixel against its four neighbours. The vertex shader needs the size of
 * one texel, which onOutputSizeChanged supplies as 1/width and 1/height. Sharpness is stored and
 * sent again at initialization.
 */
package com.peldanex.gl.effects;

import android.opengl.GLES20;

import com.peldanex.WobbleStrings;
import com.peldanex.gl.BaseFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/**
 * Sharpen (GPUImage's GPUImageSharpenFilter): sharpness -4 to 4, 0 leaves the image as it is.
 * The vertex shader samples the four neighbours one texel away.
 */
public class SharpenFilter extends BaseFilter {

    private int mSharpnessLocation;
    private int mImageWidthFactorLocation;
    private int mImageHeightFactorLocation;
    /**
     * 0 by default, so a new filter leaves the image unchanged until setSharpness is called.
     */
    private float mSharpness = 0.0f;

    public SharpenFilter() {
        super(GPUImageSharpenFilter.SHARPEN_VERTEX_SHADER, WobbleStrings.getShaderString(WobbleStrings.CONST_SHARPEN_FRAGMENT_SHADER));
    }

    @Override
    public void onInit() {
        super.onInit();
        mSharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        mImageWidthFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageWidthFactor");
        mImageHeightFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageHeightFactor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setSharpness(mSharpness);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // One texel in texture coordinates: a width of 1000 gives 0.001. The int is promoted to
        // float, so a width of 0 gives infinity rather than an exception.
        setFloat(mImageWidthFactorLocation, 1.0f / width);
        setFloat(mImageHeightFactorLocation, 1.0f / height);
    }

    public void setSharpness(float sharpness) {
        mSharpness = sharpness;
        setFloat(mSharpnessLocation, mSharpness);
    }
}
