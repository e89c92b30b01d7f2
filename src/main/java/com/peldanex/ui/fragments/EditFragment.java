/*
 * Runs the image editing screen. It loads a picture into a GL view and builds a wobble filter view
 * that fills the bottom toolbar and handles undo, redo, play and zoom. The image comes either from
 * a bitmap already held in the shared app state or from a URI that is loaded asynchronously. The
 * flow is onCreateView, then handleBitmap or handleImage(Uri), then initEditMode, then the
 * no-argument handleImage, which builds the filter view and calls initOptions. That last step also
 * loads ads and shows first-run tutorials. Every toolbar getter casts mContext to EditorActivity,
 * so the fragment only works inside that activity.
 */
package com.peldanex.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.peldanex.R;
import com.peldanex.application.GLApplication;
import com.peldanex.application.WobbleApplication;
import com.peldanex.gl.BaseFilter;
import com.peldanex.gl.anim.GLWRapper;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.managers.DeeplinkManager;
import com.peldanex.managers.DeviceResourceManager;
import com.peldanex.models.AnimItem;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.actionbar.ActionBarEdit;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.activities.EditorActivity;
import com.peldanex.ui.activities.GenericActivity;
import com.peldanex.ui.view.BaseView;
import com.peldanex.ui.view.SpeedView;
import com.peldanex.ui.view.WobbleFilterView;
import com.peldanex.ui.view.customviews.LockedSeekBar;
import com.peldanex.ui.view.sliderbox.DismissableSliderView;
import com.peldanex.ui.view.sliderbox.GenericSliderBox;
import com.peldanex.util.FontUtils;
import com.peldanex.util.ads.AdLoader;
import com.peldanex.util.analytics.FirebaseAnalyticsManager;
import com.peldanex.util.anim.CustomAnim;
import com.peldanex.util.colorpicker.TwoWaySlider;

/**
 * Handles clicks for the undo, redo, play, zoom, transform and brush buttons. Sliders, speed
 * controls and upsell dialogs are placed into toolbars owned by the host activity.
 */
public class EditFragment extends BaseFragment implements View.OnClickListener
{
    private ImageView mUndoButton, mRedoButton, mPlayButton, mBtnZoom, mBtnTransform;
    private ImageView mBtnBrush;
    private Uri mImageUri = null;
    private WobbleGLView mGlView;
    private Bitmap mBitmap;
    /**
     * Active filter view. It stays null until the no-argument handleImage builds it, and
     * handleCancel sets it back to null, so most callers check for null first.
     */
    private BaseView mBaseFilterView;
    private ActionBarEdit actionBarEdit;
    /**
     * Current edit mode. The no-argument handleImage builds a filter view only when this equals
     * drawer_wobble, and this is also the default.
     */
    private int mFilterId = R.id.drawer_wobble;
    private int mLayoutId = R.layout.fragment_home;
    private LockedSeekBar seekBar;
    private TwoWaySlider twoWaySlider;
    private String mScreenName;
    private SpeedView speedView;
    /**
     * Read from the arguments and passed to handleBitmap as showTips, where it decides whether the
     * undo button starts visible. Loading a new image by URI sets it back to false.
     */
    private boolean mImageEdited = false;
    /**
     * Passed unchanged to the WobbleFilterView when that view is built.
     */
    private boolean launchSavePage;
    private DismissableSliderView dismissableSliderView;
    /**
     * Speed progress shared with SpeedView. It seeds the slider when the slider is populated, and
     * it is compared on each change so that playback only restarts when the value really differs.
     */
    private int mSpeed = 3;
    /**
     * Taken from the "POST" argument and handed to the filter view through setPost.
     */
    private AnimItem mAnimItem;

    public EditFragment()
    {

    }

    /**
     * Stores only the image URI, under "IMAGE_URI", and leaves it out when the URI is null.
     * actionBarMode is not written to the bundle, and the other keys read in onCreateView are not
     * set here.
     */
    public static Bundle getBundle(Uri imageUri, int actionBarMode)
    {
        Bundle bundle = new Bundle();
        if(imageUri != null)
            bundle.putParcelable("IMAGE_URI", imageUri);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated view is kept across view recreations, so setup runs only the first time.
        // Later calls just reattach the existing tree.
        if (mView == null)
        {
            // When ads are enabled, the activity's ad container is emptied and a premium banner is
            // put in its place. Tapping the banner records the purchase intent for this screen and
            // opens the pro page.
            if(PurchaseManager.getInstance().isAdEnabled())
            {
                ((EditorActivity)mContext).getAdView().removeAllViews();
                View premiumView = LayoutInflater.from(mContext).inflate(R.layout.layout_premium,null);
                premiumView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        PurchaseManager.getInstance().setPurchaseIntent(getScreenName(),"Go Pro Banner Ad");
                        mContext.launchProPage();
                    }
                });
                TextView premiumText = premiumView.findViewById(R.id.text);
                FontUtils.setFont(mContext,
                        FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD,
                        new TextView[]{premiumText});

                ((EditorActivity) mContext).getAdView().addView(premiumView);
            }
            Bundle mArgs = getArguments();
            if (mArgs != null)
            {
                mImageUri = mArgs.getParcelable("IMAGE_URI");
                mImageEdited = mArgs.getBoolean("IMAGE_EDITED",false);
                mAnimItem = (AnimItem) mArgs.getSerializable("POST");
                launchSavePage = mArgs.getBoolean("param",false);
            }
            // A bitmap already in app state wins over the URI argument. It is shown at once, while
            // a URI is decoded asynchronously by the GL view.
            mBitmap = mAppState.getCurrentBitmap();
            mView = inflater.inflate(mLayoutId, null);
            mGlView = mView.findViewById(R.id.glview);

            mOverlapLayout = mView.findViewById(R.id.overlap_frame);
            mBtnBrush = mView.findViewById(R.id.btnBrush);

            mUndoButton = mView.findViewById(R.id.btnUndo);
            mRedoButton = mView.findViewById(R.id.btnRedo);
            mPlayButton = mView.findViewById(R.id.btnPlay);
            mBtnZoom = mView.findViewById(R.id.btnZoom);
            mBtnTransform = mView.findViewById(R.id.btnTransform);

            mUndoButton.setOnClickListener(this);
            mRedoButton.setOnClickListener(this);
            mPlayButton.setOnClickListener(this);
            mBtnZoom.setOnClickListener(this);
            mBtnTransform.setOnClickListener(this);
            mBtnBrush.setOnClickListener(this);

            if(mBitmap != null)
            {
                handleBitmap(mBitmap, mImageEdited);
            }
            else if (mImageUri != null)
            {
                handleImage(mImageUri);
            }
            else
            {
                // With neither a bitmap nor a URI there is nothing to edit. The activity finishes
                // and the method returns early, so mScreenName stays unset and no analytics screen
                // is logged.
                mContext.finish();
                return mView;
            }

            mScreenName = mContext.getResources().getString(R.string.ga_wobble);
        }
        else
        {
            // A reused view must be detached from its old parent before it is returned. Android
            // throws IllegalStateException when a view that already has a parent is added again.
            if (mView.getParent() != null)
                ((ViewGroup) mView.getParent()).removeView(mView);
        }
        FirebaseAnalyticsManager.getInstance().setFirebaseAnalyticsScreenName(mContext,mScreenName);
        return mView;
    }

    /**
     * The SpeedView is created once and reused, but the dismissable wrapper is rebuilt on every
     * call. The wrapper's content therefore always reflects the current mSpeed.
     */
    public void showTimerSelectorView()
    {
        if(speedView == null)
        {
            speedView = new SpeedView(mContext, this);
            speedView.setOnSeekBarChangedListener(new SpeedView.OnSeekBarChangedListener()
            {
                @Override
                public void onProgressChanged(int progress)
                {
                    // On a real change, the new speed is stored, then the wobble view resets its
                    // frame count and calls pauseAndPlay. Doing both makes the animation continue
                    // at the new rate.
                    if(mSpeed != progress)
                    {
                        mSpeed = progress;
                        if(mBaseFilterView instanceof WobbleFilterView)
                        {
                            ((WobbleFilterView)mBaseFilterView).initFrameCount();
                            ((WobbleFilterView)mBaseFilterView).pauseAndPlay();
                        }
                    }
                }

                @Override
                public void onProgressThresholdCrossed() {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
                    builder.setTitle(getString(R.string.wobble_plus));
                    builder.setMessage((getString(R.string.go_premium_speed_text)));
                    builder.setPositiveButton((getString(R.string.go_pro_text)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PurchaseManager.getInstance().setPurchaseIntent("Wobble", "Speed - Popup");
                            ((EditorActivity)mContext).launchProPage();
                        }
                    });
                    builder.setNegativeButton((getString(R.string.no_thanks)),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();

                }
            });
        }
        dismissableSliderView = new DismissableSliderView(mContext, this, new DismissableSliderView.IAddViewListener() {
            @Override
            public View getPopulatedView() {
                return speedView.getPopulatedView(mSpeed);
            }

            @Override
            public void onDismiss() {

            }
        });
        dismissableSliderView.enableElevatedMode();
        View view = dismissableSliderView.getPopulatedView();
        // The second slider toolbar is cleared before the new view is added, so only one slider
        // sits there at a time. The slide-in animation runs only when a view was produced.
        if (view != null)
        {
            getBottomToolbarSlider2().removeAllViews();
            getBottomToolbarSlider2().addView(view);
            CustomAnim.showSlider2(EditFragment.this);
        }
    }

    /**
     * Sets the brush radius preview to the starting progress before building the slider. While the
     * user drags, the preview radius follows the value, appearing on touch start and hiding on
     * touch stop.
     */
    public void showStrengthSelectionView(final Interfaces.OnStrengthListener onSlideListener, int progress, boolean isFromMenuSlider)
    {
        // The toolbar is cleared even when isFromMenuSlider is false. In that case it is left
        // empty and no slider is shown.
        getBottomToolbarSlider2().removeAllViews();

        ((EditorActivity) mContext).setBrushProgressRadius(progress);
        GenericSliderBox genericSliderBox = new GenericSliderBox(mContext, this);
        genericSliderBox.setParametersForBrushSlider(mContext.getResources().getString(R.string.string_strength), progress,
                new LockedSeekBar.OnSeekbarChangeListener()
                {

                    @Override
                    public void onStartTrackingTouch(LockedSeekBar seekbar)
                    {
                        ((EditorActivity)mContext).showBrushProgress();
                    }

                    @Override
                    public void onStopTrackingTouch(LockedSeekBar seekbar)
                    {
                        ((EditorActivity)mContext).hideBrushProgress();
                    }

                    @Override
                    public void valueChanged(LockedSeekBar seekbar, Number progress)
                    {
                        ((EditorActivity)mContext).setBrushProgressRadius(progress.intValue());
                    }
                },
                new LockedSeekBar.OnSeekbarFinalValueListener()
                {
                    @Override
                    public void finalValue(LockedSeekBar seekbar, Number value)
                    {
                        // The listener is optional. The brush preview is hidden either way once
                        // the final value arrives.
                        if(null != onSlideListener)
                            onSlideListener.onStrengthSlide(value.intValue());

                        ((EditorActivity)mContext).hideBrushProgress();

                    }
                },
                new Interfaces.OnChangeListener()
                {
                    @Override
                    public void onCrossPressed() {
                        // The cross button only slides the panel out. The last final value has
                        // already been delivered.
                        CustomAnim.hideSlider2(EditFragment.this);
                    }

                    @Override
                    public void onTickPressed() {

                    }
                });

        if (isFromMenuSlider)
        {
            View view = genericSliderBox.getSliderForBrush(100);
            if (view != null)
            {
                getBottomToolbarSlider2().removeAllViews();
                getBottomToolbarSlider2().addView(view);
                CustomAnim.showSlider2(EditFragment.this);
            }
        }

    }

    public void enableShareAndUpload(boolean enable)
    {
        actionBarEdit.enableShareAndUpload(enable);
    }

    /**
     * Saves only when a wobble view exists and reports that saving is enabled. The animation is
     * stopped and a progress dialog shown first, and the callback hides the dialog and shows a
     * toast.
     */
    public void saveDraft()
    {
        if(mBaseFilterView != null && mBaseFilterView instanceof WobbleFilterView)
        {
            if(((WobbleFilterView)mBaseFilterView).enableSave())
            {
                stopWobbleAnimation();
                mContext.showDialog(true);
                ((WobbleFilterView) mBaseFilterView).saveDraft(new Interfaces.iProcessingCompleteListener()
                {
                    @Override
                    public void onProcessingCompleted()
                    {
                        mContext.hideDialog();
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.draft_saved), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Assumes the filter view is a WobbleFilterView. After the draft is saved, the callback counts
     * a back click for ads, finishes the activity and resets the pro observable to false.
     */
    public void askToSaveEdits()
    {
        mContext.showDialog(true,mContext.getResources().getString(R.string.string_saving_project));
        ((WobbleFilterView) mBaseFilterView).saveDraft(new Interfaces.iProcessingCompleteListener()
        {
            @Override
            public void onProcessingCompleted()
            {
                mContext.hideDialog();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.draft_saved), Toast.LENGTH_SHORT).show();
                AdLoader.getInstance().incrementBackClickCounter();
                mContext.finish();
                GLApplication.getInstance().getProObservable().set(false);
            }
        });
    }

    /**
     * Refreshes the action bar only while the fragment is attached and the action bar exists.
     */
    public void updatePremiumExport(boolean update)
    {
        if(actionBarEdit != null && isAdded())
        {
            actionBarEdit.update();
        }
    }

    /**
     * Restores full opacity and re-enables zoom, then lets the filter view handle back before the
     * reference is dropped. The order matters because onBackPressed delegates through
     * mBaseFilterView.
     */
    public void handleCancel()
    {
        mGlView.getGL().resetZoomEffect();
        mGlView.enableZoom(true);

        mGlView.setAlpha(1);
        onBackPressed();
        mBaseFilterView = null;
    }

    /**
     * The action bar is created once, with the filter id current at that moment. Later calls keep
     * the existing instance.
     */
    public void setActionBar()
    {
        if(actionBarEdit == null)
        {
            actionBarEdit  = new ActionBarEdit(mContext, this, mFilterId);
            setActionBar(actionBarEdit);
        }
    }

    /**
     * Shows a loading dialog and clears the old image. Zoom is reset only when the GL renderer
     * already exists, because on first load getGL may not be ready.
     */
    private void handleImage(Uri selectedImage)
    {
        mContext.showDialog(true, mContext.getString(R.string.string_loading));
        mGlView.setScaleType(GLWRapper.ScaleType.CENTER_INSIDE);
        mGlView.clearImage();
        if (mGlView.getGL() != null)
        {
            mGlView.getGL().resetZoomEffect();
            mGlView.enableZoom(true);
        }
        mGlView.setImage(selectedImage, new GLWRapper.OnImageLoadedListener()
        {
            @Override
            public void onImageLoaded(Bitmap bitmap)
            {
                // The dialog is hidden on both success and failure.
                mContext.hideDialog();
                if (bitmap != null)
                {
                    // Stores the bitmap and URI in shared state and resets the image stack count,
                    // so a new image starts with fresh history. For a 1080x1920 bitmap the ratio
                    // passed below is 1080/1920 = 0.5625.
                    mImageEdited = false;
                    mAppState.setCurrentBitmap(bitmap);
                    mAppState.setUri(selectedImage);
                    mAppState.resetImageStackCount();


                    mGlView.setFilter(new BaseFilter());
                    mGlView.setRatio((float) bitmap.getWidth() / bitmap.getHeight());
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mGlView.getLayoutParams();
                    // Aligns the GL view to the bottom of its parent once the image is known.
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mGlView.setLayoutParams(params);
                    getDummyView().setVisibility(View.VISIBLE);
                    getBottomToolbar().removeAllViews();
                    getBottomToolbar().setVisibility(View.VISIBLE);
                    // Unlike handleBitmap, this path calls initEditMode straight away, because the
                    // load callback arrives after the view is laid out.
                    if (mFilterId > -1)
                    {
                        initEditMode(mFilterId);
                    }
                }
                else
                {
                    // The analytics event records the URI text, or the literal "null" when there
                    // is no URI.
                    Toast.makeText(mContext, "Invalid image url",Toast.LENGTH_SHORT).show();

                    FirebaseAnalyticsManager.getInstance().setFirebaseAnalyticsEvent(
                            "ImageLoad", "Failure",
                            selectedImage != null ? selectedImage.toString() : "null");
                }
            }
        });
    }

    @Override
    public void onBGImageSelected(Bitmap bitmap, boolean showTips)
    {
        handleBitmap(bitmap, showTips);
    }

    /**
     * showTips only sets undo visibility. The bitmap is stored in app state first, and the GL view
     * is then fed from that state so both refer to the current bitmap. A null bitmap changes
     * nothing but the scale type.
     */
    private void handleBitmap(Bitmap bitmap, boolean showTips)
    {
        mGlView.setScaleType(GLWRapper.ScaleType.CENTER_INSIDE);
        if(bitmap != null)
        {
                showHideUndo(showTips);
                mAppState.setCurrentBitmap(bitmap);
                mGlView.setRatio((float) bitmap.getWidth() / bitmap.getHeight());
                mGlView.setImage(mAppState.getCurrentBitmap());
                mGlView.setFilter(new BaseFilter());
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mGlView.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mGlView.setLayoutParams(params);
                getDummyView().setVisibility(View.VISIBLE);
                getBottomToolbar().removeAllViews();
                getBottomToolbar().setVisibility(View.VISIBLE);
                if (mFilterId > -1)
                {
                    // initEditMode is delayed 100 ms on a Handler tied to the calling thread's
                    // looper, which gives the GL view time to apply the new image and layout
                    // first.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            initEditMode(mFilterId);
                        }
                    }, 100);
                }
        }
    }

    /**
     * Acts only for a wobble view. It stops playback and resets the play button to its play icon
     * so the UI matches the stopped state.
     */
    private void stopWobbleAnimation()
    {
        if(mBaseFilterView != null && mBaseFilterView instanceof WobbleFilterView)
        {
            ((WobbleFilterView) mBaseFilterView).handleStopAnimationUi();
            if(mPlayButton != null)
            {
                mPlayButton.setImageResource(R.drawable.ic_play_24px);
            }
        }
    }

    public void enablePan(boolean enable)
    {

    }

    public void hideSeekBar()
    {
        if(seekBar != null)
            seekBar.setVisibility(View.GONE);
    }

    public void hideTwoWaySlider()
    {
        if(twoWaySlider != null)
            twoWaySlider.setVisibility(View.GONE);
    }

    /**
     * Moves the seek bar thumb by setting its start value and applying it. It does nothing before
     * the seek bar is looked up in the no-argument handleImage.
     */
    public void setSeekBarProgress(int progress)
    {
        if(seekBar != null)
            seekBar.setMinStartValue(progress).apply();
    }

    public void setSeekBarMax(int max)
    {
        if(seekBar != null)
            seekBar.setMaxValue(max).apply();
    }

    /**
     * The two sliders are mutually exclusive, so showing one hides the other, while hiding affects
     * only the chosen one. For example, the call (true, 30, false) from the no-argument
     * handleImage shows the plain seek bar at 30 and hides the two-way slider.
     */
    public void showHideSeekBar(boolean show, int value, boolean isTwoWay)
    {
        if(isTwoWay)
        {
            if(twoWaySlider != null)
            {
                if (show)
                {
                    twoWaySlider.setProgress(value);
                    twoWaySlider.setVisibility(View.VISIBLE);
                    hideSeekBar();
                } else
                {
                    hideTwoWaySlider();
                }
            }
        }
        else
        {
            if (seekBar != null)
            {
                if (show)
                {
                    seekBar.setVisibility(View.VISIBLE);
                    seekBar.setMinStartValue(value).apply();
                    hideTwoWaySlider();
                }
                else
                {
                    hideSeekBar();
                }
            }
        }
    }

    public void showHidePan(boolean show)
    {

    }

    public void showActionBarBrush(boolean show)
    {

    }

    public void showHideBrush(boolean show)
    {
        if(show) {
            // Both branches hide the brush button.
            mBtnBrush.setVisibility(View.GONE);
        }else {
            mBtnBrush.setVisibility(View.GONE);
        }
    }

    public void showHideUndo(boolean show)
    {
        if(show) {
            mUndoButton.setVisibility(View.VISIBLE);
        }else {
            mUndoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Always makes undo visible, then switches between the enabled and disabled icons.
     */
    public void showUndoEnabled(boolean enable)
    {
        if(mUndoButton != null)
        {
            showHideUndo(true);
            mUndoButton.setImageDrawable(ContextCompat.getDrawable(mContext, enable ? R.drawable.ic_undo_24px : R.drawable.ic_undo_24px_disabled));
        }

    }

    /**
     * Zoom visibility is tied to redo, so showing or hiding redo also shows or hides the zoom
     * button.
     */
    public void showHideRedo(boolean show)
    {
        if(show) {
            mRedoButton.setVisibility(View.VISIBLE);
        }else {
            mRedoButton.setVisibility(View.GONE);
        }

        showHideZoom(show);
    }

    public void showRedoEnabled(boolean enable)
    {
        if(mRedoButton != null)
        {
            showHideRedo(true);
            mRedoButton.setImageDrawable(ContextCompat.getDrawable(mContext, enable ? R.drawable.ic_redo_24px : R.drawable.ic_redo_24px_disabled));
        }
    }

    public void showHidePlay(boolean show)
    {
        mPlayButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showHideTimer(boolean show)
    {

    }

    public void showHideZoom(boolean show)
    {
        if(show)
        {
            mBtnZoom.setVisibility(View.VISIBLE);
        }
        else
        {
            mBtnZoom.setVisibility(View.GONE);
        }
    }

    /**
     * Through showHideRedo this also hides the zoom button.
     */
    private void hideUndoCompareButtons()
    {
        showHideUndo(false);
        showHideRedo(false);
    }

    public int getFilterId()
    {
        return mFilterId;
    }

    /**
     * Records the mode, syncs the activity's drawer and makes sure the action bar exists. The
     * filter view is built only when the application already holds a bitmap, so calling this
     * before an image loads only updates state.
     */
    public void initEditMode(int mode)
    {
        mFilterId = mode;
        mContext.setDrawerMode(mode);
        setActionBar();
        if(WobbleApplication.getInstance().getCurrentBitmap() != null)// show UI only if bitmap already loaded
        {
            handleImage();
        }
    }

    public void initUiFirstTime()
    {

    }

    /**
     * Finishes the activity if the current bitmap is missing or recycled. Otherwise it disables
     * the full view and zoom, registers the GL view with the application, cancels this fragment's
     * pending ad request and clears any previous overlap and filter view, so each call starts from
     * scratch.
     */
    private void handleImage()
    {
        Bitmap currentBitmap = mAppState.getCurrentBitmap();
        if (currentBitmap != null && !currentBitmap.isRecycled())
        {
            mGlView.enableCompleteView(false);
            mGlView.enableZoom(false);
            ((WobbleApplication)mAppState).setGLView(mGlView);
            AdLoader.getInstance().cancelAdRequest(EditFragment.class.getName());
            removeOverlapView();
            mBaseFilterView = null;
            if (currentBitmap != null)
            {
                // The sliders are looked up here rather than in onCreateView, and they get their
                // listeners from the new wobble view. Until this runs, the seek bar helpers do
                // nothing.
                if (mFilterId == R.id.drawer_wobble)
                {
                    mGlView.enableCompleteView(true);
                    mBaseFilterView = new WobbleFilterView(mContext, this);
                    ((WobbleFilterView)mBaseFilterView).setPost(mAnimItem);
                    ((WobbleFilterView)mBaseFilterView).launchSavePage(launchSavePage);
                    seekBar = (LockedSeekBar) mView.findViewById(R.id.seekBar);
                    twoWaySlider = (TwoWaySlider) mView.findViewById(R.id.twoWaySlider);

                    seekBar.setOnSeekbarChangeListener(((WobbleFilterView)mBaseFilterView).getSeekBarChangeListener());
                    seekBar.setOnSeekbarFinalValueListener(((WobbleFilterView)mBaseFilterView).getFinalSeekBarChangeListener());
                    twoWaySlider.notifyWhileDragging(true);
                    twoWaySlider.setOnProgressUpdateListener(((WobbleFilterView)mBaseFilterView).getProgressUpdateListener());

                    showHideSeekBar(true,30, false);
                    showHideTimer(true);
                    showHidePlay(true);
                    mBaseFilterView.setGLView(mGlView);
                    mBaseFilterView.setBitmap(currentBitmap);

                    // The overlap view is attached 150 ms later, after the filter view has its GL
                    // view and bitmap.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setOverlapView(mBaseFilterView.getOverlappingView());
                        }
                    }, 150);

                    initOptions();
                }
                else {
                    // For modes other than wobble, no filter view is built here. Options are
                    // initialised, the GL layout is refreshed, and deeplink page parameters are
                    // applied only if a filter view exists.
                    initOptions();
                    mGlView.refreshLayout();
                    if (mBaseFilterView != null)
                    {
                        mBaseFilterView.setDefaultPage(DeeplinkManager.getInstance().getPageParams());
                    }
                }

            }
            else
            {
                Toast.makeText(mContext, "Invalid image url",Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            mContext.finish();
        }
    }

    /**
     * true means playback is now running, so the pause icon is shown; false shows the play icon.
     * The view is found by the same id as mPlayButton.
     */
    public void setPlayPauseUI(boolean isPlay)
    {
        View view = mView.findViewById(com.peldanex.R.id.btnPlay);
        if(isPlay)
        {
            ((ImageView) view).setImageResource(R.drawable.ic_pause_24px);
        }
        else
        {
            ((ImageView) view).setImageResource(R.drawable.ic_play_24px);
        }
    }

    /**
     * Fills the bottom toolbar with the filter view's controls, loads an ad keyed by this class
     * name when ads are enabled, and then runs the first-run tips.
     */
    private void initOptions()
    {
        BaseActivity context;
        if (mBaseFilterView != null)
        {
            getBottomToolbar().removeAllViews();
            getBottomToolbar().setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_default));
            getBottomToolbar().addView(mBaseFilterView.getPopulatedView());
            getBottomToolbar().setVisibility(View.VISIBLE);
        }
        if(PurchaseManager.getInstance().isAdEnabled())
        {
            AdLoader.getInstance().load(context = mContext,
                    ((EditorActivity)context).getAdView(), EditFragment.class.getName(), "edit");
        }
        String key = null;
        if (mFilterId == R.id.drawer_wobble)
        {
            key = "PREF_TUTORIAL";
        }
        // The first visit sees counter 0, so the tutorial is shown and 1 is stored. The next two
        // visits read the coachmark counter as 0 and then 1, showing the coachmark each time and
        // storing 1 and then 2. From the fourth visit on nothing is shown.
        int viewStatus = DeviceResourceManager.getIntPreferences(mContext, key, 0);
        if (viewStatus == 0)
        {
            showTutorial();
            DeviceResourceManager.writeToPreferences(mContext, key, ++viewStatus);
        }
        else
        {
            viewStatus = DeviceResourceManager.getIntPreferences(mContext, "PREF_SHARE_UPLOAD_COACHMARK", 0);
            if (viewStatus == 0)
            {
                mContext.showShareAndUploadCoachmark(actionBarEdit,viewStatus);
                DeviceResourceManager.writeToPreferences(mContext, "PREF_SHARE_UPLOAD_COACHMARK", ++viewStatus);
            }
            else if (viewStatus == 1)
            {
                mContext.showShareAndUploadCoachmark(actionBarEdit,viewStatus);
                DeviceResourceManager.writeToPreferences(mContext, "PREF_SHARE_UPLOAD_COACHMARK", ++viewStatus);
            }
        }

    }

    public void handleScreenPause()
    {
        stopWobbleAnimation();
    }

    public void setSpeed(int speed)
    {
        mSpeed = speed;
    }

    public int getSpeed()
    {
        return mSpeed;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(mBaseFilterView != null)
        {
            mBaseFilterView.onPause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(actionBarEdit != null)
        {
            actionBarEdit.refreshView();
        }
    }

    /**
     * A newly loaded URI replaces the current work. Undo, redo and zoom are hidden and the stored
     * edit flag is set to false before the image is loaded.
     */
    @Override public void onImageLoaded(Uri uri)
    {
        mImageUri = uri;
        hideUndoCompareButtons();
        DeviceResourceManager.writeToPreferences(mContext, "PREFF_EDIT_STATUS", false);
        handleImage(mImageUri);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btnCancel:
                                    // Cancel restores the full view, zoom and the aspect ratio of
                                    // the current bitmap, and discards the result through
                                    // updateResultBitmap(false, null). This must come before
                                    // handleCancel, which sets mBaseFilterView to null.
                                    getBottomToolbarSlider().removeAllViews();
                                    mGlView.enableCompleteView(true);
                                    mGlView.getGL().resetZoomEffect();
                                    mGlView.enableZoom(true);
                                    mGlView.setRatio((float) WobbleApplication.getInstance().getCurrentBitmap().getWidth() / WobbleApplication.getInstance().getCurrentBitmap().getHeight());
                                    resetBackgroundSliderColor();
                                    mBaseFilterView.updateResultBitmap(false, null);
                                    handleCancel();
                                    mGlView.refreshLayout();
                                    break;


            case R.id.btnUndo:
                                if(mBaseFilterView != null)
                                {
                                    mBaseFilterView.undo();
                                }
                                break;

            case R.id.btnRedo:
                                if(mBaseFilterView != null)
                                {
                                    mBaseFilterView.redo();
                                }
                                break;

            case R.id.btnPlay:
                                if(mBaseFilterView != null)
                                {
                                    // togglePlayPause returns the new playing state, which picks
                                    // the icon.
                                    setPlayPauseUI(mBaseFilterView.togglePlayPause());
                                }
                                break;

            case R.id.btnZoom:
                                if(mBaseFilterView != null)
                                {
                                    mBaseFilterView.toggleZoom();
                                    // The zoom button's selected state mirrors the filter view's
                                    // zoom mode after the toggle.
                                    mBtnZoom.setSelected(mBaseFilterView.isZoomMode());
                                }
                                break;

            case R.id.btnBrush:
                                break;
        }
    }

    /**
     * Turns zoom mode off and clears the button's selected state only when a filter view exists.
     */
    public void disableZoom()
    {
        if(mBaseFilterView != null)
        {
            mBaseFilterView.setIsZoom(false);
            mBtnZoom.setSelected(false);
        }
    }

    /**
     * Sets the stored edit flag to false, hands saving and sharing to the filter view, then stops
     * the animation.
     */
    public void share()
    {
        DeviceResourceManager.writeToPreferences(mContext, "PREFF_EDIT_STATUS",false);
        if(mBaseFilterView != null)
            mBaseFilterView.saveShare();
        stopWobbleAnimation();
    }

    /**
     * Expects a filter view to exist, because it calls it without a null check.
     */
    public void upload()
    {
        mBaseFilterView.upload();
        stopWobbleAnimation();
    }

    /**
     * After one second, opens GenericActivity with a deeplink extra that selects the tutorials
     * page.
     */
    public void showTutorial()
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(mContext, GenericActivity.class);
                intent.putExtra("bundle_key_deeplink", R.id.LeftMenuTutorials);
                mContext.startActivity(intent);
            }
        }, 1000);
    }

    /**
     * Same as showTutorial but targets the walkthrough page after 500 ms.
     */
    public void showWalkthrough()
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(mContext, GenericActivity.class);
                intent.putExtra("bundle_key_deeplink", R.id.WalkThrough);
                mContext.startActivity(intent);
            }
        }, 500);
    }

    /**
     * Replaces the host's top toolbar contents with the given layout and keeps a reference to it
     * in mActionBarLayout.
     */
    @Override
    public void setActionBar(LinearLayout actionBarLayout)
    {
        getTopToolbar().removeAllViews();
        getTopToolbar().addView(actionBarLayout);
        getTopToolbar().setVisibility(View.VISIBLE);
        mActionBarLayout = actionBarLayout;
    }

    @Override
    public void notifyOnResume(boolean isFromPurchase)
    {
        super.notifyOnResume(isFromPurchase);
        if(mBaseFilterView != null)
        {
            mBaseFilterView.notifyOnResume(isFromPurchase);
        }
    }

    @Override
    public void onBackPressed()
    {
        if(mBaseFilterView != null)
        {
            mBaseFilterView.onBackPressed();
        }
    }

    /**
     * Cancels the ad request under the same class-name key used when loading it, and tears down
     * the filter view. mView itself is kept for reuse.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        AdLoader.getInstance().cancelAdRequest(EditFragment.class.getName());
        if(mBaseFilterView != null)
        {
            mBaseFilterView.onDestroy();
        }
    }

    @Override
    public void resetBackgroundSliderColor()
    {
        // Both slider toolbars are reset to the default app colour, each only if the activity
        // returns it.
        if(getBottomToolbarSlider() != null)
        {
            getBottomToolbarSlider().setBackgroundColor(mContext.getResources().getColor(R.color.app_default));
        }
        if(getBottomToolbarSlider2() != null)
        {
            getBottomToolbarSlider2().setBackgroundColor(mContext.getResources().getColor(R.color.app_default));
        }
    }

    @Override
    public Toolbar getBottomToolbarSlider()
    {
        return ((EditorActivity) mContext).getBottomToolbarSlider();
    }

    @Override
    public Toolbar getBottomToolbarSlider2()
    {
        return ((EditorActivity) mContext).getBottomToolbarSlider2();
    }

    @Override
    public View getDummyView()
    {
        return ((EditorActivity) mContext).getDummyView();
    }

    @Override
    public Toolbar getTopToolbar()
    {
        return ((EditorActivity) mContext).getToolbar();
    }

    @Override
    public Toolbar getBottomToolbar()
    {
        return ((EditorActivity) mContext).getBottomToolbar();
    }

    /**
     * Null until onCreateView finishes with a bitmap or a URI available.
     */
    @Override
    public String getScreenName()
    {
        return mScreenName;
    }

    public BaseView getBaseFilterView()
    {
        return  mBaseFilterView;
    }
}
