/*
 * Renders a glitch effect as a GPU filter. A fixed vertex shader passes position and texture
 * coordinates straight through, and getShader picks the fragment shader from a mode index, falling
 * back to a plain texture copy outside modes 1–17. onInit looks up the intensity, isPlaying, iTime
 * and iResolution uniforms and pushes their current values. Each updateProgress call advances a
 * frame counter that loops over 0–1, and setProgress turns that progress, the speed and the
 * duration into seconds for iTime. reinit(int) swaps in another mode's shader, and onInit then
 * restores the uniform state.
 */
package com.peldanex.gl;

import android.content.Context;
import android.opengl.GLES30;
import android.util.Log;

import com.peldanex.WobbleStrings;
import com.dorroro.timing.Timestamp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GLGlitchFilter extends BaseFilter {
    protected boolean isPremium;
    private boolean mPlaying;
    // timeline progress
    private float mProgress;
    /**
     * Uniform handles stay -1 until onInit reads them from the current program.
     */
    private int intensityLocation = -1;
    private int timeLocation = -1;
    private int iResolution = -1;
    private int isPlayingLocation = -1;
    private float[] resolution = new float[]{1, 1, 1};
    private int glitchMode;
    /**
     * Milliseconds covered by one progress cycle at speed 1, so progress 1.0 becomes 6 seconds of
     * shader time.
     */
    private float duration = 6000;
    private float mSpeed = 1.0f;
    /**
     * Counts updateProgress calls in the current cycle; 180 calls make a full cycle.
     */
    private int frameCount = 0;

    public GLGlitchFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GLGlitchFilter.getShader(0));
    }

    /**
     * Maps modes 1–17 to ids in WobbleStrings and returns the shader text stored under that id. It
     * is static because the constructors call it inside super(...), before any field is set.
     */
    public static String getShader(int glitchMode) {

        int id = -1;
        switch (glitchMode) {
            case 0:
                break;
            case 1:
                id = WobbleStrings.CONST_GLITCH_1;
                break;
            case 2:
                id = WobbleStrings.CONST_GLITCH_2;
                break;
            case 3:
                id = WobbleStrings.CONST_GLITCH_3;
                break;
            case 4:
                id = WobbleStrings.CONST_GLITCH_4;
                break;
            case 5:
                id = WobbleStrings.CONST_GLITCH_5;
                break;
            case 6:
                id = WobbleStrings.CONST_GLITCH_6;
                break;
            case 7:
                id = WobbleStrings.CONST_GLITCH_7;
                break;
            case 8:
                id = WobbleStrings.CONST_GLITCH_8;
                break;
            case 9:
                id = WobbleStrings.CONST_GLITCH_9;
                break;
            case 10:
                id = WobbleStrings.CONST_GLITCH_10;
                break;
            case 11:
                id = WobbleStrings.CONST_GLITCH_11;
                break;
            case 12:
                id = WobbleStrings.CONST_GLITCH_12;
                break;
            case 13:
                id = WobbleStrings.CONST_GLITCH_13;
                break;
            case 14:
                id = WobbleStrings.CONST_GLITCH_14;
                break;
            case 15:
                id = WobbleStrings.CONST_GLITCH_15;
                break;
            case 16:
                id = WobbleStrings.CONST_GLITCH_16;
                break;
            case 17:
                id = WobbleStrings.CONST_GLITCH_17;
                break;
            default:
                // Modes below 0 or above 17 get the pass-through shader without consulting
                // WobbleStrings.
                return "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";
        }
        // Mode 0 leaves id at -1 and gets the pass-through shader below, as does any looked-up id
        // that is negative.
        if (id >= 0) {
            return WobbleStrings.getShaderString(id);
        }

        // pass-through fragment shader
        return "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";
    }

    // load string from asset text files
    private static String loadStringFromAssetFile(Context context, String fileName) {
        // Reads the asset line by line and appends "\n" after each line, the last one included;
        // returns null if opening or reading fails.
        StringBuilder body = new StringBuilder();

        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
            String nextLine;

            while ((nextLine = in.readLine()) != null) {
                body.append(nextLine);
                body.append("\n");
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("SHADER", "Could not load shader file");
            return null;
        }

        return body.toString();
    }

    /**
     * set shader param from 0-1 for duration of preview
     *
     * @param progress animation progress
     */
    private void setProgress(float progress) {
        // The raw value is kept before speed scaling so onInit can replay it after the program is
        // rebuilt.
        mProgress = progress;
        // Dividing by speed means a higher speed slows shader time: at speed 2, progress 0.5
        // becomes 0.25, and 6000 × 0.25 / 1000 gives 1.5 seconds.
        progress = progress / mSpeed;
        // A negative progress leaves iTime unchanged, but intensity and isPlaying are still sent.
        if (progress >= 0.0f) {

            float seconds = (duration * progress) / 1000f;
            Timestamp position = Timestamp.fromSeconds(seconds);
            setFloat(timeLocation, position.getSeconds());
        }
        setFloat(intensityLocation, 1.0f);
        setFloat(isPlayingLocation, mPlaying ? 1f : 0f);
    }

    public int getGlitchMode() {
        return this.glitchMode;
    }

    public float getGlitchSpeed() {
        return this.mSpeed;
    }

    public boolean isPremium() {
        return this.isPremium;
    }

    @Override
    public void onInit() {
        // Locations are queried only after the base initialisation. Resolution and the stored
        // progress are then pushed, so a rebuilt program picks up the same state.
        super.onInit();
        intensityLocation = GLES30.glGetUniformLocation(getProgram(), "intensity");
        isPlayingLocation = GLES30.glGetUniformLocation(getProgram(), "isPlaying");
        timeLocation = GLES30.glGetUniformLocation(getProgram(), "iTime");
        iResolution = GLES30.glGetUniformLocation(getProgram(), "iResolution");
        setFloatVec3(iResolution, resolution);
        setProgress(mProgress);
    }

    /**
     * Stores the new mode first so getGlitchMode matches, then rebuilds with the same vertex
     * shader and that mode's fragment shader.
     */
    public void reinit(int shader) {
        this.glitchMode = shader;
        reinit("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GLGlitchFilter.getShader(this.glitchMode));
    }

    public void resetAnimations() {
        // Only iTime is zeroed; frameCount and mProgress keep their values, so the next
        // updateProgress resumes from the old count.
        setFloat(timeLocation, 0f);
    }

    public void setGlitchSpeed(float speed) {
        // Zero or negative speeds become 1.0, which keeps the divisor in setProgress positive.
        if (speed > 0.0f) {
            this.mSpeed = speed;
        } else {
            this.mSpeed = 1.0f;
        }
    }

    public void setPlaying(boolean playing) {
        this.mPlaying = playing;
        setFloat(isPlayingLocation, mPlaying ? 1f : 0f);
    }

    public void setPremium(boolean isPremium) {
        this.isPremium = isPremium;
    }

    public void updateProgress() {
        // increment and wrap frame count
        mProgress = ++frameCount / 180.0f;
        // Calls 1–180 give progress from 1/180 up to exactly 1.0. Call 181 goes past 1.0, so the
        // counter resets and progress restarts at 0.
        if (mProgress > 1.0f) {
            frameCount = 0;
            mProgress = frameCount / 180.0f;
        }
        setProgress(mProgress);
    }

    public GLGlitchFilter(int glitchMode) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GLGlitchFilter.getShader(glitchMode));
        // Assigned after super(...) returns, because fields can't be set before the base
        // constructor runs.
        this.glitchMode = glitchMode;
    }
}
