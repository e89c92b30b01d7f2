package com.peldanex.ui.view;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.c_2;

import b.e.a.a.a_2;
import com.peldanex.R;
import com.peldanex.gl.anim.GLOverlayFilter;
import com.peldanex.gl.anim.TextureMovieEncoder;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.gl.anim.WobbleRenderer;
import com.peldanex.gl.effects.MotionFilter;
import com.peldanex.gl.util.ScaleUtils;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.jni.OpenCVMotionFilter;
import com.peldanex.managers.WobbleThreadPool;
import com.peldanex.models.AnimItem;
import com.peldanex.models.Layer;
import com.peldanex.models.MotionPoints;
import com.peldanex.opengl.video.GLPngFilter;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.ui.view.customviews.LockedSeekBar;
import com.peldanex.ui.view.customviews.UiControlTools;
import com.peldanex.ui.view.sliderbox.DismissableSliderView;
import com.peldanex.util.ExtendedScaleGestureDetector;
import com.peldanex.util.GLVideoGroupFilter;
import com.peldanex.util.Utils;
import com.peldanex.util.enums.TouchMode;
import com.ralnoza.player.AndOrAudioMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

class EditorView extends RelativeLayout implements View.OnTouchListener, WobbleRenderer.OnRecordingConfigureListener,
        TextureMovieEncoder.FrameEncodedListener, ExportDialog.OnVideoSavedListener,
        LockedSeekBar.OnSeekbarChangeListener, SurfaceTexture.OnFrameAvailableListener,
        OverlayView.ILayerView, Interfaces.OnFilterClickListener, LockedSeekBar.OnSeekbarFinalValueListener,
        Interfaces.OnSavedListener, Interfaces.OnProgressUpdateListener {
    public static final int val = 9;
    private static final String PAGE = "Wobble";

    private static float THRESHOLD_DISTANCE_TO_REMOVE;
    private final List<a_2> activeConfettiManagers = new ArrayList<>();
    GLVideoGroupFilter videoLayerGroupFilter;
    int mActualFrameCount;
    private static final int MAX_TRIANGLES = 600;
    protected WobbleGLView mGLView;
    protected int mViewWidth, mViewHeight;
    private Paint mStabilizeCircleFillPaint, mTransformCircleFillPaint, mMotionCircleFillPaint,
            mMotionStrokePaint, mMotionStrokePaintArrow, mCirclePaint;
    private TouchMode mTouchMode = TouchMode.IGNORE;
    private TouchMode mLastMaskTouchMode = TouchMode.MANUAL_SELECT_MODE;
    private TouchMode mLastMotionTouchMode = TouchMode.TOUCH_MOTION_SEQUENCE;
    private TouchMode mSelectedWobbleType = TouchMode.CONTINUOUS;
    private TouchMode mSelectedUiButton = null;
    private ArrayList<MotionPoints> mMotionPoints;
    private ArrayList<Task> taskArrayList;
    private ArrayList<Task> redoTaskArrayList;
    private Task task;
    private VFXView mVFXView;
    private OpenCVMotionFilter mMotionFilter;
    private int mRealTimeResolution = 1228800;
    private int mFirstPointerId = -1;
    private int mCircleRadius = 0;
    private int mStrokeWidth = 20;
    private PointF mLastDrawPoint = new PointF(0, 0);
    private boolean isPointSelectionOn = false;
    private boolean isDragInProgress = false;
    private Point mInitialMotionPoint;
    private Point mCurrentMotionPoint;
    private android.graphics.Point mSelectedPoint;
    private MotionPoints.MotionPoint selectedMotionPoint;
    private boolean mPinchZoomEnabled = false;
    private boolean isConfigured = false;
    private boolean mInit = true;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private Bitmap mOriginalBitmap;
    private boolean updateStart = false;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private int mSelectedWidth;
    private int mSelectedHeight;
    private float mCurrentX = 0;
    private float mCurrentY = 0;
    private float mZoomCentreX = 0;
    private float mZoomCentreY = 0;
    private float mCurrentScale = 1;
    private float mXScaleFactor = 1;
    private float mYScaleFactor = 1;
    private float mUpdatedViewWidth = 0;
    private float mUpdatedViewHeight = 0;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    BaseActivity mContext;
    private ScaleUtils mScaleUtils;
    private AnimItem mAnimItem;
    private TextureMovieEncoder mVideoEncoder;
    private File mOutputFile;
    private ExportDialog exportDialog;
    private EditFragment mFragment;
    private View disableOverlayView;
    private boolean mIsSaved = true;
    private boolean mSound = true;
    private View mViewReference;
    private ExecutorService mExecutor;
    private ExtendedScaleGestureDetector mScaleGestureDetector;
    private LinearLayout animationOptions, adjustmentOptions;
    private ArrayList<UiControlTools.UiControlItem> adjustmentControls, animationControls;
    private TextView selectedAdjustentValue;
    private WobbleMaskView mWobbleMaskView;
    private int arrowLengthProgress = 30;
    private DismissableSliderView wobbleTypeSliderView = null;
    private float finalUpdatedScale = 1f;
    private float mAspectRatio = 1;
    private String audioId;
    private Uri audioPath;
    private MotionPoints motionPointSequence;
    private MotionPoints motionPointGeometry;
    private Bitmap mThumbBitmap;
    private Bitmap mMaskBitmap;
    private OverlayEditView overlayEditView;
    private boolean launchSavePage;
    private MotionFilter motionFilter;
    private AndOrAudioMediaPlayer audioPlayerInternal;
    private Bitmap mBitmap;
    private Layer mCurrentLayer;
    private int mActivePointerId = -1;
    private int length;
    private boolean down;
    private boolean handled;
    private int pointIndex = -1;
    private OverlayView overlayView;
    private int radius = Utils.dpToPx(6);
    private boolean startDraw = false;
    private int mFrameCount;

    private int INIT_SEQUENCE_TIME;
    private float[] xs = new float[8];
    private Bitmap mStabBitmap = null;
    private float[] pointArray = new float[16];
    private c_2 dialog;
    private GlitchView glitchView;
    private boolean animate;
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {

            // Audio loops by restarting on completion, but only while the animation runs.
            if (isAnimating()) {
                mp.start();
            }
        }
    };
    SaveUtils saveUtils;


    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a BaseActivity. Its current fragment is read next, so this cast must
        // come first.
        mContext = (BaseActivity) context;
        mFragment = (EditFragment) mContext.getCurrentFragment();
        mExecutor = WobbleThreadPool.getSingleThreadExecuter();
        // Frame count is set up before the overlay and audio, which are initialised last.
        initFrameCount();
        setWillNotDraw(false);
        configureBrush();
        mScaleUtils = new ScaleUtils();
        mScaleGestureDetector = new ExtendedScaleGestureDetector(context, new ScaleGestureListener());
        setArrowLength();
        saveUtils = new SaveUtils(mContext, this);
        initElements();
        initOverlay();
        initAudio();

    }

    private void addPNGLayer(final AnimItem.PNG png) {

        final String pngPath = png.pngPath;
        String thumbPath = png.thumbPath;
        // An empty PNG path adds no layer.
        if (TextUtils.isEmpty(pngPath)) {
            return;
        }
        final Layer layer = Layer.createLayer(png.getType());
        layer.mPath = pngPath;
        layer.id = String.valueOf(png.selectedIndex);
        if (layer != null) {
            layer.mThumb = thumbPath;
            videoLayerGroupFilter.addAPngLayer(layer, createBitmap(layer), new GLOverlayFilter.LayerGeneratedListener() {
                @Override
                public void onLayerGenerated(final Layer layer1) {
                    // The layer callback is handed to the main looper before touching views and
                    // player state.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            createPNGPlayer(layer1);
                            // pngPtArray holds "x,y" pairs separated by "|", stored in corner
                            // order by index. Example: "0.1,0.2|0.9,0.2" sets corners 0 and 1.
                            String[] points = png.pngPtArray.split("\\|");
                            for (int i = 0; i < points.length; i++) {
                                String[] xy = points[i].split(",");

                                layer1.textureView.setPt(new Point(Double.parseDouble(xy[0]), Double.parseDouble(xy[1])), i);
                            }
                            updateLayer();
                            // Restoring a stored layer leaves the document marked as saved.
                            mIsSaved = true;
                            showHideSeekBar();
                        }
                    });

                }
            });
        }

    }

    /**
     * The hit test uses the axis-aligned bounding box of the first four corners, not the exact
     * quad. A rotated layer therefore also catches touches near its corners.
     */
    private boolean checkAndSelectLayer(float x, float y, Layer layer) {
        ArrayList<Point> pointArray = layer.textureView.getPtArray();
        // Corner coordinates are fractions of the bitmap size. x values of 0.1 and 0.5 on a
        // 1000-wide bitmap span 100 to 500.
        double px1 = pointArray.get(0).x * mBitmapWidth;
        double py1 = pointArray.get(0).y * mBitmapHeight;
        double px2 = pointArray.get(1).x * mBitmapWidth;
        double py2 = pointArray.get(1).y * mBitmapHeight;
        double px3 = pointArray.get(2).x * mBitmapWidth;
        double py3 = pointArray.get(2).y * mBitmapHeight;
        double px4 = pointArray.get(3).x * mBitmapWidth;
        double py4 = pointArray.get(3).y * mBitmapHeight;
        double xdif = Math.max(Math.max(px1, px2), Math.max(px3, px4));
        double xdif1 = Math.min(Math.min(px1, px2), Math.min(px3, px4));
        if (x >= xdif1 && x <= xdif) {
            double ydif = Math.max(Math.max(py1, py2), Math.max(py3, py4));
            double ydif1 = Math.min(Math.min(py1, py2), Math.min(py3, py4));
            if (y >= ydif1 && y <= ydif) {
                // Selection happens as a side effect of a hit.
                mCurrentLayer = layer;
                return true;
            }
        }
        return false;
    }

    private void appendPoint(Point lastPoint, Point currentPoint) {
        if (null == lastPoint || null == currentPoint) {
            return;
        }

        // Stop adding once the filter holds more than MAX_TRIANGLES dynamic triangles. The user is
        // alerted and the stroke is dropped.
        if (mMotionFilter.getDynamicTraingleCount() > MAX_TRIANGLES) {
            showOkayAlert(R.string.error_message_max_triangles);
            return;
        }
        float mCurrentX = (mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0f)));
        float mCurrentY = (mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0f)));
        float left = (mCurrentX - ((float) mBitmapWidth / 2.0f) * mCurrentScale / mXScaleFactor);
        float top = (mCurrentY - ((float) mBitmapHeight / 2.0f) * mCurrentScale / mYScaleFactor);
        float right = (mCurrentX + ((float) mBitmapWidth / 2.0f) * mCurrentScale / mXScaleFactor);
        float bottom = (mCurrentY + ((float) mBitmapHeight / 2.0f) * mCurrentScale / mYScaleFactor);

        // Both ends of the segment must fall inside the image's on-screen rectangle. A segment
        // that crosses the edge is dropped whole, not clipped.
        if (lastPoint.x < left || lastPoint.y < top || lastPoint.x > right || lastPoint.y > bottom
                || currentPoint.x < left || currentPoint.y < top || currentPoint.x > right || currentPoint.y > bottom) {
            return;
        }

        // Maps both ends back through the zoom centre, pan and scale into view space for drawing.
        double x = mViewWidth - (mZoomCentreX - (lastPoint.x - mScaleUtils.getAccumulatedX() * mViewWidth / 2.0f)) / mCurrentScale - mZoomCentreX;
        double y = mViewHeight - (mZoomCentreY - (lastPoint.y + mScaleUtils.getAccumulatedY() * mViewHeight / 2.0f)) / mCurrentScale - mZoomCentreY;
        double x2 = mViewWidth - (mZoomCentreX - (currentPoint.x - mScaleUtils.getAccumulatedX() * mViewWidth / 2.0f)) / mCurrentScale - mZoomCentreX;
        double y2 = mViewHeight - (mZoomCentreY - (currentPoint.y + mScaleUtils.getAccumulatedY() * mViewHeight / 2.0f)) / mCurrentScale - mZoomCentreY;

        MotionPoints.MotionPoint motionPoint =
                new MotionPoints.MotionPoint(new Point(x, y), new Point(x2, y2));
        // Offset from the image's top-left corner on screen. Example: centre 540, no pan, bitmap
        // width 1000, scale 1, factor 1 gives left 40, so a touch at x 140 becomes 100.
        float actualLastX = (float) lastPoint.x - (mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0f)) - ((float) mBitmapWidth / 2.0f) * mCurrentScale / mXScaleFactor);
        float actualLastY = (float) lastPoint.y - (mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0f)) - ((float) mBitmapHeight / 2.0f) * mCurrentScale / mYScaleFactor);
        float actualCurrentX = (float) currentPoint.x - (mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0f)) - ((float) mBitmapWidth / 2.0f) * mCurrentScale / mXScaleFactor);
        float actualCurrentY = (float) currentPoint.y - (mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0f)) - ((float) mBitmapHeight / 2.0f) * mCurrentScale / mYScaleFactor);

        // Undo zoom and the view-to-bitmap factor so the filter receives bitmap pixels. At scale 2
        // and factor 1, an offset of 200 becomes 100.
        Point actualFrom = new Point(actualLastX / mCurrentScale * mXScaleFactor, actualLastY / mCurrentScale * mYScaleFactor);
        Point actualTo = new Point(actualCurrentX / mCurrentScale * mXScaleFactor, actualCurrentY / mCurrentScale * mYScaleFactor);
        motionPoint.setActualStartPoint(actualFrom);
        motionPoint.setActualEndPoint(actualTo);
        double diff = distance(actualFrom.x, actualTo.x, actualFrom.y, actualTo.y);
        // touch modes by ordinal: 11-12 motion sequence, 13-14 stabilize points, 15 geometry
        switch (mTouchMode.ordinal()) {
            // Geometry strokes grow one shared group until it is locked. Each segment becomes its
            // own undo entry, and any new segment empties the redo list.
            case 15:
                if (isThreshold(diff)) {
                    return;
                }
                if (motionPointGeometry == null) {
                    motionPointGeometry = new MotionPoints(motionPoint);
                    motionPointGeometry.setGeometry(true);
                } else {
                    motionPointGeometry.addMotionPoint(motionPoint);
                }
                // contains() keeps the growing group from being added to the list twice.
                if (!mMotionPoints.contains(motionPointGeometry)) {
                    mMotionPoints.add(motionPointGeometry);
                }
                Task task = new Task();
                task.motionPoints.add(motionPointGeometry);
                task.motionPoint = motionPoint;
                taskArrayList.add(0, task);
                if (redoTaskArrayList != null) {
                    redoTaskArrayList.clear();
                }
                mMotionFilter.addDynamicPoint(new MatOfPoint2f(actualFrom), new MatOfPoint2f(actualTo));
                videoLayerGroupFilter.handleGeometryProLimit(true);
                mIsSaved = false;

                return;

            // Sequence strokes extend one shared group but record no undo entry.
            case 11:
            case 12:
                if (isThreshold(diff)) {
                    return;
                }
                if (motionPointSequence == null) {
                    motionPointSequence = new MotionPoints(motionPoint);
                } else {
                    motionPointSequence.addMotionPoint(motionPoint);
                }
                if (!mMotionPoints.contains(motionPointSequence)) {
                    mMotionPoints.add(motionPointSequence);
                }
                mMotionFilter.addDynamicPoint(new MatOfPoint2f(actualFrom), new MatOfPoint2f(actualTo));
                mIsSaved = false;

                return;

            // Each stabilize point is its own group with no threshold check. All of them collect
            // into the one pending task field rather than the undo list.
            case 13:
            case 14:
                MotionPoints motionPoints = new MotionPoints(motionPoint);
                motionPoints.setStabPoint(true);
                mMotionPoints.add(motionPoints);
                mMotionFilter.addStaticPoint(new MatOfPoint2f(actualTo));
                if (this.task == null) {
                    this.task = new Task();
                }
                this.task.motionPoints.add(motionPoints);

                mIsSaved = false;

                return;

            default:
                mIsSaved = false;

        }
    }

    private boolean checkAndEnableMaskMode() {
        // Mask editing is only enabled while not animating. The filter's animating flag is cleared
        // either way, and a render is requested to show the change.
        boolean isMaskMode = !isAnimating() && isMask();
        motionFilter.setIsMask(isMaskMode);
        motionFilter.setIsAnimating(false);
        mGLView.requestRender();
        return isMaskMode;
    }

    private void checkAndRemoveMotionPoints(float x, float y) {

        // Walk backwards so removing index i leaves the entries still to be visited in place.
        for (int i = mMotionPoints.size() - 1; i >= 0; i--) {
            MotionPoints motionPoints = mMotionPoints.get(i);
            boolean flag = false;
            for (MotionPoints.MotionPoint mMotionPoint : motionPoints.getArrayList()) {
                double diff1 = distance(x, mMotionPoint.getStartPoint().x, y,
                        mMotionPoint.getStartPoint().y);
                // Distances are scaled by zoom so the removal radius stays the same size on screen
                // at any zoom level.
                if (diff1 * mCurrentScale <= THRESHOLD_DISTANCE_TO_REMOVE) {
                    flag = true;
                }
                double diff2 = distance(x, mMotionPoint.getEndPoint().x, y,
                        mMotionPoint.getEndPoint().y);
                if (diff2 * mCurrentScale <= THRESHOLD_DISTANCE_TO_REMOVE) {
                    flag = true;
                }
                // Once either end of a point is near the touch, the whole group it belongs to is
                // removed and the inner loop stops. At most one removal happens per group.
                if (!flag) {
                    continue;
                }
                mMotionPoints.remove(i);
                // The removed group is kept in the pending task so it can be restored.
                if (task != null && task.motionPoints != null) {
                    task.motionPoints.add(motionPoints);
                }
                Point point = new Point((float) motionPoints.getActualStartPoint().x,
                        (float) motionPoints.getActualStartPoint().y);
                MatOfPoint2f matOfPoint2f = new MatOfPoint2f(point);
                // The group's kind is not checked here, so removal is asked of both the dynamic
                // and the static point sets.
                mMotionFilter.removeDynamicPoint(matOfPoint2f);
                mMotionFilter.removeStaticPoint(matOfPoint2f);
                matOfPoint2f.release();
                break;
            }
        }
        // Removing the last geometry group must clear the geometry limit state, so it is
        // recomputed from what remains.
        checkGeometryProLimit();
        invalidateView();
    }

    private void checkGeometryProLimit() {
        boolean hasGeometry = false;
        for (MotionPoints motionPoints : mMotionPoints) {
            if (motionPoints.isGeometry()) {
                hasGeometry = true;
                break;
            }
        }
        videoLayerGroupFilter.handleGeometryProLimit(hasGeometry);
    }

    private void checkState() {
        // A pan beyond twice the current scale either way is treated as lost. Zoom and translation
        // reset to identity.
        if (mScaleUtils != null && (mScaleUtils.getAccumulatedX() > mCurrentScale * 2
                || mScaleUtils.getAccumulatedX() < mCurrentScale * -2)) {
            mCurrentScale = 1;
            mScaleUtils.reset();
            mGLView.setImageScaleAndTranslation(mCurrentScale, mScaleUtils.getScaledXTranslation(),
                    mScaleUtils.getScaledYTranslation());
            mGLView.requestRender();
        }
    }

    private void configureVideoRecorder() {
        mOutputFile = Utils.getTempVideoFile(false);
        mVideoEncoder = new TextureMovieEncoder();
    }

    private void addGeometryPoint(MotionEvent event) {
        // A tap on empty space extends the active geometry. A tap on the active geometry closes
        // it. A tap on another geometry makes that one active and locks all the rest.
        MotionPoints motionPoints = selectGeometry((int) event.getX(), (int) event.getY());
        if (motionPoints == null) {
            // The first tap only sets the start point. appendPoint ignores a null start, so no
            // segment is drawn yet.
            if (mInitialMotionPoint == null) {
                mInitialMotionPoint = new Point(event.getX(), event.getY());
            } else if (motionPointGeometry != null && motionPointGeometry.getArrayList().size() > 0) {
                setInitialPoint();
            }
            mCurrentMotionPoint = new Point(event.getX(), event.getY());
            appendPoint(mInitialMotionPoint, mCurrentMotionPoint);
            // Each tap becomes the start of the next segment, so taps chain into a polyline.
            mInitialMotionPoint = mCurrentMotionPoint;
            mFragment.enableShareAndUpload(enableSave());
            mFragment.showUndoEnabled(isUndoModeAvailable());
            mFragment.showRedoEnabled(isRedoModeAvailable());
        } else if (motionPoints == motionPointGeometry) {
            motionPointGeometry.setLocked(true);
            // Clearing these makes the next empty-space tap start a new geometry.
            motionPointGeometry = null;
            mInitialMotionPoint = null;
            mCurrentMotionPoint = null;
        } else {
            motionPointGeometry = motionPoints;
            for (MotionPoints points : mMotionPoints) {
                points.setLocked(motionPointGeometry != points);
            }
            // Drawing resumes from the selected geometry's last end point, converted back to
            // screen coordinates.
            mInitialMotionPoint = getPointOnScreen(motionPointGeometry.getArrayList().get(motionPointGeometry.getArrayList().size() - 1).getEndPoint());
        }
    }

    private Bitmap createBitmap(Layer layer) {
        Bitmap bitmap = null;
        int maxSize = GLPngFilter.maxHeightSupport;
        // Only sequence layers with a "raw:" path load from app resources. Every other path falls
        // through to the blank bitmap.
        if (layer.isSequence() && layer.mPath.startsWith("raw:")) {
            String fileName = layer.mPath.split("raw:")[1];
            // getIdentifier gives 0 for an unknown name, decoding then yields null, and the blank
            // fallback is used.
            int drawableResourceId = mContext.getResources().getIdentifier(fileName, "raw",
                    mContext.getPackageName());
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), drawableResourceId);
            // Only width is checked. The result is squared to maxSize by maxSize whatever the
            // source aspect ratio, and the larger original is recycled.
            if (bitmap != null && bitmap.getWidth() > maxSize) {
                Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, maxSize, maxSize, false);
                bitmap.recycle();
                bitmap = bitmap1;
            }
        }

        if (bitmap == null) {
            // The fallback is a blank maxSize square ARGB_8888 bitmap, so callers never get null.
            return Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.ARGB_8888);
        } else {
            return bitmap;
        }
    }

    /**
     * An undo entry holds the groups touched plus, for geometry strokes, the one segment added.
     */
    static class Task {
        private ArrayList<MotionPoints> motionPoints = new ArrayList<>();
        private MotionPoints.MotionPoint motionPoint;
        private boolean isErase;
        private boolean isUpdate;

        public Task() {
        }
    }

}
