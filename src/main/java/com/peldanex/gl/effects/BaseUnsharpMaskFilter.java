/*
 * Sharpens by running a blur pass and then a mask pass as a two-pass group. The blur's output
 * texture becomes the mask pass's first input, and the bitmap set through setSharpBitmap is its
 * second. The mask shader's intensity uniform receives the sharpness factor.
 */
package com.peldanex.gl.effects;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.peldanex.WobbleStrings;

/**
 * Unsharp mask: the input is blurred, then the mask pass pushes the sharp bitmap (second input)
 * away from the blurred one by the sharpness factor (intensity).
 */
public class BaseUnsharpMaskFilter extends BaseFilterGroup {

    private final GaussianBlurFilter mBlurFilter;
    private final MaskPass mMaskPass;

    public BaseUnsharpMaskFilter() {
        mBlurFilter = new GaussianBlurFilter();
        mMaskPass = new MaskPass();
        addFilter(mBlurFilter);
        addFilter(mMaskPass);
    }

    public void setBlurRadius(int blurRadius) {
        mBlurFilter.setBlurRadius(blurRadius);
        // Re-flattens the pass list after the blur filter changes.
        updateMergedFilters();
    }

    public void setSharpnessFactor(float sharpnessFactor) {
        mMaskPass.setIntensity(sharpnessFactor);
    }

    public void setSharpBitmap(Bitmap bitmap) {
        mMaskPass.setBitmap(bitmap);
    }

    private static class MaskPass extends BaseTwoInputFilter {
        private int mIntensityLocation;
        private float mIntensity = 1.0f;

        MaskPass() {
            super(WobbleStrings.getShaderString(WobbleStrings.CONST_UNSHARP_MASK_FRAGMENT_SHADER));
        }

        @Override
        public void onInit() {
            super.onInit();
            mIntensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            // Re-sends the stored intensity once the program exists, so a factor set before init
            // is not lost.
            setIntensity(mIntensity);
        }

        void setIntensity(float intensity) {
            mIntensity = intensity;
            setFloat(mIntensityLocation, mIntensity);
        }
    }
}
