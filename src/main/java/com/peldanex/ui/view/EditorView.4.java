package com.peldanex.ui.view;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.a_2;
import com.peldanex.R;
import com.peldanex.gl.anim.TextureMovieEncoder;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.gl.anim.WobbleRenderer;
import com.peldanex.gl.util.ScaleUtils;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.models.MotionPoints;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.ui.view.customviews.LockedSeekBar;
import com.peldanex.ui.view.customviews.UiControlTools;
import com.peldanex.ui.view.sliderbox.DismissableSliderView;
import com.peldanex.util.ExtendedScaleGestureDetector;
import com.peldanex.util.FontUtils;
import com.peldanex.util.GLVideoGroupFilter;
import com.peldanex.util.Utils;
import com.peldanex.util.anim.CustomAnim;
import com.peldanex.util.enums.TouchMode;
import com.dorroro.keyframes.Saveable;
import java.util.ArrayList;
import org.opencv.core.Point;

/**
 * Editor surface for drawing motion strokes, pins and masks over the image, and for pinch and drag
 * zoom. Finished strokes become Task entries in taskArrayList, newest at index 0, and ending any
 * stroke clears redoTaskArrayList.
 */
class EditorView extends RelativeLayout implements
        View.OnTouchListener,
        WobbleRenderer.OnRecordingConfigureListener,
        TextureMovieEncoder.FrameEncodedListener,
        ExportDialog.OnVideoSavedListener,
        LockedSeekBar.OnSeekbarChangeListener,
        SurfaceTexture.OnFrameAvailableListener,
        OverlayView.ILayerView,
        Interfaces.OnFilterClickListener,
        LockedSeekBar.OnSeekbarFinalValueListener,
        Interfaces.OnSavedListener, Interfaces.OnProgressUpdateListener {


    protected int mViewWidth;
    protected int mViewHeight;
    protected WobbleGLView mGLView;
    private Point mCurrentMotionPoint;
    private Point mInitialMotionPoint;
    private MotionPoints motionPointSequence;
    private ArrayList<Task> taskArrayList;
    private ArrayList<Task> redoTaskArrayList;
    private Task task;
    private int INIT_SEQUENCE_TIME;
    private int mBitmapWidth, mBitmapHeight;
    private android.graphics.Point mSelectedPoint;
    private TextView selectedAdjustentValue;
    private TouchMode mTouchMode = TouchMode.IGNORE;
    private TouchMode mLastMaskTouchMode = TouchMode.MANUAL_SELECT_MODE;
    private TouchMode mLastMotionTouchMode = TouchMode.TOUCH_MOTION_SEQUENCE;
    private int mFirstPointerId = -1;
    private PointF mLastDrawPoint = new PointF(0, 0);
    private boolean isPointSelectionOn = false;
    private boolean isDragInProgress = false;
    private float mCurrentX = 0;
    private float mCurrentY = 0;
    private float mZoomCentreX = 0;
    private float mZoomCentreY = 0;
    private float mCurrentScale = 1.0f;
    private float mXScaleFactor = 1;
    private float mYScaleFactor = 1;
    private ExtendedScaleGestureDetector mScaleGestureDetector;
    private ScaleUtils mScaleUtils;
    private ArrayList<UiControlTools.UiControlItem> animationControls, adjustmentControls;
    private DismissableSliderView wobbleTypeSliderView = null;
    private boolean startDraw = false;

    BaseActivity mContext;
    private EditFragment mFragment;
    private LinearLayout animationOptions, adjustmentOptions;
    GLVideoGroupFilter videoLayerGroupFilter;

    private boolean handleSelectionTouch(View v, MotionEvent event) {
        int actionMask = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Set on every action, before the bounds check below.
        mSelectedPoint = new android.graphics.Point(x, y);
        isPointSelectionOn = true;
        mCurrentX = x;
        mCurrentY = y;
        switch (actionMask & android.view.MotionEvent.ACTION_MASK) {
            case android.view.MotionEvent.ACTION_DOWN: {
                mInitialMotionPoint = new Point(event.getX(), event.getY());
                mCurrentMotionPoint = new Point(event.getX(), event.getY());
                // Each press starts a fresh Task for this stroke.
                task = new Task();
                onTouchDown();
                if (mTouchMode == TouchMode.TOUCH_STABILIZE_SEQUENCE) {
                    // In stabilize mode a single point is appended at once, with start equal to
                    // end, so a tap with no movement still registers.
                    appendPoint(mInitialMotionPoint, mCurrentMotionPoint);
                }
                startDraw = false;
            }
            break;
            case android.view.MotionEvent.ACTION_MOVE: {
                // Centre of the displayed bitmap in view pixels: the zoom centre shifted by the
                // accumulated translation times half the view size. Y is subtracted because
                // handleZoomMode measures dy as last minus current, so accumulated Y grows upward.
                // For example, a centre of 500, a view 1000 wide and accumulated X of 0.2 give
                // centreX 600.
                float centreX = mZoomCentreX + ((mViewWidth / 2.0f) * mScaleUtils.getAccumulatedX());
                float centreY = mZoomCentreY - ((mViewHeight / 2.0f) * mScaleUtils.getAccumulatedY());


                // Half-extent on each axis is half the bitmap size times the current scale over
                // that axis's scale factor. With a bitmap 800 wide, scale 1 and factor 2 this is
                // 200, so with centreX 600 the accepted x range is 400 to 800.
                float bitmapMaskTopLeftX = centreX - (mBitmapWidth / 2.0f) * mCurrentScale / mXScaleFactor;
                float bitmapMaskTopLeftY = centreY - (mBitmapHeight / 2.0f) * mCurrentScale / mYScaleFactor;

                float bitmapMaskBottomRightX = centreX + (mBitmapWidth / 2.0f) * mCurrentScale / mXScaleFactor;
                float bitmapMaskBottomRightY = centreY + (mBitmapHeight / 2.0f) * mCurrentScale / mYScaleFactor;

                // Ignore moves outside the displayed bitmap
                if ((x < bitmapMaskTopLeftX) || (y < bitmapMaskTopLeftY) || (x > bitmapMaskBottomRightX) || (y > bitmapMaskBottomRightY)) {
                    // Consumed without redrawing and without touching mCurrentMotionPoint, so
                    // ACTION_UP appends the last point that was inside. mSelectedPoint and
                    // mCurrentX/Y were already updated above, even for this outside point.
                    return true;
                }
                mCurrentMotionPoint = new Point(event.getX(), event.getY());
                // Covers a move that arrives with no start point, so the distance below always has
                // an origin.
                if (mInitialMotionPoint == null) {
                    mInitialMotionPoint = new Point(event.getX(), event.getY());
                }
                if (mTouchMode == TouchMode.TOUCH_MOTION_SEQUENCE) {
                    // INIT_SEQUENCE_TIME serves here as a distance in pixels. The arguments go
                    // initial x, current x, initial y, current y.
                    int diff = (int) distance(mInitialMotionPoint.x, mCurrentMotionPoint.x, mInitialMotionPoint.y, mCurrentMotionPoint.y);
                    // Drawing counts as started once the finger is more than a tenth of the
                    // threshold from the start point. Each move beyond the full threshold appends
                    // one segment and restarts from the current point. With 50 this means
                    // startDraw at 6 px, since diff is truncated to int and must exceed 5.0, and a
                    // segment every 51 px or more.
                    if (diff > INIT_SEQUENCE_TIME / 10.0f) {
                        startDraw = true;
                    }
                    if (diff > INIT_SEQUENCE_TIME) {
                        appendPoint(mInitialMotionPoint, mCurrentMotionPoint);
                        mInitialMotionPoint = new Point(event.getX(), event.getY());
                    }
                }
            }
            break;
            case android.view.MotionEvent.ACTION_UP: {
                // Closes the stroke with the segment from the last restart point to the last
                // in-bounds point.
                appendPoint(mInitialMotionPoint, mCurrentMotionPoint);
                isPointSelectionOn = false;
                startDraw = false;
                if (mTouchMode == TouchMode.TOUCH_MOTION_SEQUENCE) {
                    if (motionPointSequence != null) {
                        // In motion mode the stroke's task is replaced by one holding only the
                        // accumulated motionPointSequence. Any entries put into the earlier task
                        // during the stroke are dropped.
                        task = new Task();
                        task.motionPoints.add(motionPointSequence);
                    }
                }
                // Only non-empty tasks are stored, newest first. The redo list is cleared even
                // when nothing was stored.
                if (task != null && task.motionPoints != null && task.motionPoints.size() > 0)
                    taskArrayList.add(0, task);
                redoTaskArrayList.clear();
                task = new Task();
                // These refresh the toolbar state and must come after the lists above change.
                mFragment.enableShareAndUpload(enableSave());
                mFragment.showUndoEnabled(isUndoModeAvailable());
                mFragment.showRedoEnabled(isRedoModeAvailable());
                // Cleared so the next press begins a new sequence.
                mCurrentMotionPoint = null;
                motionPointSequence = null;
            }
            break;
        }
        invalidateView();
        return true;
    }


    /**
     * The scale detector sees every event first, so pinches are handled there. This switch only
     * pans with a single finger. Any second pointer going down or up stops the drag, so a pinch is
     * never read as a pan.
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
                if (ev.getPointerCount() > 1)
                    break;
                // Only the pointer that began the drag may move the image.
                int firstPointerIndex = ev.findPointerIndex(mFirstPointerId);
                int actionIndex = ev.getActionIndex();
                if (actionIndex != firstPointerIndex)
                    break;
                atX = (int) ev.getX(firstPointerIndex);
                atY = (int) ev.getY(firstPointerIndex);
                // The delta is taken from the down point, because mLastDrawPoint is set only on
                // ACTION_DOWN. Screen Y grows downward, so dy is inverted to make translation Y
                // grow upward.
                float dx = atX - mLastDrawPoint.x;
                float dy = mLastDrawPoint.y - atY;
                // The translation is only previewed here. It is stored in ScaleUtils on ACTION_UP.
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
     * Opens the colour adjustment panel. The premium check returns before anything is built. The
     * touch mode becomes ADJUSTMENT only when the panel view was produced.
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
                // Built once and reused. The list order fixes each row's view id and its position
                // in the panel.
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
                // The type is reset to BRIGHTNESS on every build. This matches selecting row 0 as
                // selectedAdjustentValue below, so BRIGHTNESS must stay first in
                // adjustmentControls.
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
                    title.setTextColor(a_2.b(mContext, R.color.selector_primary_text));
                    toolValue.setTextColor(a_2.b(mContext, R.color.selector_primary_text));
                    // The id is the list index. The tag carries the option type that the click
                    // handler reads back.
                    toolView.setId(j);
                    toolView.setTag(optionsType);
                    if (j == 0) {
                        selectedAdjustentValue = toolValue;
                    }

                    toolView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each handler captures its own row's value label, so
                            // selectedAdjustentValue always points at the row last clicked.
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
            mTouchMode = TouchMode.ADJUSTMENT;
            CustomAnim.showSlider(mFragment);
            showHideSeekBar();
            invalidateView();
        }
    }

    /**
     * Opens the animation tool panel and switches to motion sequence mode as soon as it is built.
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
                // Built once and reused, in display order.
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
                    // Non-premium users see a pro badge on geometry, and that row is never marked
                    // selected. The row stays clickable, and the click handler applies the gate.
                    if (touchMode == TouchMode.TOUCH_MOTION_GEOMETRY && !PurchaseManager.getInstance().isPremium()) {
                        proText.setVisibility(VISIBLE);
                    } else {
                        proText.setVisibility(GONE);
                        toolView.setSelected(touchMode == mTouchMode);
                    }
                    FontUtils.setFonts(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, title);
                    FontUtils.setFonts(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, proText);
                    title.setText(animationControls.get(j).name);
                    title.setTextColor(a_2.b(mContext, R.color.selector_primary_text));
                    icon.setImageDrawable(a_2.c(mContext, animationControls.get(j).drawableId));
                    toolView.setId(j);
                    toolView.setTag(touchMode);

                    OnClickListener onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TouchMode touchMode = (TouchMode) v.getTag();
                            // The gate returns before the tool mode changes.
                            if (touchMode == TouchMode.TOUCH_MOTION_GEOMETRY && PurchaseManager.getInstance().blockPremium()) {
                                showGoProAlert(R.string.string_geometry, R.string.go_premium_geometry_text);
                                return;
                            }
                            setToolMode(touchMode);
                            // Loop and speed open their own selectors and are not remembered as
                            // the last tool. Other tools are remembered separately for mask and
                            // motion editing, so each kind can return to its last tool.
                            if (touchMode == TouchMode.TOUCH_LOOP) {
                                inflateModesOptionsView();
                            } else if (touchMode == TouchMode.TOUCH_SPEED) {
                                mFragment.showTimerSelectorView();
                            } else {
                                if (EditorView.this.isMask()) {
                                    mLastMaskTouchMode = touchMode;
                                } else {
                                    mLastMotionTouchMode = touchMode;
                                }
                            }
                            // After the mode switch, geometry points are reset and mask mode is
                            // re-evaluated before the redraw and the selection refresh. Zoom is
                            // turned off so touches go to the new tool.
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
                // Mask mode is re-checked after dismissal, because the panel may have changed the
                // tool.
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


    /**
     * One undo unit. motionPoints is never null, since it is created with the task. A task whose
     * list stays empty is not stored in taskArrayList.
     */
    static class Task {
        private MotionPoints.MotionPoint motionPoint;
        private boolean isUpdate;
        private boolean isErase;
        private ArrayList<MotionPoints> motionPoints = new ArrayList<>();

        public Task() {
        }
    }


}
