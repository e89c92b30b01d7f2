/*
 * Chains filters so that each one's output texture becomes the next one's input. Nested groups are
 * expanded into mMergedFilters, a flat list that decides both the number of passes and the number
 * of framebuffers, while mFilters keeps the filters as added and is what init, resize and destroy
 * walk. onOutputSizeChanged must run before onDraw can draw anything, since it creates an
 * offscreen framebuffer and texture for every pass but the last. With several passes, the last one
 * draws to the default framebuffer; with a single filter, it draws to whatever target is bound.
 */
package com.peldanex.gl.effects;

import android.opengl.GLES20;

import com.peldanex.gl.BaseFilter;
import com.peldanex.gl.util.TextureRotationUtil;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after another through framebuffers (GPUImage's GPUImageFilterGroup); the
 * last one draws to the current target. Nested groups are flattened.
 */
public class BaseFilterGroup extends BaseFilter {

    protected List<BaseFilter> mFilters;
    /**
     * Flattened view of mFilters, rebuilt by updateMergedFilters; onDraw and the framebuffer count
     * both use this list.
     */
    protected List<BaseFilter> mMergedFilters;
    private int[] mFrameBuffers;
    private int[] mFrameBufferTextures;
    private final FloatBuffer mGLCubeBuffer;
    private final FloatBuffer mGLTextureBuffer;
    private final FloatBuffer mGLTextureFlipBuffer;

    public BaseFilterGroup() {
        this(null);
    }

    public BaseFilterGroup(List<BaseFilter> filters) {
        // The caller's list is kept, not copied; changes made to it outside addFilter show in
        // mMergedFilters only after updateMergedFilters runs.
        mFilters = filters != null ? filters : new ArrayList<BaseFilter>();
        updateMergedFilters();
        mGLCubeBuffer = floatBuffer(VideoGroupFilter.CUBE);
        mGLTextureBuffer = floatBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, false));
        // Two fixed coordinate sets for passes after the first: one upright and one flipped
        // vertically.
        mGLTextureFlipBuffer = floatBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void addFilter(BaseFilter filter) {
        if (filter == null) {
            // Null is ignored; every real addition re-flattens the pass list.
            return;
        }
        mFilters.add(filter);
        updateMergedFilters();
    }

    @Override
    public void onInit() {
        super.onInit();
        for (BaseFilter filter : mFilters) {
            // Only direct children are initialised; a nested group initialises its own children
            // from its onInit.
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        // Framebuffers go first, then the children, then this filter's own resources.
        destroyFramebuffers();
        for (BaseFilter filter : mFilters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    private void destroyFramebuffers() {
        if (mFrameBufferTextures != null) {
            GLES20.glDeleteTextures(mFrameBufferTextures.length, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
    }

    /**
     * One framebuffer per filter but the last, all at the new size.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        destroyFramebuffers();
        for (BaseFilter filter : mFilters) {
            filter.onOutputSizeChanged(width, height);
        }
        // There is one framebuffer fewer than there are passes: 3 merged filters need 2, and 0 or
        // 1 filters need none.
        int size = mMergedFilters.size() - 1;
        if (size <= 0) {
            return;
        }
        mFrameBuffers = new int[size];
        mFrameBufferTextures = new int[size];
        for (int i = 0; i < size; i++) {
            GLES20.glGenFramebuffers(1, mFrameBuffers, i);
            GLES20.glGenTextures(1, mFrameBufferTextures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i]);
            // Storage is allocated at the output size with no pixels uploaded; linear filtering
            // and edge clamping apply when the next pass samples it.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // Unbinding leaves texture 0 and the default framebuffer bound when the method
            // returns.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * Each filter reads the previous one's texture; intermediate passes use flipped coordinates,
     * the last one (drawn to the caller's target) the caller's.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        // Queued tasks run even when nothing is drawn.
        if (!isInitialized() || mMergedFilters.isEmpty()) {
            return;
        }
        int previousTexture = textureId;
        int size = mMergedFilters.size();
        for (int i = 0; i < size; i++) {
            BaseFilter filter = mMergedFilters.get(i);
            boolean isLast = i == size - 1;
            if (!isLast) {
                if (mFrameBuffers == null) {
                    // If the framebuffers were never created, the method returns before any pass
                    // draws.
                    return;
                }
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
                GLES20.glClearColor(0, 0, 0, 0);
            }
            if (i == 0) {
                // Only the first pass gets the caller's quad and texture coordinates, so zoom, fit
                // and rotation apply once; later passes cover the whole target.
                filter.onDraw(previousTexture, cubeBuffer, textureBuffer);
            } else if (isLast) {
                // The last pass uses flipped coordinates when the pass count is even: with 2
                // filters it reads the flipped set, with 3 the upright one. Passes between the
                // first and the last all use the upright set.
                filter.onDraw(previousTexture, mGLCubeBuffer, size % 2 == 0 ? mGLTextureFlipBuffer : mGLTextureBuffer);
            } else {
                filter.onDraw(previousTexture, mGLCubeBuffer, mGLTextureBuffer);
            }
            if (!isLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                // The texture just rendered into becomes the next pass's input.
                previousTexture = mFrameBufferTextures[i];
            }
        }
    }

    public void updateMergedFilters() {
        if (mMergedFilters == null) {
            mMergedFilters = new ArrayList<>();
        } else {
            mMergedFilters.clear();
        }
        for (BaseFilter filter : mFilters) {
            if (filter instanceof BaseFilterGroup) {
                ((BaseFilterGroup) filter).updateMergedFilters();
                mMergedFilters.addAll(((BaseFilterGroup) filter).mMergedFilters);
            } else {
                mMergedFilters.add(filter);
            }
        }
    }
}
