package com.peldanex.ui.view;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.j;
import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.gl.BaseFilter;
import com.peldanex.gl.anim.TextureMovieEncoder;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.gl.anim.WobbleRenderer;
import com.peldanex.gl.effects.MotionFilter;
import com.peldanex.gl.effects.VideoGroupFilter;
import com.peldanex.gl.util.ScaleUtils;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.jni.OpenCVMotionFilter;
import com.peldanex.managers.DeviceResourceManager;
import com.peldanex.models.Base;
import com.peldanex.models.Layer;
import com.peldanex.models.MotionPoints;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.feed.FeedParams;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.ui.view.customviews.LockedSeekBar;
import com.peldanex.ui.view.sliderbox.DismissableSliderView;
import com.peldanex.util.ExtendedScaleGestureDetector;
import com.peldanex.util.GLVideoGroupFilter;
import com.peldanex.util.Utils;
import com.peldanex.util.enums.TouchMode;
import com.peldanex.util.feed.HttpManager;
import com.dorroro.keyframes.Saveable;
import com.google.gson.JsonSyntaxException;
import com.google.gson.d_2;
import java.util.ArrayList;
import org.opencv.core.Point;

class EditorView extends RelativeLayout implements View.OnTouchListener,
        WobbleRenderer.OnRecordingConfigureListener, TextureMovieEncoder.FrameEncodedListener, ExportDialog.OnVideoSavedListener,
        LockedSeekBar.OnSeekbarChangeListener, SurfaceTexture.OnFrameAvailableListener, OverlayView.ILayerView, Interfaces.OnFilterClickListener,
        LockedSeekBar.OnSeekbarFinalValueListener, Interfaces.OnSavedListener, Interfaces.OnProgressUpdateListener {
    int mActualFrameCount;
    protected WobbleGLView mGLView;
    protected int mViewWidth;
    protected int mViewHeight;
    BaseActivity mContext;
    private EditFragment mFragment;
    private Paint mMotionStrokePaint;
    private Paint mMotionStrokePaintArrow;
    private Paint mMotionCircleFillPaint;
    private Paint mStabilizeCircleFillPaint;
    private android.graphics.Point mSelectedPoint;
    private ArrayList<MotionPoints> mMotionPoints;
    private OpenCVMotionFilter mMotionFilter;
    private TouchMode mLastMotionTouchMode = TouchMode.TOUCH_MOTION_SEQUENCE;
    private TouchMode mSelectedWobbleType = TouchMode.CONTINUOUS;
    private int mCircleRadius = 0;
    private boolean isDragInProgress = false;
    private float mCurrentX = 0, mCurrentY = 0;
    private float mZoomCentreX = 0, mZoomCentreY = 0;
    private float mCurrentScale = 1;
    private ScaleUtils mScaleUtils;
    private ExtendedScaleGestureDetector mScaleGestureDetector;
    private Layer mCurrentLayer;
    private boolean mIsSaved = true;
    private DismissableSliderView wobbleTypeSliderView = null;
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private Bitmap mStabBitmap = null;
    GLVideoGroupFilter videoLayerGroupFilter;
    private MotionFilter motionFilter;

    private MotionPoints motionPointGeometry, motionPointSequence;

    private boolean animate;
    private int length;
    private View disableOverlayView;
    private ArrayList<Task> taskArrayList;
    private ArrayList<Task> redoTaskArrayList;

    private Task task;
    private int pointIndex = -1;
    // Reused buffer for the two arrow-head line segments
    private float[] xs = new float[8];

    public static void getProductsWithDetails(int id, j.b_2<Object> listener,
                                              j.a_2 errorListener, boolean isToBeRefreshed) {
        // Any id other than 1 or 2 fetches the overlay config, which matches id 0 in fetchData.
        String jsonPath = "https://config.example/o/overlay_config.json?alt=media";
        if (id == 1)
            jsonPath = "https://config.example/o/png_config.json?alt=media";
        else if (id == 2)
            jsonPath = "https://config.example/o/audio_config.json?alt=media";
        FeedParams fp = new FeedParams(jsonPath, String.class, listener,
                errorListener);
        // The HTTP cache is bypassed, so each request goes to the network.
        fp.setShouldCache(false);
        fp.isToBeRefreshed(isToBeRefreshed);
        HttpManager.getInstance().queueJob(fp);
    }

    private void drawMotionLine(Canvas canvas) {
        // The canvas is scaled by mCurrentScale in drawSelection, so dividing here keeps the
        // on-screen dash the same at any zoom. At a dash length of 40 and scale 2, 20 units are
        // drawn, which show as 40 px, with a gap of 5 units.
        length = (int) (BrushRadiusProgressView.getDashLength(mContext) / mCurrentScale);
        mMotionStrokePaint.setPathEffect(new DashPathEffect(new float[]{length, length / 4f}, 0));

        for (int iMotion = 0; iMotion < mMotionPoints.size(); iMotion++) {

            MotionPoints motion = mMotionPoints.get(iMotion);

            // Colours are reset for every motion because the geometry branch below changes these
            // shared paints.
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
                    // Outside geometry mode, geometry motions are drawn grey. Inside it, the
                    // selected motion is orange, and the others keep white lines with white
                    // circles.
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
                        // Geometry segments always get an arrow head and a start circle.
                        drawPath(canvas, motionPointList.get(i), true);
                    }
                } else {
                    // In a sequence, only the first segment gets the start circle. Only the last
                    // segment gets an arrow, and not while the motion is motionPointSequence.
                    for (int i = 0, len = motion.getArrayList().size(); i < len; i++) {
                        drawSequencePath(canvas,
                                motion.getArrayList().get(i),
                                i == 0, (i == len - 1 && motion != motionPointSequence ? true : false));
                    }
                }
            }
        }
    }

    private void drawPath(Canvas canvas, MotionPoints.MotionPoint motionPoint, boolean drawCentre) {
        float startX = (float) motionPoint.getStartPoint().x;
        float startY = (float) motionPoint.getStartPoint().y;
        float endX = (float) motionPoint.getEndPoint().x;
        float endY = (float) motionPoint.getEndPoint().y;

        float angle = (float) Math.toRadians(30);
        // The arrow head is two barbs, each leaning 30 degrees either side of the line and
        // pointing back from the end point. For a line from (0,0) to (100,0) with length 20, len
        // is 24. The barbs end near (79.2,-12) and (79.2,12).
        float angle1 = (float) Math.atan2((endY - startY), (endX - startX)); // angle of line 1
        float angle2 = angle1 + angle;

        // arrow head length
        float len = length * 1.2f;

        // Each pass writes one barb into xs as a segment (endX, endY, x, y). Pass 0 uses angle1 +
        // 30 degrees and pass 1 uses angle1 - 30 degrees, so xs ends up holding exactly two
        // segments for drawLines.
        for (int i = 0; i < 2; i++) {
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
     * Nothing is drawn in mask or tools mode. The transform must come before the strokes and
     * shapes so they land in zoomed content space.
     */
    private void drawSelection(Canvas canvas) {
        if (!isMask() && !isTools()) {
            // Scale about the view centre first, then translate. Because the translate comes after
            // the scale, the offset is divided by mCurrentScale. A renderer translation of 1 moves
            // the drawing by half the view size on screen.
            canvas.scale(mCurrentScale, mCurrentScale, mViewWidth / 2f, mViewHeight / 2f);
            canvas.translate(mGLView.getGL().getRenderer().getXTranslation()
                            * mViewWidth / (2 * mCurrentScale),
                    -mGLView.getGL().getRenderer().getYTranslation()
                            * mViewHeight / (2 * mCurrentScale));
            // Dividing by the scale keeps the stroke at 2 dp on screen after canvas.scale.
            mMotionStrokePaint.setStrokeWidth(Utils.dpToPx(WobbleApplication.getInstance(), 2) / mCurrentScale);
            mMotionStrokePaintArrow.setStrokeWidth(Utils.dpToPx(WobbleApplication.getInstance(), 2) / mCurrentScale);
            drawMotionLine(canvas);
            drawCurrentSelection(canvas);
            if (isGeometry())
                drawCicle(canvas);
        }
    }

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

    private void drawStabPoint(Canvas canvas, org.opencv.core.Point point) {

        // The 13 dp pin is decoded and scaled only on first use, then cached for later frames.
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

    private void fetchData(final int id) {
        getProductsWithDetails(id, new j.b_2() {
            @Override
            public void onResponse(Object response) {
                try {
                    Base base = new d_2().a((String) response, Base.class);
                    // The response is stored only when it parses and reports status 2000. The
                    // fetch time is saved next to it. Parse errors and network errors leave the
                    // stored preferences unchanged.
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
        }, new j.a_2() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, false);
    }

    private Paint getCirclePaint(MotionPoints motionPoint) {
        if (motionPoint.isStabPoint())
            return mStabilizeCircleFillPaint;
        else
            return mMotionCircleFillPaint;
    }

    private float getCircleRadius() {
        // Scaled by 0.85 and divided by the zoom so the on-screen size stays fixed. A radius of 20
        // at scale 2 draws 8.5 units.
        return mCircleRadius * 0.85f / mCurrentScale;
    }

    private VideoGroupFilter getFilter() {

        // The group filter is built once, using the bitmap size known at that moment. Later size
        // changes are not passed to it. The motion filter is attached again on every call.
        if (videoLayerGroupFilter == null) {
            videoLayerGroupFilter = new GLVideoGroupFilter();
            videoLayerGroupFilter.setBitmapHeight(mBitmapHeight);
            videoLayerGroupFilter.setBitmapWidth(mBitmapWidth);
            motionFilter = new MotionFilter();
        }

        videoLayerGroupFilter.setMotionFilter(motionFilter);
        return videoLayerGroupFilter;
    }

    private BaseFilter getFilterForType(Saveable.OptionsType type, boolean needToFetch) {
        return new BaseFilter();
    }

    private int getFrameCount() {
        return mActualFrameCount;
    }

    private Point getPointOnScreen(Point pt) {
        Point pt1 = new Point();
        // This is the inverse of the touch mapping in handleRemovePoints. At scale 1, with zero
        // accumulated offset and the zoom centre at mid-view, it returns the point unchanged. The
        // Y offset is subtracted where the X offset is added.
        pt1.x = (((pt.x - mViewWidth) + mZoomCentreX) * mCurrentScale)
                + mZoomCentreX + mScaleUtils.getAccumulatedX() * mViewWidth / 2f;
        pt1.y = (((pt.y - mViewHeight) + mZoomCentreY) * mCurrentScale)
                + mZoomCentreY - mScaleUtils.getAccumulatedY() * mViewHeight / 2f;
        return pt1;
    }

    /**
     * Any wobble type other than these three maps to 0, the same as CONTINUOUS.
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

    private void handleAnimationUI(boolean needToAnimate) {
        // Every branch hides the overlay. The slider buttons are disabled only while animating and
        // when disableTouch() is true.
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
     * The touch point is recorded as the selection and also passed to the scale detector. The
     * event is always consumed.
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

    private boolean handleOverlayTransformMode(View v, MotionEvent event) {
        // Every event reaches the scale detector before the layer check, so pinch works even when
        // no layer is selected.
        mScaleGestureDetector.onTouchEvent(event);
        if (mCurrentLayer == null)
            return true;
        final int action = event.getAction();
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                isDragInProgress = true;
                mCurrentX = event.getX();
                mCurrentY = event.getY();
                mActivePointerId = event.getPointerId(0);
                selectLayer(mCurrentX, mCurrentY, false);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Once a second finger goes down, dragging stops until the next ACTION_DOWN, which
                // leaves the gesture to the scale detector.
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
                    // dy is divided by the scale here and dx below, so both end up as a fraction
                    // of the view. A 50 px drag at scale 2 in a 1000 px wide view gives 0.025.
                    float dy = (y - mCurrentY) / mCurrentScale;

                    mCurrentLayer.textureView.setTranslation(dx / mCurrentScale / mViewWidth, dy
                            / mViewHeight, pointIndex);
                    mIsSaved = false;
                    videoLayerGroupFilter.updateLayer();

                    // Storing the last position makes every move apply only the step since the
                    // previous event.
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

    private boolean handleRemovePoints(View v, MotionEvent event) {
        final float xPos = event.getX();
        final float yPos = event.getY();
        final int action = event.getAction();

        // Masking with 0xff drops the pointer-index bits, so secondary pointers still map to the
        // base actions.
        switch (action & 0xff) {
            case MotionEvent.ACTION_DOWN:
                // Each erase gesture starts its own Task, which becomes one undo step.
                task = new Task();
                task.isErase = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Maps a touch position into content coordinates. At scale 1, with zero
                // accumulated offset and mZoomCentreX = mViewWidth / 2, x equals xPos. The
                // accumulated Y offset enters with the opposite sign to X.
                float x = ((mViewWidth - ((mZoomCentreX - (xPos - mScaleUtils.getAccumulatedX() * mViewWidth / 2)) / mCurrentScale) - mZoomCentreX));
                float y = ((mViewHeight - ((mZoomCentreY - (yPos + mScaleUtils.getAccumulatedY() * mViewHeight / 2)) / mCurrentScale) - mZoomCentreY));
                checkAndRemoveMotionPoints(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // Only a gesture that removed something is pushed. The newest task goes at index
                // 0. The redo list is cleared on every ACTION_UP, even when nothing was erased.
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
     * One undoable edit: an erase or an update, with the motions it affected.
     */
    static class Task {
        private boolean isErase;
        private boolean isUpdate;
        private ArrayList<MotionPoints> motionPoints = new ArrayList<>();
        private MotionPoints.MotionPoint motionPoint;

        public Task() {
        }
    }
}
