package com.peldanex.ui.view;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.cleanup.SessionCleanup;
import com.peldanex.R;
import com.peldanex.gl.anim.TextureMovieEncoder;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.gl.anim.WobbleRenderer;
import com.peldanex.gl.util.ScaleUtils;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.jni.OpenCVMotionFilter;
import com.peldanex.managers.AnimationController;
import com.peldanex.managers.DeviceResourceManager;
import com.peldanex.models.Layer;
import com.peldanex.models.Options;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.activities.EditorActivity;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.ui.view.customviews.LockedSeekBar;
import com.peldanex.ui.view.customviews.UiControlTools;
import com.peldanex.ui.view.sliderbox.DismissableSliderView;
import com.peldanex.util.GLVideoGroupFilter;
import com.peldanex.util.anim.CustomAnim;
import com.peldanex.util.enums.TouchMode;
import com.peldanex.util.feed.Enums;
import com.ralnoza.player.AndOrAudioMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class EditorView extends RelativeLayout implements View.OnTouchListener,
        WobbleRenderer.OnRecordingConfigureListener,
        TextureMovieEncoder.FrameEncodedListener,
        ExportDialog.OnVideoSavedListener, LockedSeekBar.OnSeekbarChangeListener,
        SurfaceTexture.OnFrameAvailableListener, OverlayView.ILayerView,
        Interfaces.OnFilterClickListener, LockedSeekBar.OnSeekbarFinalValueListener,
        Interfaces.OnSavedListener, Interfaces.OnProgressUpdateListener {

    private int mBitmapWidth,/* original bitmap dimens*/
            mBitmapHeight,
            mFrameCount,/* based on speed*/
    mSelectedWidth,
            mSelectedHeight;
    /* used for delta and other conversions*/
    int mActualFrameCount;
    // Main GL surface
    protected WobbleGLView mGLView;
    // Motion filter
    private OpenCVMotionFilter mMotionFilter;
    // encoder
    private TextureMovieEncoder mVideoEncoder;
    // control
    private boolean isConfigured = false;
    private boolean mInit = true;
    // Touch options
    private TouchMode mTouchMode = TouchMode.IGNORE;
    private TouchMode mSelectedUiButton = null;
    private boolean mPinchZoomEnabled = false;
    private float mZoomCentreX = 0, mZoomCentreY = 0;
    private float mXScaleFactor = 1.0f, mYScaleFactor = 1.0f;
    private float mUpdatedViewWidth = 0, mUpdatedViewHeight = 0;
    protected int mViewWidth, mViewHeight;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mIsSaved = true;
    private ScaleUtils mScaleUtils;
    private int arrowLengthProgress = 30;

    // File
    private File mOutputFile;
    private LinearLayout animationOptions;

    private ArrayList<UiControlTools.UiControlItem> animationControls;
    BaseActivity mContext;
    private EditFragment mFragment;

    // Mask data
    private WobbleMaskView mWobbleMaskView;
    // Selected layer
    private Layer mCurrentLayer;

    /*
     * Various views
     *
     */
    private OverlayEditView overlayEditView;
    private DismissableSliderView wobbleTypeSliderView = null;
    private VFXView mVFXView;
    private GlitchView glitchView;

    private boolean launchSavePage;
    private Bitmap mOriginalBitmap;
    private Bitmap mBitmap, mMaskBitmap;
    private AndOrAudioMediaPlayer audioPlayerInternal;
    private OverlayView overlayView;
    private Bitmap mStabBitmap = null;
    private Bitmap mThumbBitmap;
    private boolean animate;
    GLVideoGroupFilter videoLayerGroupFilter;
    private TextView selectedAdjustentValue;

    public void inflateApngEditMode() {
        wobbleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
            @Override
            public View getPopulatedView() {
                overlayEditView = new OverlayEditView(mContext, mFragment, EditorView.this, new OverlayEditView.ElementEditListener() {
                    @Override
                    public int deleteLayer(Layer layer) {
                        // Any deletion marks the work unsaved. The order matters: remove the
                        // layer, rebuild the APNG layer, then render.
                        mIsSaved = false;
                        // Delete this particular layer
                        videoLayerGroupFilter.getApngLayer().remove(layer);
                        videoLayerGroupFilter.updateApngLayer();
                        mGLView.requestRender();
                        // Removing the last layer closes the slider and returns to the PNG
                        // options.
                        if (videoLayerGroupFilter.getApngLayer().size() == 0) {
                            wobbleTypeSliderView.dismiss();
                            inflatePNGOptions();
                        }
                        setCurrentLayer(null);
                        // The caller receives the number of layers left after the removal.
                        return videoLayerGroupFilter.getApngLayer().size();
                    }

                    @Override
                    public List<Layer> getLayerList() {
                        return videoLayerGroupFilter.getApngLayer();
                    }

                    @Override
                    public void setCurrentLayer(Layer layer) {
                        mCurrentLayer = layer;
                        showHideSeekBar();
                        invalidateView();
                    }
                });
                return overlayEditView.getPopulatedView();
            }

            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        View view = wobbleTypeSliderView.getPopulatedView();
        // If there is no populated view, the toolbar, the touch mode and the brush stay as they
        // were.
        if (view != null) {
            mFragment.getBottomToolbarSlider().removeAllViews();
            mFragment.getBottomToolbarSlider().addView(view);
            CustomAnim.showSlider(mFragment);
            mTouchMode = TouchMode.PNG;
            showHideSeekBar();
            mFragment.showHideBrush(true);
            invalidateView();
        }
    }

    public void initAudio() {
        String audio = DeviceResourceManager.getStringPreferences(mContext, "PREFF_AUDIO");
        if (TextUtils.isEmpty(audio))
            try {
                fetchData(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        else {
            long last = DeviceResourceManager.getLongPreferences(mContext, "PREFF_AUDIO_LAST_FETCHED", 0);
            // 24*60*60*1000 is 86,400,000 ms, which is one day and fits in an int. Cached data
            // older than that is fetched again.
            if ((System.currentTimeMillis() - last) > (24 * 60 * 60 * 1000)) {
                fetchData(2);
            }
        }
    }

    public void initElements() {
        String apng = DeviceResourceManager.getStringPreferences(mContext, "pref_apng");
        if (TextUtils.isEmpty(apng))
            try {
                fetchData(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        else {
            // The same one-day rule applies here. Only an empty cache wraps the fetch in a catch.
            long last = DeviceResourceManager.getLongPreferences(mContext, "PREFF_APNG_LAST_FETCHED", 0);
            if ((System.currentTimeMillis() - last) > (24 * 60 * 60 * 1000)) {
                fetchData(1);
            }
        }
    }

    public void initFrameCount() {
        int speed = mFragment.getSpeed();
        // Speeds 5 to 1 map to 30, 36, 60, 90 and 180 frames, so a slower speed means more frames.
        // Any other speed leaves the previous counts, which are still passed on below.
        switch (speed) {
            case 5:
                mFrameCount = 30;
                mActualFrameCount = 30;
                break;
            case 4:
                mFrameCount = 36;
                mActualFrameCount = 36;
                break;
            case 3:
                mFrameCount = 60;
                mActualFrameCount = 60;
                break;
            case 2:
                mFrameCount = 90;
                mActualFrameCount = 90;
                break;
            case 1:
                mFrameCount = 180;
                mActualFrameCount = 180;
                break;
        }
        // Pass the frame count on to the animation controller
        AnimationController.getInstance().setFrameCount(mFrameCount);
    }

    public void initOverlay() {
        String jsonString = DeviceResourceManager.getStringPreferences(mContext, "PREFF_OVERLAY");
        if (TextUtils.isEmpty(jsonString))
            try {
                fetchData(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        else {
            // The same one-day rule applies here. Only an empty cache wraps the fetch in a catch.
            long last = DeviceResourceManager.getLongPreferences(mContext, "PREFF_OVERLAY_LAST_FETCHED", 0);
            if ((System.currentTimeMillis() - last) > (24 * 60 * 60 * 1000)) {
                fetchData(0);
            }
        }
    }

    public boolean isMask() {
        // Mask modes count only while in animation mode.
        if (!isAnimation())
            return false;

        return (mTouchMode == TouchMode.MANUAL_ERASE_MODE
                || mTouchMode == TouchMode.MANUAL_SELECT_MODE
        );
    }

    public boolean isMotionPointsDrawn() {
        return (mMotionFilter != null
                && mMotionFilter.getDynamicTraingleCount() > 0);
    }

    public boolean isSaved() {
        return mIsSaved;
    }

    public boolean isTools() {
        return (mSelectedUiButton == TouchMode.AUDIO
                || mSelectedUiButton == TouchMode.EFFECTS
                || mSelectedUiButton == TouchMode.GLITCH
                || mSelectedUiButton == TouchMode.FILTER
                || mSelectedUiButton == TouchMode.ADJUSTMENT);
    }

    public boolean isTransformMode() {
        return (mCurrentLayer != null
                && (isOverlayMode() || isPNGMode()));
    }

    public void launchSavePage(boolean launch) {
        launchSavePage = launch;
    }

    public void notifyOnResume(boolean shown) {
        if (shown) {
            // if the payment status has changed the options in the main panel must be refreshed
            if (isAnimation()) {
                if (animationOptions != null) {
                    // Each control is looked up by using its list position as its view id.
                    // Controls without a textPro view are skipped entirely.
                    for (int i = 0; i < animationControls.size(); i++) {
                        // If its geometry motion and non premium show pro
                        int id = i;
                        View view = animationOptions.findViewById(id);
                        TextView textView = (TextView) view.findViewById(R.id.textPro);
                        if (textView != null) {
                            TouchMode touchMode = animationControls.get(i).touchMode;
                            if (touchMode == TouchMode.TOUCH_MOTION_GEOMETRY
                                    && !PurchaseManager.getInstance().isPremium()) {
                                textView.setVisibility(View.VISIBLE);
                            } else {
                                textView.setVisibility(View.GONE);
                                // The selected state is refreshed only for items that are not
                                // showing the pro badge.
                                view.setSelected(touchMode == mTouchMode);
                            }
                        }
                    }
                }
            }
        }
        // if already inflated, refresh the sliders
        if (wobbleTypeSliderView != null
                && wobbleTypeSliderView.isVisible()) {
            if (mTouchMode == TouchMode.OVERLAY
                    && overlayView != null) {
                overlayView.refresh();
            } else if (mTouchMode == TouchMode.EFFECTS
                    && mVFXView != null) {
                mVFXView.refresh();
            } else if (mTouchMode == TouchMode.GLITCH
                    && glitchView != null) {
                glitchView.refresh();
            }
        }
        // The options are re-inflated on every resume, whether or not the panel was shown.
        inflateOptions();
    }

    public void onDestroy() {

        // Playback is stopped before release. Failures are caught, so the rest of the cleanup
        // still runs.
        if (audioPlayerInternal != null) {
            try {
                if (audioPlayerInternal.isPlaying())
                    audioPlayerInternal.stop();
                audioPlayerInternal.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            videoLayerGroupFilter.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The isRecycled checks allow any bitmap to be absent or already freed.
        if (mOriginalBitmap != null && !mOriginalBitmap.isRecycled())
            mOriginalBitmap.recycle();
        if (mBitmap != null && !mBitmap.isRecycled())
            mBitmap.recycle();
        if (mMaskBitmap != null && !mMaskBitmap.isRecycled())
            mMaskBitmap.recycle();
        if (mStabBitmap != null && !mStabBitmap.isRecycled())
            mStabBitmap.recycle();
        if (mThumbBitmap != null && !mThumbBitmap.isRecycled())
            mThumbBitmap.recycle();
        if (mMotionFilter != null)
            mMotionFilter.delete();
        if (mWobbleMaskView != null)
            mWobbleMaskView.onDestroy();
        // The shared controller and the session state are released last, after this view's own
        // resources.
        AnimationController.getInstance().release();
        SessionCleanup.release();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The selection or layer border is drawn only while the animation is stopped.
        if (!isAnimating()) {
            if (isAnimation()) {
                // Draw the boundary
                drawSelection(canvas);
            } else if (isTransformMode()) {
                drawBorder(canvas, mCurrentLayer.textureView);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void onDrawFrame(EGLContext context, int textureid) {
        // Recording starts on the first rendered frame, because the EGL context that the encoder
        // shares only arrives here. Every later frame only updates the blend texture.
        if (!isConfigured) {
            isConfigured = true;

            mVideoEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(
                    mOutputFile, mSelectedWidth, mSelectedHeight, getBitrate(mSelectedWidth, mSelectedHeight), context));

            if (AnimationController.getInstance().getFilter() != null) {
                mVideoEncoder.setVideoFilter(AnimationController.getInstance().getFilter());
            }

            mVideoEncoder.setFrameEncodedListener(this);
        }

        mVideoEncoder.setBlendTextureId(textureid);
        // post the frame when a presentation time is available
        long timestampNanos = AnimationController.getInstance().computePresentationTimeNsec();
        // A negative timestamp means no frame is posted for this draw. The texture id is still
        // handed to the encoder first.
        if (timestampNanos > -1) {
            mVideoEncoder.frameAvailable(timestampNanos);
        }
    }

    @Override
    public void onError(final String message) {
        // The dialog calls are posted to the main looper, so they run on the UI thread whichever
        // thread reports the error.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mContext.hideDialog();
                mContext.showOkayAlert(message);
            }
        });
    }

    @Override
    public void onFileSaved(boolean isSaved) {
        // This is posted to the main looper for the same reason. The isSaved flag is not read
        // here.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mContext.hideDialog();
                mContext.checkAndShowRatePopup();
            }
        });
    }

    @Override
    public void onFilterClick(Options.Option effect) {

        // The blend mode is taken from the effect type's position. Clicks are ignored when there
        // is no overlay layer.
        if (videoLayerGroupFilter.getOverlayLayer() != null) {
            videoLayerGroupFilter.getOverlayLayer().blendMode = effect.getType().getPosition();
            updateLayer(videoLayerGroupFilter.getOverlayLayer());
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Video blending is switched on only once a frame arrives and an overlay layer exists.
        if (videoLayerGroupFilter.getOverlayLayer() != null) {
            mGLView.enableVideoBlend(true);
            videoLayerGroupFilter.setPrepared(true);
            mGLView.requestRender();
        }
    }

    @Override
    public void onFrameEncoded() {
        // The controller's frame counter moves only after the encoder reports a finished frame.
        // This keeps presentation times in step with what was actually encoded.
        AnimationController.getInstance().incrementFrameCount();
    }

    @Override
    public void onGifExport(WobbleGLView wobbleGLView, int width, int height, int framerate) {
        exportGif(wobbleGLView, width, height, framerate);
    }

    @Override
    public void onProgressUpdate(Enums.SliderType sliderType, int index, int progress) {

        // The slider type and index are ignored, because progress always goes to the single
        // adjustment value.
        videoLayerGroupFilter.setAdjustmentProgress(progress);
        mIsSaved = false;
        if (selectedAdjustentValue != null)
            selectedAdjustentValue.setText(String.valueOf(videoLayerGroupFilter.getAdjustmentProgress()));
        mGLView.requestRender();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Account for padding
        float xpad = (float) (getPaddingLeft() + getPaddingRight());
        float ypad = (float) (getPaddingTop() + getPaddingBottom());

        float ww = (float) w - xpad;
        float hh = (float) h - ypad;

        mViewWidth = (int) ww;
        mViewHeight = (int) hh;

        mScaleUtils.setViewDimen(mViewWidth, mViewHeight, mBitmapWidth, mBitmapHeight);

        mXScaleFactor = (float) mBitmapWidth / mViewWidth;
        mYScaleFactor = (float) mBitmapHeight / mViewHeight;
        // Both axes share the larger ratio so the whole bitmap fits inside the view with its
        // aspect kept. For example, a 1080x1920 bitmap in a 540x800 view gives 2.0 and 2.4, so
        // both become 2.4.
        mXScaleFactor = mYScaleFactor = Math.max(mXScaleFactor, mYScaleFactor);

        // Region of view actually occupied by the picture
        mUpdatedViewHeight = (int) ((float) mBitmapHeight / mXScaleFactor);
        mUpdatedViewWidth = (int) ((float) mBitmapWidth / mXScaleFactor);

        // Zoom centre at the middle of the view
        mZoomCentreX = (mViewWidth) / 2;
        mZoomCentreY = (mViewHeight) / 2;

        // setMetadata runs only on the first size change. Later resizes just recompute the scale
        // and the centre.
        if (mInit) {
            setMetadata();
            mInit = false;
        }
    }

    @Override
    public void onStartTrackingTouch(LockedSeekBar seekBar) {

        // The motion sequence mode previews the arrow length, and the mask modes preview the brush
        // radius. Layer and effect modes pause playback while the bar is dragged.
        switch (mTouchMode) {
            case TOUCH_MOTION_SEQUENCE:
                ((EditorActivity) mContext).enableCircleMode(false, arrowLengthProgress);
                ((EditorActivity) mContext).showBrushProgress();
                break;
            case MANUAL_ERASE_MODE:
            case MANUAL_SELECT_MODE:
                ((EditorActivity) mContext).enableCircleMode(true, mWobbleMaskView.getBrushRadiusProgress());
                ((EditorActivity) mContext).showBrushProgress();
                break;
            case OVERLAY:
            case PNG:
            case EFFECTS:
                pausePlayback();
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(LockedSeekBar seekBar) {

        switch (mTouchMode) {
            case TOUCH_MOTION_SEQUENCE:
                ((EditorActivity) mContext).hideBrushProgress();
                break;
            case MANUAL_ERASE_MODE:
            case MANUAL_SELECT_MODE:
                ((EditorActivity) mContext).hideBrushProgress();
                break;
        }
    }

    /**
     * Touch handler
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The order of checks decides which mode wins. A running animation swallows every touch,
        // and layer transforms come before tools.
        checkState();
        // Cannot touch while animating
        if (isAnimating()) {
            return true;
        }
        // Overlays are moved outside this context
        if (isTransformMode() || isPNGMode()) {
            return handleOverlayTransformMode(view, event);
        }
        // Tools are enabled like filters and audio selection windows
        if (isTools())
            return true;

        // Handle zoom mode
        if (mTouchMode == TouchMode.TOUCH_ZOOM
                || mPinchZoomEnabled) {
            return handleZoomMode(view, event);
        }

        // Handle motion points

        if (mTouchMode == TouchMode.TOUCH_MOTION_POINT
                || mTouchMode == TouchMode.TOUCH_MOTION_SEQUENCE
                || mTouchMode == TouchMode.TOUCH_STABILIZE_POINT
                || mTouchMode == TouchMode.TOUCH_STABILIZE_SEQUENCE
        ) {
            return handleSelectionTouch(view, event);
        }

        else if (mTouchMode == TouchMode.TOUCH_MOTION_GEOMETRY ) {
            return handleGeometry(view, event);
        }
        else if (mTouchMode == TouchMode.TOUCH_REMOVE_POINTS) {
            return handleRemovePoints(view, event);
        }

        // Handle mask selection view ui
        mIsSaved = false;
        mWobbleMaskView.setToolMode(mTouchMode);
        return mWobbleMaskView.handleSelectionMode(mScaleUtils, event);
    }

    @Override
    public void onVideoExport(WobbleGLView wobbleGLView, int bitmapWidth, int bitmapHeight, int width, int height, int fps, boolean isGif, int loopCount) {

        // video cannot use odd numbered dimens
        width = width % 2 != 0 ? width - 1 : width;
        height = height % 2 != 0 ? height - 1 : height;

        exportVideo(wobbleGLView, bitmapWidth, bitmapHeight, width, height, fps, isGif, loopCount);
    }

    public void pauseAndPlay() {
        pauseAndPlay(true);
    }

    public void pausePlayback() {
        handleStopAnimationUi();
    }

    @Override
    public void pausePlaybackLayer() {
        // This does nothing unless an animation is running. If the video pause fails, the layer
        // animation is still reset.
        if (isAnimating()) {
            try {
                AnimationController.getInstance().stopAnimation();
                pauseAudio();
                animate = false;
                try {
                    videoLayerGroupFilter.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                videoLayerGroupFilter.resetAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void redo() {
        // Mask modes use the mask view's own redo history. Other modes redo points and then
        // refresh the pro limit and the button states.
        if (isMask()) {
            if (mWobbleMaskView.isRedoModeAvailable())
                mWobbleMaskView.redo();
        } else {
            if (isRedoModeAvailable()) {
                redoPoints();
                checkGeometryProLimit();
                mFragment.showUndoEnabled(isUndoModeAvailable());
                mFragment.showRedoEnabled(isRedoModeAvailable());
                mFragment.enableShareAndUpload(enableSave());
            }
        }
    }

}
