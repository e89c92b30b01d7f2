/*
 * Runs an animated GL filter whose fragment shader, default speed and translate type are picked
 * from an integer animation type, with an optional second image drawn from texture unit 1. The
 * cached fields (progress, speed, tilt, size, type) can be set at any time, and onInit pushes them
 * into the program once its uniform locations are known. Each setter both caches its value and
 * writes its uniform, and setAnimationValues and resetAnimations switch the motion uniforms on and
 * off without losing the cached values. reinit swaps to another type's shaders on the same object.
 */
package com.peldanex.gl.anim;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.peldanex.WobbleStrings;
import com.peldanex.gl.BaseFilter;
import com.peldanex.gl.OpenGlUtils;

public class AnimationFilter extends BaseFilter {

    private static final String VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}";

    private float mProgress;
    private float mSpeed = 1;
    private float mTilt = 10;
    protected boolean isPremium;

    private int mProgressLocation = -1;
    private int mSpeedLocation = -1;
    private int mTiltLocation = -1;
    private int mWidthLocation = -1;
    private int mHeightLocation = -1;
    private int mTranslateTypeLocation = -1;

    private int mWatermarkEnabledLocation = -1;
    private int mWatermarkLocation = -1;
    private float mWidth;
    private float mHeight;
    private float mTranslateType;
    private Bitmap waterMark;


    public void setPlaying(boolean playing) {}

    /**
     * Example: type 3 uses the shift shader with mSpeed 7, so the speed uniform becomes 3.5 once
     * onInit runs.
     */
    public AnimationFilter(int type) {
        super(VERTEX_SHADER, getShader(type));
        initSpeed(type);
        mTranslateType = type;
    }

    public AnimationFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Types 1 and 4 give 1, 2 and 5 give 5, 3 gives 7, and 6 and 7 give 8. Types 8 to 14 and any
     * unknown type fall to the default of 1.
     */
    private void initSpeed(int type) {

        switch (type) {
            case 1:
            case 4:
                mSpeed = 1;
                break;
            case 2:
                mSpeed = 5;
                break;
            case 3:
                mSpeed = 7;
                break;
            case 5:
                mSpeed = 5;
                break;
            case 6:
            case 7:
                mSpeed = 8;
                break;

            default:
                mSpeed = 1;
        }

    }

    /**
     * Several types share one shader and differ only in speed and the translateType uniform, as
     * with 2, 3, 6 and 7. The source comes from WobbleStrings by constant key, and any type not
     * listed gets the inline blend shader.
     */
    private static String getShader(int type) {
        String shader;
        switch (type) {
            case 1:
                shader = WobbleStrings.getShaderString(WobbleStrings.CONST_ANIMATION_SHAKE_FRAGMENT_SHADER1);

                break;
            case 2:
            case 3:
            case 6:
            case 7:
                shader = WobbleStrings.getShaderString(WobbleStrings.CONST_ANIMATION_SHIFT_FRAGMENT_SHADER);

                break;
            case 4:
                shader = WobbleStrings.getShaderString(WobbleStrings.CONST_ANIMATION_SHAKE_FRAGMENT_SHADER4);

                break;
            case 5:
                shader = WobbleStrings.getShaderString(WobbleStrings.CONST_ANIMATION_ZOOM_FRAGMENT_SHADER);

                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                shader = WobbleStrings.getShaderString(WobbleStrings.CONST_TRANSFORM_SHADER);
                break;
            default:
                // Plain texture blended with the watermark overlay
                shader = " uniform sampler2D inputImageTexture;\n varying highp vec2 textureCoordinate;\n uniform sampler2D watermarkTexture; uniform lowp float enableWatermark; void main()\n{\n   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);   lowp vec4 overlayColor = texture2D(watermarkTexture, textureCoordinate);   gl_FragColor = textureColor * (1.0 - overlayColor.a) + overlayColor * overlayColor.a;\n}";
        }
        return shader;
    }

    public boolean isPremium() {
        return isPremium;
    }

    /**
     * The extra texture comes from setImage, and the sampler is pointed at unit 1 to match
     * glActiveTexture. Nothing is bound while textureId is still -1.
     */
    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();

        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(mWatermarkLocation, 1);
        }
    }

    /**
     * glGetUniformLocation returns -1 for a uniform the current shader lacks, which is why tilt
     * and translate type are guarded elsewhere. The setters run last so values cached before the
     * program existed, or before reinit, reach the new program.
     */
    @Override
    public void onInit() {
        super.onInit();
        mProgressLocation = GLES30.glGetUniformLocation(
                getProgram(), "progress");
        mSpeedLocation = GLES30.glGetUniformLocation(
                getProgram(), "speed");
        mTiltLocation = GLES30.glGetUniformLocation(
                getProgram(), "maxAngle");
        mWidthLocation = GLES30.glGetUniformLocation(
                getProgram(), "width");
        mHeightLocation = GLES30.glGetUniformLocation(
                getProgram(), "height");

        mTranslateTypeLocation = GLES30.glGetUniformLocation(getProgram(), "translateType");

        mWatermarkEnabledLocation = GLES30.glGetUniformLocation(
                getProgram(), "enableWatermark");
        mWatermarkLocation = GLES30.glGetUniformLocation(
                getProgram(), "watermarkTexture");
        setSpeed(mSpeed);
        setTilt(mTilt);
        setTranslateType();
        setWidth(mWidth);
        setHeight(mHeight);
        setProgress(mProgress);
        setEnableWatermark();
    }


    /**
     * initSpeed and the type field change only cached values here. They reach the shader through
     * onInit, setTranslateType or setAnimationValues.
     */
    public void reinit(int type) {
        reinit(VERTEX_SHADER, getShader(type));
        initSpeed(type);

        mTranslateType = type;
    }

    /**
     * Only the uniforms are zeroed, so mSpeed and mTilt survive and setAnimationValues can restore
     * them. Progress is reset in both the uniform and the field.
     */
    public void resetAnimations() {
        if (mTiltLocation != -1)
            setFloat(mTiltLocation, 0.0f);
        setFloat(mSpeedLocation, 0);
        setFloat(mProgressLocation, 0.0f);
        setFloat(mTranslateTypeLocation, 0.0f);

        setProgress(0);
    }

    /**
     * Progress is not restored here, so it stays where resetAnimations or setProgress left it.
     */
    public void setAnimationValues() {
        setFloat(mSpeedLocation, getSpeedValue());

        if (mTiltLocation != -1)
            setFloat(mTiltLocation, getTiltValue());

        if (mTranslateTypeLocation != -1)
            setFloat(mTranslateTypeLocation, mTranslateType);

    }

    /**
     * The flag comes only from whether a watermark bitmap was stored, and it is refreshed only
     * when this method is called, as onInit does.
     */
    public void setEnableWatermark() {
        setFloat(mWatermarkEnabledLocation, (waterMark != null) ? 1f : 0f);
    }

    public void setHeight(float height) {
        mHeight = height;
        setFloat(mHeightLocation, height);
    }

    /**
     * The work is queued through runOnDraw instead of done at once. The old texture is deleted
     * before its id is replaced, so a repeated call does not leave textures behind. A null bitmap
     * changes nothing and keeps the current texture.
     */
    public void setImage(final Bitmap bitmap) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                    if (textureId != -1) {
                        GLES20.glDeleteTextures(1, new int[]{
                                textureId
                        }, 0);
                    }

                    textureId = OpenGlUtils.loadTexture(bitmap, -1, true);

                }
            }
        });
    }


    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    public void setProgress(float progress) {
        mProgress = progress;
        setFloat(mProgressLocation, progress);
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        setFloat(mSpeedLocation, getSpeedValue());

    }

    /**
     * If the shader has no maxAngle uniform, the value is not even cached, so getTilt keeps
     * returning the previous tilt.
     */
    public void setTilt(float tilt) {
        if (mTiltLocation != -1) {
            mTilt = tilt;

            setFloat(mTiltLocation, getTiltValue());
        }
    }

    public void setTranslateType() {
        if (mTranslateTypeLocation != -1) {
            setFloat(mTranslateTypeLocation, mTranslateType);
        }
    }

    /**
     * Only the bitmap reference is kept; the texture that is drawn comes from setImage.
     */
    public void setWatermark(Bitmap bitmap) {
        waterMark = bitmap;

    }

    public void setWidth(float width) {
        mWidth = width;
        setFloat(mWidthLocation, width);
    }

    public float getSpeed() {
        return mSpeed;
    }

    public float getTilt() {
        return mTilt;
    }
    /**
     * The shader gets half the cached speed, for example speed 8 becomes 4.
     */
    private float getSpeedValue(){
        return mSpeed/2f;
    }

    /**
     * The tilt is scaled from 0 to 100 down to the shader's range, for example tilt 10 gives 0.1 ×
     * 0.19634955 = 0.019634955.
     */
    private float getTiltValue() {
        return (mTilt / 100f) * 0.19634955f;
    }


    /**
     * -1 means no image texture has been loaded yet.
     */
    int textureId = -1;
}
