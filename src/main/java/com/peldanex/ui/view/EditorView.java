/*
 * Hosts the photo-animation editor on top of a GL view. Touches become motion arrows, geometry
 * polylines and pins, which are kept in screen, unzoomed-view and bitmap-pixel coordinates,
 * recorded as undo and redo tasks, and mirrored into an OpenCV motion filter whose triangle mesh
 * drives the wobble. Toolbars and slider panels switch mTouchMode and mSelectedUiButton, and
 * onTouch and onDraw read both to route each event and decide what to draw. A shared group filter
 * holds overlay video, element layers, colour filter, glitch and adjustment settings, and playback
 * and export both read it. setGLView must precede setBitmap, and the first onSizeChanged reads the
 * bitmap size and restores a saved post once; playback runs through togglePlay and export through
 * exportVideo, exportGif and the recording callbacks.
 */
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


import com.github.jinatonic.confetti.ConfettiManager;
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.Surface;
import androidx.core.content.ContextCompat;
import com.peldanex.application.WobbleApplication;
import com.peldanex.gl.TextureView;
import com.peldanex.ui.png.PNGPlayer;
import com.peldanex.ui.png.WobbleMediaPlayer;
import java.util.UUID;
import android.graphics.DashPathEffect;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.peldanex.gl.BaseFilter;
import com.peldanex.gl.effects.VideoGroupFilter;
import com.peldanex.managers.DeviceResourceManager;
import com.peldanex.models.Base;
import com.peldanex.ui.feed.FeedParams;
import com.peldanex.util.feed.HttpManager;
import com.dorroro.keyframes.Saveable;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.util.FontUtils;
import com.peldanex.util.anim.CustomAnim;
import androidx.recyclerview.widget.RecyclerView;
import com.peldanex.models.Options;
import com.peldanex.ui.view.stickers.Overlay;
import com.peldanex.util.OptionUtils;
import com.peldanex.util.ads.AdLoader;
import com.peldanex.ui.view.stickers.Overlays;
import app.video.VideoClip;
import app.audio.mixer.VideoExporter;
import com.peldanex.gl.anim.GLWRapper;
import com.peldanex.gl.anim.SaveVideoConfig;
import com.peldanex.managers.AnimationController;
import com.peldanex.managers.WobblePointsManager;
import com.peldanex.ui.activities.EditorActivity;
import com.peldanex.ui.fragments.BaseFragment;
import android.opengl.EGLContext;
import core.cleanup.SessionCleanup;
import com.peldanex.util.feed.Enums;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import androidx.appcompat.app.AlertDialog;
import com.peldanex.dbhelper.WobbleHelper;
import com.peldanex.managers.BitmapUtils;
import com.peldanex.util.analytics.FirebaseAnalyticsManager;
import com.ralnoza.player.PreparedListener;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import com.peldanex.util.Vector2D;

/**
 * Every listener interface is implemented by this view itself; the getters near the end hand out
 * this same object as the seek-bar and progress listeners.
 */
class EditorView extends RelativeLayout implements View.OnTouchListener, WobbleRenderer.OnRecordingConfigureListener,
        TextureMovieEncoder.FrameEncodedListener, ExportDialog.OnVideoSavedListener,
        LockedSeekBar.OnSeekbarChangeListener, SurfaceTexture.OnFrameAvailableListener,
        OverlayView.ILayerView, Interfaces.OnFilterClickListener, LockedSeekBar.OnSeekbarFinalValueListener,
        Interfaces.OnSavedListener, Interfaces.OnProgressUpdateListener {
    public static final int val = 9;
    private static final String PAGE = "Wobble";

    /**
     * Touch distance, in screen pixels, within which a point or line counts as hit for erasing,
     * geometry selection and vertex dragging. It is static, but setArrowLength rewrites it from
     * the current context whenever an instance is built or the arrow slider settles.
     */
    private static float THRESHOLD_DISTANCE_TO_REMOVE;
    /**
     * Confetti runs started elsewhere; when playback stops, togglePlay terminates only the first
     * one and then empties the list.
     */
    private final List<ConfettiManager> activeConfettiManagers = new ArrayList<>();
    /**
     * Created lazily by getFilter. It holds the overlay video layer, element layers, colour
     * filter, adjustments, camera effect and glitch settings, and the GL view, the recorder and
     * the exporter are all handed this same object.
     */
    GLVideoGroupFilter videoLayerGroupFilter;
    /**
     * Frame count of one animation loop, set together with mFrameCount by initFrameCount from the
     * speed setting; export and recording read this one.
     */
    int mActualFrameCount;
    /**
     * Upper bound on the motion filter's dynamic triangle count; appendPoint refuses new segments
     * past it and shows an alert.
     */
    private static final int MAX_TRIANGLES = 600;
    /**
     * Set by setGLView after construction. Rendering, setBitmap and getOverlappingView all
     * dereference it, so it must be set before any of them runs.
     */
    protected WobbleGLView mGLView;
    /**
     * View size without padding, set in onSizeChanged; half of each is the zoom centre.
     */
    protected int mViewWidth, mViewHeight;
    private Paint mStabilizeCircleFillPaint, mTransformCircleFillPaint, mMotionCircleFillPaint,
            mMotionStrokePaint, mMotionStrokePaintArrow, mCirclePaint;
    /**
     * Active tool. onTouch routes every event by it, and onDraw, showHideSeekBar and the slider
     * callbacks branch on it.
     */
    private TouchMode mTouchMode = TouchMode.IGNORE;
    /**
     * Last mask tool chosen; the mask view draws only while mTouchMode equals it.
     */
    private TouchMode mLastMaskTouchMode = TouchMode.MANUAL_SELECT_MODE;
    /**
     * Last non-mask animation tool chosen. toogleViewSelection returns to it, and drawMotionLine
     * greys out geometry unless it is the geometry tool.
     */
    private TouchMode mLastMotionTouchMode = TouchMode.TOUCH_MOTION_SEQUENCE;
    /**
     * Loop style picked in the modes panel, mapped to 0, 1 or 2 by getWobbleType.
     */
    private TouchMode mSelectedWobbleType = TouchMode.CONTINUOUS;
    /**
     * Main toolbar button that opened the current panel, or null once dismiss has run;
     * isAnimation, isTools and isPNGMode read it.
     */
    private TouchMode mSelectedUiButton = null;
    /**
     * Every drawn group: a motion sequence, a geometry polyline or a single pin. Segment points
     * are held in unzoomed view coordinates for drawing, with bitmap-pixel copies as their actual
     * points for the filter.
     */
    private ArrayList<MotionPoints> mMotionPoints;
    /**
     * Undo stack, newest task at index 0.
     */
    private ArrayList<Task> taskArrayList;
    /**
     * Redo stack, newest task at index 0; every new recorded edit clears it.
     */
    private ArrayList<Task> redoTaskArrayList;
    /**
     * Task being filled by the current gesture; pins and erased groups are added to it until the
     * finger lifts.
     */
    private Task task;
    /**
     * Effects panel view, kept so notifyOnResume can refresh it.
     */
    private VFXView mVFXView;
    /**
     * Native filter holding the dynamic arrows and static pins and triangulating them; created in
     * setBitmap and initialised on the single-thread executor.
     */
    private OpenCVMotionFilter mMotionFilter;
    /**
     * Pixel budget for the working bitmap; setBitmap shrinks larger photos by the square root of
     * the ratio.
     */
    private int mRealTimeResolution = 1228800;
    /**
     * Pointer that started a one-finger pan in zoom mode.
     */
    private int mFirstPointerId = -1;
    /**
     * Half of the brush circle radius from configureBrush; drawn dots use 0.85 of it divided by
     * the zoom.
     */
    private int mCircleRadius = 0;
    private int mStrokeWidth = 20;
    /**
     * Screen position where the current pan started.
     */
    private PointF mLastDrawPoint = new PointF(0, 0);
    /**
     * True while a point tool's finger is down or a geometry vertex is being dragged; drawCicle
     * draws the magnifier only then.
     */
    private boolean isPointSelectionOn = false;
    /**
     * Shared by the overlay drag and the zoom pan. It turns false when a second finger lands, so a
     * pinch neither moves the layer nor pans the image.
     */
    private boolean isDragInProgress = false;
    /**
     * Start of the segment in progress, in screen pixels; for geometry, the screen position of the
     * active polyline's last end.
     */
    private Point mInitialMotionPoint;
    /**
     * Current finger position in screen pixels; null when no gesture is in progress.
     */
    private Point mCurrentMotionPoint;
    /**
     * Raw touch position that centres the magnifier.
     */
    private android.graphics.Point mSelectedPoint;
    /**
     * Geometry segment grabbed on finger down and then moved by onScroll through updatePoint.
     */
    private MotionPoints.MotionPoint selectedMotionPoint;
    private boolean mPinchZoomEnabled = false;
    /**
     * Set on the first recorded GL frame once the encoder starts; startRecording and stopRecording
     * clear it.
     */
    private boolean isConfigured = false;
    /**
     * Lets onSizeChanged restore the saved post only on the first layout.
     */
    private boolean mInit = true;
    /**
     * Magnifier size, a quarter of the screen width, set in setBitmap.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * Photo as passed to setBitmap, before downscaling; export renders it at full size.
     */
    private Bitmap mOriginalBitmap;
    /**
     * Set by selectPoint when the grabbed handle is the first segment's start rather than a
     * segment end.
     */
    private boolean updateStart = false;
    /**
     * Working bitmap size after setBitmap's downscale.
     */
    private int mBitmapWidth;
    private int mBitmapHeight;
    /**
     * Export size set by startRecording and exportVideo; onDrawFrame reads it when the encoder
     * starts.
     */
    private int mSelectedWidth;
    private int mSelectedHeight;
    /**
     * Last touch position, or the latest pan translation while panning in zoom mode.
     */
    private float mCurrentX = 0;
    private float mCurrentY = 0;
    /**
     * View centre, set in onSizeChanged. Every conversion between screen, unzoomed and bitmap
     * coordinates pivots on it.
     */
    private float mZoomCentreX = 0;
    private float mZoomCentreY = 0;
    /**
     * Image zoom factor, kept between 1 and 3 once a pinch ends. Stored points are divided by it
     * for hit tests and drawing.
     */
    private float mCurrentScale = 1;
    /**
     * Bitmap pixels per view pixel at zoom 1. onSizeChanged sets both to the larger ratio so the
     * picture fits inside the view, which makes the two equal after layout.
     */
    private float mXScaleFactor = 1;
    private float mYScaleFactor = 1;
    /**
     * On-screen size of the displayed picture at zoom 1; drawBorder scales layer corners by it.
     */
    private float mUpdatedViewWidth = 0;
    private float mUpdatedViewHeight = 0;
    /**
     * Main-thread handler, so that GL, executor and export callbacks touch views on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Hosting activity. The constructor casts it to BaseActivity and casts its current fragment to
     * EditFragment.
     */
    BaseActivity mContext;
    /**
     * Holds the accumulated pan, where 1 equals half the view, and turns drag offsets into GL
     * translations.
     */
    private ScaleUtils mScaleUtils;
    /**
     * Post being edited, if any. setMetadata restores from it and saveToDB replaces it with the
     * stored item.
     */
    private AnimItem mAnimItem;
    private TextureMovieEncoder mVideoEncoder;
    private File mOutputFile;
    private ExportDialog exportDialog;
    private EditFragment mFragment;
    private View disableOverlayView;
    /**
     * Unsaved-changes flag: edits clear it; restoring a post and saving set it.
     */
    private boolean mIsSaved = true;
    /**
     * Sound switch: setVolume mutes the audio player and exportVideo leaves the audio out while it
     * is false.
     */
    private boolean mSound = true;
    /**
     * Main bottom toolbar inflated in prepareTools; inflateOptions refills its parentPanel.
     */
    private View mViewReference;
    /**
     * Single-thread executor, so OpenCV setup jobs run one at a time in the order they were
     * submitted.
     */
    private ExecutorService mExecutor;
    /**
     * Receives the events of transform, geometry and zoom modes; its listener implements pinch,
     * rotate, tap and vertex drag.
     */
    private ExtendedScaleGestureDetector mScaleGestureDetector;
    /**
     * Tile rows of the animation and adjustment panels; each tile's view id is its index in the
     * matching control list.
     */
    private LinearLayout animationOptions, adjustmentOptions;
    private ArrayList<UiControlTools.UiControlItem> adjustmentControls, animationControls;
    /**
     * Value label of the selected adjustment tile, updated as the slider moves.
     */
    private TextView selectedAdjustentValue;
    /**
     * Mask painting view added by getOverlappingView. It holds the mask brush, its own undo stack
     * and the inverted mask used for playback and export.
     */
    private WobbleMaskView mWobbleMaskView;
    /**
     * Arrow slider position, passed to getArrowLength to derive INIT_SEQUENCE_TIME.
     */
    private int arrowLengthProgress = 30;
    /**
     * Most recently opened slider panel; notifyOnResume refreshes it while visible and
     * handleAnimationUI disables its buttons.
     */
    private DismissableSliderView wobbleTypeSliderView = null;
    /**
     * Downscale factor from setBitmap, 1 or more. Saved points in full-size pixels are divided by
     * it on restore.
     */
    private float finalUpdatedScale = 1f;
    /**
     * Height over width of the working bitmap, passed to layer rotate and scale so corners keep
     * their shape.
     */
    private float mAspectRatio = 1;
    /**
     * Id and uri of the chosen soundtrack; saved with the post and used as the export's audio
     * source.
     */
    private String audioId;
    private Uri audioPath;
    /**
     * Sequence being drawn by the current finger. drawMotionLine leaves the arrow off its last
     * segment until the finger lifts and this is cleared.
     */
    private MotionPoints motionPointSequence;
    /**
     * Geometry polyline currently being extended or edited, or null.
     */
    private MotionPoints motionPointGeometry;
    /**
     * Small copy of the working bitmap used for filter thumbnails.
     */
    private Bitmap mThumbBitmap;
    /**
     * Mask handed over when setBitmap runs, scaled like the photo and given to the mask view.
     */
    private Bitmap mMaskBitmap;
    private OverlayEditView overlayEditView;
    /**
     * When set, the delayed restore in setMetadata opens the export dialog.
     */
    private boolean launchSavePage;
    /**
     * GPU-side motion filter shared by the group filter and the mask view; it is told whether mask
     * mode and playback are on.
     */
    private MotionFilter motionFilter;
    /**
     * Background audio player; replaced by updateAudio and released in onDestroy.
     */
    private AndOrAudioMediaPlayer audioPlayerInternal;
    /**
     * Working bitmap, the photo shrunk to about mRealTimeResolution pixels; actual point
     * coordinates refer to it.
     */
    private Bitmap mBitmap;
    /**
     * Overlay or element layer being moved, scaled or faded; updatePNGLayer replaces this layer's
     * content.
     */
    private Layer mCurrentLayer;
    /**
     * Pointer that started an overlay drag.
     */
    private int mActivePointerId = -1;
    /**
     * Arrow head and dash length in canvas units, set in drawMotionLine as the dash length divided
     * by the zoom; drawArrow and drawPath reuse it.
     */
    private int length;
    /**
     * Geometry gesture state: down is set in onDown and handled once a vertex was dragged, so a
     * lift without a drag adds a point.
     */
    private boolean down;
    private boolean handled;
    /**
     * Layer corner index passed to setTranslation; the only value this class assigns is -1.
     */
    private int pointIndex = -1;
    /**
     * Overlay, element or audio picker currently open; dismiss unregisters it.
     */
    private OverlayView overlayView;
    private int radius = Utils.dpToPx(6);
    /**
     * The sequence preview shows only after the finger has moved a tenth of INIT_SEQUENCE_TIME.
     */
    private boolean startDraw = false;
    /**
     * Frames per loop for playback and the filter; always set together with mActualFrameCount.
     */
    private int mFrameCount;

    /**
     * Screen distance between sequence segments: handleSelectionTouch records a segment each time
     * the finger gets further than this from the last one.
     */
    private int INIT_SEQUENCE_TIME;
    /**
     * Scratch buffer for two arrow-head strokes of four floats each, shared by drawArrow and
     * drawPath.
     */
    private float[] xs = new float[8];
    /**
     * Pin icon scaled to 13 dp, decoded once on the first draw.
     */
    private Bitmap mStabBitmap = null;
    /**
     * Scratch buffer for the four border edges of the selected layer, four floats per edge.
     */
    private float[] pointArray = new float[16];
    /**
     * Single okay alert; showOkayAlert does nothing while it is showing.
     */
    private AlertDialog dialog;
    private GlitchView glitchView;
    /**
     * Playback flag read by isAnimating: togglePlay sets it and the stop paths clear it.
     */
    private boolean animate;
    /**
     * Shared by the overlay video players: a finished clip restarts only while playback runs, so
     * it loops with the animation and otherwise stays stopped.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {

            if (isAnimating()) {
                mp.start();
            }
        }
    };
    /**
     * Finishes a completed export with the output path.
     */
    SaveUtils saveUtils;


    /**
     * Order matters here: initFrameCount reads the fragment's speed, so mFragment is set first,
     * and configureBrush creates the point list and undo stacks before any touch arrives. The GL
     * view is not known yet; setGLView, setBitmap and the first layout come later.
     */
    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (BaseActivity) context;
        mFragment = (EditFragment) mContext.getCurrentFragment();
        mExecutor = WobbleThreadPool.getSingleThreadExecuter();
        initFrameCount();
        setWillNotDraw(false);
        configureBrush();
        mScaleUtils = new ScaleUtils();
        // The listener is an inner class, so it reads and writes this view's zoom, layer and
        // geometry state directly.
        mScaleGestureDetector = new ExtendedScaleGestureDetector(context, new ScaleGestureListener());
        setArrowLength();
        saveUtils = new SaveUtils(mContext, this);
        // Each of the three catalog refreshes below downloads at most once a day; see initOverlay.
        initElements();
        initOverlay();
        initAudio();

    }

    /**
     * Restores one saved element. The layer is created with a placeholder bitmap, and once the GL
     * side reports it generated, the player and the saved corners are applied on the main thread.
     */
    private void addPNGLayer(final AnimItem.PNG png) {

        final String pngPath = png.pngPath;
        String thumbPath = png.thumbPath;
        // An element with no path is skipped.
        if (TextUtils.isEmpty(pngPath)) {
            return;
        }
        final Layer layer = Layer.createLayer(png.getType());
        layer.mPath = pngPath;
        // The saved selection index serves as the layer id.
        layer.id = String.valueOf(png.selectedIndex);
        if (layer != null) {
            layer.mThumb = thumbPath;
            // The listener may run off the main thread, so the UI work is posted to the main
            // looper.
            videoLayerGroupFilter.addAPngLayer(layer, createBitmap(layer), new GLOverlayFilter.LayerGeneratedListener() {
                @Override
                public void onLayerGenerated(final Layer layer1) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            createPNGPlayer(layer1);
                            // Corners are stored as 'x,y' pairs separated by '|', in the 0 to 1
                            // units that checkAndSelectLayer multiplies by the bitmap size; pair i
                            // sets corner i.
                            String[] points = png.pngPtArray.split("\\|");
                            for (int i = 0; i < points.length; i++) {
                                String[] xy = points[i].split(",");

                                layer1.textureView.setPt(new Point(Double.parseDouble(xy[0]), Double.parseDouble(xy[1])), i);
                            }
                            updateLayer();
                            // Marked saved after updateLayer cleared the flag, so a restore does
                            // not count as an edit.
                            mIsSaved = true;
                            showHideSeekBar();
                        }
                    });

                }
            });
        }

    }

    /**
     * Hit-tests the axis-aligned box around the layer's four corners, in working-bitmap pixels,
     * and makes the layer current on a hit. Corners are fractions of the bitmap, so corners from
     * 0.25 to 0.75 on a 2000 by 1000 bitmap give x from 500 to 1500 and y from 250 to 750. A
     * rotated layer is therefore hit anywhere in its bounding box.
     */
    private boolean checkAndSelectLayer(float x, float y, Layer layer) {
        ArrayList<Point> pointArray = layer.textureView.getPtArray();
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
        // y is only checked once x falls inside the box.
        if (x >= xdif1 && x <= xdif) {
            double ydif = Math.max(Math.max(py1, py2), Math.max(py3, py4));
            double ydif1 = Math.min(Math.min(py1, py2), Math.min(py3, py4));
            if (y >= ydif1 && y <= ydif) {
                mCurrentLayer = layer;
                return true;
            }
        }
        return false;
    }

    /**
     * Turns one screen-space step from lastPoint to currentPoint into a segment of the current
     * tool. Both points must lie on the displayed picture. The segment is kept twice: in unzoomed
     * view coordinates for drawing, and in bitmap pixels, the actual points, for the motion filter
     * and the minimum-length check.
     */
    private void appendPoint(Point lastPoint, Point currentPoint) {
        if (null == lastPoint || null == currentPoint) {
            return;
        }

        // Checked before anything else, so a full mesh blocks pins and sequences too.
        if (mMotionFilter.getDynamicTraingleCount() > MAX_TRIANGLES) {
            showOkayAlert(R.string.error_message_max_triangles);
            return;
        }
        // These locals shadow the fields of the same name: they are the picture's centre on
        // screen, shifted by the pan.
        float mCurrentX = (mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0f)));
        float mCurrentY = (mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0f)));
        // Screen rectangle of the displayed picture; its half size is the bitmap's half size times
        // the zoom, over the fit factor.
        float left = (mCurrentX - ((float) mBitmapWidth / 2.0f) * mCurrentScale / mXScaleFactor);
        float top = (mCurrentY - ((float) mBitmapHeight / 2.0f) * mCurrentScale / mYScaleFactor);
        float right = (mCurrentX + ((float) mBitmapWidth / 2.0f) * mCurrentScale / mXScaleFactor);
        float bottom = (mCurrentY + ((float) mBitmapHeight / 2.0f) * mCurrentScale / mYScaleFactor);

        // If either end lies off the picture, the step is dropped.
        if (lastPoint.x < left || lastPoint.y < top || lastPoint.x > right || lastPoint.y > bottom
                || currentPoint.x < left || currentPoint.y < top || currentPoint.x > right || currentPoint.y > bottom) {
            return;
        }

        // Unzoomed view coordinates: zoom and pan are undone around the view centre. At zoom 2
        // with no pan on a 1000-wide view, screen x 750 gives 500 - (500 - 750) / 2 = 625;
        // getPointOnScreen maps it back.
        double x = mViewWidth - (mZoomCentreX - (lastPoint.x - mScaleUtils.getAccumulatedX() * mViewWidth / 2.0f)) / mCurrentScale - mZoomCentreX;
        // y adds the pan where x subtracts it, because the pan's y axis points up while screen y
        // points down.
        double y = mViewHeight - (mZoomCentreY - (lastPoint.y + mScaleUtils.getAccumulatedY() * mViewHeight / 2.0f)) / mCurrentScale - mZoomCentreY;
        double x2 = mViewWidth - (mZoomCentreX - (currentPoint.x - mScaleUtils.getAccumulatedX() * mViewWidth / 2.0f)) / mCurrentScale - mZoomCentreX;
        double y2 = mViewHeight - (mZoomCentreY - (currentPoint.y + mScaleUtils.getAccumulatedY() * mViewHeight / 2.0f)) / mCurrentScale - mZoomCentreY;

        MotionPoints.MotionPoint motionPoint =
                new MotionPoints.MotionPoint(new Point(x, y), new Point(x2, y2));
        // Offset from the picture's top-left corner on screen; it is scaled into bitmap pixels
        // below.
        float actualLastX = (float) lastPoint.x - (mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0f)) - ((float) mBitmapWidth / 2.0f) * mCurrentScale / mXScaleFactor);
        float actualLastY = (float) lastPoint.y - (mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0f)) - ((float) mBitmapHeight / 2.0f) * mCurrentScale / mYScaleFactor);
        float actualCurrentX = (float) currentPoint.x - (mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0f)) - ((float) mBitmapWidth / 2.0f) * mCurrentScale / mXScaleFactor);
        float actualCurrentY = (float) currentPoint.y - (mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0f)) - ((float) mBitmapHeight / 2.0f) * mCurrentScale / mYScaleFactor);

        // Bitmap pixels are the screen offset divided by the zoom and multiplied by the fit
        // factor. With a 2000 by 1000 bitmap in a 1000 by 1500 view the factor is 2, so at zoom 1
        // a 3-pixel screen step is 6 bitmap pixels and passes the length check.
        Point actualFrom = new Point(actualLastX / mCurrentScale * mXScaleFactor, actualLastY / mCurrentScale * mYScaleFactor);
        Point actualTo = new Point(actualCurrentX / mCurrentScale * mXScaleFactor, actualCurrentY / mCurrentScale * mYScaleFactor);
        motionPoint.setActualStartPoint(actualFrom);
        motionPoint.setActualEndPoint(actualTo);
        // Segment length in bitmap pixels; isThreshold compares it against 4.
        double diff = distance(actualFrom.x, actualTo.x, actualFrom.y, actualTo.y);
        // touch modes by ordinal: 11-12 motion sequence, 13-14 stabilize points, 15 geometry
        switch (mTouchMode.ordinal()) {
            case 15:
                // Segments shorter than 4 bitmap pixels are ignored, including the zero-length one
                // from a first tap.
                if (isThreshold(diff)) {
                    return;
                }
                // The first segment starts a new polyline; later segments extend it.
                if (motionPointGeometry == null) {
                    motionPointGeometry = new MotionPoints(motionPoint);
                    motionPointGeometry.setGeometry(true);
                } else {
                    motionPointGeometry.addMotionPoint(motionPoint);
                }
                // The group joins the drawn list once, on its first segment.
                if (!mMotionPoints.contains(motionPointGeometry)) {
                    mMotionPoints.add(motionPointGeometry);
                }
                // Geometry gets one undo task per segment, with that segment recorded, so undo
                // removes one segment at a time. This local task is separate from the task field.
                Task task = new Task();
                task.motionPoints.add(motionPointGeometry);
                task.motionPoint = motionPoint;
                taskArrayList.add(0, task);
                if (redoTaskArrayList != null) {
                    redoTaskArrayList.clear();
                }
                mMotionFilter.addDynamicPoint(new MatOfPoint2f(actualFrom), new MatOfPoint2f(actualTo));
                // Any geometry makes the group filter apply its premium limit.
                videoLayerGroupFilter.handleGeometryProLimit(true);
                mIsSaved = false;

                return;

            case 11:
            case 12:
                if (isThreshold(diff)) {
                    return;
                }
                // A sequence grows until the finger lifts; its single undo task is created in
                // handleSelectionTouch on ACTION_UP.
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

            case 13:
            case 14:
                // Each pin is its own group, and only its end point reaches the mesh, as a static
                // point.
                MotionPoints motionPoints = new MotionPoints(motionPoint);
                motionPoints.setStabPoint(true);
                mMotionPoints.add(motionPoints);
                mMotionFilter.addStaticPoint(new MatOfPoint2f(actualTo));
                // Pins collect in the gesture's task field, which handleSelectionTouch pushes onto
                // the undo stack when the finger lifts.
                if (this.task == null) {
                    this.task = new Task();
                }
                this.task.motionPoints.add(motionPoints);

                mIsSaved = false;

                return;

            default:
                // Other tools record nothing here but still mark the post as changed.
                mIsSaved = false;

        }
    }

    /**
     * The mask is shown only while paused in a mask tool. The motion filter is told it is not
     * animating either way, the frame is redrawn, and the method returns whether mask mode is on.
     */
    private boolean checkAndEnableMaskMode() {
        boolean isMaskMode = !isAnimating() && isMask();
        motionFilter.setIsMask(isMaskMode);
        motionFilter.setIsAnimating(false);
        mGLView.requestRender();
        return isMaskMode;
    }

    /**
     * Erases every group that has a segment end within the hit distance of (x, y), given in
     * unzoomed view coordinates. Distances are multiplied by the zoom, so the threshold stays in
     * screen pixels: a 30-pixel threshold at zoom 2 removes ends within 15 units.
     */
    private void checkAndRemoveMotionPoints(float x, float y) {

        // Walks backwards so that removing index i does not shift groups not yet visited.
        for (int i = mMotionPoints.size() - 1; i >= 0; i--) {
            MotionPoints motionPoints = mMotionPoints.get(i);
            boolean flag = false;
            for (MotionPoints.MotionPoint mMotionPoint : motionPoints.getArrayList()) {
                double diff1 = distance(x, mMotionPoint.getStartPoint().x, y,
                        mMotionPoint.getStartPoint().y);
                if (diff1 * mCurrentScale <= THRESHOLD_DISTANCE_TO_REMOVE) {
                    flag = true;
                }
                double diff2 = distance(x, mMotionPoint.getEndPoint().x, y,
                        mMotionPoint.getEndPoint().y);
                if (diff2 * mCurrentScale <= THRESHOLD_DISTANCE_TO_REMOVE) {
                    flag = true;
                }
                if (!flag) {
                    continue;
                }
                // The whole group is removed, not just the touched segment, and the inner loop
                // stops because the group is gone.
                mMotionPoints.remove(i);
                // Kept in the erase task so undo can put it back.
                if (task != null && task.motionPoints != null) {
                    task.motionPoints.add(motionPoints);
                }
                // The filter is addressed by the group's actual start point, and both its dynamic
                // and static lists are asked to drop it, covering arrows and pins alike.
                Point point = new Point((float) motionPoints.getActualStartPoint().x,
                        (float) motionPoints.getActualStartPoint().y);
                MatOfPoint2f matOfPoint2f = new MatOfPoint2f(point);
                mMotionFilter.removeDynamicPoint(matOfPoint2f);
                mMotionFilter.removeStaticPoint(matOfPoint2f);
                // Frees the native matrix memory right away.
                matOfPoint2f.release();
                break;
            }
        }
        // Erasing the last geometry lifts the premium limit.
        checkGeometryProLimit();
        invalidateView();
    }

    /**
     * Sets the group filter's geometry premium flag to whether any geometry group remains.
     */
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

    /**
     * Runs at the start of every touch: when the x pan has drifted beyond twice the zoom factor
     * either way, zoom and pan snap back to the default. At zoom 1 an accumulated x of 2.5 exceeds
     * 2 and triggers the reset; only x is checked.
     */
    private void checkState() {
        if (mScaleUtils != null && (mScaleUtils.getAccumulatedX() > mCurrentScale * 2
                || mScaleUtils.getAccumulatedX() < mCurrentScale * -2)) {
            mCurrentScale = 1;
            mScaleUtils.reset();
            mGLView.setImageScaleAndTranslation(mCurrentScale, mScaleUtils.getScaledXTranslation(),
                    mScaleUtils.getScaledYTranslation());
            mGLView.requestRender();
        }
    }

    /**
     * Each recording gets a fresh temp output file and encoder; the encoder is started later, in
     * onDrawFrame.
     */
    private void configureVideoRecorder() {
        mOutputFile = Utils.getTempVideoFile(false);
        mVideoEncoder = new TextureMovieEncoder();
    }

    /**
     * Handles a tap without a drag in geometry mode. A tap away from every polyline extends the
     * active one; the very first tap only anchors, because its segment has zero length and
     * appendPoint drops it. A tap on the active polyline finishes and locks it, and a tap on
     * another polyline makes that one active, locks the rest and continues from its last end.
     */
    private void addGeometryPoint(MotionEvent event) {
        MotionPoints motionPoints = selectGeometry((int) event.getX(), (int) event.getY());
        if (motionPoints == null) {
            if (mInitialMotionPoint == null) {
                mInitialMotionPoint = new Point(event.getX(), event.getY());
            } else if (motionPointGeometry != null && motionPointGeometry.getArrayList().size() > 0) {
                setInitialPoint();
            }
            mCurrentMotionPoint = new Point(event.getX(), event.getY());
            appendPoint(mInitialMotionPoint, mCurrentMotionPoint);
            // This tap becomes the start of the next tap's segment.
            mInitialMotionPoint = mCurrentMotionPoint;
            mFragment.enableShareAndUpload(enableSave());
            mFragment.showUndoEnabled(isUndoModeAvailable());
            mFragment.showRedoEnabled(isRedoModeAvailable());
        } else if (motionPoints == motionPointGeometry) {
            motionPointGeometry.setLocked(true);
            motionPointGeometry = null;
            mInitialMotionPoint = null;
            mCurrentMotionPoint = null;
        } else {
            motionPointGeometry = motionPoints;
            for (MotionPoints points : mMotionPoints) {
                points.setLocked(motionPointGeometry != points);
            }
            // The next segment starts at the last end point, converted back to screen pixels.
            mInitialMotionPoint = getPointOnScreen(motionPointGeometry.getArrayList().get(motionPointGeometry.getArrayList().size() - 1).getEndPoint());
        }
    }

    /**
     * Builds the first-frame bitmap handed to the GL layer. Sequence layers whose path starts with
     * 'raw:' decode the bundled raw resource named after the prefix; anything else, or a failed
     * decode, gets a blank transparent square of the largest supported size.
     */
    private Bitmap createBitmap(Layer layer) {
        Bitmap bitmap = null;
        int maxSize = GLPngFilter.maxHeightSupport;
        if (layer.isSequence() && layer.mPath.startsWith("raw:")) {
            String fileName = layer.mPath.split("raw:")[1];
            int drawableResourceId = mContext.getResources().getIdentifier(fileName, "raw",
                    mContext.getPackageName());
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), drawableResourceId);
            // A bitmap wider than the limit is scaled to a square of the limit whatever its
            // aspect, and the source is recycled.
            if (bitmap != null && bitmap.getWidth() > maxSize) {
                Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, maxSize, maxSize, false);
                bitmap.recycle();
                bitmap = bitmap1;
            }
        }

        if (bitmap == null) {
            return Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.ARGB_8888);
        } else {
            return bitmap;
        }
    }

    /**
     * One undo or redo step: the groups a gesture added or erased, and for geometry the single
     * segment added.
     */
    static class Task {
        /**
         * Groups touched by the step; undo adds them back for an erase and removes them otherwise.
         */
        private ArrayList<MotionPoints> motionPoints = new ArrayList<>();
        /**
         * Geometry segment added by the step; undo and redo touch only this segment of the group.
         */
        private MotionPoints.MotionPoint motionPoint;
        /**
         * Marks a step that removed groups, so undo restores them and redo removes them again.
         */
        private boolean isErase;
        /**
         * When set, undo and redo leave this step's geometry groups unchanged.
         */
        private boolean isUpdate;

        public Task() {
        }
    }


    /**
     * Creates the frame player for an element layer. Each decoded frame is uploaded to the layer's
     * texture by uuid and a redraw is requested; the player is stored on the layer and its minimum
     * duration copied there.
     */
    private PNGPlayer createPNGPlayer(Layer layer) {

        PNGPlayer player = PNGPlayer.createPlayer(mContext, layer.mPath,
                new Interfaces.FrameLoadedListener() {
                    @Override
                    public void onFrameLoaded(UUID uuid, Bitmap bitmap) {
                        videoLayerGroupFilter.updateApngFrame(uuid, bitmap, false);
                        mGLView.requestRender();

                    }
                }, layer.type);
        player.setFPS(layer.fps);
        player.setIdentifier(layer.uuid);
        layer.mVideoPlayerInternal = player;
        layer.minimumDuration = player.getMinimumDuration();
        return player;

    }

    /**
     * Sets up the overlay video player, drawing into the layer's SurfaceTexture, and prepares it
     * asynchronously. When ready, a new overlay starts the whole animation, while a restore
     * (reinit) only rewinds. Decoded frames then reach onFrameAvailable, which is registered on
     * the same texture.
     */
    private void createPlayer(Layer layer, final boolean reinit) {
        try {
            final Layer layerPlayer = layer;
            layerPlayer.isPrepared = false;

            final WobbleMediaPlayer player = new WobbleMediaPlayer();
            player.setSurface(new Surface(layerPlayer.mSurfaceTexture));
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(mContext, Uri.parse(layerPlayer.mPath), null);
            // Looping is off; the shared completion listener restarts the clip only during
            // playback.
            player.setLooping(false);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mGLView.enableVideoBlend(true);
                    if (!reinit) {
                        pauseAndPlay(false);
                    } else {
                        player.seekTo(0);

                    }
                }
            });

            player.setOnCompletionListener(completionListener);
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer call the completion listener after an
                    // error.
                    return false;
                }
            });

            // Stored before preparing, so other code can stop or reset the player while it
            // prepares.
            layerPlayer.mVideoPlayerInternal = player;
            player.prepareAsync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dot product of O→A with A→B. It is positive when B lies beyond A on the ray from O, which
     * linePointDist uses to clamp to the segment's ends.
     */
    private double dot(Point O, Point A, Point B) {
        return (A.x - O.x) * (B.x - A.x) + (A.y - O.y) * (B.y - A.y);
    }

    /**
     * Cross product of O→A with O→B: twice the signed triangle area, so its size divided by |OA|
     * is B's distance from the line OA.
     */
    private double cross(Point O, Point A, Point B) {
        return (A.x - O.x) * (B.y - O.y) - (A.y - O.y) * (B.x - O.x);
    }

    /**
     * Euclidean distance between two points; the four-double overload near the end takes x1, x2,
     * y1, y2.
     */
    private double distance(Point point, Point point1) {
        double distance = Math.sqrt((point.x - point1.x) * (point.x - point1.x) + (point.y - point1.y) * (point.y - point1.y));
        return distance;
    }

    // Draws the two strokes of the arrow head at the end point (x, y)
    private void drawArrow(Canvas canvas, float xe, float ye, float x, float y) {
        // (xe, ye) is the line's start. Each stroke leans back from the end by 30 degrees, one on
        // each side, and is 1.2 times the current dash length.
        mMotionStrokePaintArrow.setStrokeCap(Paint.Cap.ROUND);

        float angle = (float) Math.toRadians(30);
        // Direction from start to end; subtracting r times the rotated unit vector points each
        // stroke back toward the start.
        float angleTmp = (float) Math.atan2(y - ye, x - xe);
        float x1, y1;
        float r = 1.2f * length;
        for (int i = 0; i < 2; i++) {
            x1 = (float) (x - r * Math.cos(angleTmp + angle));
            y1 = (float) (y - r * Math.sin(angleTmp + angle));
            xs[i * 4 + 0] = x;
            xs[i * 4 + 1] = y;
            xs[i * 4 + 2] = x1;
            xs[i * 4 + 3] = y1;
            // The second pass uses the mirrored angle and fills floats 4 to 7.
            angle = (float) Math.toRadians(-30);
        }
        canvas.drawLines(xs, mMotionStrokePaintArrow);
    }

    /**
     * Outlines the selected layer with its four edges and corner dots. Corners are fractions of
     * the displayed picture, so each is scaled by the picture's on-screen size at zoom 1 and by
     * the zoom, then offset from the picture's top-left corner.
     */
    private void drawBorder(Canvas canvas, TextureView layerFilter) {
        float originX = (mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0F))
                - (mBitmapWidth / 2.0F * mCurrentScale / mXScaleFactor);
        float originY = (mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0F))
                - (mBitmapHeight / 2.0F * mCurrentScale / mYScaleFactor);

        Point p1 = layerFilter.getPtArray().get(0);
        Point p2 = layerFilter.getPtArray().get(1);
        Point p3 = layerFilter.getPtArray().get(2);
        Point p4 = layerFilter.getPtArray().get(3);

        // Example: corner x 0.5 on a picture shown 1000 pixels wide at zoom 1, with its left edge
        // at 0, lands at 500.
        float x1 = originX + (float) p1.x * mUpdatedViewWidth * mCurrentScale;
        float y1 = originY + (float) p1.y * mUpdatedViewHeight * mCurrentScale;
        float x2 = originX + (float) p2.x * mUpdatedViewWidth * mCurrentScale;
        float y2 = originY + (float) p2.y * mUpdatedViewHeight * mCurrentScale;
        float x3 = originX + (float) p3.x * mUpdatedViewWidth * mCurrentScale;
        float y3 = originY + (float) p3.y * mUpdatedViewHeight * mCurrentScale;
        float x4 = originX + (float) p4.x * mUpdatedViewWidth * mCurrentScale;
        float y4 = originY + (float) p4.y * mUpdatedViewHeight * mCurrentScale;

        //First edge
        pointArray[0] = x1;
        pointArray[1] = y1;
        pointArray[2] = x2;
        pointArray[3] = y2;

        //Second edge
        pointArray[4] = x2;
        pointArray[5] = y2;
        pointArray[6] = x3;
        pointArray[7] = y3;

        //Third edge
        pointArray[8] = x3;
        pointArray[9] = y3;
        pointArray[10] = x4;
        pointArray[11] = y4;

        //Fourth edge
        pointArray[12] = x4;
        pointArray[13] = y4;
        pointArray[14] = x1;
        pointArray[15] = y1;

        float radius = getCircleRadius();
        // Corner dots are at most 2 pixels in radius.
        float radius2 = Math.min(2, radius / 4f);

        // Elements get a bright outline 1.5 dp wide; the overlay gets a hint-coloured one twice
        // the dot radius wide.
        if (isPNGMode()) {

            mTransformCircleFillPaint.setColor(ContextCompat.getColor(mContext, R.color.generic_text_color_bright));
            mTransformCircleFillPaint.setStrokeWidth(Utils.dpToPx(mContext, 1) * 1.5f);
        } else {
            mTransformCircleFillPaint.setColor(ContextCompat.getColor(mContext, R.color.text_color_hint));

            mTransformCircleFillPaint.setStrokeWidth(radius2 * 2);
        }

        //Draw the lines
        canvas.drawLines(pointArray, mTransformCircleFillPaint);

        //Draw the corner points
        canvas.drawCircle(x1, y1, radius2, mTransformCircleFillPaint);
        canvas.drawCircle(x2, y2, radius2, mTransformCircleFillPaint);
        canvas.drawCircle(x3, y3, radius2, mTransformCircleFillPaint);
        canvas.drawCircle(x4, y4, radius2, mTransformCircleFillPaint);
    }

    /**
     * Draws the magnifier in the top-left corner while a point tool's finger is down over the
     * picture. It shows a disc of the working bitmap around the touch at twice its size, with a
     * ring marking the touched spot.
     */
    private void drawCicle(Canvas canvas) {
        if (isPointSelectionOn) {
            float centreX = mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0F);
            float centreY = mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0F);
            float originX = centreX - mBitmapWidth / 2.0F * mCurrentScale / mXScaleFactor;
            float originY = centreY - mBitmapHeight / 2.0F * mCurrentScale / mYScaleFactor;
            // No magnifier while the finger is off the picture.
            if (mSelectedPoint.x < originX || mSelectedPoint.y < originY
                    || mSelectedPoint.x > centreX + mBitmapWidth / 2.0F * mCurrentScale
                    / mXScaleFactor
                    || mSelectedPoint.y > centreY + mBitmapHeight / 2.0F * mCurrentScale
                    / mYScaleFactor) {
                return;
            }
            Paint paintcopy = new Paint();
            paintcopy.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paintcopy.setColor(0xff424242);
            // The disc provides the alpha that SRC_IN keeps below, so the bitmap shows only inside
            // it.
            canvas.drawCircle(mPreviewWidth / 2, mPreviewWidth / 2, mPreviewHeight / 2, paintcopy);
            paintcopy.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The source rectangle is half the preview size, centred on the touch in bitmap
            // pixels, and the destination is the full preview, which gives the 2x view. With a
            // 1080-pixel-wide screen the preview is 270 pixels and shows 135 bitmap pixels.
            canvas.drawBitmap(mBitmap,
                    new Rect((int) (((mSelectedPoint.x - originX) / mCurrentScale) * mXScaleFactor) - mPreviewWidth / 4,
                            (int) (((mSelectedPoint.y - originY) / mCurrentScale) * mYScaleFactor) - (mPreviewHeight / 4),
                            (int) (((mSelectedPoint.x - originX) / mCurrentScale) * mXScaleFactor) + mPreviewWidth / 4,
                            (int) (((mSelectedPoint.y - originY) / mCurrentScale) * mYScaleFactor) + (mPreviewHeight / 4)),
                    new Rect(0, 0, mPreviewWidth, mPreviewHeight), paintcopy);
            // Ring at the magnifier centre, a tenth of its width, marks the touched pixel.
            canvas.drawCircle(mPreviewWidth / 2, mPreviewWidth / 2, mPreviewWidth / 10, mCirclePaint);

        }
    }

    /**
     * Draws the stroke in progress. The two transforms undo, in reverse order, the scale and
     * translation that drawSelection applied, so the live gesture's screen-space points are drawn
     * under the finger. They run before any early return, so drawCicle afterwards also draws in
     * screen space.
     */
    private void drawCurrentSelection(Canvas canvas) {
        canvas.translate(mViewWidth * -mGLView.getGL().getRenderer().getXTranslation() / (mCurrentScale * 2),
                mViewHeight * mGLView.getGL().getRenderer().getYTranslation() / (mCurrentScale * 2));
        canvas.scale(1f / mCurrentScale, 1f / mCurrentScale, (float) mViewWidth / 2, (float) mViewHeight / 2);
        if (mCurrentMotionPoint != null) {
            if (mTouchMode == TouchMode.TOUCH_MOTION_SEQUENCE) {
                mMotionStrokePaint.setStrokeWidth(Utils.dpToPx(WobbleApplication.getInstance(), 2));
                mMotionStrokePaintArrow.setStrokeWidth(Utils.dpToPx(WobbleApplication.getInstance(), 2));
                float centreX = mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0F);
                float centreY = mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0F);
                float originX = centreX - mBitmapWidth / 2.0F * mCurrentScale / mXScaleFactor;
                float originY = centreY - mBitmapHeight / 2.0F * mCurrentScale / mYScaleFactor;
                // Nothing is drawn while the finger is off the picture.
                if ((mCurrentMotionPoint.x < originX) || (mCurrentMotionPoint.y < originY)
                        || mCurrentMotionPoint.x > centreX + mBitmapWidth / 2.0F
                        * mCurrentScale / mXScaleFactor
                        || mCurrentMotionPoint.y > centreY + mBitmapHeight / 2.0F
                        * mCurrentScale / mYScaleFactor) {
                    return;
                }
                // An anchor left off the picture snaps to the finger.
                if (mInitialMotionPoint.x < originX || mInitialMotionPoint.y < originY
                        || mInitialMotionPoint.x > centreX + mBitmapWidth / 2.0F
                        * mCurrentScale / mXScaleFactor
                        || (mInitialMotionPoint.y) > centreY + mBitmapHeight / 2.0F
                        * mCurrentScale / mYScaleFactor) {
                    mInitialMotionPoint = new Point(mCurrentMotionPoint.x, mCurrentMotionPoint.y);
                }
                if (startDraw) {
                    canvas.drawLine((float) mInitialMotionPoint.x, (float) mInitialMotionPoint.y,
                            (float) mCurrentMotionPoint.x, (float) mCurrentMotionPoint.y,
                            mMotionStrokePaint);
                    drawArrow(canvas, (float) mInitialMotionPoint.x, (float) mInitialMotionPoint.y,
                            (float) mCurrentMotionPoint.x, (float) mCurrentMotionPoint.y);
                    // The start dot is drawn here only until the first segment is recorded; after
                    // that drawMotionLine draws it.
                    if (motionPointSequence == null || motionPointSequence.getArrayList().size() == 0) {
                        canvas.drawCircle((float) mInitialMotionPoint.x, (float) mInitialMotionPoint.y,
                                getCircleRadius(), mMotionCircleFillPaint);
                    }
                }
            } else if (mTouchMode == TouchMode.TOUCH_STABILIZE_POINT || mTouchMode == TouchMode.TOUCH_STABILIZE_SEQUENCE) {
                float centreX = mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0F);
                float centreY = mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0F);
                float originX = centreX - mBitmapWidth / 2.0F * mCurrentScale / mXScaleFactor;
                float originY = centreY - mBitmapHeight / 2.0F * mCurrentScale / mYScaleFactor;
                if ((mCurrentMotionPoint.x < originX)
                        || (mCurrentMotionPoint.y < originY)
                        || mCurrentMotionPoint.x > centreX + mBitmapWidth / 2.0F * mCurrentScale
                        / mXScaleFactor
                        || mCurrentMotionPoint.y > centreY + mBitmapHeight / 2.0F * mCurrentScale
                        / mYScaleFactor) {
                    return;
                }

                drawStabPoint(canvas, mCurrentMotionPoint);
            } else if (mTouchMode == TouchMode.TOUCH_MOTION_GEOMETRY) {
                // Only before the polyline has its first segment does a dot mark where the first
                // tap landed.
                if (motionPointGeometry == null || motionPointGeometry.getArrayList().size() <= 0) {
                    if (mCurrentMotionPoint != null) {
                        float centreX = mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0F);
                        float centreY = mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0F);
                        float originX = centreX - mBitmapWidth / 2.0F * mCurrentScale / mXScaleFactor;
                        float originY = centreY - mBitmapHeight / 2.0F * mCurrentScale / mYScaleFactor;
                        if ((mCurrentMotionPoint.x < originX) || (mCurrentMotionPoint.y < originY)
                                || mCurrentMotionPoint.x > centreX + mBitmapWidth / 2.0F
                                * mCurrentScale / mXScaleFactor
                                || mCurrentMotionPoint.y > centreY + mBitmapHeight / 2.0F
                                * mCurrentScale / mYScaleFactor) {
                            return;
                        }
                        mMotionCircleFillPaint.setColor(Color.argb(255, 253, 125, 70));
                        canvas.drawCircle((float) mCurrentMotionPoint.x, (float) mCurrentMotionPoint.y,
                                mCircleRadius, mMotionCircleFillPaint);
                    }
                }
            }
        }
    }

    /**
     * True for every mode except effects and overlay; handleAnimationUI reads it during playback.
     */
    private boolean disableTouch() {
        return mTouchMode != TouchMode.EFFECTS && mTouchMode != TouchMode.OVERLAY;
    }

    /**
     * Closes the current panel: clears the layer and toolbar selection, sets the slider range back
     * to 100, switches to IGNORE, hides the tool buttons, stops playback and unregisters any open
     * picker.
     */
    private void dismiss() {
        mCurrentLayer = null;
        mSelectedUiButton = null;
        mFragment.setSeekBarMax(100);
        setToolMode(TouchMode.IGNORE);

        mFragment.hideSeekBar();

        showHideButtons(false);
        mFragment.enablePan(false);
        pausePlayback();

        if (this.overlayView != null) {
            overlayView.unregister();
        }
    }

    /**
     * Queues an uncached download of a remote catalog through the shared HttpManager: id 1 fetches
     * elements, id 2 audio and any other id the overlays. Results come back through the given
     * Volley listeners.
     */
    public static void getProductsWithDetails(int id, Response.Listener<Object> listener,
                                              Response.ErrorListener errorListener, boolean isToBeRefreshed) {
        String jsonPath = "https://config.example/o/overlay_config.json?alt=media";
        if (id == 1)
            jsonPath = "https://config.example/o/png_config.json?alt=media";
        else if (id == 2)
            jsonPath = "https://config.example/o/audio_config.json?alt=media";
        FeedParams fp = new FeedParams(jsonPath, String.class, listener,
                errorListener);
        fp.setShouldCache(false);
        fp.isToBeRefreshed(isToBeRefreshed);
        HttpManager.getInstance().queueJob(fp);
    }

    /**
     * Draws every stored group on the zoomed canvas. The dash and arrow lengths are divided by the
     * zoom so they keep their screen size. Colours are reset per group: white lines and orange
     * dots by default, grey geometry when geometry is not the last motion tool, and orange for the
     * polyline being edited.
     */
    private void drawMotionLine(Canvas canvas) {
        length = (int) (BrushRadiusProgressView.getDashLength(mContext) / mCurrentScale);
        mMotionStrokePaint.setPathEffect(new DashPathEffect(new float[]{length, length / 4f}, 0));

        for (int iMotion = 0; iMotion < mMotionPoints.size(); iMotion++) {

            MotionPoints motion = mMotionPoints.get(iMotion);

            mMotionStrokePaint.setColor(Color.argb(255, 255, 255, 255));
            mMotionStrokePaintArrow.setColor(Color.argb(255, 255, 255, 255));
            mMotionCircleFillPaint.setColor(Color.argb(255, 253, 125, 70));

            if (motion.isStabPoint()) {
                double x = motion.getEndPoint().x;
                double y = motion.getEndPoint().y;
                drawStabPoint(canvas, new org.opencv.core.Point(x, y));
            } else {
                if (motion.isGeometry()) {
                    ArrayList<MotionPoints.MotionPoint> motionPointList = motion.getArrayList();
                    if (mLastMotionTouchMode != TouchMode.TOUCH_MOTION_GEOMETRY) {
                        mMotionStrokePaint.setColor(mContext.getResources().getColor(R.color.darker_gray));
                        mMotionStrokePaintArrow.setColor(mContext.getResources().getColor(R.color.darker_gray));
                        mMotionCircleFillPaint.setColor(mContext.getResources().getColor(R.color.darker_gray));
                    } else {
                        if (motion == motionPointGeometry) {
                            mMotionStrokePaint.setColor(Color.argb(255, 253, 125, 70));
                            mMotionStrokePaintArrow.setColor(Color.argb(255, 253, 125, 70));
                            mMotionCircleFillPaint.setColor(Color.argb(255, 253, 125, 70));
                        } else {
                            mMotionCircleFillPaint.setColor(Color.argb(255, 255, 255, 255));
                        }
                    }
                    for (int i = 0; i < motionPointList.size(); i++) {
                        drawPath(canvas, motionPointList.get(i), true);
                    }
                } else {
                    // Sequences get the start dot on their first segment and the arrow head on
                    // their last, except for the sequence still being drawn.
                    for (int i = 0, len = motion.getArrayList().size(); i < len; i++) {
                        drawSequencePath(canvas,
                                motion.getArrayList().get(i),
                                i == 0, (i == len - 1 && motion != motionPointSequence ? true : false));
                    }
                }
            }
        }
    }

    /**
     * Draws one geometry segment; with drawCentre it adds the arrow head at the end and the dot at
     * the start. The head uses the length field set by drawMotionLine.
     */
    private void drawPath(Canvas canvas, MotionPoints.MotionPoint motionPoint, boolean drawCentre) {
        float startX = (float) motionPoint.getStartPoint().x;
        float startY = (float) motionPoint.getStartPoint().y;
        float endX = (float) motionPoint.getEndPoint().x;
        float endY = (float) motionPoint.getEndPoint().y;

        float angle = (float) Math.toRadians(30);
        float angle1 = (float) Math.atan2((endY - startY), (endX - startX)); // angle of line 1
        float angle2 = angle1 + angle;

        // arrow head length
        float len = length * 1.2f;

        for (int i = 0; i < 2; i++) {
            // Same construction as drawArrow: two strokes at 30 degrees either side, pointing back
            // from the end.
            float x = (float) (endX - len * Math.cos(angle2));
            float y = (float) (endY - len * Math.sin(angle2));
            xs[0 + 4 * i] = endX;
            xs[1 + 4 * i] = endY;
            xs[2 + 4 * i] = x;
            xs[3 + 4 * i] = y;

            angle2 = angle1 - angle;
        }

        canvas.drawLine(startX, startY, endX, endY,
                mMotionStrokePaint);
        if (drawCentre) {
            mMotionStrokePaintArrow.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawLines(xs, mMotionStrokePaintArrow);
            canvas.drawCircle(startX, startY,
                    getCircleRadius(),
                    mMotionCircleFillPaint);
        }

    }

    /**
     * Draws the animation overlays unless a mask tool or a tool panel is active. The canvas is
     * scaled about the view centre by the zoom and shifted by the GL renderer's translation, so
     * points stored in unzoomed view coordinates line up with the zoomed image. Stroke widths are
     * divided by the zoom so they stay 2 dp on screen.
     */
    private void drawSelection(Canvas canvas) {
        if (!isMask() && !isTools()) {
            canvas.scale(mCurrentScale, mCurrentScale, mViewWidth / 2f, mViewHeight / 2f);
            // Renderer translations are in half-view units; they are converted to pixels and
            // divided by the zoom because the translation applies inside the scale, and y flips
            // sign for the screen.
            canvas.translate(mGLView.getGL().getRenderer().getXTranslation()
                            * mViewWidth / (2 * mCurrentScale),
                    -mGLView.getGL().getRenderer().getYTranslation()
                            * mViewHeight / (2 * mCurrentScale));
            mMotionStrokePaint.setStrokeWidth(Utils.dpToPx(WobbleApplication.getInstance(), 2) / mCurrentScale);
            mMotionStrokePaintArrow.setStrokeWidth(Utils.dpToPx(WobbleApplication.getInstance(), 2) / mCurrentScale);
            drawMotionLine(canvas);
            drawCurrentSelection(canvas);
            if (isGeometry())
                drawCicle(canvas);
        }
    }

    /**
     * Draws one sequence segment, with the arrow head when asked and the start dot on the first
     * segment.
     */
    private void drawSequencePath(Canvas canvas,
                                  MotionPoints.MotionPoint motionPoint, boolean drawCentre,
                                  boolean drawArrow) {

        float startX = (float) motionPoint.getStartPoint().x;
        float startY = (float) motionPoint.getStartPoint().y;
        float endX = (float) motionPoint.getEndPoint().x;
        float endY = (float) motionPoint.getEndPoint().y;

        canvas.drawLine(startX, startY, endX, endY,
                mMotionStrokePaint);
        if (drawArrow){
            drawArrow(canvas, startX, startY, endX, endY);
        }
        if (drawCentre) {
            canvas.drawCircle(
                    startX,
                    startY,
                    getCircleRadius(),
                    mMotionCircleFillPaint);
        }
    }

    /**
     * Draws the pin icon near the point, shifted up and left by half of mCircleRadius. The icon is
     * decoded and scaled once, and the full-size decode is recycled.
     */
    private void drawStabPoint(Canvas canvas, org.opencv.core.Point point) {

        if (mStabBitmap == null) {
            int factor = Utils.dpToPx(13);
            Bitmap bitmapTemp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_pin);
            mStabBitmap = Bitmap.createScaledBitmap(bitmapTemp,
                    factor,
                    factor,
                    true);
            bitmapTemp.recycle();
        }

        float circleRadius = mCircleRadius;

        canvas.drawBitmap(mStabBitmap,
                (float) point.x - circleRadius / 2,
                (float) point.y - circleRadius / 2, mStabilizeCircleFillPaint);
    }

    /**
     * Downloads catalog id and, when the JSON parses with status 2000, caches the raw text and the
     * fetch time under that catalog's preference keys. Unparseable responses and network errors
     * are ignored, leaving the previous cache in place.
     */
    private void fetchData(final int id) {
        getProductsWithDetails(id, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                try {
                    Base base = new Gson().fromJson((String) response, Base.class);
                    if (base != null && base.getStatusCode() == 2000) {
                        if (id == 0) {
                            DeviceResourceManager.writeToPreferences(mContext, "PREFF_OVERLAY", (String) response);
                            DeviceResourceManager.writeToPreferences(mContext, "PREFF_OVERLAY_LAST_FETCHED", System.currentTimeMillis());
                        } else if (id == 1) {
                            DeviceResourceManager.writeToPreferences(mContext, "pref_apng", (String) response);
                            DeviceResourceManager.writeToPreferences(mContext, "PREFF_APNG_LAST_FETCHED", System.currentTimeMillis());
                        } else if (id == 2) {
                            DeviceResourceManager.writeToPreferences(mContext, "PREFF_AUDIO", (String) response);
                            DeviceResourceManager.writeToPreferences(mContext, "PREFF_AUDIO_LAST_FETCHED", System.currentTimeMillis());
                        }
                    }
                } catch (JsonSyntaxException ignored) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, false);
    }

    /**
     * Pin paint for static groups, motion paint for all others.
     */
    private Paint getCirclePaint(MotionPoints motionPoint) {
        if (motionPoint.isStabPoint())
            return mStabilizeCircleFillPaint;
        else
            return mMotionCircleFillPaint;
    }

    /**
     * Dot radius in canvas units: 0.85 of mCircleRadius divided by the zoom, so the dot keeps its
     * screen size. A radius of 20 at zoom 2 gives 8.5.
     */
    private float getCircleRadius() {
        return mCircleRadius * 0.85f / mCurrentScale;
    }

    /**
     * Creates the group filter and the shared MotionFilter on first use, with the bitmap size
     * known at that moment, and re-attaches the MotionFilter on every call. Each filter change
     * calls this so the GL view gets the same updated object.
     */
    private VideoGroupFilter getFilter() {

        if (videoLayerGroupFilter == null) {
            videoLayerGroupFilter = new GLVideoGroupFilter();
            videoLayerGroupFilter.setBitmapHeight(mBitmapHeight);
            videoLayerGroupFilter.setBitmapWidth(mBitmapWidth);
            motionFilter = new MotionFilter();
        }

        videoLayerGroupFilter.setMotionFilter(motionFilter);
        return videoLayerGroupFilter;
    }

    /**
     * Returns a plain BaseFilter whatever the type and flag.
     */
    private BaseFilter getFilterForType(Saveable.OptionsType type, boolean needToFetch) {
        return new BaseFilter();
    }

    private int getFrameCount() {
        return mActualFrameCount;
    }

    /**
     * Inverse of the unzoomed-coordinate formula in appendPoint: the offset from the view centre
     * is multiplied by the zoom and the pan is added. In that example, x 625 at zoom 2 on a
     * 1000-wide view gives (625 - 500) * 2 + 500 = 750.
     */
    private Point getPointOnScreen(Point pt) {
        Point pt1 = new Point();
        pt1.x = (((pt.x - mViewWidth) + mZoomCentreX) * mCurrentScale)
                + mZoomCentreX + mScaleUtils.getAccumulatedX() * mViewWidth / 2f;
        pt1.y = (((pt.y - mViewHeight) + mZoomCentreY) * mCurrentScale)
                + mZoomCentreY - mScaleUtils.getAccumulatedY() * mViewHeight / 2f;
        return pt1;
    }

    /**
     * Loop style code for metadata and the motion filter: continuous 0, bounce 1, reverse 2, any
     * other mode 0.
     */
    private int getWobbleType() {
        switch (mSelectedWobbleType) {
            case CONTINUOUS:
                return 0;
            case BOUNCE:
                return 1;
            case REVERSE:
                return 2;
        }
        return 0;
    }

    /**
     * Brings the panels in line with the animate flag. While playing in a mode where touch is
     * disabled the slider panel's buttons are disabled, otherwise they are enabled, and the
     * blocking overlay view stays hidden in every branch. Tool buttons hide during playback and
     * return afterwards, and mask mode is re-checked.
     */
    private void handleAnimationUI(boolean needToAnimate) {
        if (animate) {
            if (disableTouch()) {
                disableOverlayView.setVisibility(GONE);
                disableOverlayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                if (wobbleTypeSliderView != null) {
                    wobbleTypeSliderView.disableButtons(true);
                }
            } else {
                disableOverlayView.setVisibility(GONE);
                if (wobbleTypeSliderView != null) {
                    wobbleTypeSliderView.disableButtons(false);
                }
            }
        } else {
            disableOverlayView.setVisibility(GONE);
            if (wobbleTypeSliderView != null) {
                wobbleTypeSliderView.disableButtons(false);
            }
        }
        mFragment.setPlayPauseUI(animate);
        showHideButtons(!animate);
        checkAndEnableMaskMode();
    }

    /**
     * Geometry mode records the touch for the magnifier and hands the event to the gesture
     * detector; onDown, onScroll and onActionUp in ScaleGestureListener do the work.
     */
    private boolean handleGeometry(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        mSelectedPoint = new android.graphics.Point(x, y);
        mCurrentX = x;
        mCurrentY = y;
        mScaleGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Moves the selected overlay or element with one finger. The gesture detector sees every event
     * first, for pinch rotate and scale and for taps that select a layer.
     */
    private boolean handleOverlayTransformMode(View v, MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        // Without a selected layer only the detector acts, so a tap can still select one.
        if (mCurrentLayer == null)
            return true;
        final int action = event.getAction();
        // The masked action's bits are a subset of getAction, so this AND yields the masked
        // action.
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                isDragInProgress = true;
                mCurrentX = event.getX();
                mCurrentY = event.getY();
                mActivePointerId = event.getPointerId(0);
                // With selection false this only recomputes coordinates and keeps the current
                // layer.
                selectLayer(mCurrentX, mCurrentY, false);
                break;
            }
            // A second finger starts a pinch, so dragging stops until the next ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_DOWN: {
                isDragInProgress = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!isDragInProgress)
                    return true;
                final int pointerIndex = event
                        .findPointerIndex(mActivePointerId);

                if (pointerIndex != -1) {
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);
                    float dx = x - mCurrentX;
                    // Offsets become fractions of the view, divided by the zoom: at zoom 2, a
                    // 100-pixel move across a 1000-wide view moves the layer by 0.05.
                    float dy = (y - mCurrentY) / mCurrentScale;

                    mCurrentLayer.textureView.setTranslation(dx / mCurrentScale / mViewWidth, dy
                            / mViewHeight, pointIndex);
                    mIsSaved = false;
                    videoLayerGroupFilter.updateLayer();

                    mCurrentX = x;
                    mCurrentY = y;
                    render();
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                if (!isDragInProgress)
                    return true;
                break;
            case MotionEvent.ACTION_UP: {
                if (!isDragInProgress)
                    return true;
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }
        }
        return true;
    }

    /**
     * Erase tool: each down starts an erase task, each move erases groups near the finger, and the
     * lift records the task for undo and retriangulates.
     */
    private boolean handleRemovePoints(View v, MotionEvent event) {
        final float xPos = event.getX();
        final float yPos = event.getY();
        final int action = event.getAction();

        // Same as getActionMasked: the low byte holds the action.
        switch (action & 0xff) {
            case MotionEvent.ACTION_DOWN:
                task = new Task();
                task.isErase = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Screen to unzoomed view coordinates, as in appendPoint.
                float x = ((mViewWidth - ((mZoomCentreX - (xPos - mScaleUtils.getAccumulatedX() * mViewWidth / 2)) / mCurrentScale) - mZoomCentreX));
                float y = ((mViewHeight - ((mZoomCentreY - (yPos + mScaleUtils.getAccumulatedY() * mViewHeight / 2)) / mCurrentScale) - mZoomCentreY));
                checkAndRemoveMotionPoints(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // Only a gesture that erased something becomes an undo step, but the redo stack is
                // cleared either way.
                if (task != null && task.motionPoints != null && task.motionPoints.size() > 0)
                    taskArrayList.add(0, task);
                redoTaskArrayList.clear();
                mMotionFilter.applyPlayDelauney(0);
                mFragment.enableShareAndUpload(enableSave());
                mFragment.showUndoEnabled(isUndoModeAvailable());
                mFragment.showRedoEnabled(isRedoModeAvailable());
                mIsSaved = false;
                break;
        }
        return true;
    }

    /**
     * Handles the sequence and pin tools, with touches kept in screen pixels and turned into
     * segments by appendPoint. A sequence records a segment each time the finger has moved
     * INIT_SEQUENCE_TIME from the last one. A pin is recorded on lift at the finger's last
     * position on the picture, and the stabilize-sequence tool also records one on down.
     */
    private boolean handleSelectionTouch(View v, MotionEvent event) {
        int actionMask = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        mSelectedPoint = new android.graphics.Point(x, y);
        isPointSelectionOn = true;
        mCurrentX = x;
        mCurrentY = y;
        switch (actionMask & android.view.MotionEvent.ACTION_MASK) {
            case android.view.MotionEvent.ACTION_DOWN: {
                mInitialMotionPoint = new Point(event.getX(), event.getY());
                mCurrentMotionPoint = new Point(event.getX(), event.getY());
                task = new Task();
                onTouchDown();
                if (mTouchMode == TouchMode.TOUCH_STABILIZE_SEQUENCE) {
                    // A zero-length segment: pins use only the end point, so a pin lands under the
                    // finger at once.
                    appendPoint(mInitialMotionPoint, mCurrentMotionPoint);
                }
                startDraw = false;
            }
            break;
            case android.view.MotionEvent.ACTION_MOVE: {
                float centreX = mZoomCentreX + ((mViewWidth / 2.0f) * mScaleUtils.getAccumulatedX());
                float centreY = mZoomCentreY - ((mViewHeight / 2.0f) * mScaleUtils.getAccumulatedY());


                float bitmapMaskTopLeftX = centreX - (mBitmapWidth / 2.0f) * mCurrentScale / mXScaleFactor;
                float bitmapMaskTopLeftY = centreY - (mBitmapHeight / 2.0f) * mCurrentScale / mYScaleFactor;

                float bitmapMaskBottomRightX = centreX + (mBitmapWidth / 2.0f) * mCurrentScale / mXScaleFactor;
                float bitmapMaskBottomRightY = centreY + (mBitmapHeight / 2.0f) * mCurrentScale / mYScaleFactor;

                // Ignore moves outside the displayed bitmap
                if ((x < bitmapMaskTopLeftX) || (y < bitmapMaskTopLeftY) || (x > bitmapMaskBottomRightX) || (y > bitmapMaskBottomRightY)) {
                    return true;
                }
                mCurrentMotionPoint = new Point(event.getX(), event.getY());
                if (mInitialMotionPoint == null) {
                    mInitialMotionPoint = new Point(event.getX(), event.getY());
                }
                if (mTouchMode == TouchMode.TOUCH_MOTION_SEQUENCE) {
                    int diff = (int) distance(mInitialMotionPoint.x, mCurrentMotionPoint.x, mInitialMotionPoint.y, mCurrentMotionPoint.y);
                    // The preview appears after a tenth of the spacing: with a spacing of 60
                    // pixels, after 6 pixels, and a segment is recorded once the finger passes 60.
                    if (diff > INIT_SEQUENCE_TIME / 10.0f) {
                        startDraw = true;
                    }
                    if (diff > INIT_SEQUENCE_TIME) {
                        appendPoint(mInitialMotionPoint, mCurrentMotionPoint);
                        // The next segment starts where this one ended.
                        mInitialMotionPoint = new Point(event.getX(), event.getY());
                    }
                }
            }
            break;
            case android.view.MotionEvent.ACTION_UP: {
                // Records the remainder since the last segment; a remainder under 4 bitmap pixels
                // is dropped.
                appendPoint(mInitialMotionPoint, mCurrentMotionPoint);
                isPointSelectionOn = false;
                startDraw = false;
                // The whole sequence becomes one undo task, replacing the task field, so undo
                // removes the sequence as a unit.
                if (mTouchMode == TouchMode.TOUCH_MOTION_SEQUENCE) {
                    if (motionPointSequence != null) {
                        task = new Task();
                        task.motionPoints.add(motionPointSequence);
                    }
                }
                if (task != null && task.motionPoints != null && task.motionPoints.size() > 0)
                    taskArrayList.add(0, task);
                redoTaskArrayList.clear();
                // A fresh task for the next gesture; clearing the sequence below makes the next
                // stroke start a new group.
                task = new Task();
                mFragment.enableShareAndUpload(enableSave());
                mFragment.showUndoEnabled(isUndoModeAvailable());
                mFragment.showRedoEnabled(isRedoModeAvailable());
                mCurrentMotionPoint = null;
                motionPointSequence = null;
            }
            break;
        }
        invalidateView();
        return true;
    }


    /**
     * Zoom tool: pinches go to the gesture detector and one finger pans. The pan is previewed from
     * the down point and committed to ScaleUtils only when the finger lifts.
     */
    private boolean handleZoomMode(View view, MotionEvent ev) {
        mScaleGestureDetector.onTouchEvent(ev);
        int atX;
        int atY;
        switch (ev.getAction() & android.view.MotionEvent.ACTION_MASK) {
            case android.view.MotionEvent.ACTION_DOWN:
                isDragInProgress = true;
                int pointerIndex = ev.getActionIndex();
                float x = ev.getX(pointerIndex);
                float y = ev.getY(pointerIndex);
                mLastDrawPoint = new PointF(x, y);
                mFirstPointerId = ev.getPointerId(pointerIndex);
                break;
            case android.view.MotionEvent.ACTION_MOVE:
                if (!isDragInProgress)
                    break;
                // Moves during multi-touch are left to the pinch.
                if (ev.getPointerCount() > 1)
                    break;
                int firstPointerIndex = ev.findPointerIndex(mFirstPointerId);
                int actionIndex = ev.getActionIndex();
                // For ACTION_MOVE the action index is 0, so this passes only when the panning
                // pointer is the first one.
                if (actionIndex != firstPointerIndex)
                    break;
                atX = (int) ev.getX(firstPointerIndex);
                atY = (int) ev.getY(firstPointerIndex);
                float dx = atX - mLastDrawPoint.x;
                // y is flipped because the GL translation's y axis points up.
                float dy = mLastDrawPoint.y - atY;
                mCurrentX = mScaleUtils.getXTranslation(dx);
                mCurrentY = mScaleUtils.getYTranslation(dy);
                mGLView.setImageScaleAndTranslation(mCurrentScale, mCurrentX, mCurrentY);
                mGLView.requestRender();
                this.invalidate();
                break;
            case android.view.MotionEvent.ACTION_UP:
                if (isDragInProgress) {
                    mScaleUtils.setCurrentTranslation(mCurrentX, mCurrentY);
                }
                // Re-armed after every lift, ready for the next one-finger drag.
                isDragInProgress = true;
                break;
            case android.view.MotionEvent.ACTION_POINTER_DOWN:
                isDragInProgress = false;
                break;
            case android.view.MotionEvent.ACTION_POINTER_UP:
                isDragInProgress = false;
                break;
        }
        return true;
    }

    /**
     * Opens the colour adjustments panel, or the premium prompt when premium is blocked. Each
     * tile's view id is its index and its tag its adjustment type, which toggleAdjustmentSelection
     * and the click handler rely on. Opening always selects brightness.
     */
    private void inflateAdjustmentOptions() {
        if (PurchaseManager.getInstance().blockPremium()) {
            showGoProAlert(R.string.string_adjustments, R.string.pro_page_popup_refer_text);
            return;
        }
        wobbleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {

            @Override
            public View getPopulatedView() {
                showHideButtons(true);
                LayoutInflater li = LayoutInflater.from(mContext);
                View tempView = li.inflate(R.layout.view_bottommenu_horizscroll, null);
                tempView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(100)));
                final RelativeLayout parentPanel = (RelativeLayout) tempView.findViewById(R.id.parentPanel);
                adjustmentOptions = new LinearLayout(mContext);
                adjustmentOptions.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(100)));
                // The eleven tiles are built once and reused on later openings.
                if (adjustmentControls == null) {
                    adjustmentControls = new ArrayList<>();
                    adjustmentControls.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_brightness), R.drawable.selector_wobble_motion_sequence, Saveable.OptionsType.BRIGHTNESS));
                    adjustmentControls.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_contrast), R.drawable.selector_geometry_point, Saveable.OptionsType.CONTRAST));
                    adjustmentControls.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_exposure), R.drawable.selector_wobble_stabilize_point, Saveable.OptionsType.EXPOSURE));
                    adjustmentControls.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_saturation), R.drawable.ic_speed, Saveable.OptionsType.SATURATION));
                    adjustmentControls.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_shadow), R.drawable.selector_erase, Saveable.OptionsType.SHADOW));
                    adjustmentControls.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_highlight), R.drawable.selector_cutout_select, Saveable.OptionsType.HIGHLIGHT));
                    adjustmentControls.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_temp), R.drawable.selector_cutout_erase, Saveable.OptionsType.WARMTH));
                    adjustmentControls.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_tint), R.drawable.ic_loop, Saveable.OptionsType.TINT));
                    adjustmentControls.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_red), R.drawable.ic_loop, Saveable.OptionsType.RED));
                    adjustmentControls.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_green), R.drawable.ic_loop, Saveable.OptionsType.GREEN));
                    adjustmentControls.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_blue), R.drawable.ic_loop, Saveable.OptionsType.BLUE));
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dpToPx(80));
                params.gravity = Gravity.CENTER_VERTICAL;
                LayoutInflater inflater2 = LayoutInflater.from(mContext);
                videoLayerGroupFilter.setAdjustmentType(Saveable.OptionsType.BRIGHTNESS);
                for (int j = 0; j < adjustmentControls.size(); j++) {
                    View toolView = inflater2.inflate(R.layout.view_item_tools_adjustment, null, false);
                    toolView.setLayoutParams(params);
                    TextView title = toolView.findViewById(R.id.toolTitle);
                    TextView toolValue = toolView.findViewById(R.id.toolValue);
                    Saveable.OptionsType optionsType = adjustmentControls.get(j).optionsType;
                    toolView.setSelected(optionsType == videoLayerGroupFilter.getAdjustmentType());
                    FontUtils.setFonts(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, title);
                    FontUtils.setFonts(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, toolValue);
                    toolValue.setText(String.valueOf(videoLayerGroupFilter.getAdjustmentProgress(optionsType)));
                    title.setText(adjustmentControls.get(j).name);
                    title.setTextColor(ContextCompat.getColorStateList(mContext, R.color.selector_primary_text));
                    toolValue.setTextColor(ContextCompat.getColorStateList(mContext, R.color.selector_primary_text));
                    toolView.setId(j);
                    toolView.setTag(optionsType);
                    // The first tile's value label starts as the one the slider updates, matching
                    // the brightness preselection above.
                    if (j == 0) {
                        selectedAdjustentValue = toolValue;
                    }

                    toolView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedAdjustentValue = toolValue;
                            Saveable.OptionsType optionsType = (Saveable.OptionsType) v.getTag();
                            videoLayerGroupFilter.setAdjustmentType(optionsType);
                            toggleAdjustmentSelection();
                            showHideSeekBar();
                        }
                    });
                    adjustmentOptions.addView(toolView);
                }
                parentPanel.addView(adjustmentOptions);
                return tempView;
            }

            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        View view = wobbleTypeSliderView.getPopulatedView();
        if (view != null) {
            mFragment.getBottomToolbarSlider().removeAllViews();
            mFragment.getBottomToolbarSlider().addView(view);
            // The mode is set only after the panel view exists, so showHideSeekBar then shows the
            // adjustment slider.
            mTouchMode = TouchMode.ADJUSTMENT;
            CustomAnim.showSlider(mFragment);
            showHideSeekBar();
            invalidateView();
        }
    }

    /**
     * Opens the animation tools panel and switches to the motion sequence tool. Tile ids are
     * indexes into animationControls, which toggleSelection and notifyOnResume use to find them.
     */
    private void inflateAnimateOptions() {
        wobbleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {

            @Override
            public View getPopulatedView() {
                setToolMode(TouchMode.TOUCH_MOTION_SEQUENCE);
                showHideButtons(true);
                LayoutInflater li = LayoutInflater.from(mContext);
                View tempView = li.inflate(R.layout.view_bottommenu_horizscroll, null);
                tempView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(100)));
                final RelativeLayout parentPanel = (RelativeLayout) tempView.findViewById(R.id.parentPanel);
                animationOptions = new LinearLayout(mContext);
                animationOptions.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(100)));
                if (animationControls == null) {
                    animationControls = new ArrayList<>();
                    animationControls.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_motion), R.drawable.selector_wobble_motion_sequence, TouchMode.TOUCH_MOTION_SEQUENCE));
                    animationControls.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_geometry), R.drawable.selector_geometry_point, TouchMode.TOUCH_MOTION_GEOMETRY));
                    animationControls.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_pin), R.drawable.selector_wobble_stabilize_point, TouchMode.TOUCH_STABILIZE_POINT));
                    animationControls.add(new UiControlTools.UiControlItem(mContext.getString(R.string.tool_erase), R.drawable.selector_erase, TouchMode.TOUCH_REMOVE_POINTS));
                    animationControls.add(new UiControlTools.UiControlItem(mContext.getString(R.string.speed), R.drawable.ic_speed, TouchMode.TOUCH_SPEED));
                    animationControls.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_freeze), R.drawable.selector_cutout_select, TouchMode.MANUAL_SELECT_MODE));
                    animationControls.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_unmask), R.drawable.selector_cutout_erase, TouchMode.MANUAL_ERASE_MODE));
                    animationControls.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_loop), R.drawable.ic_loop, TouchMode.TOUCH_LOOP));

                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dpToPx(80));
                params.gravity = Gravity.CENTER_VERTICAL;
                LayoutInflater inflater2 = LayoutInflater.from(mContext);
                for (int j = 0; j < animationControls.size(); j++) {
                    View toolView = inflater2.inflate(R.layout.view_item_tools_home, null, false);
                    toolView.setLayoutParams(params);
                    TextView title = toolView.findViewById(R.id.toolTitle);
                    ImageView icon = toolView.findViewById(R.id.toolImage);
                    TextView proText = toolView.findViewById(R.id.textPro);
                    TouchMode touchMode = animationControls.get(j).touchMode;
                    // For non-premium users geometry carries a pro badge and is not marked
                    // selected.
                    if (touchMode == TouchMode.TOUCH_MOTION_GEOMETRY && !PurchaseManager.getInstance().isPremium()) {
                        proText.setVisibility(VISIBLE);
                    } else {
                        proText.setVisibility(GONE);
                        toolView.setSelected(touchMode == mTouchMode);
                    }
                    FontUtils.setFonts(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, title);
                    FontUtils.setFonts(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, proText);
                    title.setText(animationControls.get(j).name);
                    title.setTextColor(ContextCompat.getColorStateList(mContext, R.color.selector_primary_text));
                    icon.setImageDrawable(ContextCompat.getDrawable(mContext, animationControls.get(j).drawableId));
                    toolView.setId(j);
                    toolView.setTag(touchMode);

                    OnClickListener onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TouchMode touchMode = (TouchMode) v.getTag();
                            // Blocked geometry shows the premium prompt and leaves the tool
                            // unchanged.
                            if (touchMode == TouchMode.TOUCH_MOTION_GEOMETRY && PurchaseManager.getInstance().blockPremium()) {
                                showGoProAlert(R.string.string_geometry, R.string.go_premium_geometry_text);
                                return;
                            }
                            setToolMode(touchMode);
                            // Loop and speed are not drawing tools: they open their own pickers
                            // and are not remembered as the last tool.
                            if (touchMode == TouchMode.TOUCH_LOOP) {
                                inflateModesOptionsView();
                            } else if (touchMode == TouchMode.TOUCH_SPEED) {
                                mFragment.showTimerSelectorView();
                            } else {
                                // isMask reads the mode just set, so mask tools are remembered
                                // separately from motion tools.
                                if (EditorView.this.isMask()) {
                                    mLastMaskTouchMode = touchMode;
                                } else {
                                    mLastMotionTouchMode = touchMode;
                                }
                            }
                            // Switching tools drops the geometry in progress, or in geometry mode
                            // resumes an unlocked polyline.
                            EditorView.this.resetGeometryPoints();
                            EditorView.this.checkAndEnableMaskMode();
                            invalidateView();
                            showHideButtons(true);
                            toggleSelection();
                            mFragment.disableZoom();
                        }
                    };

                    toolView.setOnClickListener(onClickListener);

                    animationOptions.addView(toolView);
                }
                parentPanel.addView(animationOptions);
                return tempView;
            }

            @Override
            public void onDismiss() {
                dismiss();
                checkAndEnableMaskMode();
            }
        });
        View view = wobbleTypeSliderView.getPopulatedView();
        if (view != null) {
            mFragment.getBottomToolbarSlider().removeAllViews();
            mFragment.getBottomToolbarSlider().addView(view);
            CustomAnim.showSlider(mFragment);
            showHideSeekBar();
            invalidateView();
        }
    }

private boolean isUndoModeAvailable() {
    return taskArrayList != null && taskArrayList.size() > 0;
}

private boolean isRedoModeAvailable() {
    return redoTaskArrayList != null && redoTaskArrayList.size() > 0;
}


private boolean isAnimation() {
    return mSelectedUiButton == TouchMode.ANIMATION;
}

private boolean isAdjustment() {
    return mSelectedUiButton == TouchMode.ADJUSTMENT;
}

private boolean isOverlayMode() {
    return mSelectedUiButton == TouchMode.OVERLAY;
}

private boolean isPNGMode() {
    return mSelectedUiButton == TouchMode.PNG;
}

private boolean isAnimating() {
    return animate;
}

private boolean isGeometry() {
    return mTouchMode == TouchMode.TOUCH_MOTION_GEOMETRY;
}

private boolean isZoomMode() {
    return mTouchMode == TouchMode.TOUCH_ZOOM || mPinchZoomEnabled;
}


/**
 * Posts invalidate to the main thread, so GL, executor and player callbacks can request a redraw
 * from any thread.
 */
private void invalidateView() {
    mHandler.post(new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    });
}

/**
 * Rebuilds the overlay's video player after an export completes, fails or is cancelled. The old
 * MediaPlayer is released and a new one is prepared from the same path onto the same
 * SurfaceTexture; without an overlay nothing happens.
 */
private void initPlayer() {
    if (videoLayerGroupFilter.isOverlayAdded()) {
        try {
            Layer overlayLayer = videoLayerGroupFilter.getOverlayLayer();
            Object oldPlayer = overlayLayer.mVideoPlayerInternal;
            if (oldPlayer instanceof MediaPlayer) {
                try {
                    ((MediaPlayer) oldPlayer).release();
                } catch (Exception ignored) {
                }
            }
            WobbleMediaPlayer player = new WobbleMediaPlayer();
            player.setSurface(new Surface(overlayLayer.mSurfaceTexture));
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(mContext, Uri.parse(overlayLayer.mPath), null);
            player.setOnCompletionListener(completionListener);
            player.prepareAsync();
            // The layer gets the new player only if every call above succeeded. Any exception is
            // printed and swallowed, so the layer keeps its earlier, already released player.
            overlayLayer.mVideoPlayerInternal = player;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/**
 * Opens the loop style picker in the second slider. Choosing a style marks the post changed, a
 * double tap also toggles playback, and the zoom entry is ignored. Closing the picker does
 * nothing.
 */
private void inflateModesOptionsView() {

    wobbleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
        @Override
        public View getPopulatedView() {
            UiControlTools toolView = new UiControlTools(mContext);
            toolView.setEnableZoomView(false);
            toolView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            toolView.setModule("wobbletype");
            toolView.setBgColor(ContextCompat.getColor(mContext, R.color.app_default));
            toolView.setOnTouchModeChangeListener(new UiControlTools.OnTouchModeChangeListener() {
                @Override
                public void onTouchModeChanged(final TouchMode mode, boolean doubleclicked) {
                    mIsSaved = false;
                    if (mode != TouchMode.TOUCH_ZOOM) {
                        mSelectedWobbleType = mode;
                        if (doubleclicked) {
                            mFragment.setPlayPauseUI(togglePlay());
                        }
                    }
                }
            });
            toolView.recreateViews();
            toolView.setSelectedTouchMode(mSelectedWobbleType);
            return toolView;
        }

        @Override
        public void onDismiss() {
        }
    });
    wobbleTypeSliderView.enableElevatedMode();

    View populatedView = wobbleTypeSliderView.getPopulatedView();
    if (populatedView != null) {
        mFragment.getBottomToolbarSlider2().removeAllViews();
        mFragment.getBottomToolbarSlider2().addView(populatedView);
        CustomAnim.showSlider2(mFragment);
    }
}

/**
 * Rebuilds the main toolbar in the view from prepareTools. Each tile's tag is its toolbar mode; a
 * click stops playback, records the mode in mSelectedUiButton and opens that panel. Adjustments
 * show a pro badge for non-premium users.
 */
private void inflateOptions() {

    RelativeLayout parentLayout = mViewReference.findViewById(R.id.parentPanel);
    if (parentLayout != null) {
        parentLayout.removeAllViews();
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ArrayList<UiControlTools.UiControlItem> controlItems = new ArrayList<>();
        controlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_animate), R.drawable.ic_animation_pixelize, TouchMode.ANIMATION));
        controlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_blend_overlay), R.drawable.ic_effects_overlay, TouchMode.OVERLAY));
        controlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_glitch), R.drawable.ic_glitch, TouchMode.GLITCH));
        controlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_fx), R.drawable.ic_camera_fx, TouchMode.EFFECTS));
        controlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_adjustments), R.drawable.ic_adjustment, TouchMode.ADJUSTMENT));
        controlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_elements), R.drawable.ic_element, TouchMode.PNG));
        controlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_audio), R.drawable.ic_add_audio, TouchMode.AUDIO));
        controlItems.add(new UiControlTools.UiControlItem(mContext.getString(R.string.string_filter), R.drawable.ic_filter, TouchMode.FILTER));


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dpToPx(80));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;


        LayoutInflater inflater = LayoutInflater.from(mContext);


        for (int i = 0; i < controlItems.size(); i++) {
            View viewLayout = inflater.inflate(R.layout.view_item_tools_home, null, false);
            viewLayout.setLayoutParams(layoutParams);
            TextView title = viewLayout.findViewById(R.id.toolTitle);
            ImageView imageView = viewLayout.findViewById(R.id.toolImage);
            TextView textPro = viewLayout.findViewById(R.id.textPro);
            UiControlTools.UiControlItem item = controlItems.get(i);
            if (item.touchMode==TouchMode.ADJUSTMENT && !PurchaseManager.getInstance().isPremium()){
                textPro.setVisibility(View.VISIBLE);
            }else {
                textPro.setVisibility(View.GONE);
            }
            FontUtils.setFonts(mContext,FontUtils.Fonts.CUSTOM_FONT_REGULAR,title);
            FontUtils.setFonts(mContext,FontUtils.Fonts.CUSTOM_FONT_REGULAR,textPro);
            String name = item.name;
            title.setText(name);
            title.setTextColor(ContextCompat.getColorStateList(mContext,R.color.selector_primary_text));

            imageView.setImageDrawable(ContextCompat.getDrawable(mContext,controlItems.get(i).drawableId));
            viewLayout.setId(i);
            viewLayout.setTag(item.touchMode);
            viewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pausePlayback();

                    int id = v.getId();
                    mSelectedUiButton = (TouchMode) v.getTag();

                    switch (mSelectedUiButton) {
                        case PNG:
                            // Elements open the picker when there are none yet, and the layer
                            // editor otherwise.
                            if (videoLayerGroupFilter.getApngLayer().size() == 0) {
                                inflatePNGOptions();
                            } else {
                                inflateApngEditMode();
                            }
                            break;
                        case FILTER:
                            inflateFilterOptions();
                            break;
                        case AUDIO:
                            inflateAudioOptions();
                            break;
                        case GLITCH:
                            inflateGlitchOptions();
                            break;
                        case EFFECTS:
                            inflateCameraFxOptions();
                            break;
                        case OVERLAY:
                            inflateOverlayOptions();
                            break;
                        case ADJUSTMENT:
                            inflateAdjustmentOptions();
                            break;
                        case ANIMATION:
                            inflateAnimateOptions();
                            break;
                        default:
                            break;
                    }

                    // Re-evaluated after every panel change, because mask mode depends on the
                    // panel as well as the tool.
                    checkAndEnableMaskMode();
                    AdLoader.getInstance().incrementBackClickCounter();
                }
            });
            layout.addView(viewLayout);

        }

        parentLayout.addView(layout);
        showHideButtons(false);
    }
}


/**
 * Opens the audio panel, making an existing overlay the current layer first. The mode is set only
 * once the panel view exists.
 */
private void inflateAudioOptions() {

    if (videoLayerGroupFilter.isOverlayAdded()) {
        mCurrentLayer = videoLayerGroupFilter.getOverlayLayer();
    }
    wobbleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
        @Override
        public View getPopulatedView() {
            // mode 2: audio
            overlayView = new OverlayView(mContext, EditorView.this, 2);
            return overlayView.getPopulatedView();
        }

        @Override
        public void onDismiss() {
            dismiss();
        }
    });

    View populatedView = wobbleTypeSliderView.getPopulatedView();
    if (populatedView != null) {
        mFragment.getBottomToolbarSlider().removeAllViews();
        mFragment.getBottomToolbarSlider().addView(populatedView);
        CustomAnim.showSlider(mFragment);

        mTouchMode = TouchMode.AUDIO;
        showHideSeekBar();
        mFragment.showHidePan(true);
        mFragment.showHideBrush(true);
        invalidateView();
    }
}

/**
 * Opens the element picker in PNG mode; picks arrive through updatePNGLayer.
 */
private void inflatePNGOptions() {


    wobbleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
        @Override
        public View getPopulatedView() {
            // mode 1: image elements
            overlayView = new OverlayView(mContext, EditorView.this, 1);
            return overlayView.getPopulatedView();
        }

        @Override
        public void onDismiss() {
            dismiss();
        }
    });

    View populatedView = wobbleTypeSliderView.getPopulatedView();
    if (populatedView != null) {
        mFragment.getBottomToolbarSlider().removeAllViews();
        mFragment.getBottomToolbarSlider().addView(populatedView);
        CustomAnim.showSlider(mFragment);

        mTouchMode = TouchMode.PNG;
        showHideSeekBar();
        mFragment.showHideBrush(true);
        invalidateView();
    }
}

/**
 * Opens the colour filter strip. Tapping a tile sets its filter type on the group filter and hands
 * the filter to the GL view again.
 */
private void inflateFilterOptions() {
    wobbleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
        @Override
        public View getPopulatedView() {
            Options options = OptionUtils.getFilters(mContext);

            final FilterHorizScrollView horizScrollView = new FilterHorizScrollView(mContext, mFragment);
            horizScrollView.setFilterList(options);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsSaved = false;
                    Options.Option option = (Options.Option) v.getTag();
                    // The strip rebinds on its next layout, which comes after setFilterType below,
                    // so the new tile is the one highlighted.
                    horizScrollView.notifyDatasetChanged();

                    videoLayerGroupFilter.setFilterType(option.getType());
                    mGLView.setFilter(getFilter());
                }
            };
            horizScrollView.setIAddListItemView(new Interfaces.IAddListItemView() {
                @Override
                public void onBindViewHolder(int position, RecyclerView.ViewHolder holder) {
                    FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
                    Options.Option option = options.getFilterList().get(position);
                    filterViewHolder.itemView.setTag(option);
                    // Tiles after the first are labelled by their position.
                    final String title = "FL" + position;
                    filterViewHolder.filterImage.setImageResourceRoundedCorner(R.drawable.blank);
                    String titlename;
                    // Position 0 is the no-filter tile, with the 'none' icon and title and no
                    // thumbnail.
                    if (position == 0) {
                        filterViewHolder.imgNone.setVisibility(View.VISIBLE);
                        titlename = mContext.getResources().getString(R.string.string_none);
                    } else {
                        filterViewHolder.imgNone.setVisibility(View.GONE);
                        String thumbName = option.getType().name();
                        // Thumbnails come from the app's assets, named after the filter type.
                        String uri = "file:///android_asset/thumb/" + thumbName + ".jpg";
                        titlename = title;
                        filterViewHolder.filterImage.setImageURI(uri);
                    }

                    filterViewHolder.titleFilter.setText(titlename);
                    // The tile of the active filter type gets the rounded highlight.
                    if (option.getType() == videoLayerGroupFilter.getFilterType()) {
                        filterViewHolder.viewBg.setBackgroundResource(R.drawable.rounded_corner);
                        filterViewHolder.titleFilter.setBackgroundResource(R.color.generic_selector_color);
                        filterViewHolder.alphaView.setVisibility(View.VISIBLE);
                    } else {
                        filterViewHolder.viewBg.setBackgroundColor(Color.TRANSPARENT);
                        filterViewHolder.alphaView.setVisibility(View.GONE);
                        filterViewHolder.titleFilter.setBackgroundResource(R.drawable.rounded_corner_bg_text);
                    }
                    if (position == 0) {
                        filterViewHolder.imgNone.setVisibility(View.VISIBLE);
                    } else {
                        filterViewHolder.imgNone.setVisibility(View.GONE);
                    }
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    View inflate = LayoutInflater.from(mContext).inflate(R.layout.view_stickers_item, parent, false);
                    inflate.setOnClickListener(listener);
                    return new FilterViewHolder(inflate);
                }

                @Override
                public int getItemViewType(int adapterPosition) {
                    return 0;
                }
            });
            horizScrollView.setGLView(mGLView);
            return horizScrollView.getPopulatedView(mThumbBitmap);
        }

        @Override
        public void onDismiss() {
            dismiss();
        }
    });

    View populatedView = wobbleTypeSliderView.getPopulatedView();
    if (populatedView != null) {
        mFragment.getBottomToolbarSlider().removeAllViews();
        mFragment.getBottomToolbarSlider().addView(populatedView);
        CustomAnim.showSlider(mFragment);
    }
}


/**
 * Opens the camera effects panel. Picking an effect stops playback, sets the effect and its
 * premium flag, and restarts playback for any effect other than none.
 */
private void inflateCameraFxOptions() {
    wobbleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
        @Override
        public View getPopulatedView() {

            mVFXView = new VFXView(mContext, EditorView.this);
            mVFXView.setOnFilterClickListener(new Interfaces.OnFilterClickListener() {
                @Override
                public void onFilterClick(Options.Option item) {
                    mIsSaved = false;
                    pausePlayback();
                    videoLayerGroupFilter.setAnimationMode(item.getType().getPosition(), item.isPremium());
                    mGLView.setFilter(getFilter());


                    mFragment.enableShareAndUpload(enableSave());
                    if (item.getType() != Saveable.OptionsType.ANIM_NONE) {
                        // Playback was stopped just above, so togglePlay starts it.
                        togglePlay(false);
                    }
                    showHideSeekBar();
                }
            });

            return mVFXView.getPopulatedView(videoLayerGroupFilter.getAnimationMode());
        }

        @Override
        public void onDismiss() {
            dismiss();
        }
    });

    View populatedView = wobbleTypeSliderView.getPopulatedView();
    if (populatedView != null) {
        mFragment.getBottomToolbarSlider().removeAllViews();
        mFragment.getBottomToolbarSlider().addView(populatedView);
        CustomAnim.showSlider(mFragment);

        mTouchMode = TouchMode.EFFECTS;
        showHideSeekBar();
    }
}

/**
 * Opens the glitch panel, with the same flow as effects but keyed by the glitch id read as a
 * number; id -1 leaves playback stopped.
 */
private void inflateGlitchOptions() {
    wobbleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
        @Override
        public View getPopulatedView() {

            glitchView = new GlitchView(mContext, EditorView.this);
            glitchView.setOnFilterClickListener(new Interfaces.OnGlitchClickListener() {
                @Override
                public void onGlitchClick(Overlay item) {
                    mIsSaved = false;
                    // Glitch ids must be numeric, or parseInt throws.
                    int pos = Integer.parseInt(item.getId());
                    pausePlayback();
                    videoLayerGroupFilter.setGlitchMode(pos, item.getSpeed(), item.isPremium());
                    mGLView.setFilter(getFilter());
                    mFragment.enableShareAndUpload(enableSave());
                    if (pos != -1) {
                        togglePlay(false);
                    }
                    showHideSeekBar();
                }

            });

            return glitchView.getPopulatedView(videoLayerGroupFilter.getGlitchMode());
        }

        @Override
        public void onDismiss() {
            dismiss();
        }
    });

    View populatedView = wobbleTypeSliderView.getPopulatedView();
    if (populatedView != null) {
        mFragment.getBottomToolbarSlider().removeAllViews();
        mFragment.getBottomToolbarSlider().addView(populatedView);
        CustomAnim.showSlider(mFragment);

        mTouchMode = TouchMode.GLITCH;
        showHideSeekBar();
    }
}


/**
 * Opens the blend overlay panel in OVERLAY mode, with an existing overlay selected so its
 * transparency slider shows.
 */
private void inflateOverlayOptions() {
    if (videoLayerGroupFilter.isOverlayAdded()) {
        mCurrentLayer = videoLayerGroupFilter.getOverlayLayer();
    }
    wobbleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
        @Override
        public View getPopulatedView() {
            // mode 0: video overlay
            overlayView = new OverlayView(mContext, EditorView.this, 0);
            return overlayView.getPopulatedView();
        }

        @Override
        public void onDismiss() {
            dismiss();
        }
    });

    View populatedView = wobbleTypeSliderView.getPopulatedView();
    if (populatedView != null) {
        mFragment.getBottomToolbarSlider().removeAllViews();
        mFragment.getBottomToolbarSlider().addView(populatedView);
        CustomAnim.showSlider(mFragment);

        mTouchMode = TouchMode.OVERLAY;
        showHideSeekBar();
        mFragment.showHidePan(true);
        mFragment.showHideBrush(true);
        invalidateView();
    }
}

// Distance from p to the line (or segment, if isSegment) through a and b, in unzoomed units
private double linePointDist(Point a, Point b, Point p, boolean isSegment) {

    double dist = distance(a, b);
    if (dist == 0d)
        return distance(a, p);

    // The cross value is divided by the length of ab before the sign is dropped.
    double cross = cross(a, b, p) / dist;
    // Example with a at (0,0) and b at (10,0): p at (5,3) projects inside the segment and gets
    // |30| / 10 = 3. p at (13,4) lies beyond b, so dot(a, b, p) = 30 is positive and the result is
    // the distance to b, 5.
    if (isSegment) {
        if (dot(a, b, p) > 0)
            return distance(b, p);

        if (dot(b, a, p) > 0)
            return distance(a, p);
    }

    // The points are already in unzoomed units, so the distance is returned as is, like the end
    // distances above.
    return Math.abs(cross);
}

    /**
     * Inflates the main toolbar container and fills it; getPopulatedView calls it.
     */
    private void prepareTools() {
        mViewReference = LayoutInflater.from(mContext).inflate(R.layout.view_bottommenu_scroll, null);
        mViewReference.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(100)));
        disableOverlayView = mViewReference.findViewById(R.id.disableOverlayView);

        inflateOptions();
    }

    /**
     * Redraws both the GL image and the point drawing on this view.
     */
    private void render() {
        mGLView.requestRender();
        invalidate();
    }

    /**
     * Pauses only during playback with audio playing; errors are printed and ignored.
     */
    private void pauseAudio() {
        if (isAnimating() && audioPlayerInternal != null && audioPlayerInternal.isPlaying()) {
            try {
                audioPlayerInternal.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores a saved post once, from the first onSizeChanged, when view and bitmap sizes are
     * known. Saved motion, geometry and pin points are in full-size photo pixels: each is divided
     * by finalUpdatedScale into bitmap pixels for the filter and then placed on screen. Layers,
     * effects, glitch and audio are restored 100 ms later on the main thread.
     */
    private void setMetadata() {
        if (mAnimItem != null) {
            if (mAnimItem.getMetadata().adjustment != null) {
                videoLayerGroupFilter.setAdjustment(mAnimItem.getMetadata().adjustment);
            }

            // Screen position of the bitmap centre and of its top-left corner
            float centreX = (mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0f));
            float centreY = (mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0f));
            float newOriginX = centreX - (mBitmapWidth / 2.0f) * mCurrentScale / mXScaleFactor;
            float newOriginY = centreY - (mBitmapHeight / 2.0f) * mCurrentScale / mYScaleFactor;

            String motionUpdatedString = mAnimItem.getMetadata().getDynamicInitialPoints();

            if (!TextUtils.isEmpty(motionUpdatedString)) {
                // Groups are separated by '~' and points by '|', each point as 'x,y'; consecutive
                // points form segments.
                String[] scale = motionUpdatedString.split("\\~");

                for (int i = 0; i < scale.length; i++) {
                    String[] split = scale[i].split("\\|");

                    MotionPoints pointsList = null;

                    for (int j = 1; j < split.length; j++) {
                        String[] start = split[j - 1].split(",");
                        String[] end = split[j].split(",");

                        if (!TextUtils.isEmpty(start[0]) && !TextUtils.isEmpty(start[1]) && !TextUtils.isEmpty(end[0]) && !TextUtils.isEmpty(end[1])) {
                            // Example: a saved 400,200 with finalUpdatedScale 2 gives bitmap point
                            // 200,100.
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
                            // mXScaleFactor serves for y too; onSizeChanged makes both factors
                            // equal.
                            float startPointY = (float) savedPointStartY / mXScaleFactor + newOriginY;
                            float endPointY = (float) savedPointEndY / mXScaleFactor + newOriginY;

                            // Segments with an end off the picture are dropped.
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

                                // Only an in-range first segment starts the group; if it is out of
                                // range, the rest of that group is skipped.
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

                    // A polyline of more than two points turns on the geometry premium limit.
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
                // Pins are '|'-separated 'x,y' points, each restored as its own pin group with its
                // start equal to its end.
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

            // Triangulates the restored points once, after all of them have been added.
            mMotionFilter.applyPlayDelauney(0);

            mFragment.enableShareAndUpload(enableSave());

            // The saved frame length maps to a speed step: 60 frames gives 3, 30 gives 5, and any
            // unlisted count, such as 180, gives 1.
            int valueOfSpeed = Integer.parseInt(mAnimItem.getMetadata().getFrameLength());
            valueOfSpeed = initSpeed(valueOfSpeed);

            // Set the speed to 3 if the user is not premium
            if (valueOfSpeed > 3 && !PurchaseManager.getInstance().isPremium()) {
                valueOfSpeed = 3;
            }

            mFragment.setSpeed(valueOfSpeed);
            // Recomputes the frame counts from the speed just stored in the fragment.
            initFrameCount();

            invalidateView();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAndEnableMaskMode();

                    videoLayerGroupFilter.handleCameraFXProLimit(OptionUtils.getAnimations(mAnimItem.getMetadata().animationMode));

                    // A glitch id above 0 is looked up in the bundled glitch list for its speed
                    // and premium flag; an unknown id keeps speed 1 and no premium.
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

                    // With a saved overlay path, updateVideoLayer restores the overlay and, once
                    // the overlay loads, the elements and animation mode too.
                    if (!TextUtils.isEmpty(mAnimItem.getMetadata().overlayPath)) {
                        found = true;

                        updateVideoLayer(mAnimItem.getMetadata());
                    }

                    // Without an overlay, elements are restored here, plus animation mode, speed
                    // and tilt when a mode was saved.
                    if (!found) {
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

                    if (!TextUtils.isEmpty(mAnimItem.getMetadata().audioPath)) {
                        audioPath = Uri.parse(mAnimItem.getMetadata().audioPath);
                    }

                    // Restores the audio without autoplay; updateAudio ignores a null path.
                    updateAudio(audioPath, audioId, false);

                    if (launchSavePage) {
                        export();
                    }

                    mFragment.updatePremiumExport(videoLayerGroupFilter.isPremium());

                    // Set after the restore calls above, which may have cleared it.
                    mIsSaved = true;
                }
            }, 100);
        }

    }

    /**
     * Forgets the geometry in progress. In geometry mode it resumes the first unlocked polyline,
     * continuing from its last end.
     */
    private void resetGeometryPoints() {
        motionPointGeometry = null;
        mInitialMotionPoint = null;
        mCurrentMotionPoint = null;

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

    /**
     * Returns the first geometry group with a segment within the hit distance of screen point (x,
     * y), or null. The touch is converted to unzoomed view coordinates like the stored points, and
     * the distance is multiplied by the zoom to compare in screen pixels.
     */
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

                    if (DISTANCE_TO_CHECK_FROM_LINE * mCurrentScale < THRESHOLD_DISTANCE_TO_REMOVE) {
                        return points;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Converts the tap to working-bitmap pixels and, when selection is true, hit-tests layers:
     * element layers from the last index down in PNG mode, so the highest index wins, and the
     * overlay otherwise. A miss in PNG mode clears the selection; outside PNG mode a miss keeps it
     * unless there is no overlay. Returns the current layer.
     */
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
                mCurrentLayer = null;

                for (int i = videoLayerGroupFilter.getApngLayer().size() - 1; i >= 0; i--) {
                    if (checkAndSelectLayer(refXPos, refYPos, videoLayerGroupFilter.getApngLayer().get(i))) {
                        break;
                    }
                }

                // The edit panel is told so it can follow the new selection.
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

        return mCurrentLayer;
    }

    /**
     * Finds the active polyline's handle under screen point (x, y): each segment's end, and for
     * the first segment also its start, which sets updateStart. A segment's end is checked before
     * its start. Returns null when nothing is within the hit distance.
     */
    private MotionPoints.MotionPoint selectPoint(int x, int y) {
        updateStart = false;
        // Obtain the offset of the original point
        float newOriginX = (mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0f));
        float newOriginY = (mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0f));

        // Calculate the globally scaled x and y coordinates based on accumulated translation and scale
        float refXPos = (mViewWidth - (newOriginX - x) / mCurrentScale - mZoomCentreX);
        float refYPos = (mViewHeight - (newOriginY - y) / mCurrentScale - mZoomCentreY);

        for (int j = 0; j < motionPointGeometry.getArrayList().size(); j++) {
            MotionPoints.MotionPoint point = motionPointGeometry.getArrayList().get(j);
            double distance = distance(refXPos, point.getEndPoint().x, refYPos, point.getEndPoint().y);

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

    /**
     * Derives the sequence spacing from the arrow slider and refreshes the static hit distance.
     */
    private void setArrowLength() {
        INIT_SEQUENCE_TIME = BrushRadiusProgressView.getArrowLength(mContext, arrowLengthProgress);
        THRESHOLD_DISTANCE_TO_REMOVE = BrushRadiusProgressView.getThresholdDistance(mContext);
    }

    /**
     * Anchors the next geometry segment at the active polyline's last end, in screen pixels, or
     * clears both anchors when there is none.
     */
    private void setInitialPoint() {
        if (motionPointGeometry != null && motionPointGeometry.getArrayList().size() > 0) {
            mInitialMotionPoint = getPointOnScreen(motionPointGeometry.getArrayList().get(motionPointGeometry.getArrayList().size() - 1).getEndPoint());
        } else {
            mInitialMotionPoint = mCurrentMotionPoint = null;
        }
    }

    /**
     * Full volume or silence, following the sound switch.
     */
    private void setVolume() {
        if (audioPlayerInternal != null) {
            if (mSound) {
                audioPlayerInternal.setVolume(1, 1);
            } else {
                audioPlayerInternal.setVolume(0, 0);
            }
        }
    }

	/**
	 * With false, hides undo, redo, the sliders, pan and brush. With true, shows pan only for the
	 * overlay, the brush for overlay or elements, and the slider for the mode; in the animation
	 * panel undo and redo follow the mask view for mask tools or the point stacks otherwise.
	 */
	private void showHideButtons(boolean bEnabled) {
		if (!bEnabled) {
			mFragment.showHideRedo(false);
			mFragment.showHideUndo(false);
			mFragment.hideSeekBar();
			mFragment.hideTwoWaySlider();
			mFragment.showHidePan(false);
			mFragment.showHideBrush(false);
		} else {
			mFragment.showHidePan(mTouchMode == TouchMode.OVERLAY);
			mFragment.showHideBrush(mTouchMode == TouchMode.OVERLAY || isPNGMode());
			showHideSeekBar();

			if (isAnimation()) {
				if (isMask()) {
					mFragment.showUndoEnabled(mWobbleMaskView.isUndoModeAvailable());
					mFragment.showRedoEnabled(mWobbleMaskView.isRedoModeAvailable());
				} else {
					mFragment.showUndoEnabled(isUndoModeAvailable());
					mFragment.showRedoEnabled(isRedoModeAvailable());
				}
			}
		}
	}


	/**
	 * This method will hide show SeekBar based on the conditions.
	 */
	private void showHideSeekBar() {
		// Example: an overlay at transparency 0.35 shows 35. Without a current layer, overlay and
		// PNG fall through to default and the slider hides.
		boolean isVisible = true;
		int progress = 0;
		switch (mTouchMode) {
			case MANUAL_ERASE_MODE:
			case MANUAL_SELECT_MODE:
				progress = mWobbleMaskView.getBrushRadiusProgress();
				break;
			case ADJUSTMENT:
				progress = videoLayerGroupFilter.getAdjustmentProgress();
				break;
			case OVERLAY:
			case PNG: {
				if (mCurrentLayer != null) {
					progress = (int) (mCurrentLayer.getTransparency() * 100f);
					break;
				}
			}
			default:
				isVisible = false;
				break;
		}
		mFragment.showHideSeekBar(isVisible, progress, mTouchMode == TouchMode.ADJUSTMENT);
	}


	/**
	 * Starts the audio player when there is one, whatever the sound switch says; muting works
	 * through the volume instead.
	 */
	private void startAudio() {
		if (audioPlayerInternal != null)
			try {
				audioPlayerInternal.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Marks the tile of the current adjustment type, finding tiles by their index ids.
	 */
	private void toggleAdjustmentSelection() {
		if (isAdjustment() && adjustmentOptions != null) {
			for (int i = 0; i < adjustmentControls.size(); i++) {
				adjustmentOptions.findViewById(i).setSelected(videoLayerGroupFilter.getAdjustmentType() == adjustmentControls.get(i).optionsType);
			}
		}
	}

	/**
	 * Marks the tile of the current tool; speed and loop tiles are never shown selected.
	 */
	private void toggleSelection() {
		if (isAnimation() && animationOptions != null) {
			for (int i = 0; i < animationControls.size(); i++) {
				if (animationControls.get(i).touchMode == TouchMode.TOUCH_SPEED || animationControls.get(i).touchMode == TouchMode.TOUCH_LOOP) {
					animationOptions.findViewById(i).setSelected(false);
				} else {
					animationOptions.findViewById(i).setSelected(mTouchMode == animationControls.get(i).touchMode);
				}
			}
		}
	}


	/**
	 * This method is used to update start and endpoint of the selected motion point.
	 *
	 * @param actualX X Coordinate of the selected point
	 * @param actualY Y Coordinate of the selected point
	 */
	private void updatePoint(int actualX, int actualY) {
		Point point = new Point(actualX, actualY);
		float mCurrentTransX = mZoomCentreX + (mScaleUtils.getAccumulatedX() * (mViewWidth / 2f));
		float mCurrentTransY = mZoomCentreY - (mScaleUtils.getAccumulatedY() * (mViewHeight / 2f));
		float minAllowedX = mCurrentTransX - (mBitmapWidth / 2f * mCurrentScale / mXScaleFactor);
		float minAllowedY = mCurrentTransY - (mBitmapHeight / 2f * mCurrentScale / mYScaleFactor);
		float maxAllowedX = mCurrentTransX + (mBitmapWidth / 2f * mCurrentScale / mXScaleFactor);
		float maxAllowedY = mCurrentTransY + (mBitmapHeight / 2f * mCurrentScale / mYScaleFactor);
		// Drags off the picture are ignored.
		if (point.x < minAllowedX ||
				point.y < minAllowedY ||
				point.x > maxAllowedX ||
				point.y > maxAllowedY) {
			return;
		}
		// Unzoomed view coordinates for drawing, as in appendPoint.
		double translatedX = mViewWidth - (mZoomCentreX - (point.x - (mScaleUtils.getAccumulatedX() * mViewWidth / 2f))) / mCurrentScale - mZoomCentreX;
		double translatedY = mViewHeight - (mZoomCentreY - (point.y + (mScaleUtils.getAccumulatedY() * mViewHeight / 2f))) / mCurrentScale - mZoomCentreY;

		// Bitmap pixels for the filter, measured from the picture's top-left corner.
		float maskTapX = ((float) point.x - minAllowedX) / mCurrentScale * mXScaleFactor;
		float maskTapY = ((float) point.y - minAllowedY) / mCurrentScale * mYScaleFactor;
		Point actualPoint = new Point(maskTapX, maskTapY);
		if (updateStart) {
			selectedMotionPoint.setStartPoint(new Point(translatedX, translatedY));
			selectedMotionPoint.setActualStartPoint(actualPoint);
		} else {
			selectedMotionPoint.setEndPoint(new Point(translatedX, translatedY));
			selectedMotionPoint.setActualEndPoint(actualPoint);
			// Moving a segment's end also moves the next segment's start, so the polyline stays
			// joined; the last segment has no next one.
			int start = motionPointGeometry.getArrayList().indexOf(selectedMotionPoint) + 1;
			if (start < motionPointGeometry.getArrayList().size()) {
				MotionPoints.MotionPoint temp = motionPointGeometry.getArrayList().get(start);
				temp.setStartPoint(new Point(translatedX, translatedY));
				temp.setActualStartPoint(actualPoint);
			}
		}
	}


	/**
	 * Creates the point list, the undo and redo stacks and all the paints. Line strokes start at 1
	 * dp; drawSelection later sets them to 2 dp over the zoom.
	 */
	protected void configureBrush() {

		float mPathSize = Utils.dpToPx(mContext, 1);

		mCircleRadius = (int) (BrushRadiusProgressView.getCircleRadius(mContext) / 2f);

		mMotionPoints = new ArrayList<>();
		taskArrayList = new ArrayList<>();
		redoTaskArrayList = new ArrayList<>();

		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setColor(Color.argb(255, 255, 255, 255));
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(mPathSize);

		mMotionCircleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMotionCircleFillPaint.setColor(Color.argb(255, 253, 125, 70));
		mMotionCircleFillPaint.setStyle(Paint.Style.FILL);
		mMotionCircleFillPaint.setStrokeWidth(mPathSize);

		mStabilizeCircleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStabilizeCircleFillPaint.setColor(Color.RED);
		mStabilizeCircleFillPaint.setStyle(Paint.Style.FILL);
		mStabilizeCircleFillPaint.setStrokeWidth(mPathSize);

		mTransformCircleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTransformCircleFillPaint.setColor(ContextCompat.getColor(mContext, R.color.generic_text_color_bright));
		mTransformCircleFillPaint.setStyle(Paint.Style.FILL);
		mTransformCircleFillPaint.setStrokeWidth(mPathSize * 1.5f);

		mMotionStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMotionStrokePaint.setColor(Color.argb(255, 255, 255, 255));
		mMotionStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokeWidth = (int) mPathSize;
		mMotionStrokePaint.setStrokeWidth(mStrokeWidth);


		mMotionStrokePaintArrow = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMotionStrokePaintArrow.setColor(Color.argb(255, 255, 255, 255));
		mMotionStrokePaintArrow.setStyle(Paint.Style.STROKE);

		mStrokeWidth = (int) mPathSize;
		mMotionStrokePaintArrow.setStrokeWidth(mStrokeWidth);
	}

	/**
	 * Toggles the erase tool: from any other tool it switches to erase, and when already erasing
	 * it returns to the last motion tool in the animation panel. Returns whether erase is now on.
	 */
	public boolean enableErase() {
		if (mTouchMode != TouchMode.TOUCH_REMOVE_POINTS) {
			setToolMode(TouchMode.TOUCH_REMOVE_POINTS);
		} else {
			toogleViewSelection(true);
		}
		return mTouchMode == TouchMode.TOUCH_REMOVE_POINTS;
	}

	/**
	 * Switches between panning and the overlay tool.
	 */
	public void enablePan(boolean enable) {
		if (enable)
			this.mTouchMode = TouchMode.TOUCH_PAN;
		else
			this.mTouchMode = TouchMode.OVERLAY;
		showHideSeekBar();
		invalidateView();
	}

	/**
	 * True when there is something to export: a triangulated mesh, an overlay, a camera effect, a
	 * glitch or an element. Share, playback restarts and the export button all depend on it.
	 */
	public boolean enableSave() {
		return isMotionPointsDrawn()
				|| videoLayerGroupFilter.isOverlayAdded()
				|| videoLayerGroupFilter.getAnimationMode() > 0
				|| videoLayerGroupFilter.getGlitchMode() > 0
				|| videoLayerGroupFilter.getApngLayer().size() > 0;
	}

	/**
	 * Only enables zoom; passing false leaves the mode unchanged.
	 */
	public void enableZoom(boolean enable) {
		if (enable) {
			this.mTouchMode = TouchMode.TOUCH_ZOOM;
			showHideSeekBar();
		}
	}

	/**
	 * Opens {@link ExportDialog} dialog to handle export of already applied animation
	 */
	public void export() {
		// A dialog that is already open is replaced by a new one.
		if (exportDialog != null && exportDialog.isShowing() && mContext.isAlive()) {
			exportDialog.dismiss();
		}
		exportDialog = new ExportDialog(mContext, this, mFragment.getSpeed(), mOriginalBitmap);
		exportDialog.updateMinDefaultDuration(videoLayerGroupFilter.shouldUpdateMinDuration());
		if (mContext.isAlive()) {
			exportDialog.show();
		}
		AdLoader.getInstance().incrementBackClickCounter();
	}

	/**
	 * This method is used to save bitmap as GIF animation
	 *
	 * @param gifWidth   width of GIF
	 * @param selectedId export GIF Size
	 */
	public void exportGif(final WobbleGLView mGLView, final int selectedIndex, final int selectedId, final int gifWidth) {
		mContext.showWobbleProgress(true, false, mContext.getString(R.string.exporting));
		// While a recording runs, the same call stops it instead.
		if (!AnimationController.getInstance().isRecording()) {
			AnimItem.Metadata data = WobblePointsManager.getInstance()
					.getMetadata(mBitmap, mMotionPoints, mActualFrameCount, getWobbleType(), 1);
			// Size choices 3 and 4 map to the two listed resolutions; any other choice uses the
			// default.
			int gifResolution;
			if (selectedId == 3) {
				gifResolution = 640 * 480;
			} else if (selectedId == 4) {
				gifResolution = 480 * 480;
			} else {
				gifResolution = 421600;
			}
			final WobblePointsManager.WobbleInstance wobbleGif = WobblePointsManager.getInstance()
					.getWobbleInstanceFor(mBitmap, getInvertedBitmap(), data, gifResolution, 1);
			// The GL view is switched to the export bitmap, fitted inside, with a plain filter,
			// for the recording.
			if (mGLView != null) {
				mGLView.enableCompleteView(false);
				mGLView.setScaleType(GLWRapper.ScaleType.CENTER_INSIDE);
				mGLView.setRatio((float) wobbleGif.getBitmap().getWidth() /
						wobbleGif.getBitmap().getHeight());
				mGLView.setImage(wobbleGif.getBitmap());
				mGLView.setFilter(new BaseFilter());
			}
			// Recording starts 300 ms later, on the calling thread's looper.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					startRecording(mGLView, gifWidth, null, wobbleGif, selectedIndex);
				}
			}, 300);
		} else {
			stopRecording(mGLView, null);

		}
	}

	/**
	 * This method is used to export the animation as a video
	 *
	 * @param selectedIndex index of selected size
	 */
	public void exportVideo(final WobbleGLView mGLView, final int width, final int height, final int startTime, final int endTime, final int selectedIndex, final boolean isGif, final int volume) {
		mContext.showWobbleProgress(true, false, mContext.getString(R.string.exporting));
		// While a recording runs, the same call stops it instead.
		if (!AnimationController.getInstance().isRecording()) {
			mSelectedHeight = endTime;
			mSelectedWidth = startTime;
			final AnimItem.Metadata data = WobblePointsManager.getInstance()
					.getMetadata(mBitmap, mMotionPoints, mFrameCount, getWobbleType(), 1);
			Bitmap invertedBitmap = getInvertedBitmap();
			final Bitmap mask;
			// A downscaled working bitmap has a smaller mask, so the mask is scaled up to the
			// full-size photo the export renders.
			if (finalUpdatedScale > 1.0f) {
				mask = Bitmap.createScaledBitmap(invertedBitmap, mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(), true);
			} else {
				mask = invertedBitmap;
			}
			final WobblePointsManager.WobbleInstance mWobbleInstance = WobblePointsManager.getInstance()
					.getWobbleInstanceFor(mOriginalBitmap, mask, data, mSelectedWidth, mSelectedHeight, finalUpdatedScale);
			final VideoClip clip = new VideoClip();
			// With the sound off the clip gets no audio source.
			clip.sourceUri = mSound ? audioPath : null;
			// The dialog's choice arrives positionally: width is the loop's seconds, height the
			// repetitions, startTime/endTime the export size and volume the GIF quality.
			clip.duration = width;
			clip.size = mActualFrameCount;
			clip.wobble = mWobbleInstance;
			clip.repeatCount = height;
			clip.height = mSelectedHeight;
			clip.width = mSelectedWidth;
			clip.videoFilter = videoLayerGroupFilter;
			clip.saveAsGif = isGif;
			clip.quality = volume;
			VideoExporter videoExporter = new VideoExporter(mContext, clip);
			// Every exporter callback is posted to the main thread before it touches views.
			videoExporter.setListener(new SaveVideoConfig.Listener() {
				@Override
				public void onProgress(double progress) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Progress arrives as a fraction, so 0.42 shows 42.
							mContext.updateProgress((int) (progress * 100.0));
						}
					});
				}

				@Override
				public void onFailed(Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mContext.hideDialog();
							mContext.showOkayAlert(R.string.generic_error);
							initPlayer();
						}
					});
				}

				@Override
				public void onCompleted(final String outputPath) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Clears the export size; initPlayer then rebuilds the overlay player,
							// as it also does on failure and cancel.
							mSelectedHeight = 0;
							mSelectedWidth = 0;
							saveUtils.setVideo(!isGif);
							saveUtils.setSelectedIndex(selectedIndex);
							saveUtils.onProcessingCompleted(outputPath);
							initPlayer();
						}
					});

				}

				@Override
				public void onCanceled() {

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mContext.hideDialog();
							initPlayer();
						}
					});
				}
			});
			videoExporter.begin();

		} else {
			stopRecording(mGLView, null);
		}
	}

	/**
	 * Applies the slider's settled value for the current tool.
	 */
	@Override
	public void finalValue(LockedSeekBar lockedSeekBar, Number value) {
		switch (mTouchMode) {
			case ADJUSTMENT:
				// Adjustments change live in onProgressUpdate, so nothing happens on release.
				break;
			case EFFECTS:
				int progress = value.intValue();
				// Effect speed is the slider value plus one, so 0 gives speed 1.
				videoLayerGroupFilter.setSpeed(progress + 1);
				mFragment.setSeekBarProgress(progress);
				break;
			case TOUCH_MOTION_SEQUENCE:
				((EditorActivity) mContext).hideBrushProgress();
				// The arrow slider sets the sequence spacing and the hit distance through
				// setArrowLength.
				arrowLengthProgress = value.intValue();
				setArrowLength();
				break;
			case MANUAL_ERASE_MODE:
			case MANUAL_SELECT_MODE:
				((EditorActivity) mContext).hideBrushProgress();
				mWobbleMaskView.onSlide(value.intValue());
				break;
		}
	}

	@Override
	public String getAudioId() {
		return audioId;
	}


	@Override
	public Layer getCurrentLayer() {
		return mCurrentLayer;
	}

	@Override
	public BaseFragment getFragment() {
		return mFragment;
	}


	@Override
	public int getGlitchMode() {
		return videoLayerGroupFilter.getGlitchMode();
	}

	public Bitmap getInvertedBitmap() {
		return mWobbleMaskView.getInvertedBitmap();
	}

	@Override
	public int getAnimationMode() {
		return videoLayerGroupFilter.getAnimationMode();
	}

	/**
	 * Adds the mask painting view over the picture, sized like the GL view and centred, and
	 * returns this view. The mask view draws only while the current tool is the last mask tool
	 * chosen, and its touches come back through onTouch. Needs the GL view and the MotionFilter
	 * created by setBitmap.
	 */
	public View getOverlappingView() {
		int height = mGLView.getViewHeight();
		int width = mGLView.getViewWidth();
		LayoutParams params = new LayoutParams(width, height);
		params.addRule(CENTER_IN_PARENT);
		mWobbleMaskView = new WobbleMaskView(mContext, null) {
			@Override
			protected void onDraw(Canvas canvas) {
				if (EditorView.this.mTouchMode == EditorView.this.mLastMaskTouchMode) {
					super.onDraw(canvas);
				}
			}
		};
		mWobbleMaskView.setMotionFilter(motionFilter);
		mWobbleMaskView.setLayoutParams(params);
		mWobbleMaskView.setOnTouchListener(this);
		mWobbleMaskView.setGLView(mGLView);
		mWobbleMaskView.setMaskBitmap(mMaskBitmap);
		mWobbleMaskView.setBitmap(mBitmap);
		addView(mWobbleMaskView);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		return this;
	}

	public View getPopulatedView() {
		prepareTools();
		return mViewReference;
	}

	public String getScreenName() {
		return mContext.getResources().getString(R.string.ga_wobble);
	}

	public float getStrokeWidthInPixels() {
		return Utils.dpToPx(mContext, mStrokeWidth);
	}

	/**
	 * This method is used to stop the running animation and reset the filter/animation
	 */
	public void handleStopAnimationUi() {
		// Stops playback: the animation controller, audio and group filter stop, the GL view shows
		// the still working bitmap again and the motion filter gets the current mask. When not
		// playing, only the redraw happens.
		if (isAnimating()) {
			try {
				AnimationController.getInstance().stopAnimation();
				pauseAudio();
				animate = false;
				videoLayerGroupFilter.pause();
				videoLayerGroupFilter.resetAnimation();
				mGLView.resetImage(mBitmap);
				motionFilter.setFifthBitmap(mWobbleMaskView.getMaskBitmap());
				handleAnimationUI(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		invalidateView();
	}

    /**
     * Opens the element editor listing the existing element layers. Deleting the last one closes
     * the editor and opens the element picker; deleteLayer returns how many layers remain.
     */
    public void inflateApngEditMode() {
        wobbleTypeSliderView = new DismissableSliderView(mContext, mFragment, new DismissableSliderView.IAddViewListener() {
            @Override
            public View getPopulatedView() {
                overlayEditView = new OverlayEditView(mContext, mFragment, EditorView.this, new OverlayEditView.ElementEditListener() {
                    @Override
                    public int deleteLayer(Layer layer) {
                        mIsSaved = false;
                        // Delete this particular layer
                        videoLayerGroupFilter.getApngLayer().remove(layer);
                        videoLayerGroupFilter.updateApngLayer();
                        mGLView.requestRender();
                        if (videoLayerGroupFilter.getApngLayer().size() == 0) {
                            wobbleTypeSliderView.dismiss();
                            inflatePNGOptions();
                        }
                        setCurrentLayer(null);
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

    /**
     * Fetches the audio catalog when none is cached or the cache is older than a day, 24 × 60 × 60
     * × 1000 = 86,400,000 ms.
     */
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
            if ((System.currentTimeMillis() - last) > (24 * 60 * 60 * 1000)) {
                fetchData(2);
            }
        }
    }

    /**
     * Fetches the element catalog when none is cached or the cache is more than a day old.
     */
    public void initElements() {
        String apng = DeviceResourceManager.getStringPreferences(mContext, "pref_apng");
        if (TextUtils.isEmpty(apng))
            try {
                fetchData(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        else {
            long last = DeviceResourceManager.getLongPreferences(mContext, "PREFF_APNG_LAST_FETCHED", 0);
            if ((System.currentTimeMillis() - last) > (24 * 60 * 60 * 1000)) {
                fetchData(1);
            }
        }
    }

    /**
     * Maps the fragment's speed step to frames per loop: 5 gives 30, 4 gives 36, 3 gives 60, 2
     * gives 90 and 1 gives 180. Any other step keeps the previous counts, which start at 0, and
     * the controller always gets the current count.
     */
    public void initFrameCount() {
        int speed = mFragment.getSpeed();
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

    /**
     * Fetches the overlay catalog when none is cached or the cache is more than a day old.
     */
    public void initOverlay() {
        String jsonString = DeviceResourceManager.getStringPreferences(mContext, "PREFF_OVERLAY");
        if (TextUtils.isEmpty(jsonString))
            try {
                fetchData(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        else {
            long last = DeviceResourceManager.getLongPreferences(mContext, "PREFF_OVERLAY_LAST_FETCHED", 0);
            if ((System.currentTimeMillis() - last) > (24 * 60 * 60 * 1000)) {
                fetchData(0);
            }
        }
    }

    /**
     * Mask tools count only inside the animation panel.
     */
    public boolean isMask() {
        if (!isAnimation())
            return false;

        return (mTouchMode == TouchMode.MANUAL_ERASE_MODE
                || mTouchMode == TouchMode.MANUAL_SELECT_MODE
        );
    }

    /**
     * Based on the filter's dynamic triangle count rather than on the drawn list.
     */
    public boolean isMotionPointsDrawn() {
        return (mMotionFilter != null
                && mMotionFilter.getDynamicTraingleCount() > 0);
    }

    public boolean isSaved() {
        return mIsSaved;
    }

    /**
     * Panels in which onTouch ignores touches on the picture.
     */
    public boolean isTools() {
        return (mSelectedUiButton == TouchMode.AUDIO
                || mSelectedUiButton == TouchMode.EFFECTS
                || mSelectedUiButton == TouchMode.GLITCH
                || mSelectedUiButton == TouchMode.FILTER
                || mSelectedUiButton == TouchMode.ADJUSTMENT);
    }

    /**
     * A layer is selected while the overlay or elements panel is open.
     */
    public boolean isTransformMode() {
        return (mCurrentLayer != null
                && (isOverlayMode() || isPNGMode()));
    }

    public void launchSavePage(boolean launch) {
        launchSavePage = launch;
    }

    /**
     * Refreshes after returning to the screen: the pro badges in the animation panel when shown is
     * true, the visible overlay, effects or glitch panel, and always the main toolbar.
     */
    public void notifyOnResume(boolean shown) {
        if (shown) {
            // if the payment status has changed the options in the main panel must be refreshed
            if (isAnimation()) {
                if (animationOptions != null) {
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
        inflateOptions();
    }

    /**
     * Releases the players, the group filter, every bitmap this view holds, the native filter, the
     * mask view and the shared animation state; bitmaps already recycled are skipped.
     */
    public void onDestroy() {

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
        AnimationController.getInstance().release();
        SessionCleanup.release();
    }


    /**
     * Nothing is drawn over the picture during playback; otherwise the animation panel draws its
     * points and a selected layer gets its border.
     */
    @Override
    protected void onDraw(Canvas canvas) {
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

    /**
     * GL recording callback, run for each rendered frame. The encoder starts on the first frame
     * with the GL context given and the size set by startRecording; after that each frame's
     * texture is submitted with the controller's presentation time, and a negative time skips the
     * frame.
     */
    @Override
    public void onDrawFrame(EGLContext context, int textureid) {
        if (!isConfigured) {
            isConfigured = true;

            // Bitrate is 7.5 times the pixel count: 480 by 240 gives 864,000.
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
        if (timestampNanos > -1) {
            mVideoEncoder.frameAvailable(timestampNanos);
        }
    }

    /**
     * Shows the message on the main thread.
     */
    @Override
    public void onError(final String message) {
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
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mContext.hideDialog();
                mContext.checkAndShowRatePopup();
            }
        });
    }

    /**
     * Blend mode picker: the option's position becomes the overlay's blend mode.
     */
    @Override
    public void onFilterClick(Options.Option effect) {

        if (videoLayerGroupFilter.getOverlayLayer() != null) {
            videoLayerGroupFilter.getOverlayLayer().blendMode = effect.getType().getPosition();
            updateLayer(videoLayerGroupFilter.getOverlayLayer());
        }
    }

    /**
     * Runs for each decoded overlay video frame; it marks the overlay ready and redraws so the new
     * frame is blended.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (videoLayerGroupFilter.getOverlayLayer() != null) {
            mGLView.enableVideoBlend(true);
            videoLayerGroupFilter.setPrepared(true);
            mGLView.requestRender();
        }
    }

    /**
     * Each encoded frame advances the controller's frame count.
     */
    @Override
    public void onFrameEncoded() {
        AnimationController.getInstance().incrementFrameCount();
    }

    /**
     * The arguments pass on by position to exportGif's selectedIndex, selectedId and gifWidth.
     */
    @Override
    public void onGifExport(WobbleGLView wobbleGLView, int width, int height, int framerate) {
        exportGif(wobbleGLView, width, height, framerate);
    }

    /**
     * Live adjustment slider: the selected adjustment takes the progress, and its tile label shows
     * the value the filter now reports.
     */
    @Override
    public void onProgressUpdate(Enums.SliderType sliderType, int index, int progress) {

        videoLayerGroupFilter.setAdjustmentProgress(progress);
        mIsSaved = false;
        if (selectedAdjustentValue != null)
            selectedAdjustentValue.setText(String.valueOf(videoLayerGroupFilter.getAdjustmentProgress()));
        mGLView.requestRender();
    }

    /**
     * Computes the fit factor and the zoom centre. Example: a 2000 by 1000 bitmap in a 1000 by
     * 1500 view gives factors 2 and 0.67; the larger, 2, applies to both axes, so the picture
     * shows at 1000 by 500 centred at (500, 750). The first call also restores the saved post.
     */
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
        mXScaleFactor = mYScaleFactor = Math.max(mXScaleFactor, mYScaleFactor);

        // Region of view actually occupied by the picture
        mUpdatedViewHeight = (int) ((float) mBitmapHeight / mXScaleFactor);
        mUpdatedViewWidth = (int) ((float) mBitmapWidth / mXScaleFactor);

        // Zoom centre at the middle of the view
        mZoomCentreX = (mViewWidth) / 2;
        mZoomCentreY = (mViewHeight) / 2;

        // Only once; later size changes leave the stored points as they are.
        if (mInit) {
            setMetadata();
            mInit = false;
        }
    }

    /**
     * Shows the brush preview for arrow spacing or mask brush size; overlay, element and effect
     * sliders stop playback first.
     */
    @Override
    public void onStartTrackingTouch(LockedSeekBar seekBar) {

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
        // Events are routed in a fixed order: playback blocks them all, then come layer moves,
        // tool panels, zoom, point tools, geometry and erase, and any other mode goes to the mask
        // view. checkState runs first, so a pan pushed too far resets before the event is handled.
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

        // Odd sizes lose one pixel above, so 721 becomes 720, and the values then pass on by
        // position.
        exportVideo(wobbleGLView, bitmapWidth, bitmapHeight, width, height, fps, isGif, loopCount);
    }

    /**
     * Restarts playback with the controls hidden.
     */
    public void pauseAndPlay() {
        pauseAndPlay(true);
    }

    public void pausePlayback() {
        handleStopAnimationUi();
    }

    /**
     * Stops playback like handleStopAnimationUi but leaves the GL image, the mask and the panels
     * as they are.
     */
    @Override
    public void pausePlaybackLayer() {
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

    /**
     * Redoes on the mask view in mask tools and on the point stacks otherwise, then refreshes the
     * premium limit and the buttons.
     */
    public void redo() {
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

    /**
     * Reapplies the newest undone task and moves it back onto the undo stack. Groups the task
     * added are added to the list and filter again, and erase tasks remove their groups again; the
     * mesh is retriangulated afterwards.
     */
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
                        // Geometry redo restores one segment; a group missing from the list is
                        // added back and emptied before the segment is re-added.
                        if (task.motionPoint != null) {
                            if (!mMotionPoints.contains(point)) {
                                mMotionPoints.add(point);
                                point.getArrayList().clear();
                            }

                            point.getArrayList().add(task.motionPoint);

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
                        if (!task.isUpdate) {
                            mMotionPoints.remove(point);
                            point.setLocked(true);
                            mMotionFilter.removeDynamicPoint(new MatOfPoint2f(point.getActualStartPoint()));
                        }
                    }

                }

            }
            mMotionFilter.applyPlayDelauney(0);
            invalidateView();

        }
    }

    /**
     * Resets the overlay layer's settings in the group filter and reapplies the layer.
     */
    public void reset() {

        if (videoLayerGroupFilter.isOverlayAdded()) {
            videoLayerGroupFilter.reset();
            Layer layer = videoLayerGroupFilter.getOverlayLayer();
            updateLayer(layer);
            invalidateView();
        }
    }

    /**
     * Clears a panel's content: 0 removes the overlay's video but keeps an empty layer with a
     * fresh texture view, 2 drops the audio, and other values do nothing.
     */
    @Override
    public void resetData(int from) {

        if (from == 0) {
            if (videoLayerGroupFilter.getOverlayLayer() != null) {
                Layer mLayer = videoLayerGroupFilter.getOverlayLayer();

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

    /**
     * Logs the event and saves the post as a draft.
     */
    public void saveDraft(Interfaces.iProcessingCompleteListener listener) {

        FirebaseAnalyticsManager.getInstance().
                setFirebaseAnalyticsEvent("Wobble",
                        "Save Draft",
                        "Unsaved Changes");


        saveToDB(WobbleHelper.UploadType.draft, listener);

    }

    /**
     * Stores the post, its audio, mask, points, frame count, loop style and layers. On completion
     * the returned item replaces mAnimItem, so later saves pass its post id.
     */
    public void saveToDB(WobbleHelper.UploadType type, Interfaces.iProcessingCompleteListener listener) {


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


        // Marked saved as soon as the request is handed over, before the callback runs.
        mIsSaved = true;
    }

    /**
     * Takes the photo and prepares everything sized from it. Example: a 2560 by 1920 photo has
     * 4,915,200 pixels, four times the budget, so the scale is sqrt(4) = 2 and the working bitmap
     * is 1280 by 960; smaller photos keep scale 1. The GL view must already be set.
     */
    public void setBitmap(Bitmap bmp) {
        mOriginalBitmap = bmp;
        // Scale down so the pixel count stays within mRealTimeResolution
        float scaleFactor = 1;
        int imResolution = bmp.getWidth() * bmp.getHeight();
        double sqroot = Math.sqrt(imResolution / (float) mRealTimeResolution);
        if ((float) sqroot > 1) {
            scaleFactor = (float) sqroot;
        }
        finalUpdatedScale = scaleFactor;
        mBitmap = WobblePointsManager.getScaledBitmap(bmp, scaleFactor);
        mThumbBitmap = BitmapUtils.getThumbBitmap(mBitmap);

        // A mask handed over through the application is taken once, scaled like the photo and
        // cleared there.
        Bitmap maskBitmap = WobbleApplication.getInstance().getMaskBitmap();
        if (maskBitmap != null) {
            mMaskBitmap = WobblePointsManager.getScaledBitmap(maskBitmap, finalUpdatedScale);
            WobbleApplication.getInstance().setMaskBitmap(null);
        }

        mMotionFilter = new OpenCVMotionFilter();
        mBitmapWidth = mBitmap.getWidth();
        mBitmapHeight = mBitmap.getHeight();
        mAspectRatio = (1f * mBitmapHeight) / (1f * mBitmapWidth);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The magnifier is a square a quarter of the screen width.
        int w = displaymetrics.widthPixels / 4;
        mPreviewWidth = mPreviewHeight = w;
        mGLView.setFilter(getFilter());
        // OpenCV setup runs on the single-thread executor, in order with other jobs: the filter
        // gets the RGB image, the bitmap's corner quad, the frame length and the size.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Mat mInitialMat = new Mat();
                mInitialMat.create(mBitmapHeight, mBitmapWidth, CvType.CV_8UC4);
                org.opencv.android.Utils.bitmapToMat(mBitmap, mInitialMat);
                Mat originalMat = new Mat();
                // The filter gets a three-channel copy; the RGBA matrix is released straight
                // after.
                Imgproc.cvtColor(mInitialMat, originalMat, Imgproc.COLOR_RGBA2RGB);
                mInitialMat.release();
                mMotionFilter.setOriginalMat(originalMat);
                Point p1 = new Point(0f, 0f);
                Point p2 = new Point(mBitmap.getWidth() + 0f, 0f);
                Point p3 = new Point(mBitmap.getWidth() + 0f, mBitmap.getHeight() + 0f);
                Point p4 = new Point(0f, mBitmap.getHeight() + 0f);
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

    /**
     * Exports only when there is something to export.
     */
    public void share() {
        if (!enableSave()) return;
        export();
    }

    /**
     * Premium prompt. Accepting records the purchase source, makes geometry the remembered motion
     * tool and opens the pro page.
     */
    public void showGoProAlert(int title, int resId) {

        AlertDialog.Builder alertAdd = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
        alertAdd.setTitle(mContext.getResources().getString(title));
        alertAdd.setMessage(resId);
        alertAdd.setPositiveButton(mContext.getResources().getString(R.string.go_pro_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                PurchaseManager.getInstance().setPurchaseIntent("Wobble",
                        "Geometry - Popup");
                mLastMotionTouchMode = TouchMode.TOUCH_MOTION_GEOMETRY;
                mContext.launchProPage();

            }
        });
        alertAdd.setNegativeButton(mContext.getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        alertAdd.create().show();
    }

    /**
     * Only one alert at a time; calls made while one is showing are dropped.
     */
    public void showOkayAlert(int title) {
        if (dialog != null && dialog.isShowing())
            return;
        AlertDialog.Builder alertAdd = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
        alertAdd.setMessage(mContext.getResources().getString(title));
        alertAdd.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        dialog = alertAdd.create();
        dialog.show();
    }

    /**
     * Stops the encoder, leaves recording mode and clears isConfigured so the next recording
     * starts its encoder afresh.
     */
    public void stopRecording(WobbleGLView glView, TextureMovieEncoder.OnRecordingEndedListener listener) {
        if (mVideoEncoder != null) {
            mVideoEncoder.stopRecording(listener);
        }
        AnimationController.getInstance().enableRecordingMode(false);
        isConfigured = false;

        if (glView != null) {
            glView.enableRecording(false);
        }
        mGLView.requestRender();
    }

    /**
     * Records the wobble instance's loop from the GL view: onDrawFrame starts the encoder on the
     * first rendered frame at gifWidth (even sizes, the bitmap's aspect) and stopRecording ends it.
     */
    public void startRecording(WobbleGLView glView, int gifWidth, Interfaces.iFileSavedListener listener,
                               WobblePointsManager.WobbleInstance wobble, int selectedIndex) {
        Bitmap bitmap = wobble.getBitmap();
        // Width rounded down to even: 481 becomes 480.
        mSelectedWidth = gifWidth / 2 * 2;
        // Height keeps the bitmap's aspect and is rounded to even: 481 wide for a 2000 by 1000
        // bitmap gives round(120.25) × 2 = 240.
        mSelectedHeight = Math.round((float) gifWidth * bitmap.getHeight() / bitmap.getWidth() / 2) * 2;
        configureVideoRecorder();
        isConfigured = false;
        AnimationController.getInstance().enableRecordingMode(true);
        AnimationController.getInstance().setFrameCount(mActualFrameCount);
        glView.getGL().getRenderer().setOnRecordingConfigureListener(this);
        glView.enableRecording(true);
        // Frame count over 30 frames a second, in milliseconds: 60 frames gives 2000.
        AnimationController.getInstance().startSaveGif(bitmap, wobble.getMaskMat(), glView, wobble.getOpenCVMotionFilter(),
                selectedIndex, mActualFrameCount * 1000L / 30, listener, videoLayerGroupFilter);
    }

    /**
     * Stops playback if it runs and returns false; otherwise starts it and returns true. Starting
     * rebuilds the metadata from the current points, speed and loop style, so edits made while
     * paused take effect.
     */
    public boolean togglePlay(boolean hideControls) {

        if (animate) {
            handleStopAnimationUi();
            // Only the first confetti run is terminated; the list is then emptied.
            if (activeConfettiManagers.size() > 0) {
                activeConfettiManagers.get(0).terminate();
                activeConfettiManagers.clear();
            }
            return false;
        }

        animate = true;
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
        try {
            videoLayerGroupFilter.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Returns to the last motion tool when asked while the animation panel is open, then refreshes
     * the tile selection.
     */
    public void toogleViewSelection(boolean show) {
        if (show && isAnimation()) setToolMode(mLastMotionTouchMode);
        toggleSelection();
    }

    /**
     * Undoes on the mask view in mask tools and on the point stacks otherwise, then refreshes the
     * buttons and the premium limit.
     */
    public void undo(final Interfaces.iProcessingCompleteListener listener) {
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

    /**
     * Reverts the newest task, moves it onto the redo stack and retriangulates.
     */
    public void undoPoints() {
        if (taskArrayList.size() > 0) {

            // A pending anchor with no active polyline is cleared on its own first, leaving both
            // stacks alone.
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
                // An erase is undone by adding its groups back; restored geometry comes back
                // locked.
                if (task.isErase) {
                    if (!point.isGeometry()) {
                        mMotionPoints.add(point);
                        if (point.isStabPoint())
                            mMotionFilter.addStaticPoint(new MatOfPoint2f(point.getActualStartPoint()));
                        else
                            mMotionFilter.addDynamicPoint(new MatOfPoint2f(point.getActualStartPoint()), new MatOfPoint2f(point.getActualEndPoint()));
                    } else {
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
                        // Geometry loses only the task's segment; an emptied group leaves the
                        // list, and if it is the active one the anchor moves to its new last end.
                        if (!task.isUpdate) {
                            if (task.motionPoint != null) {
                                point.getArrayList().remove(task.motionPoint);
                                if (point.getArrayList().size() == 0)
                                    mMotionPoints.remove(point);
                                if (point == motionPointGeometry)
                                    setInitialPoint();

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

    /**
     * Restores each saved element in order; a null or empty list does nothing.
     */
    public void updateApngLayer(List<AnimItem.PNG> selectedPngs) {
        if (selectedPngs != null && selectedPngs.size() > 0) {

            for (int i = 0; i < selectedPngs.size(); i++) {

                AnimItem.PNG png = selectedPngs.get(i);
                addPNGLayer(png);
            }

            mGLView.requestRender();
        }

    }

    /**
     * Replaces the audio player with one for the given uri. Once it is prepared the volume follows
     * the sound switch, and with autoPlay playback restarts and the post is marked changed. A null
     * uri leaves everything as it is.
     */
    @Override
    public void updateAudio(final Uri audio, final String audioId, final boolean autoPlay) {


        if (audio == null)
            return;
        try {
            this.audioPath = audio;
            this.audioId = audioId;
            if (audioPlayerInternal != null) {
                try {
                    audioPlayerInternal.release();
                } catch (Exception e) {
                }
            }

            audioPlayerInternal = new AndOrAudioMediaPlayer(mContext);
            audioPlayerInternal.setWindowIndex(3);
            audioPlayerInternal.setAudioPath(mContext, audio, null);
            audioPlayerInternal.setClearPreparedListener(true);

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

    /**
     * Pushes layer changes to GL and refreshes the export button.
     */
    @Override
    public void updateLayer() {
        mIsSaved = false;
        videoLayerGroupFilter.updateLayer();
        mGLView.requestRender();
        mFragment.enableShareAndUpload(enableSave());
    }


    /**
     * Applies an element pick. With a layer selected, that layer's content is replaced in place
     * and playback restarts; otherwise a new layer is added unless there are already six or more.
     * A new layer whose player fails to initialise is removed again.
     */
    @Override
    public void updatePNGLayer(String path, final Overlay currentOverlay) {
        pausePlayback();
        mIsSaved = false;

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
            videoLayerGroupFilter.updateApngFrame(mCurrentLayer.uuid, createBitmap(mCurrentLayer), true);
            updateLayer(mCurrentLayer);
            pauseAndPlay(false);

        } else {

            // Example: with 5 layers a sixth is added; with 6 the pick is ignored.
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

    /**
     * Gesture callbacks for zoom, layer transform and geometry editing, dispatched by mode. Pinch
     * zoom is capped at 3 while pinching and raised back to 1 when the pinch ends.
     */
    private class ScaleGestureListener extends ExtendedScaleGestureDetector.SimpleOnScaleGestureListener implements ExtendedScaleGestureDetector.OnScaleGestureListener {

        private Vector2D mStartVector = new Vector2D();
        private Vector2D mCurrentVector = new Vector2D();

        @Override
        public boolean onScale(ExtendedScaleGestureDetector detector) {
            if(isZoomMode()) {
                mCurrentScale *= detector.getScaleFactor();
                // At the cap the GL view is not updated here; onScaleEnd pushes the final scale.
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
                // Rotation is the angle between the previous and current span vectors, applied
                // step by step on each event.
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
            mStartVector.set(detector.getCurrSpanDeltaX(), detector.getCurrSpanDeltaY());
            return true;
        }

        @Override
        public void onScaleEnd(ExtendedScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            if(isZoomMode()) {
                // Zooming out below 1 snaps back to 1 and clears the pan.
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
                // A lift without a vertex drag is a tap that adds a point or selects a polyline.
                if (down && !handled && isGeometry()) {
                    addGeometryPoint(event);
                }

                if (isPointSelectionOn)
                    isPointSelectionOn = false;

                down = false;
                handled = false;

                invalidateView();
            }

        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Each geometry touch starts a new task and tries to grab a vertex of the active
            // polyline.
            if (isGeometry()) {
                down = true;
                isPointSelectionOn = false;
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
                // Only a grabbed vertex moves; scrolling over empty space does nothing.
                if (selectedMotionPoint != null && motionPointGeometry != null) {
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
            // Any tap reselects a layer, in whichever mode fed the detector.
            mCurrentLayer = selectLayer(e.getX(), e.getY(), true );
            invalidate();
            return true;
        }
    }

    /**
     * Applies an overlay pick. An existing overlay layer reuses its MediaPlayer, which is stopped,
     * reset, given the new source and prepared before playback restarts; otherwise a new layer is
     * created and, once the GL side has it, gets a player through createPlayer. The premium limit
     * follows the pick.
     */
    @Override
    public void updateVideoLayer(final String path, final Overlay overlay) {
        if (TextUtils.isEmpty(path))
            return;

        if (videoLayerGroupFilter.getOverlayLayer() != null) {
            Layer layer = videoLayerGroupFilter.getOverlayLayer();
            try {
                if (layer.mVideoPlayerInternal.isPlaying()) {
                    layer.mVideoPlayerInternal.stop();
                }
                layer.mVideoPlayerInternal.reset();
            } catch (Exception e) {
                e.printStackTrace();
                // If stopping or resetting fails, the player is rebuilt before the new source is
                // set.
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
            Layer layer = videoLayerGroupFilter.createAndVerifyLayer(mContext, path);
            if (layer != null) {
                layer.mThumb = overlay.getThumbUrl();
                layer.isPremium = overlay.isPremium();
                videoLayerGroupFilter.addOverlayLayer(layer, new GLOverlayFilter.LayerGeneratedListener() {
                    @Override
                    public void onLayerGenerated(final Layer layer) {
                        // This view receives the new texture's frames and turns blending on at the
                        // first one.
                        layer.mSurfaceTexture.setOnFrameAvailableListener(EditorView.this);
                        layer.id = overlay.getId();
                        layer.mStrength = overlay.getStrength();
                        try {
                            createPlayer(layer, false);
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
        videoLayerGroupFilter.handleOverlayProLimit(overlay.isPremium());
    }

    /**
     * Live slider moves: the brush preview size for sequence and mask tools, or the selected
     * layer's transparency, 0 to 100 mapped to 0 to 1.
     */
    @Override
    public void valueChanged(LockedSeekBar slider, Number value) {
        int valueInt = value.intValue();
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

    /**
     * Toggles playback with the controls hidden.
     */
    public boolean togglePlay() {
        return togglePlay(true);
    }

    /**
     * Restarts playback from the beginning when there is something to play: a running animation is
     * stopped first, and since animate is then false, togglePlay always starts it.
     */
    public void pauseAndPlay(boolean animate) {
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
            this.animate = false;
            togglePlay(animate);
        }
    }

    public void onTouchDown() {
    }

    /**
     * Arguments run x1, x2, y1, y2 rather than point by point; callers pass both x values first.
     */
    private double distance(double x1, double x2, double y1, double y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    /**
     * Same as updateLayer() for one layer, which also becomes the current layer.
     */
    public void updateLayer(Layer layer) {
        mIsSaved = false;
        videoLayerGroupFilter.updateLayer(layer);
        mGLView.requestRender();
        mFragment.enableShareAndUpload(enableSave());
        mCurrentLayer = layer;

        invalidateView();
    }

    /**
     * Restores a saved overlay, then the elements and animation settings once the overlay layer is
     * generated. A bundled overlay whose resource no longer exists is skipped, and only the
     * elements and animation are restored.
     */
    public void updateVideoLayer(AnimItem.Metadata metadata) {
        String path = metadata.overlayPath;
        // Overlay names with this prefix refer to bundled raw resources
        if (path != null && path.startsWith("olv_")) {
            int resID = mContext.getResources().getIdentifier(path, "raw", mContext.getPackageName());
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
            // The bundled resource is addressed by its numeric id.
            path = "android.resource://" + WobbleApplication.getInstance().getPackageName() + "/" + String.valueOf(resID);
        }
        final String thumb = metadata.thumbPath;
        final int selectedIndex = metadata.selectedIndex;

        if (TextUtils.isEmpty(path))
            return;
        try {
            // Only the premium flag is taken from the bundled overlay list, matched by the saved
            // selected index.
            String jsonStr = Utils.inputStreamToString(WobbleApplication.getInstance().getResources().openRawResource(R.raw.overlay_config));
            Gson gson = new Gson();
            Overlays overlays = gson.fromJson(jsonStr, Overlays.class);
            Overlay overlay = null;
            for (int i = 0; i < overlays.getLayerLists().size(); i++) {
                if (((Overlay) overlays.getLayerLists().get(i)).getId().equals(String.valueOf(metadata.selectedIndex))) {
                    overlay = (Overlay) overlays.getLayerLists().get(i);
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
                    layer.id = String.valueOf(selectedIndex);
                    try {
                        // Restore mode: the video rewinds instead of starting playback.
                        createPlayer(layer, true);

                        // Points are stored as "x,y" pairs separated by '|'
                        String[] set = metadata.ptArray.split("\\|");
                        for (int i = 0; i < set.length; i++) {
                            String[] pt = set[i].split(",");
                            layer.textureView.setPt(new org.opencv.core.Point(Double.parseDouble(pt[0]), Double.parseDouble(pt[1])), i);
                        }
                        layer.blendMode = metadata.blendMode;
                        layer.mStrength = metadata.strength;
                        layer.textureView.setTransparency(metadata.transparency);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                updateLayer();
                                // Marked saved after updateLayer cleared the flag.
                                mIsSaved = true;
                            }
                        });

                        // Elements and animation are restored here, after the overlay, within the
                        // same callback.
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

    /**
     * 7.5 times the pixel count: 720 by 1280 gives 6,912,000.
     */
    private int getBitrate(int width, int height) {
        double factor = 7.5;
        int bitrate = (int) (width * factor * height);
        return bitrate;
    }

    /**
     * Segments under 4 bitmap pixels are too short to record.
     */
    private boolean isThreshold(double factor) {
        return factor < 4;
    }

    /**
     * The slider and progress listener getters all return this view.
     */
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
     * Inverse of initFrameCount, from frames per loop to speed step; unlisted counts, including
     * 180, give step 1.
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
