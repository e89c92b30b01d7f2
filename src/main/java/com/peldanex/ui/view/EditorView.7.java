package com.peldanex.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import app.video.VideoClip;
import app.audio.mixer.VideoExporter;
import com.peldanex.R;
import com.peldanex.gl.BaseFilter;
import com.peldanex.gl.anim.GLWRapper;
import com.peldanex.gl.anim.SaveVideoConfig;
import com.peldanex.gl.anim.TextureMovieEncoder;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.gl.anim.WobbleRenderer;
import com.peldanex.gl.effects.MotionFilter;
import com.peldanex.gl.util.ScaleUtils;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.managers.AnimationController;
import com.peldanex.managers.WobblePointsManager;
import com.peldanex.models.AnimItem;
import com.peldanex.models.Layer;
import com.peldanex.models.MotionPoints;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.activities.EditorActivity;
import com.peldanex.ui.fragments.BaseFragment;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.ui.view.customviews.LockedSeekBar;
import com.peldanex.ui.view.customviews.UiControlTools;
import com.peldanex.util.GLVideoGroupFilter;
import com.peldanex.util.Utils;
import com.peldanex.util.ads.AdLoader;
import com.peldanex.util.enums.TouchMode;
import com.ralnoza.player.AndOrAudioMediaPlayer;
import java.util.ArrayList;
import org.opencv.core.Point;

/**
 * Hosts the GL preview and the mask overlay. Touches are routed by mTouchMode, and image, video
 * and GIF exports are started from here.
 */
class EditorView extends RelativeLayout implements View.OnTouchListener,
		WobbleRenderer.OnRecordingConfigureListener,
		TextureMovieEncoder.FrameEncodedListener,
		ExportDialog.OnVideoSavedListener,
		LockedSeekBar.OnSeekbarChangeListener,
		SurfaceTexture.OnFrameAvailableListener,
		OverlayView.ILayerView,
		Interfaces.OnFilterClickListener,
		LockedSeekBar.OnSeekbarFinalValueListener,
		Interfaces.OnSavedListener,
		Interfaces.OnProgressUpdateListener {

	SaveUtils saveUtils;
	private View mViewReference;
	private int mSelectedWidth, mSelectedHeight;
	private Bitmap mBitmap;
	private Layer mCurrentLayer;
	private int mCircleRadius;
	int mActualFrameCount;
	private ScaleUtils mScaleUtils;

	private String audioId;


	private MotionPoints motionPointGeometry;
	private MotionPoints.MotionPoint selectedMotionPoint;

	private int mFrameCount;
	private ArrayList<Task> redoTaskArrayList;

	protected WobbleGLView mGLView;
	private Bitmap mOriginalBitmap;
	private Paint mCirclePaint;
	private int mStrokeWidth = 20;
	private Paint mMotionStrokePaint;
	private Paint mMotionStrokePaintArrow;
	private Paint mMotionCircleFillPaint;
	private Paint mStabilizeCircleFillPaint;
	private Paint mTransformCircleFillPaint;
	BaseActivity mContext;
	private boolean animate;
	private EditFragment mFragment;

	private AndOrAudioMediaPlayer audioPlayerInternal;
	private WobbleMaskView mWobbleMaskView;
	private ArrayList<UiControlTools.UiControlItem> adjustmentControls;
	private ArrayList<UiControlTools.UiControlItem> animationControls;
	private LinearLayout adjustmentOptions;
	private LinearLayout animationOptions;

	private Uri audioPath;

	private TouchMode mTouchMode = TouchMode.IGNORE;
	private TouchMode mLastMaskTouchMode = TouchMode.MANUAL_SELECT_MODE;
	private Bitmap mMaskBitmap;
	GLVideoGroupFilter videoLayerGroupFilter;
	private int mBitmapWidth;
	private int mBitmapHeight;
	private float mZoomCentreX = 0;
	private float mZoomCentreY = 0;
	private float mCurrentScale = 1;
	private float mXScaleFactor = 1.0f;
	private float mYScaleFactor = 1.0f;
	protected Handler mHandler = new Handler(Looper.getMainLooper());
	private ExportDialog exportDialog;
	private MotionFilter motionFilter;
	private boolean mSound = true;
	protected int mViewWidth;
	protected int mViewHeight;
	private int arrowLengthProgress = 30;
	private float finalUpdatedScale = 1.0f;
	private boolean updateStart = false;
	private ArrayList<MotionPoints> mMotionPoints;
	private ArrayList<Task> taskArrayList;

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
					// In mask modes, undo and redo state comes from the mask view's own history,
					// not this view's task lists.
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
				// With no current layer, this case falls through to default and the seek bar is
				// hidden. Transparency 0 to 1 shows as 0 to 100, for example 0.35 gives 35.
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


	private void startAudio() {
		if (audioPlayerInternal != null)
			try {
				audioPlayerInternal.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	private void toggleAdjustmentSelection() {
		if (isAdjustment() && adjustmentOptions != null) {
			for (int i = 0; i < adjustmentControls.size(); i++) {
				// Requires each option child's view id to equal its index in adjustmentControls.
				adjustmentOptions.findViewById(i).setSelected(videoLayerGroupFilter.getAdjustmentType() == adjustmentControls.get(i).optionsType);
			}
		}
	}

	private void toggleSelection() {
		if (isAnimation() && animationOptions != null) {
			for (int i = 0; i < animationControls.size(); i++) {
				// Speed and loop controls are never shown as selected, whatever the current mode.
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
		// Bounds of the displayed bitmap in view pixels. Example: view width 1000, bitmap width
		// 800, scale 1, x factor 1, centre 500, no pan gives x from 100 to 900.
		float minAllowedX = mCurrentTransX - (mBitmapWidth / 2f * mCurrentScale / mXScaleFactor);
		float minAllowedY = mCurrentTransY - (mBitmapHeight / 2f * mCurrentScale / mYScaleFactor);
		float maxAllowedX = mCurrentTransX + (mBitmapWidth / 2f * mCurrentScale / mXScaleFactor);
		float maxAllowedY = mCurrentTransY + (mBitmapHeight / 2f * mCurrentScale / mYScaleFactor);
		// Touches outside the displayed bitmap are dropped, so no motion point can end up off the
		// image.
		if (point.x < minAllowedX ||
				point.y < minAllowedY ||
				point.x > maxAllowedX ||
				point.y > maxAllowedY) {
			return;
		}
		// Maps the touch back through the zoom centre and pan offsets into view space. This is the
		// point drawn on screen, unlike actualPoint below, which is in bitmap space.
		double translatedX = mViewWidth - (mZoomCentreX - (point.x - (mScaleUtils.getAccumulatedX() * mViewWidth / 2f))) / mCurrentScale - mZoomCentreX;
		double translatedY = mViewHeight - (mZoomCentreY - (point.y + (mScaleUtils.getAccumulatedY() * mViewHeight / 2f))) / mCurrentScale - mZoomCentreY;

		// Offset from the bitmap's left edge in bitmap pixels. With the numbers above, a tap at x
		// 100 gives 0 and a tap at 900 gives 800.
		float maskTapX = ((float) point.x - minAllowedX) / mCurrentScale * mXScaleFactor;
		float maskTapY = ((float) point.y - minAllowedY) / mCurrentScale * mYScaleFactor;
		Point actualPoint = new Point(maskTapX, maskTapY);
		// selectedMotionPoint must be set before this runs. updateStart picks which end of it is
		// moved.
		if (updateStart) {
			selectedMotionPoint.setStartPoint(new Point(translatedX, translatedY));
			selectedMotionPoint.setActualStartPoint(actualPoint);
		} else {
			selectedMotionPoint.setEndPoint(new Point(translatedX, translatedY));
			selectedMotionPoint.setActualEndPoint(actualPoint);
			// Moving an end point also moves the start of the following segment, so a chained
			// sequence stays joined. The last point in the list has no follower.
			int start = motionPointGeometry.getArrayList().indexOf(selectedMotionPoint) + 1;
			if (start < motionPointGeometry.getArrayList().size()) {
				MotionPoints.MotionPoint temp = motionPointGeometry.getArrayList().get(start);
				temp.setStartPoint(new Point(translatedX, translatedY));
				temp.setActualStartPoint(actualPoint);
			}
		}
	}


	protected void configureBrush() {

		float mPathSize = Utils.dpToPx(mContext, 1);

		// Half of the brush progress view's circle radius.
		mCircleRadius = (int) (BrushRadiusProgressView.getCircleRadius(mContext) / 2f);

		// Clears motion points and the undo and redo task lists, so any earlier history is lost.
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
		// 1 dp in pixels, cut to a whole number.
		mStrokeWidth = (int) mPathSize;
		mMotionStrokePaint.setStrokeWidth(mStrokeWidth);


		mMotionStrokePaintArrow = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMotionStrokePaintArrow.setColor(Color.argb(255, 255, 255, 255));
		mMotionStrokePaintArrow.setStyle(Paint.Style.STROKE);

		mStrokeWidth = (int) mPathSize;
		mMotionStrokePaintArrow.setStrokeWidth(mStrokeWidth);
	}

	public boolean enableErase() {
		// Calling this again while already in remove mode toggles view selection instead of
		// changing mode. The return value says whether remove mode is active.
		if (mTouchMode != TouchMode.TOUCH_REMOVE_POINTS) {
			setToolMode(TouchMode.TOUCH_REMOVE_POINTS);
		} else {
			toogleViewSelection(true);
		}
		return mTouchMode == TouchMode.TOUCH_REMOVE_POINTS;
	}

	public void enablePan(boolean enable) {
		// Turning pan off always returns to overlay mode, not to the mode that was active before.
		if (enable)
			this.mTouchMode = TouchMode.TOUCH_PAN;
		else
			this.mTouchMode = TouchMode.OVERLAY;
		showHideSeekBar();
		invalidateView();
	}

	public boolean enableSave() {
		// Saving is allowed once any motion point, overlay, animation, glitch or animated PNG
		// layer is present.
		return isMotionPointsDrawn()
				|| videoLayerGroupFilter.isOverlayAdded()
				|| videoLayerGroupFilter.getAnimationMode() > 0
				|| videoLayerGroupFilter.getGlitchMode() > 0
				|| videoLayerGroupFilter.getApngLayer().size() > 0;
	}

	public void enableZoom(boolean enable) {
		// Passing false leaves the current mode unchanged.
		if (enable) {
			this.mTouchMode = TouchMode.TOUCH_ZOOM;
			showHideSeekBar();
		}
	}

	/**
	 * Opens {@link ExportDialog} dialog to handle export of already applied animation
	 */
	public void export() {
		// Any dialog still open is closed first, so only one export dialog is shown at a time. A
		// new dialog is shown only while the activity is alive.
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
		if (!AnimationController.getInstance().isRecording()) {
			AnimItem.Metadata data = WobblePointsManager.getInstance()
					.getMetadata(mBitmap, mMotionPoints, mActualFrameCount, getWobbleType(), 1);
			int gifResolution;
			// selectedId 3 and 4 choose fixed pixel counts: 307200 and 230400. Any other id falls
			// back to the default count.
			if (selectedId == 3) {
				gifResolution = 640 * 480;
			} else if (selectedId == 4) {
				gifResolution = 480 * 480;
			} else {
				gifResolution = 421600;
			}
			final WobblePointsManager.WobbleInstance wobbleGif = WobblePointsManager.getInstance()
					.getWobbleInstanceFor(mBitmap, getInvertedBitmap(), data, gifResolution, 1);
			if (mGLView != null) {
				mGLView.enableCompleteView(false);
				mGLView.setScaleType(GLWRapper.ScaleType.CENTER_INSIDE);
				mGLView.setRatio((float) wobbleGif.getBitmap().getWidth() /
						wobbleGif.getBitmap().getHeight());
				mGLView.setImage(wobbleGif.getBitmap());
				mGLView.setFilter(new BaseFilter());
			}
			// Recording starts 300 ms later, after the GL view above has been given the export
			// image, ratio and filter.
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
		if (!AnimationController.getInstance().isRecording()) {
			mSelectedHeight = endTime;
			mSelectedWidth = startTime;
			final AnimItem.Metadata data = WobblePointsManager.getInstance()
					.getMetadata(mBitmap, mMotionPoints, mFrameCount, getWobbleType(), 1);
			Bitmap invertedBitmap = getInvertedBitmap();
			final Bitmap mask;
			// When the image was scaled up, the mask is resized to the original bitmap's size.
			// That keeps both inputs to the wobble instance the same size.
			if (finalUpdatedScale > 1.0f) {
				mask = Bitmap.createScaledBitmap(invertedBitmap, mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(), true);
			} else {
				mask = invertedBitmap;
			}
			final WobblePointsManager.WobbleInstance mWobbleInstance = WobblePointsManager.getInstance()
					.getWobbleInstanceFor(mOriginalBitmap, mask, data, mSelectedWidth, mSelectedHeight, finalUpdatedScale);
			final VideoClip clip = new VideoClip();
			// With sound turned off, no audio source is passed, so the export has no audio track.
			clip.sourceUri = mSound ? audioPath : null;
			clip.width = width;
			clip.height = mActualFrameCount;
			clip.wobble = mWobbleInstance;
			clip.rotation = height;
			clip.endTime = mSelectedHeight;
			clip.startTime = mSelectedWidth;
			clip.videoFilter = videoLayerGroupFilter;
			clip.reversed = isGif;
			clip.volume = volume;
			VideoExporter videoExporter = new VideoExporter(mContext, clip);
			videoExporter.setListener(new SaveVideoConfig.Listener() {
				@Override
				public void onProgress(double progress) {
					// Exporter callbacks are posted to the main looper because they touch dialogs
					// and views. Progress is a fraction: 0.42 shows as 42.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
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
							// Every outcome (completed, failed or canceled) ends with initPlayer
							// so the preview runs again. Only completion clears the stored start
							// and end times.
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

	@Override
	public void finalValue(LockedSeekBar lockedSeekBar, Number value) {
		switch (mTouchMode) {
			// Adjustment changes are not applied when the slider is released. Modes not listed
			// here ignore the final value.
			case ADJUSTMENT:
				break;
			case EFFECTS:
				int progress = value.intValue();
				// Speed is progress plus one, so the lowest slider position gives speed 1, never
				// 0.
				videoLayerGroupFilter.setSpeed(progress + 1);
				mFragment.setSeekBarProgress(progress);
				break;
			case TOUCH_MOTION_SEQUENCE:
				((EditorActivity) mContext).hideBrushProgress();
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

	public View getOverlappingView() {
		int height = mGLView.getViewHeight();
		int width = mGLView.getViewWidth();
		LayoutParams params = new LayoutParams(width, height);
		params.addRule(CENTER_IN_PARENT);
		// The mask view only draws while the touch mode equals the last mask mode. In other modes
		// it stays in place but shows nothing.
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
		// Drawing is switched to software rendering for this whole layout.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Returns this layout, which now holds the mask view, rather than the mask view itself.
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
		// Teardown runs only while animating. Audio and the filter are stopped, then the base
		// image is restored, then the mask is passed back to the motion filter.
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

}
