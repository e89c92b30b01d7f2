/*
 * Darkens an image towards a colour outside a ring around a centre point, in one shader pass. The
 * constructor picks the shader, onInit looks up the four uniform locations, and onInitialized
 * sends the stored centre, a black colour, the start and the end. Each setter stores its value in
 * a field before sending it, so values set before the program exists are sent again by
 * onInitialized.
 */
package com.peldanex.gl.effects;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.peldanex.WobbleStrings;
import com.peldanex.gl.BaseFilter;

/**
 * Vignette (GPUImage's GPUImageVignetteFilter): darkens towards black from vignetteStart to
 * vignetteEnd, distances measured from the centre in texture coordinates.
 */
public class BaseVignetteFilter extends BaseFilter {

    private int mVignetteCenterLocation;
    private int mVignetteColorLocation;
    private int mVignetteStartLocation;
    private int mVignetteEndLocation;
    /**
     * Texture coordinates, so (0.5, 0.5) is the middle of the image.
     */
    private PointF mVignetteCenter = new PointF(0.5f, 0.5f);
    private float mVignetteStart = 0.3f;
    private float mVignetteEnd = 0.75f;

    public BaseVignetteFilter() {
        super(NO_FILTER_VERTEX_SHADER, WobbleStrings.getShaderString(WobbleStrings.CONST_VIGNETTING_FRAGMENT_SHADER));
    }

    @Override
    public void onInit() {
        super.onInit();
        mVignetteCenterLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteCenter");
        mVignetteColorLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteColor");
        mVignetteStartLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteStart");
        mVignetteEndLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteEnd");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setVignetteCenter(mVignetteCenter);
        // The colour is fixed to black here, and no setter changes it.
        setFloatVec3(mVignetteColorLocation, new float[]{0.0f, 0.0f, 0.0f});
        setVignetteStart(mVignetteStart);
        setVignetteEnd(mVignetteEnd);
    }

    public void setVignetteCenter(final PointF vignetteCenter) {
        mVignetteCenter = vignetteCenter;
        // The task captures the caller's PointF object itself rather than copying its x and y.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2f(mVignetteCenterLocation, vignetteCenter.x, vignetteCenter.y);
            }
        });
    }

    public void setVignetteStart(float vignetteStart) {
        mVignetteStart = vignetteStart;
        setFloat(mVignetteStartLocation, mVignetteStart);
    }

    public void setVignetteEnd(float vignetteEnd) {
        mVignetteEnd = vignetteEnd;
        setFloat(mVignetteEndLocation, mVignetteEnd);
    }
}
