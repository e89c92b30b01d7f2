package com.dorroro.adjustment;

import android.opengl.GLES20;

import com.peldanex.gl.BaseFilter;

/**
 * A 4x4 colour matrix pass (GPUImage's GPUImageColorMatrixFilter) on the caller's shaders: the
 * colorMatrix uniform takes the matrix in column-major order, intensity is kept at 1.
 */
public class ColorMatrixFilter extends BaseFilter {

    private int colorMatrixLocation;
    private int intensityLocation;
    private float[] colorMatrix = new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    public ColorMatrixFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        colorMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "colorMatrix");
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(intensityLocation, 1.0f);
        setColorMatrix(colorMatrix);
    }

    public void setColorMatrix(float[] colorMatrix) {
        this.colorMatrix = colorMatrix;
        setUniformMatrix4f(colorMatrixLocation, colorMatrix);
    }
}
