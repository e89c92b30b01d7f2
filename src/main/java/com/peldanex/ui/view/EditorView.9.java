package com.peldanex.ui.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import effects.confetti.core.control.ConfettiController;
import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.dbhelper.WobbleHelper;
import com.peldanex.gl.anim.GLOverlayFilter;
import com.peldanex.gl.anim.TextureMovieEncoder;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.gl.anim.WobbleRenderer;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.jni.OpenCVMotionFilter;
import com.peldanex.managers.AnimationController;
import com.peldanex.managers.BitmapUtils;
import com.peldanex.managers.WobblePointsManager;
import com.peldanex.models.AnimItem;
import com.peldanex.models.Layer;
import com.peldanex.models.MotionPoints;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.ui.view.customviews.LockedSeekBar;
import com.peldanex.ui.view.stickers.Overlay;
import com.peldanex.util.GLVideoGroupFilter;
import com.peldanex.util.analytics.FirebaseAnalyticsManager;
import com.peldanex.util.enums.TouchMode;
import com.ralnoza.player.AndOrAudioMediaPlayer;
import com.ralnoza.player.PreparedListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

class EditorView extends RelativeLayout implements View.OnTouchListener,
        WobbleRenderer.OnRecordingConfigureListener, TextureMovieEncoder.FrameEncodedListener,
        ExportDialog.OnVideoSavedListener, LockedSeekBar.OnSeekbarChangeListener,
        SurfaceTexture.OnFrameAvailableListener, OverlayView.ILayerView,
        Interfaces.OnFilterClickListener, LockedSeekBar.OnSeekbarFinalValueListener,
        Interfaces.OnSavedListener, Interfaces.OnProgressUpdateListener {

    /**
     * One undoable edit. motionPoints holds the points touched, isErase marks a removal, isUpdate
     * marks an edit that undo and redo leave unchanged for geometry points, and motionPoint is the
     * single segment added to a geometry point.
     */
    static class Task {
        private ArrayList<MotionPoints> motionPoints;
        private boolean isErase;
        private boolean isUpdate;
        private MotionPoints.MotionPoint motionPoint;

        public Task() {
            motionPoints = new ArrayList<>();
        }
    }

    GLVideoGroupFilter videoLayerGroupFilter;
    BaseActivity mContext;
    private TouchMode mTouchMode = TouchMode.IGNORE;
    private TouchMode mLastMotionTouchMode = TouchMode.TOUCH_MOTION_SEQUENCE;
    private EditFragment mFragment;
    private Bitmap mBitmap;
    private Bitmap mOriginalBitmap;
    private Bitmap mMaskBitmap;
    private Bitmap mThumbBitmap;
    private OpenCVMotionFilter mMotionFilter;
    /**
     * Pixel budget for the working bitmap: 1,228,800 pixels.
     */
    private int mRealTimeResolution = 1280 * 960;
    private int mBitmapWidth, mBitmapHeight;
    private int mFrameCount;
    private WobbleMaskView mWobbleMaskView;
    protected WobbleGLView mGLView;
    private Point mInitialMotionPoint;
    private Point mCurrentMotionPoint;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private TextureMovieEncoder mVideoEncoder;
    /**
     * Index 0 is the most recent edit; undo moves the head of this list to the head of
     * redoTaskArrayList and redo moves it back.
     */
    private ArrayList<Task> taskArrayList;
    private ArrayList<Task> redoTaskArrayList;
    private Task task;
    private MotionPoints motionPointGeometry;
    private ArrayList<MotionPoints> mMotionPoints;
    private boolean animate;
    private boolean isConfigured = false;
    private AnimItem mAnimItem;
    private AlertDialog dialog;
    private AndOrAudioMediaPlayer audioPlayerInternal;
    private Layer mCurrentLayer;
    private ExecutorService mExecutor;
    private float finalUpdatedScale = 1.0f;
    /**
     * True until the first edit; set back to true when a save is requested.
     */
    private boolean mIsSaved = true;
    private float mAspectRatio = 1.0f;
    private final List<ConfettiController> activeConfettiManagers = new ArrayList<>();

    public void redoPoints() {

        if (redoTaskArrayList.size() > 0) {

            Task task = redoTaskArrayList.get(0);

            redoTaskArrayList.remove(0);

            taskArrayList.add(0, task);

            for (MotionPoints point : task.motionPoints) {

                if (!task.isErase) {

                    if (!point.isGeometry()) {

                        mMotionPoints.add(point);

                        if (point.isStabPoint())
                            mMotionFilter.addStaticPoint(new MatOfPoint2f(point.getActualStartPoint()));
                        else
                            mMotionFilter.addDynamicPoint(new MatOfPoint2f(point.getActualStartPoint()), new MatOfPoint2f(point.getActualEndPoint()));
                    } else {
                        // Redoing a geometry segment: if undo dropped the whole point, it is
                        // re-added with an emptied segment list before the segment is appended.
                        if (task.motionPoint != null) {
                            if (!mMotionPoints.contains(point)) {
                                mMotionPoints.add(point);
                                point.getArrayList().clear();
                            }

                            point.getArrayList().add(task.motionPoint);

                            // The initial point is recomputed whenever the active geometry
                            // changes.
                            if (point == motionPointGeometry)
                                setInitialPoint();
                            mMotionFilter.addDynamicPoint(new MatOfPoint2f(task
                                    .motionPoint
                                    .getActualStartPoint()), new MatOfPoint2f(task.motionPoint.getActualEndPoint()));
                        }

                    }

                } else {
                    if (!point.isGeometry()) {

                        mMotionPoints.remove(point);

                        if (point.isStabPoint())
                            mMotionFilter.removeStaticPoint(new MatOfPoint2f(point.getActualStartPoint()));
                        else
                            mMotionFilter.removeDynamicPoint(new MatOfPoint2f(point.getActualStartPoint()));
                    } else {
                        // Erasing a geometry point removes it whole and locks it, unless the task
                        // is an update.
                        if (!task.isUpdate) {
                            mMotionPoints.remove(point);
                            point.setLocked(true);
                            mMotionFilter.removeDynamicPoint(new MatOfPoint2f(point.getActualStartPoint()));
                        }
                    }

                }

            }
            // The triangulation is rebuilt once after all points of the task are applied.
            mMotionFilter.applyPlayDelauney(0);
            invalidateView();

        }
    }

    public void reset() {

        // Only acts when an overlay layer exists.
        if (videoLayerGroupFilter.isOverlayAdded()) {
            videoLayerGroupFilter.reset();
            Layer layer = videoLayerGroupFilter.getOverlayLayer();
            updateLayer(layer);
            invalidateView();
        }
    }

    @Override
    public void resetData(int from) {

        // from 0 clears the overlay layer, from 2 clears the audio; any other value does nothing.
        if (from == 0) {
            if (videoLayerGroupFilter.getOverlayLayer() != null) {
                Layer mLayer = videoLayerGroupFilter.getOverlayLayer();

                // The layer object is kept and reused; only its content is emptied and a fresh
                // texture view created.
                mLayer.textureView = videoLayerGroupFilter.getOverlayFilter().createTextureView(mLayer);
                mLayer.mPath = "";
                mLayer.id = "";
                mLayer.mThumb = "";
                try {
                    mLayer.mVideoPlayerInternal.reset();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                mIsSaved = false;
                videoLayerGroupFilter.updateLayer(mLayer);
                mGLView.requestRender();
                mCurrentLayer = null;
                invalidateView();
                showHideSeekBar();
                mFragment.enableShareAndUpload(enableSave());

                mFragment.enablePan(false);
                videoLayerGroupFilter.handleOverlayProLimit(false);
            }
        } else if (from == 2) {

            audioPath = null;
            // Any exception here, including an audio player that was never created, is caught and
            // printed.
            try {
                if (audioPlayerInternal.isPlaying())
                    audioPlayerInternal.pause();
                audioPlayerInternal.stop();
                audioPlayerInternal.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void saveDraft(Interfaces.iProcessingCompleteListener listener) {

        FirebaseAnalyticsManager.getInstance().
                setFirebaseAnalyticsEvent("Wobble",
                        "Save Draft",
                        "Unsaved Changes");


        saveToDB(WobbleHelper.UploadType.draft, listener);

    }

    public void saveToDB(WobbleHelper.UploadType type, Interfaces.iProcessingCompleteListener listener) {


        // A null mAnimItem or audioPath is passed as a null post id or path. The callback's item
        // replaces mAnimItem so later saves reuse its post id.
        WobblePointsManager.getInstance().saveToDB((mAnimItem != null) ? mAnimItem.getPostId() : null, (audioPath != null) ?
                        audioPath.getPath() : null,
                audioId, mBitmap, getInvertedBitmap(), mMotionPoints, type, getFrameCount(),
                getWobbleType(), videoLayerGroupFilter, new Interfaces.IDraftOperationListener() {
                    @Override
                    public void onProcessingCompleted(AnimItem item) {
                        mAnimItem = item;
                        if (listener != null)
                            listener.onProcessingCompleted();
                    }
                });


        // Marked saved as soon as the save is requested, not from the completion callback.
        mIsSaved = true;
    }

    public void setBitmap(Bitmap bmp) {
        mOriginalBitmap = bmp;
        // Scale down so the pixel count stays within mRealTimeResolution
        float scaleFactor = 1;
        int imResolution = bmp.getWidth() * bmp.getHeight();
        // Pixel-count budget: a 4000x3000 image has 12,000,000 pixels, 12,000,000 / 1,228,800 =
        // 9.77, sqrt = 3.125, so the scale factor is 3.125. Images at or under 1,228,800 pixels
        // keep a factor of 1 and are never enlarged.
        double sqroot = Math.sqrt(imResolution / (float) mRealTimeResolution);
        if ((float) sqroot > 1) {
            scaleFactor = (float) sqroot;
        }
        finalUpdatedScale = scaleFactor;
        mBitmap = WobblePointsManager.getScaledBitmap(bmp, scaleFactor);
        mThumbBitmap = BitmapUtils.getThumbBitmap(mBitmap);

        Bitmap maskBitmap = WobbleApplication.getInstance().getMaskBitmap();
        if (maskBitmap != null) {
            // The mask is scaled by the same factor so it stays aligned with mBitmap, then cleared
            // from the application so it is consumed only once.
            mMaskBitmap = WobblePointsManager.getScaledBitmap(maskBitmap, finalUpdatedScale);
            WobbleApplication.getInstance().setMaskBitmap(null);
        }

        mMotionFilter = new OpenCVMotionFilter();
        mBitmapWidth = mBitmap.getWidth();
        mBitmapHeight = mBitmap.getHeight();
        mAspectRatio = (1f * mBitmapHeight) / (1f * mBitmapWidth);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int w = displaymetrics.widthPixels / 4;
        mPreviewWidth = mPreviewHeight = w;
        mGLView.setFilter(getFilter());
        // Filter setup runs on the executor; mFrameCount is read when the task runs, not when it
        // is submitted.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Mat mInitialMat = new Mat();
                mInitialMat.create(mBitmapHeight, mBitmapWidth, CvType.CV_8UC4);
                Utils.bitmapToMat(mBitmap, mInitialMat);
                Mat originalMat = new Mat();
                // bitmapToMat fills a 4-channel RGBA Mat; the filter receives a 3-channel RGB
                // copy, and the RGBA Mat is released straight away.
                Imgproc.cvtColor(mInitialMat, originalMat, Imgproc.COLOR_RGBA2RGB);
                mInitialMat.release();
                mMotionFilter.setOriginalMat(originalMat);
                Point p1 = new Point(0f, 0f);
                Point p2 = new Point(mBitmap.getWidth() + 0f, 0f);
                Point p3 = new Point(mBitmap.getWidth() + 0f, mBitmap.getHeight() + 0f);
                Point p4 = new Point(0f, mBitmap.getHeight() + 0f);
                // The four image corners, clockwise from the top-left, in scaled-bitmap pixels.
                MatOfPoint2f coordinateArray = new MatOfPoint2f(p1, p2, p3, p4);
                mMotionFilter.setInitialCoordinateArray(coordinateArray);
                mMotionFilter.setFrameLength(mFrameCount);
                mMotionFilter.setImageSize(new MatOfPoint2f(new Point(mBitmap.getWidth(), mBitmap.getHeight())));
            }
        });
    }

    public void setGLView(WobbleGLView glView) {
        mGLView = glView;
    }

    public void setPost(AnimItem item) {
        mAnimItem = item;
    }

    public void setToolMode(TouchMode mode) {
        mTouchMode = mode;
    }

    public void share() {
        // Export is skipped when saving is not enabled.
        if (!enableSave()) return;
        export();
    }

    public void showGoProAlert(int title, int resId) {

        AlertDialog.Builder alertAdd = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
        alertAdd.b(mContext.getResources().getString(title));
        alertAdd.a(resId);
        alertAdd.b(mContext.getResources().getString(R.string.go_pro_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                PurchaseManager.getInstance().setPurchaseIntent("Wobble",
                        "Geometry - Popup");
                // Geometry mode is stored so that toogleViewSelection restores it when the pro
                // page returns.
                mLastMotionTouchMode = TouchMode.TOUCH_MOTION_GEOMETRY;
                mContext.launchProPage();

            }
        });
        alertAdd.a(mContext.getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        alertAdd.a().show();
    }

    public void showOkayAlert(int title) {
        // Keeps a second alert from stacking over one already shown.
        if (dialog != null && dialog.isShowing())
            return;
        AlertDialog.Builder alertAdd = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
        alertAdd.a(mContext.getResources().getString(title));
        alertAdd.b(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        dialog = alertAdd.a();
        dialog.show();
    }

    public void stopRecording(WobbleGLView glView, TextureMovieEncoder.OnRecordingEndedListener listener) {
        if (mVideoEncoder != null) {
            mVideoEncoder.stopRecording(listener);
        }
        AnimationController.getInstance().enableRecordingMode(false);
        // Cleared so the next recording goes through configuration again.
        isConfigured = false;

        if (glView != null) {
            glView.enableRecording(false);
        }
        // Redraws with mGLView even when glView is null.
        mGLView.requestRender();
    }

    public boolean togglePlay(boolean hideControls) {

        // A second call stops playback and returns false. Only the first confetti controller is
        // terminated; the list is then emptied.
        if (animate) {
            handleStopAnimationUi();
            if (activeConfettiManagers.size() > 0) {
                activeConfettiManagers.get(0).terminate();
                activeConfettiManagers.clear();
            }
            return false;
        }

        animate = true;
        // The frame count must be set before the metadata is built from it.
        initFrameCount();

        AnimItem.Metadata metadata = WobblePointsManager.getInstance()
                .getMetadata(mBitmap,
                        mMotionPoints,
                        mFrameCount,
                        getWobbleType(), 1f);
        mMotionFilter.setMetadata(metadata);
        mMotionFilter.setWobbleType(getWobbleType());
        AnimationController.getInstance().startAnimation(mBitmap, getInvertedBitmap(), mGLView, mMotionFilter, videoLayerGroupFilter);

        startAudio();

        handleAnimationUI(hideControls);
        invalidateView();
        // A failure to start the video layers is printed and does not stop the animation.
        try {
            videoLayerGroupFilter.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public void toogleViewSelection(boolean show) {
        // Re-entering selection during animation restores the last motion tool rather than leaving
        // IGNORE.
        if (show && isAnimation()) setToolMode(mLastMotionTouchMode);
        toggleSelection();
    }

    public void undo(final Interfaces.iProcessingCompleteListener listener) {
        // Mask mode uses the mask view's own undo stack; the undo, redo and share states are
        // refreshed only for motion points.
        if (isMask()) {
            if (mWobbleMaskView.isUndoModeAvailable())
                mWobbleMaskView.undo();
        } else if (isUndoModeAvailable()) {
            undoPoints();
            mFragment.showUndoEnabled(isUndoModeAvailable());
            mFragment.showRedoEnabled(isRedoModeAvailable());
            mFragment.enableShareAndUpload(enableSave());
            checkGeometryProLimit();
        }
    }

    public void undoPoints() {
        if (taskArrayList.size() > 0) {

            // While a motion point is still being placed and no geometry is active, undo only
            // discards that pending point and pops no task.
            if ((motionPointGeometry == null) && (mCurrentMotionPoint != null)) {
                mCurrentMotionPoint = null;
                mInitialMotionPoint = null;
                invalidateView();
                return;
            }

            Task task = taskArrayList.get(0);
            taskArrayList.remove(0);
            redoTaskArrayList.add(0, task);

            for (MotionPoints point : task.motionPoints) {
                if (point == null) continue;
                if (task.isErase) {
                    if (!point.isGeometry()) {
                        mMotionPoints.add(point);
                        if (point.isStabPoint())
                            mMotionFilter.addStaticPoint(new MatOfPoint2f(point.getActualStartPoint()));
                        else
                            mMotionFilter.addDynamicPoint(new MatOfPoint2f(point.getActualStartPoint()), new MatOfPoint2f(point.getActualEndPoint()));
                    } else {
                        // A re-added geometry point after undoing an erase is locked.
                        mMotionPoints.add(point);
                        point.setLocked(true);
                        mMotionFilter.addDynamicPoint(new MatOfPoint2f(point.getActualStartPoint()), new MatOfPoint2f(point.getActualEndPoint()));
                    }
                } else {
                    if (!point.isGeometry()) {

                        mMotionPoints.remove(point);
                        if (point.isStabPoint()) {
                            mMotionFilter.removeStaticPoint(new MatOfPoint2f(point.getActualStartPoint()));
                        } else {
                            mMotionFilter.removeDynamicPoint(new MatOfPoint2f(point.getActualStartPoint()));
                        }

                    } else {
                        // For an added geometry segment, only that segment is removed; the
                        // geometry point leaves mMotionPoints once its segment list is empty.
                        if (!task.isUpdate) {
                            if (task.motionPoint != null) {
                                point.getArrayList().remove(task.motionPoint);
                                if (point.getArrayList().size() == 0)
                                    mMotionPoints.remove(point);
                                if (point == motionPointGeometry)
                                    setInitialPoint();

                                // Filter points are removed by start point alone.
                                mMotionFilter.removeDynamicPoint(new MatOfPoint2f(task
                                        .motionPoint
                                        .getActualStartPoint()));
                            }
                        }
                    }

                }
            }

            mMotionFilter.applyPlayDelauney(0);
            invalidateView();
        }
    }

    public void updateApngLayer(List<AnimItem.PNG> selectedPngs) {
        if (selectedPngs != null && selectedPngs.size() > 0) {

            for (int i = 0; i < selectedPngs.size(); i++) {

                AnimItem.PNG png = selectedPngs.get(i);
                addPNGLayer(png);
            }

            // One render request after all layers are added.
            mGLView.requestRender();
        }

    }

    private Uri audioPath;
    private String audioId;

    @Override
    public void updateAudio(final Uri audio, final String audioId, final boolean autoPlay) {


        // A null uri is ignored and the current track keeps playing.
        if (audio == null)
            return;
        try {
            this.audioPath = audio;
            this.audioId = audioId;
            if (audioPlayerInternal != null) {
                try {
                    // The previous player is released before being replaced; release errors are
                    // ignored.
                    audioPlayerInternal.release();
                } catch (Exception e) {
                }
            }

            audioPlayerInternal = new AndOrAudioMediaPlayer(mContext);
            audioPlayerInternal.setWindowIndex(3);
            audioPlayerInternal.setAudioPath(mContext, audio, null);
            audioPlayerInternal.setClearPreparedListener(true);

            // Volume and autoplay wait for preparation; autoplay also marks the edit unsaved.
            audioPlayerInternal.setPreparedListener(new PreparedListener() {
                @Override
                public void onPrepared() {
                    setVolume();
                    if (autoPlay) {
                        pauseAndPlay();
                        mIsSaved = false;
                    }
                }
            });
            audioPlayerInternal.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void updateLayer() {
        // Any layer change marks the edit unsaved and refreshes share and upload.
        mIsSaved = false;
        videoLayerGroupFilter.updateLayer();
        mGLView.requestRender();
        mFragment.enableShareAndUpload(enableSave());
    }


    @Override
    public void updatePNGLayer(String path, final Overlay currentOverlay) {
        pausePlayback();
        mIsSaved = false;

        // With a layer selected, its player is stopped and reset and the layer is refilled in
        // place with the new sticker instead of adding one.
        if (mCurrentLayer != null) {

            try {
                if (mCurrentLayer.mVideoPlayerInternal.isPlaying())
                    mCurrentLayer.mVideoPlayerInternal.stop();
                mCurrentLayer.mVideoPlayerInternal.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mCurrentLayer.mPath = path;
            mCurrentLayer.mThumb = currentOverlay.getThumbUrl();
            mCurrentLayer.id = currentOverlay.getId();
            mCurrentLayer.type = currentOverlay.getType();
            createPNGPlayer(mCurrentLayer);
            mCurrentLayer.textureView = videoLayerGroupFilter.getGlPngFilter().createTextureView(mCurrentLayer);
            // The first frame is pushed at once so the new sticker shows before playback.
            videoLayerGroupFilter.updateApngFrame(mCurrentLayer.uuid, createBitmap(mCurrentLayer), true);
            updateLayer(mCurrentLayer);
            pauseAndPlay(false);

        } else {

            // New layers are refused once more than five already exist, so at most six are held.
            if (videoLayerGroupFilter.getApngLayer().size() > 5)
                return;

            Layer mLayer = Layer.createLayer(currentOverlay.getType());
            mLayer.mPath = path;
            mLayer.id = currentOverlay.getId();
            if (mLayer != null) {

                mLayer.mThumb = currentOverlay.getThumbUrl();
                videoLayerGroupFilter.addAPngLayer(mLayer, createBitmap(mLayer), new GLOverlayFilter.LayerGeneratedListener() {
                    @Override
                    public void onLayerGenerated(final Layer layer) {

                        // Player creation and UI updates run on the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                PNGPlayer pngPlayer = createPNGPlayer(layer);
                                if (pngPlayer.isInitialized()) {
                                    updateLayer(layer);
                                    showHideSeekBar();
                                    pauseAndPlay(false);
                                } else {
                                    videoLayerGroupFilter.getApngLayer().remove(layer);
                                    videoLayerGroupFilter.updateApngLayer();
                                    mGLView.requestRender();
                                }

                            }
                        });
                    }
                });

                mGLView.requestRender();
            }
        }
    }

}
