package com.peldanex.ui.view;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.gl.anim.GLOverlayFilter;
import com.peldanex.gl.anim.TextureMovieEncoder;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.gl.anim.WobbleRenderer;
import com.peldanex.gl.util.ScaleUtils;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.managers.AnimationController;
import com.peldanex.models.AnimItem;
import com.peldanex.models.Layer;
import com.peldanex.models.MotionPoints;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.activities.EditorActivity;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.ui.view.customviews.LockedSeekBar;
import com.peldanex.ui.view.stickers.Overlay;
import com.peldanex.ui.view.stickers.Overlays;
import com.peldanex.util.ExtendedScaleGestureDetector;
import com.peldanex.util.GLVideoGroupFilter;
import com.peldanex.util.Utils;
import com.peldanex.util.Vector2D;
import com.peldanex.util.enums.TouchMode;
import com.peldanex.util.feed.Enums;
import com.google.gson.d_2;
import java.util.ArrayList;
import org.opencv.core.Point;

class EditorView extends RelativeLayout implements View.OnTouchListener, WobbleRenderer.OnRecordingConfigureListener,
        TextureMovieEncoder.FrameEncodedListener, ExportDialog.OnVideoSavedListener,
        LockedSeekBar.OnSeekbarChangeListener, SurfaceTexture.OnFrameAvailableListener, OverlayView.ILayerView,
        Interfaces.OnFilterClickListener, LockedSeekBar.OnSeekbarFinalValueListener, Interfaces.OnSavedListener,
        Interfaces.OnProgressUpdateListener {

    private ScaleUtils mScaleUtils;

    protected WobbleGLView mGLView;

    private float mCurrentScale = 1f;

    private boolean mIsSaved = true;

    private float mAspectRatio = 1f;

    BaseActivity mContext;

    private EditFragment mFragment;
    GLVideoGroupFilter videoLayerGroupFilter;

    private AnimItem mAnimItem;
    private Layer mCurrentLayer;
    private TouchMode mTouchMode = TouchMode.IGNORE;
    private boolean isPointSelectionOn = false;

    private class ScaleGestureListener extends ExtendedScaleGestureDetector.SimpleOnScaleGestureListener implements ExtendedScaleGestureDetector.OnScaleGestureListener {

        private Vector2D mStartVector = new Vector2D();
        private Vector2D mCurrentVector = new Vector2D();

        @Override
        public boolean onScale(ExtendedScaleGestureDetector detector) {
            if(isZoomMode()) {
                // Scale accumulates over the gesture: two events with factor 1.2 give 1.0 × 1.2 ×
                // 1.2 = 1.44.
                mCurrentScale *= detector.getScaleFactor();
                // Scale is capped at 3.0. Once capped, only the scale helper is updated, and the
                // GL view keeps its last applied transform.
                if (mCurrentScale >= 3.0f) {
                    mCurrentScale = 3.0f;
                    mScaleUtils.setCurrentFactor(mCurrentScale);
                } else {
                    mScaleUtils.setCurrentFactor(mCurrentScale);
                    mGLView.setImageScaleAndTranslation(mCurrentScale, mScaleUtils.getScaledXTranslation(), mScaleUtils.getScaledYTranslation());
                    mGLView.requestRender();
                }

                invalidate();
            } else if(isTransformMode()) {
                // The start vector is replaced after each event, so each call applies only the
                // rotation since the previous event.
                mCurrentVector.set(detector.getCurrSpanDeltaX(), detector.getCurrSpanDeltaY());
                float angle = Vector2D.getAngle(mStartVector, mCurrentVector);
                mCurrentLayer.textureView.setRotationAndScale(angle, detector.getScaleFactor(), mAspectRatio );
                mStartVector.set(mCurrentVector.x , mCurrentVector.y);
                mIsSaved = false;
                videoLayerGroupFilter.updateLayer();
                render();
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ExtendedScaleGestureDetector detector) {
            // Seeds the start vector so the first onScale measures rotation from the gesture's
            // starting span.
            mStartVector.set(detector.getCurrSpanDeltaX(), detector.getCurrSpanDeltaY());
            return true;
        }

        @Override
        public void onScaleEnd(ExtendedScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            if(isZoomMode()) {
                // Zooming below 1.0 is allowed during the pinch but snaps back to 1.0 with
                // translation reset when the gesture ends.
                if (mCurrentScale < 1.0f) {
                    mCurrentScale = 1.0f;
                    mScaleUtils.reset();
                }

                mGLView.setImageScaleAndTranslation(mCurrentScale, mScaleUtils.getScaledXTranslation(), mScaleUtils.getScaledYTranslation());
                mGLView.requestRender();
                invalidate();
            }

        }

        @Override
        public void onActionUp(ExtendedScaleGestureDetector detector, MotionEvent event) {
            super.onActionUp(detector, event);
            if (isGeometry()) {
                // A new point is added only for a gesture that began in geometry mode and did not
                // drag an existing point.
                if (down && !handled && isGeometry()) {
                    addGeometryPoint(event);
                }

                if (isPointSelectionOn)
                    isPointSelectionOn = false;

                // Cleared so the next gesture starts without a pending add or drag.
                down = false;
                handled = false;

                invalidateView();
            }

        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            if (isGeometry()) {
                down = true;
                isPointSelectionOn = false;
                // Each gesture gets a fresh Task; a point is picked only when geometry exists.
                task = new Task();
                onTouchDown();

                if (motionPointGeometry != null) {
                    selectedMotionPoint = selectPoint((int) motionEvent.getX(), (int) motionEvent.getY());
                }
                return true;
            } else {
                return super.onDown(motionEvent);
            }
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            if (isGeometry()) {
                if (selectedMotionPoint != null && motionPointGeometry != null) {
                    // Marks the gesture as a drag so onActionUp does not add a new point.
                    handled = true;
                    isPointSelectionOn = true;
                    updatePoint((int) event2.getX(), (int) event2.getY());

                    invalidateView();
                }

                return true;
            } else {
                return super.onScroll(event1, event2, distanceX, distanceY);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Tapping selects a layer in every mode, replacing the current one even with the
            // result of selectLayer.
            mCurrentLayer = selectLayer(e.getX(), e.getY(), true );
            invalidate();
            return true;
        }
    }

    /**
     * Per-gesture state; the point list starts empty.
     */
    static class Task {

        public Task() {
            motionPoints = new ArrayList<>();
        }

        private ArrayList<MotionPoints> motionPoints;
        private MotionPoints.MotionPoint motionPoint;
        private boolean isErase;
        private boolean isUpdate;
    }

    @Override
    public void updateVideoLayer(final String path, final Overlay overlay) {
        if (TextUtils.isEmpty(path))
            return;

        // An existing overlay layer is reused. The player is stopped only if playing, then reset,
        // because MediaPlayer accepts setDataSource only in its idle state. If stop or reset
        // throws, initPlayer() is called before the new source is set.
        if (videoLayerGroupFilter.getOverlayLayer() != null) {
            Layer layer = videoLayerGroupFilter.getOverlayLayer();
            try {
                if (layer.mVideoPlayerInternal.isPlaying()) {
                    layer.mVideoPlayerInternal.stop();
                }
                layer.mVideoPlayerInternal.reset();
            } catch (Exception e) {
                e.printStackTrace();
                initPlayer();
            }
            try {
                layer.mPath = path;
                layer.id = overlay.getId();
                layer.mThumb = overlay.getThumbUrl();
                layer.mStrength = overlay.getStrength();
                layer.isPremium = overlay.isPremium();
                ((MediaPlayer) layer.mVideoPlayerInternal).setDataSource(mContext, Uri.parse(path), null);
                ((MediaPlayer) layer.mVideoPlayerInternal).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // Runs once asynchronous preparation of the new source finishes; only then are
                    // blending enabled, the layer pushed and playback restarted.
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mGLView.enableVideoBlend(true);
                        updateLayer(videoLayerGroupFilter.getOverlayLayer());
                        pauseAndPlay(false);
                    }
                });
                ((MediaPlayer) layer.mVideoPlayerInternal).prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // createAndVerifyLayer may return null; then nothing is added, but the render request
            // and premium limit below still apply.
            Layer layer = videoLayerGroupFilter.createAndVerifyLayer(mContext, path);
            if (layer != null) {
                layer.mThumb = overlay.getThumbUrl();
                layer.isPremium = overlay.isPremium();
                videoLayerGroupFilter.addOverlayLayer(layer, new GLOverlayFilter.LayerGeneratedListener() {
                    @Override
                    public void onLayerGenerated(final Layer layer) {
                        layer.mSurfaceTexture.setOnFrameAvailableListener(EditorView.this);
                        layer.id = overlay.getId();
                        layer.mStrength = overlay.getStrength();
                        try {
                            createPlayer(layer, false);
                            // updateLayer and the seek bar change are posted so they run on the
                            // main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    updateLayer(videoLayerGroupFilter.getOverlayLayer());
                                    showHideSeekBar();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        mGLView.requestRender();
        // Runs on both branches, so overlay must be non-null whenever path is non-empty.
        videoLayerGroupFilter.handleOverlayProLimit(overlay.isPremium());
    }

    @Override
    public void valueChanged(LockedSeekBar slider, Number value) {
        int valueInt = (int) value.intValue();
        switch (mTouchMode) {
            case TOUCH_MOTION_SEQUENCE:
                ((EditorActivity) mContext).setBrushProgressRadius(valueInt);
                break;
            case MANUAL_ERASE_MODE:
            case MANUAL_SELECT_MODE:
                ((EditorActivity) mContext).setBrushProgressRadius(valueInt);
                break;
            case OVERLAY:
            case PNG:
                if(mCurrentLayer != null) {
                    // Slider value maps to a 0–1 transparency: 75 gives 0.75. Other touch modes
                    // change nothing here.
                    mCurrentLayer.textureView.setTransparency(value.intValue() / 100f);
                    videoLayerGroupFilter.updateLayer(mCurrentLayer);
                    mGLView.requestRender();
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(Enums.SliderType sliderType, int progress) {

    }

    @Override
    public void onStopTrackingTouch(Enums.SliderType sliderType, int progress) {

    }

    public boolean togglePlay() {
        return togglePlay(true);
    }

    public void pauseAndPlay(boolean animate) {
        // Does nothing unless enableSave() is true. A failing video pause is logged and does not
        // stop the animation reset.
        if (enableSave()) {
            if (isAnimating()) {
                try {
                    AnimationController.getInstance().stopAnimation();
                    pauseAudio();
                    this.animate = false;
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
            // The field is always cleared; the parameter alone decides how playback is toggled.
            this.animate = false;
            togglePlay(animate);
        }
    }

    private MotionPoints motionPointGeometry;

    private boolean down, handled;
    private MotionPoints.MotionPoint selectedMotionPoint;
    private Task task;
    private boolean animate;
    private int length;

    public void onTouchDown() {
    }

    /**
     * Argument order is x1, x2, y1, y2: distance(0, 3, 0, 4) is 5.
     */
    private double distance(double x1, double x2, double y1, double y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    /**
     * Any layer update marks the item unsaved, refreshes share and upload availability and makes
     * that layer current.
     */
    public void updateLayer(Layer layer) {
        mIsSaved = false;
        videoLayerGroupFilter.updateLayer(layer);
        mGLView.requestRender();
        mFragment.enableShareAndUpload(enableSave());
        mCurrentLayer = layer;

        invalidateView();
    }

    public void updateVideoLayer(AnimItem.Metadata metadata) {
        String path = metadata.overlayPath;
        // Overlay names with this prefix refer to bundled raw resources
        if (path != null && path.startsWith("olv_")) {
            int resID = mContext.getResources().getIdentifier(path, "raw", mContext.getPackageName());
            // getIdentifier returns 0 when no raw resource matches. The item then falls back to
            // its APNG layers and animation settings, and no video overlay is created.
            if(resID <= 0) {
                updateApngLayer(mAnimItem.getMetadata().pngList);
                if(mAnimItem.getMetadata().animationMode > 0) {
                    videoLayerGroupFilter.setAnimationMode(mAnimItem.getMetadata().animationMode);
                    videoLayerGroupFilter.setSpeed(mAnimItem.getMetadata().mSpeed);
                    videoLayerGroupFilter.setTilt(mAnimItem.getMetadata().mTilt);
                    mGLView.setFilter(getFilter());
                }
                return;
            }
            path = "android.resource://" + WobbleApplication.getInstance().getPackageName() + "/" + String.valueOf(resID);
        }
        final String thumb = metadata.thumbPath;
        final int selectedIndex = metadata.selectedIndex;

        if (TextUtils.isEmpty(path))
            return;
        try {
            // The bundled config is read only to apply the premium limit for the overlay whose id
            // equals selectedIndex; any failure is logged and loading continues.
            String jsonStr = Utils.inputStreamToString(WobbleApplication.getInstance().getResources().openRawResource(R.raw.overlay_config));
            d_2 gson = new d_2();
            Overlays overlays = gson.a(jsonStr, Overlays.class);
            Overlay overlay = null;
            for (int i = 0; i < overlays.getLayerLists().size(); i++) {
                if (overlays.getLayerLists().get(i).getId().equals(String.valueOf(metadata.selectedIndex))) {
                    overlay = overlays.getLayerLists().get(i);
                    break;
                }
            }
            if(overlay != null)
                videoLayerGroupFilter.handleOverlayProLimit(overlay.isPremium());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Layer layer1 = videoLayerGroupFilter.createAndVerifyLayer(mContext, path);
        if (layer1 != null) {
            layer1.mThumb = thumb;

            videoLayerGroupFilter.addOverlayLayer(layer1, new GLOverlayFilter.LayerGeneratedListener() {
                @Override
                public void onLayerGenerated(final Layer layer) {
                    layer.mSurfaceTexture.setOnFrameAvailableListener(EditorView.this);
                    // Stored as the same string form used for the config lookup above.
                    layer.id = String.valueOf(selectedIndex);
                    try {
                        createPlayer(layer, true);

                        // Points are stored as "x,y" pairs separated by '|'
                        String[] set = metadata.ptArray.split("\\|");
                        for (int i = 0; i < set.length; i++) {
                            String[] pt = set[i].split(",");
                            // Index i is the point slot, so order in the stored string matters. A
                            // malformed or missing point list throws here and skips the rest of
                            // this block; the render request below still runs.
                            layer.textureView.setPt(new org.opencv.core.Point(Double.parseDouble(pt[0]), Double.parseDouble(pt[1])), i);
                        }
                        layer.blendMode = metadata.blendMode;
                        layer.mStrength = metadata.strength;
                        layer.textureView.setTransparency(metadata.transparency);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                updateLayer();
                                // Set after updateLayer() so restoring saved metadata leaves the
                                // item marked as saved.
                                mIsSaved = true;
                            }
                        });

                        updateApngLayer(mAnimItem.getMetadata().pngList);
                        if(mAnimItem.getMetadata().animationMode > 0) {
                            videoLayerGroupFilter.setAnimationMode(mAnimItem.getMetadata().animationMode);
                            videoLayerGroupFilter.setSpeed(mAnimItem.getMetadata().mSpeed);
                            videoLayerGroupFilter.setTilt(mAnimItem.getMetadata().mTilt);
                            mGLView.setFilter(getFilter());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mGLView.requestRender();
                }
            });
        }
        mGLView.requestRender();
    }

    private int getBitrate(int width, int height) {
        double factor = 7.5;
        // 7.5 bits per pixel per frame area: 1280 × 720 gives 6,912,000.
        int bitrate = (int) (width * factor * height);
        return bitrate;
    }

    private boolean isThreshold(double factor) {
        // True only for factors below 4.
        return factor < 4;
    }

    public LockedSeekBar.OnSeekbarFinalValueListener getFinalSeekBarChangeListener() {
        return this;
    }

    public Interfaces.OnProgressUpdateListener getProgressUpdateListener() {
        return this;
    }

    public LockedSeekBar.OnSeekbarChangeListener getSeekBarChangeListener() {
        return this;
    }

    /**
     * Maps 30, 36, 60 and 90 fps to speeds 5, 4, 3 and 2; any other fps gives 1.
     */
    public int initSpeed(int fps) {
        int speed = 1;
        switch (fps) {
            case 30:
                speed = 5;
                break;

            case 36:
                speed = 4;
                break;

            case 60:
                speed = 3;
                break;

            case 90:
                speed = 2;
                break;
        }
        return speed;
    }
}
