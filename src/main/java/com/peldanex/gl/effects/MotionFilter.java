/*
 * When animating, warps the input frame with per-region affine matrices, and otherwise passes it
 * through or tints a masked area. Two float lookup textures on units 5 and 6 hold the matrices.
 * onInit finds the uniform locations and creates those textures. setWrapMat stores new matrices
 * and blend weights, updateToneCurveTexture hands their upload to runOnDraw, and onDrawArraysPre
 * rebinds both textures before each draw. The uniform locations are static, so every instance
 * shares the ones written by the latest onInit, and setters reach the shader only once those
 * locations have been looked up.
 */
package com.peldanex.gl.effects;

import android.opengl.GLES30;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class MotionFilter extends FiveInputFilter {
    /**
     * One-element arrays because glGenTextures writes its result into an int array; -1 means no
     * texture has been generated yet, which onInit and onDrawArraysPre both test.
     */
    private int[] mToneCurveTexture = new int[]{-1};
    private int[] mToneCurveTexture1 = new int[]{-1};
    /**
     * Static, so a second instance's onInit overwrites these for all instances; each is looked up
     * by its uniform name in onInit.
     */
    public static int mWidthLocation;
    public static int mHeightLocation;
    public static int mAlpha1Location;
    public static int mAlpha2Location;
    public static int mIsRecordingLocation;
    public static int mIsAnimatingLocation;
    public static int mIsMaskLocation;
    public static int mCountLocation;
    public static int mToneCurveTextureUniformLocation;
    public static int mToneCurveTextureUniformLocation1;
    private float height = 1.0F;
    private float width = 1.0F;
    /**
     * Weights of the two warped results in the final mix; with the defaults only the first warp is
     * visible.
     */
    private float alpha1 = 1.0F;
    private float alpha2 = 0.0F;
    /**
     * Texel width of each lookup texture and the shader's count uniform; the shader reads region
     * k's matrix at x = 2k/count, so only count/2 regions fit.
     */
    private int count = 512;
    private boolean isGifMode = false;
    private boolean isMask = false;
    private boolean isAnimating = false;
    /**
     * Flattened RGBA float texels, four floats per texel and count texels; region k's first matrix
     * row sits in floats 8k to 8k+2 and its second in 8k+4 to 8k+6, and the alpha floats are never
     * read.
     */
    private float[] toneCurve = null;
    private float[] toneCurve1 = null;
    /**
     * Sent as the isRecording uniform, but only from updateToneCurveTexture, so a change takes
     * effect at the next upload.
     */
    private boolean waterMarkEnabled = false;

    private void updateToneCurveTexture(final float[] toneCurve, final float[] toneCurve1) {
        // A null first array skips everything, including the count and isRecording uniforms.
        if (toneCurve == null) {
            return;
        }
        setFloat(mCountLocation, count);
        setFloat(mIsRecordingLocation, waterMarkEnabled ? 1.0F : 0.0F);
        // The Runnable reads the count field when it runs and wraps the arrays without copying
        // them, so a later getCount call or change to the arrays alters what gets uploaded.
        runOnDraw(new Runnable() {
            public void run() {
                GLES30.glActiveTexture(GLES30.GL_TEXTURE5);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mToneCurveTexture[0]);
                Buffer bmpData = FloatBuffer.wrap(toneCurve);
                // Uploads a count by 1 RGBA32F texture, so toneCurve must hold at least count*4
                // floats.
                GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA32F, count, 1, 0, GLES30.GL_RGBA, GLES30.GL_FLOAT, bmpData);
                bmpData.clear();
                // Without a second array, texture 6 keeps whatever it held before, and the shader
                // still weights it by alpha2.
                if (toneCurve1 == null) {
                    return;
                }
                GLES30.glActiveTexture(GLES30.GL_TEXTURE6);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mToneCurveTexture1[0]);
                Buffer bmpData1 = FloatBuffer.wrap(toneCurve1);
                GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA32F, count, 1, 0, GLES30.GL_RGBA, GLES30.GL_FLOAT, bmpData1);
                bmpData1.clear();
            }
        });
    }

    /**
     * Besides returning it, stores the result in count: the smallest of 128, 256, 512, 1024 and
     * 2048 that exceeds side, capped at 2048. For example, 300 gives 512 and 1024 gives 2048.
     * count must match the arrays' texel count when the upload runs.
     */
    public int getCount(int side) {
        if (side < 128) {
            count = 128;
        } else if (side < 256) {
            count = 256;
        } else if (side < 512) {
            count = 512;
        } else if (side < 1024) {
            count = 1024;
        } else {
            count = 2048;
        }
        return count;
    }

    /**
     * Passes the fragment shader to FiveInputFilter. In that shader, inputImageTexture is the
     * frame and textures 2 and 3 carry the region indices for the two warps. Texture 4 is an
     * overlay applied while isRecording is 1, and texture 5 is a mask.
     */
    public MotionFilter() {
        // Region index: r maps to 255*r - 1, which calculate rounds half up. When that is 254 (r
        // of 1.0), 255*g is added, and at 509, 255*b is added too; for example, r 1.0 and g 0.2
        // give 254 + 51 = 305. A pixel with texture 2's r at 0, or mask 0, outputs its source
        // color. Each warp also falls back to the source where the mask is 0 at its warped
        // position. Pure red overlay pixels are treated as transparent. Without animation, mask
        // pixels above 0.9 become 60% of a fixed color plus 40% of the source.
        super("varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform sampler2D inputImageTexture2;\nuniform sampler2D inputImageTexture3;\nuniform sampler2D inputImageTexture4;\nuniform sampler2D inputImageTexture5;\nuniform highp float height;\nuniform highp float count;\nuniform highp float width;\nuniform highp float alpha1;\nuniform highp float alpha2;\nuniform sampler2D toneCurveTexture;\nuniform sampler2D toneCurveTexture1;\nuniform highp float isRecording;\nuniform highp float isMask;\nuniform highp float isAnimating;\nint calculate(highp float colorIndex) {\n    int val = int(colorIndex);\n    highp float diff = colorIndex - float(val);\n    if(diff >= 0.5) {\n        val = (val + 1);\n    }\n    return val;\n}\n\nvoid main()\n{\n    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n    highp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate);\n    highp vec4 textureColor3 = texture2D(inputImageTexture3, textureCoordinate);\n    highp vec4 textureColor4 = texture2D(inputImageTexture4, textureCoordinate);\n    highp vec4 textureColor5 = texture2D(inputImageTexture5, textureCoordinate);\n        if(isAnimating == 1.0){\n        highp vec4 textureColorFinal1;\n        highp vec4 textureColorFinal2;\n        highp float factor = 1.0/count;\n        highp float triangleColorR1 = textureColor2.r;\n        if(triangleColorR1 == 0.0 || textureColor5.r == 0.0){\n            textureColorFinal1 = textureColor;\n        }\n        else {\n            highp float colorIndex = ((255.0 * triangleColorR1) / 1.0) - 1.0;\n            int val = calculate(colorIndex);\n            if(val == 254){\n                highp float triangleColorG1 = textureColor2.g;\n                highp float colorIndexG = ((255.0 * triangleColorG1) / 1.0);\n                val = calculate(colorIndex + colorIndexG);\n                if(val == 254 + 255){\n                    highp float triangleColorB1 = textureColor2.b;\n                    highp float colorIndexB =  ((255.0 * triangleColorB1) / 1.0);\n                    val = calculate(colorIndex + colorIndexG + colorIndexB);\n                }\n            }\n            highp float x = float(val * 2) * factor;\n            highp float warpMat[6];\n            warpMat[0] = texture2D(toneCurveTexture, vec2( x, 0.0)).r;\n            warpMat[1] = texture2D(toneCurveTexture, vec2( x, 0.0)).g;\n            warpMat[2] = texture2D(toneCurveTexture, vec2( x, 0.0)).b;\n            warpMat[3] = texture2D(toneCurveTexture, vec2( x + factor, 0.0)).r;\n            warpMat[4] = texture2D(toneCurveTexture, vec2( x + factor, 0.0)).g;\n            warpMat[5] = texture2D(toneCurveTexture, vec2( x + factor, 0.0)).b;\n            highp vec2 textureCoordinateToUse;\n            textureCoordinateToUse.x = (warpMat[0] * textureCoordinate.x*width + warpMat[1] * textureCoordinate.y*height + warpMat[2])/width;\n            textureCoordinateToUse.y = (warpMat[3] * textureCoordinate.x*width + warpMat[4] * textureCoordinate.y*height + warpMat[5])/height;\n            highp float floorX = ceil(textureCoordinateToUse.x*width);\n            highp float floorY = ceil(textureCoordinateToUse.y*height);\n            highp float xDis = (textureCoordinateToUse.x*width - floorX)/width;\n            highp float yDis = (textureCoordinateToUse.y*height - floorY)/height;\n            highp vec4 row1 = texture2D(inputImageTexture, vec2(floorX/width, floorY/height)) * (1.0 - xDis) + texture2D(inputImageTexture, vec2( (floorX + 1.0)/width, floorY/height))*xDis;\n            highp vec4 row2 = texture2D(inputImageTexture, vec2(floorX/width, (floorY+1.0)/height)) * (1.0 - xDis) + texture2D(inputImageTexture, vec2( (floorX + 1.0)/width, (floorY+1.0))/height)*xDis;\n            textureColorFinal1 = vec4(row1*(1.0-yDis) + row2*yDis);\n            if(texture2D(inputImageTexture5, textureCoordinateToUse).r == 0.0){\n                textureColorFinal1 = textureColor;\n            }\n        }\n        highp float triangleColorR2 = textureColor3.r;\n        if(triangleColorR2 == 0.0 || textureColor5.r == 0.0){\n            textureColorFinal2 = textureColor;\n        }\n        else {\n            highp float colorIndex = ((255.0 * triangleColorR2) / 1.0) - 1.0;\n            int val = calculate(colorIndex);\n            if(val == 254){\n                highp float triangleColorG1 = textureColor3.g;\n                highp float colorIndexG = ((255.0 * triangleColorG1) / 1.0);\n                val = calculate(colorIndex + colorIndexG);\n                if(val == 254 + 255) {\n                    highp float triangleColorB1 = textureColor3.b;\n                    highp float colorIndexB =  ((255.0 * triangleColorB1) / 1.0);\n                    val = calculate(colorIndex + colorIndexG + colorIndexB);\n                }\n            }\n            highp float x = float(val * 2) * factor;\n            highp float warpMat[6];\n            warpMat[0] = texture2D(toneCurveTexture1, vec2( x, 0.0)).r;\n            warpMat[1] = texture2D(toneCurveTexture1, vec2( x, 0.0)).g;\n            warpMat[2] = texture2D(toneCurveTexture1, vec2( x, 0.0)).b;\n            warpMat[3] = texture2D(toneCurveTexture1, vec2( x + factor, 0.0)).r;\n            warpMat[4] = texture2D(toneCurveTexture1, vec2( x + factor, 0.0)).g;\n            warpMat[5] = texture2D(toneCurveTexture1, vec2( x + factor, 0.0)).b;\n            highp vec2 textureCoordinateToUse;\n            textureCoordinateToUse.x = (warpMat[0] * textureCoordinate.x*width + warpMat[1] * textureCoordinate.y*height + warpMat[2])/width;\n            textureCoordinateToUse.y = (warpMat[3] * textureCoordinate.x*width + warpMat[4] * textureCoordinate.y*height + warpMat[5])/height;\n            highp float floorX = ceil(textureCoordinateToUse.x*width);\n            highp float floorY = ceil(textureCoordinateToUse.y*height);\n            highp float xDis = (textureCoordinateToUse.x*width - floorX)/width;\n            highp float yDis = (textureCoordinateToUse.y*height - floorY)/height;\n            highp vec4 row1 = texture2D(inputImageTexture, vec2(floorX/width, floorY/height)) * (1.0 - xDis) + texture2D(inputImageTexture, vec2( (floorX + 1.0)/width, floorY/height))*xDis;\n            highp vec4 row2 = texture2D(inputImageTexture, vec2(floorX/width, (floorY+1.0)/height)) * (1.0 - xDis) + texture2D(inputImageTexture, vec2( (floorX + 1.0)/width, (floorY+1.0))/height)*xDis;\n            textureColorFinal2 = vec4(row1*(1.0-yDis) + row2*yDis);\n            if(texture2D(inputImageTexture5, textureCoordinateToUse).r == 0.0){\n                textureColorFinal2 = textureColor;\n            }\n        }\n        gl_FragColor = textureColorFinal1 * alpha1 + textureColorFinal2 * alpha2;\n        if(triangleColorR1 == 0.0 || textureColor5.r == 0.0){\n            gl_FragColor = textureColor;\n        }\n        if(isRecording == 1.0) {\n            if(!(textureColor4.r == 1.0 && textureColor4.g == 0.0 && textureColor4.b == 0.0)) {\n                gl_FragColor = textureColor4;\n            }\n        }\n    }\n   else {       if(isMask == 1.0){\n           gl_FragColor = (textureColor5.r > 0.9) ? vec4(253.0/255.0, 125.0/255.0, 70.0/255.0,1.0) * 0.6 + textureColor * 0.4 : textureColor;\n       } else{           gl_FragColor = textureColor;\n       }   }}\n");
    }

    public void enableGifMode(boolean enable) {
        this.isGifMode = enable;
    }

    public void enableWaterMark(boolean enable) {
        this.waterMarkEnabled = enable;
    }

    /**
     * The unit numbers here must match those used in onInit and in the upload Runnable, since the
     * sampler uniforms are pointed at units 5 and 6.
     */
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (mToneCurveTexture[0] != -1) {
            GLES30.glActiveTexture(GLES30.GL_TEXTURE5);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mToneCurveTexture[0]);
            GLES30.glUniform1i(mToneCurveTextureUniformLocation, 5);
        }
        if (mToneCurveTexture1[0] != -1) {
            GLES30.glActiveTexture(GLES30.GL_TEXTURE6);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mToneCurveTexture1[0]);
            GLES30.glUniform1i(mToneCurveTextureUniformLocation1, 6);
        }
    }

    /**
     * Needs the linked program from getProgram() and a current GL context. Textures are generated
     * once per instance unless gif mode is on, in which case each call generates fresh names.
     */
    public void onInit() {
        super.onInit();
        mWidthLocation = GLES30.glGetUniformLocation(getProgram(), "width");
        mHeightLocation = GLES30.glGetUniformLocation(getProgram(), "height");
        mAlpha1Location = GLES30.glGetUniformLocation(getProgram(), "alpha1");
        mAlpha2Location = GLES30.glGetUniformLocation(getProgram(), "alpha2");
        mCountLocation = GLES30.glGetUniformLocation(getProgram(), "count");
        mIsRecordingLocation = GLES30.glGetUniformLocation(getProgram(), "isRecording");
        mIsAnimatingLocation = GLES30.glGetUniformLocation(getProgram(), "isAnimating");
        mIsMaskLocation = GLES30.glGetUniformLocation(getProgram(), "isMask");
        mToneCurveTextureUniformLocation = GLES30.glGetUniformLocation(getProgram(), "toneCurveTexture");
        mToneCurveTextureUniformLocation1 = GLES30.glGetUniformLocation(getProgram(), "toneCurveTexture1");
        if (mToneCurveTexture[0] == -1 || isGifMode) {
            GLES30.glActiveTexture(GLES30.GL_TEXTURE5);
            GLES30.glGenTextures(1, mToneCurveTexture, 0);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mToneCurveTexture[0]);
            // Nearest filtering keeps each texel's matrix values exact instead of mixing
            // neighbouring regions' rows; clamping keeps edge lookups inside the row.
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_NEAREST);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        }
        if (mToneCurveTexture1[0] == -1 || isGifMode) {
            GLES30.glActiveTexture(GLES30.GL_TEXTURE6);
            GLES30.glGenTextures(1, mToneCurveTexture1, 0);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mToneCurveTexture1[0]);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_NEAREST);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        }
    }

    /**
     * Pushes the stored size (1 by 1 until setHeightWidth is called) and re-queues any stored
     * matrices, so values set before the program existed reach the shader.
     */
    public void onInitialized() {
        super.onInitialized();
        setHeightWidth(this.width, this.height);
    }

    /**
     * Sizes are in pixels: the shader scales texture coordinates by them before applying the
     * matrices, so the matrix offsets are pixel offsets. Also re-sends both alphas and re-uploads
     * the stored matrices.
     */
    public void setHeightWidth(float width, float height) {
        this.width = width;
        this.height = height;
        setFloat(mWidthLocation, this.width);
        setFloat(mHeightLocation, this.height);
        setFloat(mAlpha1Location, this.alpha1);
        setFloat(mAlpha2Location, this.alpha2);
        updateToneCurveTexture(this.toneCurve, this.toneCurve1);
    }

    public boolean isMask() {
        return this.isMask;
    }

    public void setIsAnimating(boolean isAnimating) {
        this.isAnimating = isAnimating;
        setFloat(mIsAnimatingLocation, isAnimating ? 1.0F : 0.0F);
    }

    public void setIsMask(boolean isMask) {
        this.isMask = isMask;
        setFloat(mIsMaskLocation, isMask ? 1.0F : 0.0F);
    }

    /**
     * toneCurve1 may be null. A null toneCurve skips the upload, while the alphas and the
     * animation flag are still sent.
     */
    public void setWrapMat(float[] toneCurve, float[] toneCurve1, float alpha1, float alpha2) {
        this.toneCurve = toneCurve;
        this.toneCurve1 = toneCurve1;
        this.alpha1 = alpha1;
        this.alpha2 = alpha2;
        setFloat(mAlpha1Location, alpha1);
        setFloat(mAlpha2Location, alpha2);
        updateToneCurveTexture(toneCurve, toneCurve1);
        setIsAnimating(true);
    }
}
