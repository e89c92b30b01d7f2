package com.peldanex.gl;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * Base GL filter, laid out as GPUImage's GPUImageFilter, whose shaders can be swapped with reinit.
 * Uniform setters queue their GL call for the draw thread, so they are safe before init.
 */
public class BaseFilter {
    public static final String NO_FILTER_VERTEX_SHADER = GPUImageFilter.NO_FILTER_VERTEX_SHADER;

    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<>();
    private final LinkedList<Runnable> mPendingTasks = new LinkedList<>();
    private String mVertexShader;
    private String mFragmentShader;
    protected int mGLProgId;
    protected int mGLAttribPosition;
    protected int mGLUniformTexture;
    protected int mGLAttribTextureCoordinate;
    protected int mOutputWidth;
    protected int mOutputHeight;
    private boolean mIsInitialized;

    public BaseFilter() {
        this(NO_FILTER_VERTEX_SHADER, GPUImageFilter.NO_FILTER_FRAGMENT_SHADER);
    }

    public BaseFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    public final void init() {
        onInit();
        onInitialized();
    }

    public void onInit() {
        mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mIsInitialized = true;
    }

    public void onInitialized() {
    }

    /**
     * Swaps the shaders. An initialised filter rebuilds its program on the draw thread, and
     * onInit runs again there so subclasses look their uniforms up in the new program.
     */
    public void reinit(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
        if (mIsInitialized) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    GLES20.glDeleteProgram(mGLProgId);
                    mIsInitialized = false;
                    init();
                    GLES20.glUseProgram(mGLProgId);
                }
            });
        }
    }

    public final void destroy() {
        mIsInitialized = false;
        GLES20.glDeleteProgram(mGLProgId);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * The renderer's per-frame call. The background colour, image size, blur and flip are for
     * group filters that compose several passes; a single filter draws as the 3-argument form.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, float r, float g, float b,
                       float width, float height, float blur, Boolean flip) {
        onDraw(textureId, cubeBuffer, textureBuffer);
    }

    /**
     * Called by the renderer before each frame; filters fed by a SurfaceTexture latch it here.
     */
    public void updateTexImage() {
    }

    protected void onDrawArraysPre() {
    }

    protected void runPendingOnDrawTasks() {
        runAll(mRunOnDraw);
    }

    /**
     * Layer work (textures, SurfaceTextures) queued for the draw thread, which the group runs
     * before it decides whether the layer's pass draws at all.
     */
    protected void queue(Runnable runnable) {
        synchronized (mPendingTasks) {
            mPendingTasks.addLast(runnable);
        }
    }

    public void runPendingTasks() {
        runAll(mPendingTasks);
    }

    private static void runAll(LinkedList<Runnable> tasks) {
        synchronized (tasks) {
            while (!tasks.isEmpty()) {
                tasks.removeFirst().run();
            }
        }
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    public int getProgram() {
        return mGLProgId;
    }





    public void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }


    public void setFloatVec3(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }


    protected void setUniformMatrix4f(final int location, final float[] matrix) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
            }
        });
    }

    protected void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }
}
