package com.peldanex.ui.view;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.gl.TextureView;
import com.peldanex.gl.anim.TextureMovieEncoder;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.gl.anim.WobbleRenderer;
import com.peldanex.gl.util.ScaleUtils;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.models.Layer;
import com.peldanex.models.MotionPoints;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.ui.png.PNGPlayer;
import com.peldanex.ui.png.WobbleMediaPlayer;
import com.peldanex.ui.view.customviews.LockedSeekBar;
import com.peldanex.util.GLVideoGroupFilter;
import com.peldanex.util.Utils;
import com.peldanex.util.enums.TouchMode;
import java.util.UUID;
import org.opencv.core.Point;

/**
 * Editor surface that draws the touch overlays (motion arrows, stabilise points, layer borders and
 * the zoom preview) over the GL view. It also owns the per-layer media players.
 */
class EditorView extends RelativeLayout implements View.OnTouchListener,
        WobbleRenderer.OnRecordingConfigureListener, TextureMovieEncoder.FrameEncodedListener, ExportDialog.OnVideoSavedListener,
        LockedSeekBar.OnSeekbarChangeListener, SurfaceTexture.OnFrameAvailableListener, OverlayView.ILayerView,
        Interfaces.OnFilterClickListener, LockedSeekBar.OnSeekbarFinalValueListener,
        Interfaces.OnSavedListener, Interfaces.OnProgressUpdateListener {

    //The hosting activity
    BaseActivity mContext;
    protected int mViewWidth;
    protected int mViewHeight;
    private Layer mCurrentLayer;
    //The associated fragment
    private EditFragment mFragment;
    //The current touch mode for the view
    private TouchMode mTouchMode = TouchMode.IGNORE;
    private TouchMode mSelectedUiButton = null;

    private int length;
    protected WobbleGLView mGLView;
    private ScaleUtils mScaleUtils;

    private MotionPoints motionPointSequence;
    private MotionPoints motionPointGeometry;

    private Paint mMotionStrokePaintArrow;
    private Paint mCirclePaint;
    private Bitmap mBitmap;

    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mCircleRadius = 0;
    private boolean isPointSelectionOn = false;
    private android.graphics.Point mSelectedPoint;

    private float mZoomCentreX = 0;
    private float mZoomCentreY = 0;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private float mCurrentScale = 1.0f;
    private float mXScaleFactor = 1;
    private float mYScaleFactor = 1;
    private float mUpdatedViewWidth = 0;
    private float mUpdatedViewHeight = 0;
    private Paint mMotionStrokePaint;
    private Point mInitialMotionPoint;
    private Point mCurrentMotionPoint;
    private Paint mMotionCircleFillPaint;
    private Paint mTransformCircleFillPaint;
    private boolean startDraw = false;

    /**
     * Two line segments of four floats each (x0, y0, x1, y1), filled by drawArrow for the arrow
     * head.
     */
    private float[] xs = new float[8];
    /**
     * Four closed edges of four floats each, filled by drawBorder.
     */
    private float[] pointArray = new float[16];

    private OverlayView overlayView;


    private PNGPlayer createPNGPlayer(Layer layer) {

        PNGPlayer player = PNGPlayer.createPlayer(mContext, layer.mPath,
                new Interfaces.FrameLoadedListener() {
                    @Override
                    public void onFrameLoaded(UUID uuid, Bitmap bitmap) {
                        // The callback's uuid is the layer uuid set through setIdentifier below,
                        // so the frame reaches the matching layer's texture. The GL view is asked
                        // to render again so the new frame appears.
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

    private void createPlayer(Layer layer, final boolean reinit) {
        try {
            final Layer layerPlayer = layer;
            layerPlayer.isPrepared = false;

            final WobbleMediaPlayer player = new WobbleMediaPlayer();
            player.setSurface(new Surface(layerPlayer.mSurfaceTexture));
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(mContext, Uri.parse(layerPlayer.mPath), null);
            // Looping stays off so that completionListener decides whether to restart, depending
            // on isAnimating().
            player.setLooping(false);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // When reinit is true the player is only rewound to the start; otherwise
                    // playback goes through pauseAndPlay(false).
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
                    // Returning false makes MediaPlayer call the completion listener next, so
                    // after an error the player is restarted if the animation is running.
                    return false;
                }
            });

            layerPlayer.mVideoPlayerInternal = player;
            player.prepareAsync();
        } catch (Exception ex) {
            // If a setup call throws before the assignment above, the layer keeps its previous
            // player and isPrepared stays false.
            ex.printStackTrace();
        }
    }

    private double dot(Point O, Point A, Point B) {
        // This is the dot product of O→A with A→B, not of O→A with O→B.
        return (A.x - O.x) * (B.x - A.x) + (A.y - O.y) * (B.y - A.y);
    }

    private double cross(Point O, Point A, Point B) {
        // This is the z-component of (A−O)×(B−O). Its sign tells which side of line OA the point B
        // lies on, and it is zero when the three points are collinear.
        return (A.x - O.x) * (B.y - O.y) - (A.y - O.y) * (B.x - O.x);
    }

    private double distance(Point point, Point point1) {
        double distance = Math.sqrt((point.x - point1.x) * (point.x - point1.x) + (point.y - point1.y) * (point.y - point1.y));
        return distance;
    }

    // Draws the two strokes of the arrow head at the end point (x, y)
    private void drawArrow(Canvas canvas, float xe, float ye, float x, float y) {
        mMotionStrokePaintArrow.setStrokeCap(Paint.Cap.ROUND);

        float angle = (float) Math.toRadians(30);
        float angleTmp = (float) Math.atan2(y - ye, x - xe);
        float x1, y1;
        // With length 10, r is 12. For a rightward arrow (angleTmp 0) the first stroke ends at
        // about (x−10.39, y−6).
        float r = 1.2f * length;
        for (int i = 0; i < 2; i++) {
            x1 = (float) (x - r * Math.cos(angleTmp + angle));
            y1 = (float) (y - r * Math.sin(angleTmp + angle));
            xs[i * 4 + 0] = x;
            xs[i * 4 + 1] = y;
            xs[i * 4 + 2] = x1;
            xs[i * 4 + 3] = y1;
            // The second pass mirrors the first stroke to the other side of the shaft.
            angle = (float) Math.toRadians(-30);
        }
        canvas.drawLines(xs, mMotionStrokePaintArrow);
    }

    private void drawBorder(Canvas canvas, TextureView layerFilter) {
        // The pan offsets are scaled by half the view size. With a width of 1080 and an
        // accumulated X of 0.5 the centre moves 270 px. Y is applied with the opposite sign to X.
        float originX = (mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0F))
                - (mBitmapWidth / 2.0F * mCurrentScale / mXScaleFactor);
        float originY = (mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0F))
                - (mBitmapHeight / 2.0F * mCurrentScale / mYScaleFactor);

        // getPtArray must hold at least four corners, in order around the quad, or the edges below
        // cross.
        Point p1 = layerFilter.getPtArray().get(0);
        Point p2 = layerFilter.getPtArray().get(1);
        Point p3 = layerFilter.getPtArray().get(2);
        Point p4 = layerFilter.getPtArray().get(3);

        // The corners are fractions of the displayed size. For p.x 0.25, mUpdatedViewWidth 800 and
        // scale 2, x1 is originX + 400.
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
        // The corner dots are capped at a 2 px radius. A radius of 20 gives 2 and a radius of 4
        // gives 1.
        float radius2 = Math.min(2, radius / 4f);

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

    private void drawCicle(Canvas canvas) {
        if (isPointSelectionOn) {
            float centreX = mZoomCentreX + mScaleUtils.getAccumulatedX() * (mViewWidth / 2.0F);
            float centreY = mZoomCentreY - mScaleUtils.getAccumulatedY() * (mViewHeight / 2.0F);
            float originX = centreX - mBitmapWidth / 2.0F * mCurrentScale / mXScaleFactor;
            float originY = centreY - mBitmapHeight / 2.0F * mCurrentScale / mYScaleFactor;
            // Nothing is drawn when the touch lies outside the displayed bitmap. mSelectedPoint
            // must be non-null whenever isPointSelectionOn is set.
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
            canvas.drawCircle(mPreviewWidth / 2, mPreviewWidth / 2, mPreviewHeight / 2, paintcopy);
            // SRC_IN keeps the bitmap only where the circle above was drawn, so the preview comes
            // out round.
            paintcopy.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The screen point is mapped back to bitmap pixels. A source region half the preview
            // size is stretched onto the whole preview, which gives 2x magnification.
            canvas.drawBitmap(mBitmap,
                    new Rect((int) (((mSelectedPoint.x - originX) / mCurrentScale) * mXScaleFactor) - mPreviewWidth / 4,
                            (int) (((mSelectedPoint.y - originY) / mCurrentScale) * mYScaleFactor) - (mPreviewHeight / 4),
                            (int) (((mSelectedPoint.x - originX) / mCurrentScale) * mXScaleFactor) + mPreviewWidth / 4,
                            (int) (((mSelectedPoint.y - originY) / mCurrentScale) * mYScaleFactor) + (mPreviewHeight / 4)),
                    new Rect(0, 0, mPreviewWidth, mPreviewHeight), paintcopy);
            canvas.drawCircle(mPreviewWidth / 2, mPreviewWidth / 2, mPreviewWidth / 10, mCirclePaint);

        }
    }

    private void drawCurrentSelection(Canvas canvas) {
        // This translate and scale stay on the canvas after the method returns, including on the
        // early returns.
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
                if ((mCurrentMotionPoint.x < originX) || (mCurrentMotionPoint.y < originY)
                        || mCurrentMotionPoint.x > centreX + mBitmapWidth / 2.0F
                        * mCurrentScale / mXScaleFactor
                        || mCurrentMotionPoint.y > centreY + mBitmapHeight / 2.0F
                        * mCurrentScale / mYScaleFactor) {
                    return;
                }
                // If the drag started outside the image, the start snaps to the current point, so
                // the arrow begins inside the image.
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
                    // The start dot marks only the first stroke of a sequence.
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
                // Only the first geometry point gets a marker while the list is still empty.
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
                        // The colour is set on every draw because this paint is shared with the
                        // motion start dot.
                        mMotionCircleFillPaint.setColor(Color.argb(255, 253, 125, 70));
                        canvas.drawCircle((float) mCurrentMotionPoint.x, (float) mCurrentMotionPoint.y,
                                mCircleRadius, mMotionCircleFillPaint);
                    }
                }
            }
        }
    }

    private boolean disableTouch() {
        // Touch is disabled in every mode except EFFECTS and OVERLAY.
        return mTouchMode != TouchMode.EFFECTS && mTouchMode != TouchMode.OVERLAY;
    }

    private void dismiss() {
        mCurrentLayer = null;
        mSelectedUiButton = null;
        // The seek bar range is reset to 100 before the mode returns to IGNORE and the controls
        // are hidden.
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

    //Restarts a finished player while the animation is running
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (isAnimating()) {
                mp.start();
            }
        }
    };

    GLVideoGroupFilter videoLayerGroupFilter;

}
