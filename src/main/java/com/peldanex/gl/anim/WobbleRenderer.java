/*
 * Puts a bitmap on the GPU and draws it each frame through one BaseFilter onto a GLSurfaceView,
 * fitting the image to the view and applying a zoom. Setters called from other threads store their
 * values and queue GL work in mRunOnDraw. onDrawFrame drains that queue on the GL thread before
 * drawing, so texture uploads, filter swaps and quad rescaling all happen there.
 * adjustImageScaling rebuilds the vertex and texture coordinate buffers from the output size,
 * image size, rotation, flips, scale type and zoom, and onDrawFrame passes both buffers to the
 * filter. After each draw it reports the time and, while recording, the context and texture.
 */
package com.peldanex.gl.anim;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.peldanex.gl.BaseFilter;
import com.peldanex.gl.OpenGlUtils;
import com.peldanex.gl.effects.VideoGroupFilter;
import com.peldanex.gl.util.TextureRotationUtil;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the image through the filter (GPUImage's GPUImageRenderer), with a zoom (scale and
 * translation of the quad, in normalised device coordinates), a per-frame rendering callback and
 * a recording hook that hands each frame's context and texture to an encoder.
 */
public class WobbleRenderer implements GLSurfaceView.Renderer {

    public interface RenderingListener {
        void onRendering(long timeInNanos);
    }

    public interface OnRecordingConfigureListener {
        void onDrawFrame(EGLContext context, int textureId);
    }

    private BaseFilter mFilter;
    private int mGLTextureId = OpenGlUtils.NO_TEXTURE;
    private final FloatBuffer mGLCubeBuffer;
    private final FloatBuffer mGLTextureBuffer;
    private int mOutputWidth;
    private int mOutputHeight;
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Work handed to the GL thread; it is guarded by its own monitor, so setters on any thread can
     * add to it while onDrawFrame drains it.
     */
    private final Queue<Runnable> mRunOnDraw = new LinkedList<>();
    private Rotation mRotation = Rotation.NORMAL;
    private boolean mFlipHorizontal;
    private boolean mFlipVertical;
    private GLWRapper.ScaleType mScaleType = GLWRapper.ScaleType.CENTER_INSIDE;
    private float mBackgroundRed;
    private float mBackgroundGreen;
    private float mBackgroundBlue;
    /**
     * Working copy of the unit quad that adjustImageScaling scales and offsets; CUBE itself stays
     * unchanged and serves as the base for every refit.
     */
    private float[] mCube = VideoGroupFilter.CUBE.clone();
    private float mScale = 1.0f;
    private float mXTranslation;
    private float mYTranslation;
    private boolean mRecording;
    private boolean mVideoBlendMode;
    private RenderingListener mRenderingListener;
    private OnRecordingConfigureListener mRecordingConfigureListener;

    public WobbleRenderer(BaseFilter filter) {
        mFilter = filter;
        // Four bytes per float in native order, as GL reads client arrays; the texture buffer
        // holds four (s, t) pairs, eight floats.
        mGLCubeBuffer = ByteBuffer.allocateDirect(VideoGroupFilter.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLCubeBuffer.put(VideoGroupFilter.CUBE).position(0);
        mGLTextureBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // This only queues the first texture coordinate fill; the texture buffer is filled when
        // the first onDrawFrame runs the queued rescale.
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // The clear colour is read from the background fields only here, so setBackgroundColor
        // calls after surface creation reach the filter through onDraw's arguments but not
        // glClear.
        GLES20.glClearColor(mBackgroundRed, mBackgroundGreen, mBackgroundBlue, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        mFilter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(mFilter.getProgram());
        mFilter.onOutputSizeChanged(width, height);
        // Already on the GL thread, so the quad is refitted directly for the new size rather than
        // through the queue.
        adjustImageScaling();
    }

    /**
     * Runs queued work, latches video frames in video blend mode, draws, then tells the rendering
     * listener and, while recording, the recording listener.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued work runs before drawing so a new texture, filter or quad applies to this same
        // frame.
        runAll(mRunOnDraw);
        if (mVideoBlendMode) {
            // In video blend mode the filter latches its latest frame before each draw.
            mFilter.updateTexImage();
        }
        mFilter.onDraw(mGLTextureId, mGLCubeBuffer, mGLTextureBuffer, mBackgroundRed, mBackgroundGreen, mBackgroundBlue,
                mImageWidth, mImageHeight, 0, mFlipVertical);
        if (mRenderingListener != null) {
            mRenderingListener.onRendering(System.nanoTime());
        }
        if (mRecording && mRecordingConfigureListener != null) {
            // Hands over the source texture mGLTextureId, not the filtered result, together with
            // the EGL context current on this thread.
            mRecordingConfigureListener.onDrawFrame(EGL14.eglGetCurrentContext(), mGLTextureId);
        }
    }

    public void setBackgroundColor(float red, float green, float blue) {
        mBackgroundRed = red;
        mBackgroundGreen = green;
        mBackgroundBlue = blue;
    }

    private void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            // The lock is held while tasks run, so other threads adding work wait. A task that
            // queues more work on this thread re-enters the lock, and that work runs in the same
            // pass because the loop rechecks the queue.
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }

    public void setFilter(final BaseFilter filter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                final BaseFilter oldFilter = mFilter;
                mFilter = filter;
                // The old filter is destroyed only when it is a different object, so setting the
                // current filter again just re-initialises it if needed and resizes it.
                if (oldFilter != null && oldFilter != filter) {
                    oldFilter.destroy();
                }
                if (!mFilter.isInitialized()) {
                    mFilter.init();
                }
                // The new filter's program is made current before it is resized, so GL calls made
                // while it resizes act on that program.
                GLES20.glUseProgram(mFilter.getProgram());
                mFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            }
        });
    }

    public void deleteImage() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{mGLTextureId}, 0);
                // Later frames pass NO_TEXTURE to the filter until another bitmap is set.
                mGLTextureId = OpenGlUtils.NO_TEXTURE;
            }
        });
    }

    public void setImageBitmap(final Bitmap bitmap, final boolean recycle) {
        // A null bitmap is ignored and the current image stays.
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                mImageWidth = bitmap.getWidth();
                mImageHeight = bitmap.getHeight();
                mGLTextureId = OpenGlUtils.loadTexture(bitmap, mGLTextureId, recycle);
                // The image size is recorded first because the fit computed here depends on it.
                adjustImageScaling();
            }
        });
    }

    public void setScaleType(GLWRapper.ScaleType scaleType) {
        // Stored only; it takes effect at the next refit, triggered by a size change, a new
        // bitmap, setRotation or setImageScaleAndTranslation.
        mScaleType = scaleType;
    }

    /**
     * Scales the quad so the image keeps its aspect inside the output (CENTER_INSIDE) or covers it
     * (CENTER_CROP), then applies the zoom.
     */
    private void adjustImageScaling() {
        float outputWidth = mOutputWidth;
        float outputHeight = mOutputHeight;
        // With a quarter turn the image is drawn sideways, so it is fitted against the swapped
        // output sides.
        if (mRotation == Rotation.ROTATION_270 || mRotation == Rotation.ROTATION_90) {
            outputWidth = mOutputHeight;
            outputHeight = mOutputWidth;
        }
        float ratioX = 1.0f;
        float ratioY = 1.0f;
        // With no image or no output size yet, both ratios stay 1 and the quad fills the view.
        if (mImageWidth > 0 && mImageHeight > 0 && outputWidth > 0 && outputHeight > 0) {
            float ratio1 = outputWidth / mImageWidth;
            float ratio2 = outputHeight / mImageHeight;
            // Example: output 1080x1920 and image 1000x500 give ratios 1.08 and 3.84. Fitting
            // takes 1.08, so ratioX = 1080/1080 = 1 and ratioY = 540/1920 = 0.28125. CENTER_CROP
            // takes 3.84, so ratioX = 3840/1080 ≈ 3.56 and ratioY = 1. Any scale type other than
            // CENTER_CROP fits.
            float ratioMax = mScaleType == GLWRapper.ScaleType.CENTER_CROP ? Math.max(ratio1, ratio2) : Math.min(ratio1, ratio2);
            ratioX = Math.round(mImageWidth * ratioMax) / outputWidth;
            ratioY = Math.round(mImageHeight * ratioMax) / outputHeight;
        }
        float[] cube = VideoGroupFilter.CUBE;
        for (int i = 0; i < cube.length; i += 2) {
            // Zoom comes after the fit: each corner is scaled about the centre and then shifted,
            // so scale 2 with zero translation doubles the fitted quad around the middle.
            mCube[i] = cube[i] * ratioX * mScale + mXTranslation;
            mCube[i + 1] = cube[i + 1] * ratioY * mScale + mYTranslation;
        }
        mGLCubeBuffer.clear();
        mGLCubeBuffer.put(mCube).position(0);
        mGLTextureBuffer.clear();
        // Rotation and flips go into the texture coordinates, not into the quad.
        mGLTextureBuffer.put(TextureRotationUtil.getRotation(mRotation, mFlipHorizontal, mFlipVertical)).position(0);
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // The fields change at once, so the getters report the new values immediately; the buffer
        // rebuild waits for the GL thread because drawing reads those buffers.
        mRotation = rotation;
        mFlipHorizontal = flipHorizontal;
        mFlipVertical = flipVertical;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                adjustImageScaling();
            }
        });
    }

    public boolean isFlippedHorizontally() {
        return mFlipHorizontal;
    }

    public boolean isFlippedVertically() {
        return mFlipVertical;
    }

    /**
     * Zoom: the quad is scaled by scale and moved by the translation (2 = one view width/height).
     */
    public void setImageScaleAndTranslation(float scale, float translationX, float translationY) {
        // As with setRotation, the values are stored at once and the quad is rebuilt on the GL
        // thread.
        mScale = scale;
        mXTranslation = translationX;
        mYTranslation = translationY;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                adjustImageScaling();
            }
        });
    }

    public float getXTranslation() {
        return mXTranslation;
    }

    public float getYTranslation() {
        return mYTranslation;
    }

    public void enableRecording(boolean recording) {
        // Checked each frame; recording also needs a recording listener to be set.
        mRecording = recording;
    }

    public void enableVideoBlendMode(boolean videoBlendMode) {
        mVideoBlendMode = videoBlendMode;
    }

    public void setRenderingListener(RenderingListener listener) {
        mRenderingListener = listener;
    }

    public void setOnRecordingConfigureListener(OnRecordingConfigureListener listener) {
        mRecordingConfigureListener = listener;
    }
}
