package com.peldanex.ui.view;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.gl.anim.TextureMovieEncoder;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.gl.anim.WobbleRenderer;
import com.peldanex.gl.util.ScaleUtils;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.jni.OpenCVMotionFilter;
import com.peldanex.models.AnimItem;
import com.peldanex.models.Layer;
import com.peldanex.models.MotionPoints;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.ui.view.customviews.LockedSeekBar;
import com.peldanex.ui.view.stickers.Overlay;
import com.peldanex.ui.view.stickers.Overlays;
import com.peldanex.util.GLVideoGroupFilter;
import com.peldanex.util.OptionUtils;
import com.peldanex.util.Utils;
import com.peldanex.util.enums.TouchMode;
import com.google.gson.Gson;
import com.ralnoza.player.AndOrAudioMediaPlayer;
import java.util.ArrayList;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

/**
 * Editor View to inflate all the menu options, and drawing.
 */
class EditorView extends RelativeLayout implements View.OnTouchListener, WobbleRenderer.OnRecordingConfigureListener, TextureMovieEncoder.FrameEncodedListener, ExportDialog.OnVideoSavedListener, LockedSeekBar.OnSeekbarChangeListener,
        SurfaceTexture.OnFrameAvailableListener, OverlayView.ILayerView, Interfaces.OnFilterClickListener, LockedSeekBar.OnSeekbarFinalValueListener, Interfaces.OnSavedListener, Interfaces.OnProgressUpdateListener {

    private int INIT_SEQUENCE_TIME;
    private static float THRESHOLD_DISTANCE_TO_REMOVE;


    private TouchMode mTouchMode = TouchMode.IGNORE;

    // model
    private AnimItem mAnimItem;

    private View mViewReference;

    // tools
    private OverlayEditView overlayEditView;

    private boolean mIsSaved = true;

    private boolean mSound = true;

    private int arrowLengthProgress = 30;

    private int mBitmapWidth;

    private int mBitmapHeight;

    private float finalUpdatedScale = 1f;

    private Point mInitialMotionPoint;
    private Point mCurrentMotionPoint;

    BaseActivity mContext;

    private EditFragment mFragment;

    protected WobbleGLView mGLView;
    private String audioId;
    private AndOrAudioMediaPlayer audioPlayerInternal;
    private Uri audioPath;
    GLVideoGroupFilter videoLayerGroupFilter;

    protected Handler mHandler = new Handler(Looper.getMainLooper());

    private Layer mCurrentLayer;
    private int length;

    private OpenCVMotionFilter mMotionFilter;

    private View disableOverlayView;

    private ScaleUtils mScaleUtils;

    protected int mViewWidth;
    protected int mViewHeight;

    // Local storage of points for motion
    private ArrayList<MotionPoints> mMotionPoints;

    private boolean launchSavePage = false;

    // Used for scaling
    private float mZoomCentreX = 0.0f, mZoomCentreY = 0.0f;
    private float mCurrentScale = 1.0f;
    private float mXScaleFactor = 1.0f, mYScaleFactor = 1.0f;

    private int pointIndex = -1;

    private MotionPoints motionPointGeometry; // used for Geometry

    private boolean updateStart = false;

    private void prepareTools() {
        mViewReference = LayoutInflater.from(mContext).inflate(R.layout.view_bottommenu_scroll, null);
        // The bottom menu is fixed at 100 dp high.
        mViewReference.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(100)));
        disableOverlayView = mViewReference.findViewById(R.id.disableOverlayView);

        inflateOptions();
    }

    private void render() {
        mGLView.requestRender();
        // Redraws both the GL surface and this view's own canvas.
        invalidate();
    }

    private void pauseAudio() {
        // Pauses only while animating and actually playing. Player exceptions are logged and
        // ignored.
        if (isAnimating() && audioPlayerInternal != null && audioPlayerInternal.isPlaying()) {
            try {
                audioPlayerInternal.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setMetadata() {
        if (mAnimItem != null) {
            if (mAnimItem.getMetadata().adjustment != null) {
                videoLayerGroupFilter.setAdjustment(mAnimItem.getMetadata().adjustment);
            }

            // Screen position of the bitmap centre and of its top-left corner
            float centreX = (mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0f));
            // Accumulated translation is in half-view units. An accumulatedX of 0.5 in a 1000 px
            // wide view moves the centre 250 px right. Y is subtracted, so a positive accumulatedY
            // moves the centre up on screen.
            float centreY = (mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0f));
            // The top-left corner is the centre minus half the displayed bitmap size. For an 800
            // px bitmap with mCurrentScale 1.5 and mXScaleFactor 2, that is centreX - 300.
            float newOriginX = centreX - (mBitmapWidth / 2.0f) * mCurrentScale / mXScaleFactor;
            float newOriginY = centreY - (mBitmapHeight / 2.0f) * mCurrentScale / mYScaleFactor;

            String motionUpdatedString = mAnimItem.getMetadata().getDynamicInitialPoints();

            if (!TextUtils.isEmpty(motionUpdatedString)) {
                // Dynamic points are stored as strokes separated by "~", points within a stroke by
                // "|", and each point as "x,y". Consecutive points form segments, so
                // "10,20|30,40|50,60" yields (10,20)->(30,40) and (30,40)->(50,60). A stroke with
                // a single point yields no segment because the loop starts at j = 1. Each field
                // must parse as a double.
                String[] scale = motionUpdatedString.split("\\~");

                for (int i = 0; i < scale.length; i++) {
                    String[] split = scale[i].split("\\|");

                    MotionPoints pointsList = null;

                    for (int j = 1; j < split.length; j++) {
                        String[] start = split[j - 1].split(",");
                        String[] end = split[j].split(",");

                        if (!TextUtils.isEmpty(start[0]) && !TextUtils.isEmpty(start[1]) && !TextUtils.isEmpty(end[0]) && !TextUtils.isEmpty(end[1])) {
                            // Dividing by finalUpdatedScale turns stored values back into bitmap
                            // pixels. For example, a stored 200 with finalUpdatedScale 2 gives
                            // 100. With the default of 1 the values pass through unchanged.
                            double savedPointStartX = Double.valueOf(start[0]) / finalUpdatedScale;
                            double savedPointStartY = Double.valueOf(start[1]) / finalUpdatedScale;

                            double savedPointEndX = Double.valueOf(end[0]) / finalUpdatedScale;
                            double savedPointEndY = Double.valueOf(end[1]) / finalUpdatedScale;

                            // Set the actual point positions for when it is saved (later)
                            Point actualStartPoint = new Point(savedPointStartX, savedPointStartY);
                            Point actualEndPoint = new Point(savedPointEndX, savedPointEndY);

                            // Convert the saved points into screen coordinates
                            float startPointX = (float) savedPointStartX / mXScaleFactor + newOriginX;
                            float endPointX = (float) savedPointEndX / mXScaleFactor + newOriginX;
                            float startPointY = (float) savedPointStartY / mXScaleFactor + newOriginY;
                            float endPointY = (float) savedPointEndY / mXScaleFactor + newOriginY;

                            // Both ends must fall inside the displayed bitmap rectangle. Otherwise
                            // the segment is neither sent to the motion filter nor kept on screen.
                            boolean inRange = !(
                                    (startPointX < newOriginX) || (startPointY < newOriginY)
                                            || (startPointX > mBitmapWidth / 2.0f * mCurrentScale / mXScaleFactor + centreX)
                                            || (startPointY > mBitmapHeight / 2.0f * mCurrentScale / mYScaleFactor + centreY)

                                            || (endPointX < newOriginX) || (endPointY < newOriginY)
                                            || (endPointX > mBitmapWidth / 2.0f * mCurrentScale / mXScaleFactor + centreX)
                                            || (endPointY > mBitmapHeight / 2.0f * mCurrentScale / mYScaleFactor + centreY)
                            );

                            if (inRange) {
                                // The Java point array needs to be converted to a native float Mat before it is sent to the JNI
                                mMotionFilter.addDynamicPointForPlay(new MatOfPoint2f(actualStartPoint), new MatOfPoint2f(actualEndPoint));

                                MotionPoints.MotionPoint MotionPoint = new MotionPoints.MotionPoint(new Point(startPointX, startPointY), new Point(endPointX, endPointY));
                                MotionPoint.setActualStartPoint(actualStartPoint);
                                MotionPoint.setActualEndPoint(actualEndPoint);

                                // Only the first segment creates the stroke. If that segment is
                                // skipped, pointsList stays null and every later segment of the
                                // same stroke is dropped too.
                                if (j == 1) {
                                    pointsList = new MotionPoints(MotionPoint);

                                } else {
                                    if (pointsList != null) {
                                        pointsList.addMotionPoint(MotionPoint);
                                    }
                                }
                            }
                        }
                    }

                    // A stroke whose first segment was rejected adds nothing.
                    if (pointsList != null) {
                        mMotionPoints.add(pointsList);
                    }
                }
            }

            motionUpdatedString = mAnimItem.getMetadata().getGeometryPoints();
            if (!TextUtils.isEmpty(motionUpdatedString)) {
                String[] scale = motionUpdatedString.split("\\~");

                for (int i = 0; i < scale.length; i++) {
                    String[] split = scale[i].split("\\|");

                    // More than two points means more than one segment. This sets the limit flag
                    // before any range check, so it is set even if every segment is later
                    // rejected.
                    if (split.length > 2) {
                        videoLayerGroupFilter.handleGeometryProLimit(true);
                    }

                    MotionPoints pointsList = null;

                    for (int j = 1; j < split.length; j++) {
                        String[] start = split[j - 1].split(",");
                        String[] end = split[j].split(",");

                        if (!TextUtils.isEmpty(start[0]) && !TextUtils.isEmpty(start[1]) && !TextUtils.isEmpty(end[0]) && !TextUtils.isEmpty(end[1])) {
                            double savedPointStartX = Double.valueOf(start[0]) / finalUpdatedScale;
                            double savedPointStartY = Double.valueOf(start[1]) / finalUpdatedScale;

                            double savedPointEndX = Double.valueOf(end[0]) / finalUpdatedScale;
                            double savedPointEndY = Double.valueOf(end[1]) / finalUpdatedScale;

                            // Set the actual point positions for when it is saved (later)
                            Point actualStartPoint = new Point(savedPointStartX, savedPointStartY);
                            Point actualEndPoint = new Point(savedPointEndX, savedPointEndY);

                            // Convert the saved points into screen coordinates
                            float startPointX = (float) savedPointStartX / mXScaleFactor + newOriginX;
                            float endPointX = (float) savedPointEndX / mXScaleFactor + newOriginX;
                            float startPointY = (float) savedPointStartY / mXScaleFactor + newOriginY;
                            float endPointY = (float) savedPointEndY / mXScaleFactor + newOriginY;

                            boolean inRange = !(
                                    (startPointX < newOriginX) || (startPointY < newOriginY)
                                            || (startPointX > mBitmapWidth / 2.0f * mCurrentScale / mXScaleFactor + centreX)
                                            || (startPointY > centreY + mBitmapHeight / 2.0f * mCurrentScale / mYScaleFactor)

                                            || (endPointX < newOriginX) || (endPointY < newOriginY)
                                            || (endPointX > mBitmapWidth / 2.0f * mCurrentScale / mXScaleFactor + centreX)
                                            || (endPointY > centreY + mBitmapHeight / 2.0f * mCurrentScale / mYScaleFactor)
                            );

                            if (inRange) {
                                // The Java point array needs to be converted to a native float Mat before it is sent to the JNI
                                mMotionFilter.addDynamicPointForPlay(new MatOfPoint2f(actualStartPoint), new MatOfPoint2f(actualEndPoint));

                                MotionPoints.MotionPoint MotionPoint = new MotionPoints.MotionPoint(new Point(startPointX, startPointY), new Point(endPointX, endPointY));
                                MotionPoint.setActualStartPoint(actualStartPoint);
                                MotionPoint.setActualEndPoint(actualEndPoint);

                                if (j == 1) {
                                    pointsList = new MotionPoints(MotionPoint);
                                    // The geometry flag is what selectGeometry and
                                    // resetGeometryPoints look for.
                                    pointsList.setGeometry(true);

                                } else if (pointsList != null) {
                                    pointsList.addMotionPoint(MotionPoint);

                                }
                            }
                        }
                    }

                    if (pointsList != null) {
                        mMotionPoints.add(pointsList);
                    }
                }
            }

            motionUpdatedString = mAnimItem.getMetadata().getStaticPoints();

            if (!TextUtils.isEmpty(motionUpdatedString)) {
                // Static points have no strokes: "|" separates single "x,y" points. Each one
                // becomes its own MotionPoints with equal start and end, flagged as a stab point.
                String[] scale = motionUpdatedString.split("\\|");

                for (int i = 0; i < scale.length; i++) {
                    String[] split = scale[i].split(",");

                    if (!TextUtils.isEmpty(split[0]) && !TextUtils.isEmpty(split[1])) {
                        double savedPointStartX = Double.valueOf(split[0]) / finalUpdatedScale;
                        double savedPointStartY = Double.valueOf(split[1]) / finalUpdatedScale;

                        // Convert the saved points into screen coordinates
                        float startPointX = (float) savedPointStartX / mXScaleFactor + newOriginX;
                        float startPointY = (float) savedPointStartY / mYScaleFactor + newOriginY;

                        boolean inRange = !(
                                (startPointX < newOriginX) || (startPointY < newOriginY)
                                        || (startPointX > centreX + mBitmapWidth / 2.0f * mCurrentScale / mXScaleFactor)
                                        || (startPointY > centreY + mBitmapHeight / 2.0f * mCurrentScale / mYScaleFactor)
                        );

                        if (inRange) {
                            Point gpuPoint = new Point(savedPointStartX, savedPointStartY);

                            // The Java point array needs to be converted to a native float Mat before it is sent to the JNI
                            mMotionFilter.addStaticPointForPlay(new MatOfPoint2f(gpuPoint));

                            MotionPoints mvPoints = new MotionPoints(new Point(startPointX, startPointY), new Point(startPointX, startPointY));
                            mvPoints.setActualStartPoint(gpuPoint);
                            mvPoints.setActualEndPoint(gpuPoint);
                            mvPoints.setStabPoint(true);
                            mMotionPoints.add(mvPoints);
                        }
                    }
                }
            }

            // Triangulation runs once, after all dynamic, geometry and static points have been
            // handed to the filter.
            mMotionFilter.applyPlayDelauney(0);

            mFragment.enableShareAndUpload(enableSave());

            // A frame length that is not an integer throws here, and the exception is not caught.
            int valueOfSpeed = Integer.parseInt(mAnimItem.getMetadata().getFrameLength());
            valueOfSpeed = initSpeed(valueOfSpeed);

            // Set the speed to 3 if the user is not premium
            if (valueOfSpeed > 3 && !PurchaseManager.getInstance().isPremium()) {
                valueOfSpeed = 3;
            }

            mFragment.setSpeed(valueOfSpeed);
            initFrameCount();

            invalidateView();

            // Runs on the main looper 100 ms later and reads mAnimItem again at that time.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAndEnableMaskMode();

                    videoLayerGroupFilter.handleCameraFXProLimit(OptionUtils.getAnimations(mAnimItem.getMetadata().animationMode));

                    // The glitch overlay list is read from a raw JSON resource and matched by id
                    // against glitchMode. With no match, speed stays 1 and premium stays false.
                    // Any exception is logged, and the glitch mode is then not set.
                    if (mAnimItem.getMetadata().glitchMode > 0) {
                        try {
                            String str = Utils.inputStreamToString(WobbleApplication.getInstance().getResources().openRawResource(R.raw.glitch));
                            Overlays animations = new Gson().fromJson(str, Overlays.class);

                            boolean premium = false;
                            int speed = 1;

                            for (int i = 0; i < animations.getLayerLists().size(); i++) {
                                if (((Overlay) animations.getLayerLists().get(i)).getId().equals(String.valueOf(mAnimItem.getMetadata().glitchMode))) {
                                    premium = ((Overlay) animations.getLayerLists().get(i)).isPremium();
                                    speed = ((Overlay) animations.getLayerLists().get(i)).getSpeed();
                                    break;
                                }
                            }

                            videoLayerGroupFilter.setGlitchMode(mAnimItem.getMetadata().glitchMode, speed, premium);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // check overlay

                    boolean found = false;

                    // An overlay path takes precedence, and APNG layers are loaded only when there
                    // is none.
                    if (!TextUtils.isEmpty(mAnimItem.getMetadata().overlayPath)) {
                        found = true;

                        updateVideoLayer(mAnimItem.getMetadata());
                    }

                    if (!found) {
                        // Both branches load the APNG layers. Only a positive animation mode also
                        // applies mode, speed and tilt.
                        if (mAnimItem.getMetadata().animationMode > 0) {
                            updateApngLayer(mAnimItem.getMetadata().pngList);

                            videoLayerGroupFilter.setAnimationMode(mAnimItem.getMetadata().animationMode);
                            videoLayerGroupFilter.setSpeed(mAnimItem.getMetadata().mSpeed);
                            videoLayerGroupFilter.setTilt(mAnimItem.getMetadata().mTilt);
                        } else {
                            updateApngLayer(mAnimItem.getMetadata().pngList);
                        }
                    }

                    mGLView.setFilter(getFilter());

                    audioId = mAnimItem.getMetadata().audioId;

                    // audioPath is not cleared when the metadata has none, so any earlier value is
                    // reused.
                    if (!TextUtils.isEmpty(mAnimItem.getMetadata().audioPath)) {
                        audioPath = Uri.parse(mAnimItem.getMetadata().audioPath);
                    }

                    updateAudio(audioPath, audioId, false);

                    // Export starts only after filters, layers and audio are in place.
                    if (launchSavePage) {
                        export();
                    }

                    mFragment.updatePremiumExport(videoLayerGroupFilter.isPremium());

                    // Set last so the item counts as saved once loading has applied every setting.
                    mIsSaved = true;
                }
            }, 100);
        }

    }

    private void resetGeometryPoints() {
        motionPointGeometry = null;
        mInitialMotionPoint = null;
        mCurrentMotionPoint = null;

        // Outside geometry touch mode, all three fields stay null. Inside it, the first unlocked
        // geometry in list order is chosen.
        if (mTouchMode == TouchMode.TOUCH_MOTION_GEOMETRY) {
            for (MotionPoints points : mMotionPoints) {
                if (points.isGeometry() && !points.isLocked()) {
                    motionPointGeometry = points;
                    setInitialPoint();

                    break;
                }
            }
        }
    }

    private MotionPoints selectGeometry(int x, int y) {
        // Obtain the offset of the original point
        float newOriginX = (mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0f));
        float newOriginY = (mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0f));

        // Calculate the x and y coordinates based on accumulated translation and scale
        float refXPos = (mViewWidth - (newOriginX - x) / mCurrentScale - mZoomCentreX);
        float refYPos = (mViewHeight - (newOriginY - y) / mCurrentScale - mZoomCentreY);

        Point startPoint = new Point(refXPos, refYPos);

        for (MotionPoints points : mMotionPoints) {
            ArrayList<MotionPoints.MotionPoint> MotionPoints = points.getArrayList();

            if (points.isGeometry()) {
                for (int j = 0; j < MotionPoints.size(); j++) {
                    // calculate distance to line between point A and B
                    double DISTANCE_TO_CHECK_FROM_LINE = linePointDist(MotionPoints.get(j).getStartPoint(),
                            MotionPoints.get(j).getEndPoint(), startPoint, true);

                    // Multiplying by mCurrentScale keeps the threshold in screen pixels at any
                    // zoom. With a threshold of 40 and scale 2, a distance of up to 20 units
                    // matches. The first geometry with any matching segment wins.
                    if (DISTANCE_TO_CHECK_FROM_LINE * mCurrentScale < THRESHOLD_DISTANCE_TO_REMOVE) {
                        return points;
                    }
                }
            }
        }

        return null;
    }

    private Layer selectLayer(float x, float y, boolean selection) {
        // Obtain the offset of the original point
        float newOriginX = (mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0f));
        float newOriginY = (mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0f));

        // Set the scaling transformation based on the width of the bitmap as provided
        newOriginX -= (mBitmapWidth / 2.0f) * mCurrentScale / mXScaleFactor;
        newOriginY -= (mBitmapHeight / 2.0f) * mCurrentScale / mYScaleFactor;

        // Calculate the globally scaled x and y coordinates based on accumulated translation and scale
        float refXPos = ((x - newOriginX) / mCurrentScale * mXScaleFactor);
        float refYPos = ((y - newOriginY) / mCurrentScale * mYScaleFactor);

        if (isPNGMode()) {
            if (selection) {
                // Cleared first so that a tap hitting no layer leaves nothing selected.
                mCurrentLayer = null;

                // Layers are checked from last to first, and the first hit ends the search, so
                // later layers take priority.
                for (int i = videoLayerGroupFilter.getApngLayer().size() - 1; i >= 0; i--) {
                    if (checkAndSelectLayer(refXPos, refYPos, (Layer) videoLayerGroupFilter.getApngLayer().get(i))) {
                        break;
                    }
                }

                if (overlayEditView != null) {
                    overlayEditView.update();
                }

                showHideSeekBar();
            }
        } else {
            pointIndex = -1;

            if (pointIndex == -1) {
                // check overlay
                if (selection) {
                    if (videoLayerGroupFilter.isOverlayAdded()) {
                        if (checkAndSelectLayer(refXPos, refYPos, videoLayerGroupFilter.getOverlayLayer())) {
                            return mCurrentLayer;
                        }
                    } else {
                        mCurrentLayer = null;
                    }
                }
            }
        }

        // When selection is false, the current layer is returned unchanged.
        return mCurrentLayer;
    }

    private MotionPoints.MotionPoint selectPoint(int x, int y) {
        // updateStart is true only when the start of the first segment was hit. Otherwise a hit
        // always refers to a segment end.
        updateStart = false;
        // Obtain the offset of the original point
        float newOriginX = (mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0f));
        float newOriginY = (mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0f));

        // Calculate the globally scaled x and y coordinates based on accumulated translation and scale
        float refXPos = (mViewWidth - (newOriginX - x) / mCurrentScale - mZoomCentreX);
        float refYPos = (mViewHeight - (newOriginY - y) / mCurrentScale - mZoomCentreY);

        // motionPointGeometry must be non-null here. Ends are checked first; since each end is the
        // next segment's start, only the first segment's start needs its own check.
        for (int j = 0; j < motionPointGeometry.getArrayList().size(); j++) {
            MotionPoints.MotionPoint point = motionPointGeometry.getArrayList().get(j);
            double distance = distance(refXPos, point.getEndPoint().x, refYPos, point.getEndPoint().y);

            // Inclusive comparison, so a point exactly at the threshold still matches.
            if (distance * mCurrentScale <= THRESHOLD_DISTANCE_TO_REMOVE) {
                return point;
            }

            if (j == 0) {
                distance = distance(refXPos, point.getStartPoint().x, refYPos, point.getStartPoint().y);

                if (distance * mCurrentScale <= THRESHOLD_DISTANCE_TO_REMOVE) {
                    updateStart = true;

                    return point;
                }
            }
        }

        return null;
    }

    private void setArrowLength() {
        INIT_SEQUENCE_TIME = BrushRadiusProgressView.getArrowLength(mContext, arrowLengthProgress);
        // The threshold is static and shared by all instances, so each call overwrites it for
        // every EditorView.
        THRESHOLD_DISTANCE_TO_REMOVE = BrushRadiusProgressView.getThresholdDistance(mContext);
    }

    private void setInitialPoint() {
        if (motionPointGeometry != null && motionPointGeometry.getArrayList().size() > 0) {
            // A new segment continues from the end of the last segment, mapped to screen
            // coordinates.
            mInitialMotionPoint = getPointOnScreen(motionPointGeometry.getArrayList().get(motionPointGeometry.getArrayList().size() - 1).getEndPoint());
        } else {
            // Clears both points so no partial segment survives when there is no geometry.
            mInitialMotionPoint = mCurrentMotionPoint = null;
        }
    }

    private void setVolume() {
        if (audioPlayerInternal != null) {
            if (mSound) {
                audioPlayerInternal.setVolume(1, 1);
            } else {
                audioPlayerInternal.setVolume(0, 0);
            }
        }
    }

}
