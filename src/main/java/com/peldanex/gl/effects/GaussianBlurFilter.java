/*
 * Builds a two-pass Gaussian blur whose GLSL shaders are generated in code from the requested
 * radius. setBlurRadius works out how many texels the kernel spans, generates one vertex and one
 * fragment shader, and places two filters running that same program into the group.
 * initTexelOffsets then sets the first filter's step to one texel across and the second's to one
 * texel down, which splits the 2D blur into a horizontal pass and a vertical pass. It runs after
 * the group's onInit and after every output size change, because the steps depend on the output
 * size.
 */
package com.peldanex.gl.effects;

import android.opengl.GLES20;

import com.peldanex.gl.BaseFilter;

import java.util.Locale;

public class GaussianBlurFilter extends BaseFilterGroup {
    private int mBlurRadius = 4;
    private float mBlurSigma = 2.0f;

    private String mVertexShader;
    private String mFragmentShader;

    /**
     * The horizontal pass and the vertical pass. Both are rebuilt on each setBlurRadius call.
     */
    private BaseFilter mFirstPassFilter;
    private BaseFilter mSecondPassFilter;

    /**
     * Zero means "take the group's output size on the next initTexelOffsets". After that a
     * non-zero value stays until the setters change it, so later onOutputSizeChanged calls do not
     * replace it.
     */
    private int mCurrentOutputWidth = 0;
    private int mCurrentOutputHeight = 0;

    public GaussianBlurFilter() {
        super(null);
        setBlurRadius(4);
    }

    /**
     * Returns GLSL that adds weighted texture samples into sum. The array size, kernel and sigma
     * must be the same as in vertexShaderForOptimizedBlurOfRadius, or the varying declarations
     * will not match when the program links.
     */
    private String fragmentShaderForOptimizedBlurOfRadius(final int kernel, final float sigma) {
        int radius = kernel;
        double[] standardGaussianWeights = new double[radius + 1];
        float sumOfWeights = 0.0f;
        for (int i = 0; i < radius + 1; i++) {
            // This is the normal density at distance i. Taps 1..radius appear on both sides of the
            // centre, so they count twice in the sum. Dividing by that sum makes the weights of
            // the whole kernel add up to 1.
            standardGaussianWeights[i] = (1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0))) * Math.exp(-Math.pow(i, 2.0) / (2.0 * Math.pow(sigma, 2.0)));

            if (i == 0)
                sumOfWeights += standardGaussianWeights[i];
            else
                sumOfWeights += 2.0 * standardGaussianWeights[i];
        }
        for (int i = 0; i < radius + 1; i++) {
            standardGaussianWeights[i] = standardGaussianWeights[i] / sumOfWeights;
        }
        // Adjacent taps are paired, so radius 10 gives 5 paired offsets and 11 varyings. trueSize
        // caps the precomputed varyings at 7 pairs, which is at most 15 coordinates.
        int optimizedOffset = radius / 2 + (radius % 2);
        final int kMaxKernelSize = 7;
        final int trueSize = Math.min(optimizedOffset, kMaxKernelSize);
        // Locale.ENGLISH makes %f print a '.' decimal point, which is the form GLSL expects.
        String shaderString = String.format(Locale.ENGLISH, "uniform sampler2D inputImageTexture;\n" +
                "uniform highp float texelWidthOffset;\n" +
                "uniform highp float texelHeightOffset;\n" +
                "varying highp vec2 blurCoordinates[%d];\n" +
                "void main()\n" +
                " {\n" +
                "lowp vec4 sum = vec4(0.0);\n", trueSize * 2 + 1);
        shaderString += String.format(Locale.ENGLISH, "sum += texture2D(inputImageTexture, blurCoordinates[0]) * %f;\n", standardGaussianWeights[0]);
        for (int i = 0; i < trueSize; i++) {
            float firstWeight = (float) standardGaussianWeights[i * 2 + 1];
            float secondWeight = (float) standardGaussianWeights[i * 2 + 2];
            float optimizedWeight = firstWeight + secondWeight;

            // With bilinear filtering, a fetch at the varying's blended position returns the
            // pair's weighted average, so scaling it by the pair's summed weight stands in for two
            // taps.
            shaderString += String.format(Locale.ENGLISH, "sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n", i * 2 + 1, optimizedWeight);
            shaderString += String.format(Locale.ENGLISH, "sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n", i * 2 + 2, optimizedWeight);
        }
        // Pairs beyond the 7 varyings compute their coordinates in the fragment shader, each as an
        // offset from the centre coordinate.
        if (optimizedOffset > trueSize) {
            shaderString += "highp vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n";
            for (int i = trueSize; i < optimizedOffset; i++) {
                float firstWeight = (float) standardGaussianWeights[i * 2 + 1];
                float secondWeight = (float) standardGaussianWeights[i * 2 + 2];
                float optimizedWeight = firstWeight + secondWeight;
                float optimizedPosition = (firstWeight * (i * 2 + 1) + secondWeight * (i * 2 + 2)) / optimizedWeight;
                shaderString += String.format(Locale.ENGLISH, "sum += texture2D(inputImageTexture, blurCoordinates[0] + singleStepOffset * %f) * %f;\n", optimizedPosition, optimizedWeight);
                shaderString += String.format(Locale.ENGLISH, "sum += texture2D(inputImageTexture, blurCoordinates[0] - singleStepOffset * %f) * %f;\n", optimizedPosition, optimizedWeight);
            }
        }
        shaderString += "gl_FragColor = sum;\n" +
                "}\n";
        return shaderString;
    }

    /**
     * Writes the vertex shader that fills blurCoordinates. Index 0 is the centre, odd indices are
     * offsets in the + direction and even indices are offsets in the - direction.
     */
    private String vertexShaderForOptimizedBlurOfRadius(final int kernel, final float sigma) {
        int radius = kernel;
        double[] standardGaussianWeights = new double[radius + 1];
        float sumOfWeights = 0.0f;
        for (int i = 0; i < radius + 1; i++) {
            standardGaussianWeights[i] = (1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0))) * Math.exp(-Math.pow(i, 2.0) / (2.0 * Math.pow(sigma, 2.0)));

            if (i == 0)
                sumOfWeights += standardGaussianWeights[i];
            else
                sumOfWeights += 2.0 * standardGaussianWeights[i];
        }
        for (int i = 0; i < radius + 1; i++) {
            standardGaussianWeights[i] = standardGaussianWeights[i] / sumOfWeights;
        }
        int optimizedOffset = radius / 2 + (radius % 2);
        final int kMaxKernelSize = 7;
        final int trueSize = Math.min(optimizedOffset, kMaxKernelSize);
        float[] optimizedGaussianOffsets = new float[trueSize];
        for (int i = 0; i < trueSize; i++) {
            float firstWeight = (float) standardGaussianWeights[i * 2 + 1];
            float secondWeight = (float) standardGaussianWeights[i * 2 + 2];
            float optimizedWeight = firstWeight + secondWeight;
            // This is the weight-averaged position of taps 2i+1 and 2i+2, so it always lies
            // between them and is closer to the heavier one.
            optimizedGaussianOffsets[i] = (firstWeight * (i * 2 + 1) + secondWeight * (i * 2 + 2)) / optimizedWeight;
        }
        String shaderString = String.format(Locale.ENGLISH, "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform float texelWidthOffset;\n" +
                "uniform float texelHeightOffset;\n" +
                "varying vec2 blurCoordinates[%d];\n" +
                "void main()\n" +
                " {\n" +
                "gl_Position = position;\n" +
                "vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n", trueSize * 2 + 1);
        shaderString += "blurCoordinates[0] = inputTextureCoordinate.xy;\n";
        for (int i = 0; i < trueSize; i++) {
            shaderString += String.format(Locale.ENGLISH, "blurCoordinates[%d] = inputTextureCoordinate.xy + singleStepOffset * %f;\n" +
                    "blurCoordinates[%d] = inputTextureCoordinate.xy - singleStepOffset * %f;\n", i * 2 + 1, optimizedGaussianOffsets[i], i * 2 + 2, optimizedGaussianOffsets[i]);
        }
        shaderString += "}\n";
        return shaderString;
    }

    /**
     * The divisor uses mCurrentOutputWidth and mCurrentOutputHeight. For a 720-wide output, the
     * first pass steps 1/720 in x and 0 in y. The second pass does the same in y. Both filters'
     * programs must already exist, or glGetUniformLocation returns -1.
     */
    protected void initTexelOffsets() {
        mCurrentOutputWidth = mCurrentOutputWidth == 0 ? mOutputWidth : mCurrentOutputWidth;
        mCurrentOutputHeight = mCurrentOutputHeight == 0 ? mOutputHeight : mCurrentOutputHeight;
        float ratio = getHorizontalTexelOffsetRatio();
        BaseFilter baseFilter = mFilters.get(0);
        int glWidthUniform = GLES20.glGetUniformLocation(baseFilter.getProgram(), "texelWidthOffset");
        int glHeightUniform = GLES20.glGetUniformLocation(baseFilter.getProgram(), "texelHeightOffset");
        baseFilter.setFloat(glWidthUniform, ratio / mCurrentOutputWidth);
        baseFilter.setFloat(glHeightUniform, 0.0f);

        ratio = getVerticalTexelOffsetRatio();
        baseFilter = mFilters.get(1);
        glWidthUniform = GLES20.glGetUniformLocation(baseFilter.getProgram(), "texelWidthOffset");
        glHeightUniform = GLES20.glGetUniformLocation(baseFilter.getProgram(), "texelHeightOffset");
        baseFilter.setFloat(glWidthUniform, 0.0f);
        baseFilter.setFloat(glHeightUniform, ratio / mCurrentOutputHeight);
    }

    @Override
    public void onInit() {
        // super.onInit runs first so the pass programs exist before their uniforms are looked up.
        super.onInit();
        initTexelOffsets();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        initTexelOffsets();
    }

    public float getHorizontalTexelOffsetRatio() {
        return 1.0f;
    }

    public float getVerticalTexelOffsetRatio() {
        return 1.0f;
    }

    /**
     * Rounds the radius and uses it as sigma. It then looks for the distance where the Gaussian
     * weight falls to 1/256 and rounds that up to an even number. For radius 4:
     * sqrt(-2·16·ln(sqrt(2π·16)/256)) ≈ 10.18, which floors to 10 and stays 10 because it is even.
     * A radius below 1 gives kernel 0, a single centre tap with weight 1.
     */
    public void setBlurRadius(final float blurRadius) {
        // Drops the passes built for the previous radius, so the group ends with just the two new
        // ones.
        if (mFilters != null) {
            mFilters.clear();
        }
        mBlurRadius = Math.round(blurRadius);
        int optimizedKernelRadius = 0;
        if (mBlurRadius >= 1) {
            float minimumWeightToFindEdgeOfSamplingArea = 1.0f / 256.0f;
            int calculatedSampleRadius = (int) (Math.floor(Math.sqrt(-2.0 * Math.pow(mBlurRadius, 2.0) * Math.log(minimumWeightToFindEdgeOfSamplingArea * Math.sqrt(2.0 * Math.PI * Math.pow(mBlurRadius, 2.0))))));
            optimizedKernelRadius = calculatedSampleRadius + (calculatedSampleRadius % 2);
        }
        mVertexShader = vertexShaderForOptimizedBlurOfRadius(optimizedKernelRadius, mBlurRadius);
        mFragmentShader = fragmentShaderForOptimizedBlurOfRadius(optimizedKernelRadius, mBlurRadius);
        mFirstPassFilter = new BaseFilter(mVertexShader, mFragmentShader);
        mSecondPassFilter = new BaseFilter(mVertexShader, mFragmentShader);
        addFilter(mFirstPassFilter);
        addFilter(mSecondPassFilter);
    }

    public void setCurrentOutputHeight(int currentOutputHeight) {
        mCurrentOutputHeight = currentOutputHeight;
    }

    public void setCurrentOutputWidth(int currentOutputWidth) {
        mCurrentOutputWidth = currentOutputWidth;
    }
}
