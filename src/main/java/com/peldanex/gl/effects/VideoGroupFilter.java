/*
 * Renders each video frame through a fixed chain of offscreen GL passes, then draws the result to
 * the current target through an animation filter. The passes run in this order when active:
 * motion, adjustment, glitch, overlay video layer, PNG sequence layers. Each pass writes into its
 * own framebuffer slot and hands that texture to the next. Framebuffers are sized from the motion
 * filter's output size, so the motion filter must be set before output-size changes. The remaining
 * public methods forward settings and playback control (start, pause, release) to the owned
 * sub-filters and to the players of their layers.
 */
package com.peldanex.gl.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.peldanex.application.GLApplication;
import com.peldanex.gl.BaseFilter;
import com.peldanex.gl.GLGlitchFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import com.peldanex.gl.anim.AnimationFilter;
import com.peldanex.gl.anim.GLOverlayFilter;
import com.peldanex.gl.util.ResolutionConstants;
import com.peldanex.gl.util.TextureRotationUtil;
import com.peldanex.models.Layer;
import com.peldanex.opengl.video.GLPngFilter;
import com.dorroro.adjustment.Adjustment;
import com.dorroro.adjustment.AdjustmentState;
import com.dorroro.adjustment.AdjustmentFilter;
import com.dorroro.keyframes.Saveable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoGroupFilter extends BaseFilter {

    /**
     * Full-screen quad in clip space, in triangle-strip order: bottom-left, bottom-right,
     * top-left, top-right.
     */
    public static final float CUBE[] = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f,};
    protected int animationMode = 0;
    int glitchMode = 0;
    /**
     * When true, output sizes are halved for the offscreen passes and the viewport is doubled
     * again before the final draw; enableOriginalRendering clears it.
     */
    protected boolean lowResMode = true;
    /**
     * Parallel arrays with one entry per merged filter: framebuffer i renders into texture i.
     * onDraw uses fixed slots 0 to 4, so at least five entries are needed.
     */
    private int[] mFrameBufferTextures, mFrameBuffers;
    private List<BaseFilter> mFilters;
    /**
     * Snapshot of mFilters, rebuilt by updateMergedFilters; its size decides how many framebuffers
     * initFrameBuffers creates.
     */
    private List<BaseFilter> mMergedFilters;
    private FloatBuffer mGLCubeBuffer;
    private final FloatBuffer mGLTextureFlipBuffer;
    private MotionFilter motionFilter;
    private AnimationFilter animationFilter;
    private GLOverlayFilter glOverlayFilter;
    private AdjustmentFilter glAdjustmentFilter;
    private GLGlitchFilter glGlitchFilter;
    private GLPngFilter glPngFilter;
    private boolean isPlaying;
    /**
     * Set only by the int-only constructor; onDestroy frees framebuffers and child filters only
     * when it is true.
     */
    private boolean destroy;
    private boolean isPrepared;

    public VideoGroupFilter() {
        this(null, 0);
    }

    private boolean adjustmentEnabled() {
        return glAdjustmentFilter != null;
    }

    private boolean isGlitchEnabled() {
        // Reads the mode from the glitch filter itself rather than the glitchMode field, so a mode
        // of 0 or below skips the glitch pass.
        return glGlitchFilter != null && glGlitchFilter.getGlitchMode() > 0;
    }

    private boolean isPrepared() {
        // True only when an overlay layer exists and setPrepared(true) was called; it selects the
        // overlay pass and the motion pass's texture coordinates.
        return glOverlayFilter.isOverlayAdded() && isPrepared;
    }

    private boolean wobbleEnabled() {
        return motionFilter != null;
    }

    public boolean addAPngLayer(Layer layer, Bitmap bitmap, GLOverlayFilter.LayerGeneratedListener layerGeneratedListener) {
        // The premium hook runs before the layer is handed to the PNG filter, so it fires even if
        // adding fails.
        handleElementsProLimit(layer.isPremium);
        return glPngFilter.addPngLayer(layer, bitmap, layerGeneratedListener);
    }

    public void addFilter(BaseFilter baseFilter) {
        // A null filter is ignored, which leaves the merged list and the framebuffer count
        // unchanged.
        if (baseFilter == null) {
            return;
        }
        mFilters.add(baseFilter);
        // Rebuilds the merged list, but framebuffers are only resized on the next initFrameBuffers
        // call, for example through onOutputSizeChanged.
        updateMergedFilters();
    }

    public boolean addOverlayLayer(Layer layer, GLOverlayFilter.LayerGeneratedListener layerGeneratedListener) {
        return glOverlayFilter.addOverlayLayer(layer, layerGeneratedListener);

    }

    public Layer createAndVerifyLayer(Context context, String str) {
        return glOverlayFilter.createAndVerifyLayer(context, str);
    }


    protected void destroyFramebuffers() {
        // Each array is nulled after deletion, so calling this twice, or before any allocation,
        // does nothing.
        if (mFrameBufferTextures != null) {
            GLES20.glDeleteTextures(mFrameBufferTextures.length, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
    }

    public void enableOriginalRendering() {
        this.lowResMode = false;
    }

    public Adjustment getAdjustment() {
        // Returns null while no adjustment filter exists. Callers that need a value must handle
        // that case.
        return adjustmentEnabled() ? glAdjustmentFilter.getClipAdjustment().getAdjustment() : null;
    }

    public int getAdjustmentProgress() {
        return adjustmentEnabled() ? glAdjustmentFilter.getClipAdjustment().getSelectedValue() : 0;
    }

    public Saveable.OptionsType getAdjustmentType() {
        return adjustmentEnabled() ? glAdjustmentFilter.getClipAdjustment().getSelectedOption() : Saveable.OptionsType.NONE;
    }
    public int getAnimationMode() {
        return animationMode;
    }

    public List<Layer> getApngLayer() {
        return glPngFilter.getLayer();
    }

    public AdjustmentState getClipAdjustment() {
        return glAdjustmentFilter.getClipAdjustment();
    }

    public Saveable.OptionsType getFilterType() {
        return glAdjustmentFilter.getClipAdjustment().getAdjustment().getOptionsType();
    }

    public List<BaseFilter> getFilters() {
        return this.mFilters;
    }

    public GLPngFilter getGlPngFilter() {
        return glPngFilter;
    }

    public GLGlitchFilter getGlitchFilter() {
        return glGlitchFilter;
    }

    public int getGlitchMode() {
        return this.glitchMode;
    }

    public float getGlitchSpeed() {
        return this.glGlitchFilter.getGlitchSpeed();
    }

    public MotionFilter getMotionFilter() {
        return this.motionFilter;
    }

    public GLOverlayFilter getOverlayFilter() {
        return this.glOverlayFilter;
    }

    public Layer getOverlayLayer() {
        return this.glOverlayFilter.getLayer();
    }

    public float[] getPerspectiveArray() {
        return this.glOverlayFilter.getPerspectiveArray();
    }

    public int getSpeed() {
        // The animation speed is truncated toward zero by the int cast, so 2.9 becomes 2.
        return (int) this.animationFilter.getSpeed();
    }

    public float getTilt() {
        return this.animationFilter.getTilt();
    }

    public void initFrameBuffers() {
        int size;
        // Deletes any previous set first, so resizing does not leave old GL objects behind.
        if (this.mFrameBuffers != null) {
            destroyFramebuffers();
        }
        List<BaseFilter> list = this.mMergedFilters;
        // Creates nothing when there are no merged filters, which leaves mFrameBuffers null and
        // makes onDraw return early.
        if (list != null && list.size() > 0 && (size = this.mMergedFilters.size()) != 0) {
            this.mFrameBuffers = new int[size];
            this.mFrameBufferTextures = new int[size];
            for (int i = 0; i < size; i++) {
                GLES20.glGenFramebuffers(1, this.mFrameBuffers, i);
                GLES20.glGenTextures(1, this.mFrameBufferTextures, i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.mFrameBufferTextures[i]);
                // Allocates an empty RGBA texture at the motion filter's output size. This
                // dereferences motionFilter, so it must be set before this runs.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.motionFilter.getOutputWidth(), this.motionFilter.getOutputHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                // Attaches texture i as the colour target of framebuffer i. Both bindings are
                // reset to 0 afterwards so later GL calls do not write into this framebuffer by
                // accident.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mFrameBuffers[i]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.mFrameBufferTextures[i], 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        }
    }

    public boolean isOverlayAdded() {
        return this.glOverlayFilter.isOverlayAdded();
    }

    public boolean isPngSequnceAdded() {
        // Counts the PNG filter's layers; any layer at all enables the PNG pass in onDraw.
        return this.glPngFilter.getLayer().size() > 0;
    }

    @Override
    public void onDestroy() {
        // Instances built without the int-only constructor skip this cleanup, and their child
        // filters and framebuffers stay alive here.
        if (destroy) {
            destroyFramebuffers();
            for (BaseFilter baseFilter : mFilters) {
                baseFilter.destroy();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onDraw(int TextureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, float r, float g, float b, float width, float height, float blur, Boolean flip) {

        // Queued tasks run before the early returns, so they still run on frames that draw
        // nothing.
        runPendingOnDrawTasks();
        if (!isInitialized() || mFrameBuffers == null || mFrameBufferTextures == null) {
            return;
        }

        // Skips drawing entirely unless more than one filter is merged and more than one
        // framebuffer exists.
        if (mMergedFilters == null || mMergedFilters.size() <= 1 || mFrameBuffers.length <= 1) {
            return;
        }

        // Tracks the texture produced by the latest pass; each active pass reads it and replaces
        // it with its own framebuffer texture.
        int previousTexture = TextureId;

        if (lowResMode) {
            // In low-res mode the passes render at the halved output size. For example, a
            // 1080x1920 output gives 540x960 offscreen passes.
            GLES20.glViewport(0, 0, motionFilter.getOutputWidth(), motionFilter.getOutputHeight());
        }

        if (wobbleEnabled()) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mFrameBuffers[1]);
            GLES20.glClearColor(ResolutionConstants.getConfig().getRendererColor(0), ResolutionConstants.getConfig().getRendererColor(1), ResolutionConstants.getConfig().getRendererColor(2), 1.0f);
            // The motion pass uses the flipped texture coordinates once the overlay is prepared,
            // and the caller's texture buffer before that.
            motionFilter.onDraw(previousTexture, mGLCubeBuffer, isPrepared() ? mGLTextureFlipBuffer : textureBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            previousTexture = mFrameBufferTextures[1];
        }

        if (adjustmentEnabled()) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mFrameBuffers[3]);
            GLES20.glClearColor(ResolutionConstants.getConfig().getRendererColor(0), ResolutionConstants.getConfig().getRendererColor(1), ResolutionConstants.getConfig().getRendererColor(2), 1.0f);
            glAdjustmentFilter.onDraw(previousTexture, mGLCubeBuffer, mGLTextureFlipBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            previousTexture = mFrameBufferTextures[3];
        }

        if (isGlitchEnabled()) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mFrameBuffers[4]);
            GLES20.glClearColor(ResolutionConstants.getConfig().getRendererColor(0), ResolutionConstants.getConfig().getRendererColor(1), ResolutionConstants.getConfig().getRendererColor(2), 1.0f);
            glGlitchFilter.onDraw(previousTexture, mGLCubeBuffer, mGLTextureFlipBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            previousTexture = mFrameBufferTextures[4];
        }

        // Pending overlay work is flushed before isPrepared is checked, so a layer added this
        // frame can already be drawn.
        glOverlayFilter.runPendingTasks();
        if (isPrepared()) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mFrameBuffers[0]);
            Layer layer = glOverlayFilter.getLayer();
            // Blends the overlay layer's own texture with the chain's current texture, using the
            // layer view's texture coordinates.
            glOverlayFilter.onDraw(layer.textureId, previousTexture, mGLCubeBuffer, layer.textureView.getTextureBuffer());
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            previousTexture = mFrameBufferTextures[0];
        }

        glPngFilter.runPendingTasks();
        if (isPngSequnceAdded()) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mFrameBuffers[2]);
            glPngFilter.onDraw(previousTexture, mGLCubeBuffer, mGLTextureFlipBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            previousTexture = mFrameBufferTextures[2];
        }

        if (lowResMode) {
            // Restores the full viewport before the final draw. With integer halving, an odd size
            // such as 1081 becomes 540 and then 1080.
            GLES20.glViewport(0, 0, motionFilter.getOutputWidth() * 2, motionFilter.getOutputHeight() * 2);
        }

        // Final pass with no framebuffer bound, so it draws to whatever target the caller set up,
        // using the caller's cube buffer and colour and blur parameters.
        this.animationFilter.onDraw(previousTexture, cubeBuffer, mGLTextureFlipBuffer, r, g, b, width, height, blur, false);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Initialises only the filters that are not yet initialised, so a filter shared with
        // another group is not set up twice.
        for (BaseFilter baseFilter : mFilters) {
            if (!baseFilter.isInitialized()) {
                baseFilter.init();
            }
        }
        AnimationFilter animationFilter2 = this.animationFilter;
        // The animation filter is not in mFilters, so it is initialised separately here.
        if (animationFilter2 != null && !animationFilter2.isInitialized()) {
            this.animationFilter.onInit();
        }
    }

    @Override
    public void onOutputSizeChanged(int i, int i2) {
        // The base class receives the full size; only the motion and animation filters, and
        // through them the framebuffers, get the halved size.
        super.onOutputSizeChanged(i, i2);
        if (lowResMode) {
            i /= 2;
            i2 /= 2;
        }

        BaseFilter motionFilter = this.motionFilter;
        if (motionFilter != null) {
            motionFilter.onOutputSizeChanged(i, i2);
        }

        this.animationFilter.onOutputSizeChanged(i, i2);
        // Reallocates framebuffers at the new motion output size; without this the offscreen
        // textures would keep the old dimensions.
        initFrameBuffers();
    }

    public void pause() {
        if (isOverlayAdded()) {
            getOverlayLayer().mVideoPlayerInternal.pause();
        }
        // Pauses every PNG layer's player as well as the overlay player, then stops the animation
        // and glitch timing.
        if (getApngLayer() != null) {
            for (Layer layer : getApngLayer()) {
                layer.mVideoPlayerInternal.pause();
            }
        }

        this.animationFilter.setPlaying(false);
        this.glGlitchFilter.setPlaying(false);
    }

    public void release() {
        if (isOverlayAdded()) {
            // The overlay player is stopped before it is released; PNG layer players are released
            // directly.
            getOverlayLayer().mVideoPlayerInternal.stop();
            getOverlayLayer().mVideoPlayerInternal.release();
        }
        if (getApngLayer() != null) {
            for (Layer layer : getApngLayer()) {
                layer.mVideoPlayerInternal.release();
            }
        }
    }

    public void reset() {
        if (isOverlayAdded()) {
            Layer layer = this.glOverlayFilter.getLayer();
            GLOverlayFilter gLOverlayFilter = this.glOverlayFilter;
            // Replaces the overlay layer's texture view with a new one created by the overlay
            // filter.
            layer.textureView = gLOverlayFilter.createTextureView(gLOverlayFilter.getLayer());
        }
    }

    public void resetAnimation() {
        this.animationFilter.resetAnimations();
        this.glGlitchFilter.resetAnimations();
    }

    public void setAdjustment(Adjustment adjustment) {
        if (adjustmentEnabled()) {
            // The selected option is set before the adjustment is stored, and levels are
            // recomputed last so they reflect both.
            glAdjustmentFilter.setSelectedOption(adjustment.getOptionsType());
            glAdjustmentFilter.getClipAdjustment().setAdjustment(adjustment);
            glAdjustmentFilter.updateLevels();

            // The premium hook reads the adjustment just stored, not the argument directly.
            handleAdjustmentProLimit(getAdjustment().isPremium());
        }
    }

    public void setAdjustmentProgress(int i) {
        if (adjustmentEnabled()) {
            this.glAdjustmentFilter.getClipAdjustment().setSelectedValue(i);
            this.glAdjustmentFilter.updateLevels();

            handleAdjustmentProLimit(getAdjustment().isPremium());
        }
    }

    public void setAdjustmentType(Saveable.OptionsType optionsType) {
        if (adjustmentEnabled()) {
            this.glAdjustmentFilter.getClipAdjustment().setSelectedOption(optionsType);
        }
    }

    public void setAnimationMode(int i) {
        this.animationMode = i;
        // The animation filter is rebuilt for the new mode as well as the field being stored.
        this.animationFilter.reinit(i);
    }

    public void setAnimationValues() {
        animationFilter.setAnimationValues();
    }

    public void setBitmapHeight(int i) {
        // The same height goes to the overlay, PNG and animation filters so their layouts agree.
        this.glOverlayFilter.setBitmapHeight(i);
        this.glPngFilter.setBitmapHeight(i);
        this.animationFilter.setHeight(i);
    }

    public void setBitmapWidth(int i) {
        this.glOverlayFilter.setBitmapWidth(i);
        this.glPngFilter.setBitmapWidth(i);
        this.animationFilter.setWidth(i);
    }

    public void setFilterType(Saveable.OptionsType optionsType) {
        this.glAdjustmentFilter.setSelectedOption(optionsType);
    }

    public void setGlitchFilter(GLGlitchFilter gLGlitchFilter) {
        this.glGlitchFilter = gLGlitchFilter;
    }

    public void setGlitchMode(int i, float f, boolean z) {
        this.glitchMode = i;
        // The glitch filter is rebuilt for the new mode before its premium flag and speed are
        // applied.
        this.glGlitchFilter.reinit(i);
        this.glGlitchFilter.setPremium(z);
        this.glGlitchFilter.setGlitchSpeed(f);

        handleGlitchProLimit(z);
    }

    public void setImage(Bitmap bitmap) {
        this.animationFilter.setImage(bitmap);
    }

    public void setIsPlaying(boolean z) {
        this.isPlaying = z;
        this.animationFilter.setPlaying(z);
        this.glGlitchFilter.setPlaying(z);
    }

    public void setMotionFilter(MotionFilter motionFilter2) {
        // Rebuilds the filter list in a fixed order: adjustment, glitch, overlay, PNG, then the
        // motion filter through addFilter, which also refreshes the merged list. A null motion
        // filter leaves four entries.
        this.motionFilter = motionFilter2;
        this.mFilters.clear();
        this.mFilters.add(this.glAdjustmentFilter);
        this.mFilters.add(this.glGlitchFilter);
        this.mFilters.add(this.glOverlayFilter);
        this.mFilters.add(this.glPngFilter);
        addFilter(motionFilter2);
    }

    public void setPrepared(boolean prepared) {
        this.isPrepared = prepared;
    }

    /**
     * Each filter is checked for null before use, so this can be called before either filter is
     * set.
     */
    public void setProgress(float f) {
        AnimationFilter animationFilter2 = this.animationFilter;
        if (animationFilter2 != null) {
            animationFilter2.setProgress(f);
        }
        GLGlitchFilter gLGlitchFilter = this.glGlitchFilter;
        if (gLGlitchFilter != null) {
            gLGlitchFilter.updateProgress();
        }
    }

    public void setSpeed(int i) {
        AnimationFilter animationFilter2 = this.animationFilter;
        if (animationFilter2 != null) {
            animationFilter2.setSpeed(i);
        }
    }

    public void setTilt(float f) {
        this.animationFilter.setTilt(f);
    }


    public void setWatermark(Bitmap bitmap) {
        this.animationFilter.setWatermark(bitmap);
    }

    public boolean shouldUpdateMinDuration() {
        for (Layer layer : this.glPngFilter.getLayer()) {
            // True as soon as any PNG layer's minimum duration is over 2000. An empty layer list
            // returns false.
            if (layer.minimumDuration > 2000.0f) {
                return true;
            }
        }
        return false;
    }

    public void start() {
        // Mirrors pause: starts the overlay player and every PNG layer player, then resumes the
        // animation and glitch timing.
        if (isOverlayAdded()) {
            getOverlayLayer().mVideoPlayerInternal.start();
        }
        if (getApngLayer() != null) {
            for (Layer layer : getApngLayer()) {
                layer.mVideoPlayerInternal.start();
            }
        }
        this.animationFilter.setPlaying(true);
        this.glGlitchFilter.setPlaying(true);
    }

    public void updateApngFrame(UUID uuid, Bitmap bitmap, boolean z) {
        this.glPngFilter.updateApngFrame(uuid, bitmap, z);
    }

    public void updateApngLayer() {
        this.glPngFilter.updateLayer();
    }

    public void updateLayer() {
        this.glOverlayFilter.updateLayer();
        this.glPngFilter.updateLayer();
    }

    public void updateMergedFilters() {
        if (mFilters == null) {
            return;
        }
        if (mMergedFilters == null) {
            // Created on first use; after that it is cleared and refilled in place, so existing
            // references to it stay valid.
            mMergedFilters = new CopyOnWriteArrayList<>();
        } else {
            mMergedFilters.clear();
        }
        for (BaseFilter baseFilter : mFilters) {
            mMergedFilters.add(baseFilter);
        }
    }

    @Override
    public void updateTexImage() {
        // Only the overlay filter's texture image is refreshed here.
        GLOverlayFilter gLOverlayFilter = this.glOverlayFilter;
        if (gLOverlayFilter != null) {
            gLOverlayFilter.updateTexImage();
        }
    }

    public VideoGroupFilter(List<BaseFilter> list, int animationMode) {
        mFilters = list;
        // A null list gets a fresh empty list and leaves mMergedFilters null until the first
        // addFilter call. A given list is merged right away.
        if (mFilters == null) {
            mFilters = new CopyOnWriteArrayList<>();
        } else {
            updateMergedFilters();
        }

        // Direct buffer at four bytes per float in native byte order, as GL vertex attribute
        // pointers expect.
        mGLCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLCubeBuffer.put(CUBE).position(0);

        // Normal rotation with a vertical flip, used as the texture coordinates for most passes.
        float[] TEXTURE_NO_ROTATION = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        mGLTextureFlipBuffer = ByteBuffer.allocateDirect(TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLTextureFlipBuffer.put(TEXTURE_NO_ROTATION).position(0);

        this.animationMode = animationMode;
        // The animation filter comes from the application instance for the requested mode; the
        // other sub-filters are created new for each group.
        this.animationFilter = GLApplication.getInstance().getAnimationFilter(animationMode);
        this.glOverlayFilter = new GLOverlayFilter();
        this.glPngFilter = new GLPngFilter();
        this.glAdjustmentFilter = new AdjustmentFilter(Saveable.OptionsType.FILTER_NONE);
        this.glGlitchFilter = new GLGlitchFilter();
    }

    public int getAdjustmentProgress(Saveable.OptionsType optionsType) {
        // Reads the stored value for the given option, or 0 while no adjustment filter exists.
        return adjustmentEnabled() ? glAdjustmentFilter.getClipAdjustment().getOptionValue(optionsType) : 0;
    }

    public void setAnimationMode(int i, boolean z) {
        setAnimationMode(i);
        // Applies the new mode first, then the premium flag to the rebuilt animation filter.
        this.animationFilter.setPremium(z);

        handleCameraFXProLimit(z);
    }

    public void updateLayer(Layer layer) {
        // Video layers refresh the overlay filter, and every other layer goes to the PNG filter.
        if (layer.isVideo()) {
            this.glOverlayFilter.updateLayer();
        } else {
            this.glPngFilter.updateLayer(layer);
        }

    }

    public VideoGroupFilter(int animationMode) {
        this(null, animationMode);
        // Only this constructor enables cleanup in onDestroy.
        destroy = true;
    }

    /**
     * Empty hook that runs after premium-affecting changes; subclasses may override it to react to
     * the premium flag.
     */
    protected void handleAdjustmentProLimit(boolean premium) {
    }

    protected void handleCameraFXProLimit(boolean premium) {
    }

    protected void handleElementsProLimit(boolean premium) {
    }

    protected void handleGeometryProLimit(boolean premium) {
    }

    protected void handleGlitchProLimit(boolean premium) {
    }

    protected void handleOverlayProLimit(boolean premium) {
    }
}
