/*
 * Configures a video or GIF export in a full-screen dialog, where the user picks the export type,
 * a repetition count that sets the duration, a resolution step and a GIF quality step. Three
 * LockedSeekBar controls write into fields, and non-premium users are clamped back to a locked
 * step and shown an upsell alert. The export button asks the hosting activity for storage
 * permission. Because the dialog registers with the event bus in show() and unregisters in
 * dismiss(), a purchase event rebuilds the sliders, and a granted storage-permission event turns
 * the chosen steps into an output width and height for OnVideoSavedListener.onVideoExport.
 */
package com.peldanex.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.peldanex.R;
import com.peldanex.application.GLApplication;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.gl.util.ResolutionConstants;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.activities.EditorActivity;
import com.peldanex.ui.view.customviews.LockedSeekBar;
import com.peldanex.util.Events;
import com.peldanex.util.FontUtils;
import com.peldanex.util.WobbleEventBus;
import com.peldanex.util.analytics.FirebaseAnalyticsManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Selection state lives in fields because the export is finished later, in the permission-event
 * callback, not in the click handler.
 */
public class ExportDialog extends Dialog implements View.OnClickListener {

    private static final String PAGE = "SaveSharePage";
    /**
     * The repetition slider runs from MINIMUM_REPETITION 0 to MAXIMUM_REPETITION 20.
     */
    private static final int MAXIMUM_REPETITION = 20;
    private static final int MINIMUM_REPETITION = 0;
    /**
     * Initial repetition count; with the 6 second default duration the label first reads 6 * 5 =
     * 30 sec.
     */
    private static int DEFAULT_REPETITION = 5;
    private int mSpeed;
    private BaseActivity mContext;
    private int mRepetitionProgress = DEFAULT_REPETITION;
    private OnVideoSavedListener onVideoSavedListener;
    private Bitmap mBitmap;
    private RadioGroup radioGroupExportType;
    /**
     * Holds a view id compared against R.id values, and is also passed as the densityNumerator
     * argument of onVideoExport.
     */
    private int mSelectedRadioIndex = R.id.btnRadioVideo;
    /**
     * GIF quality step 0..2 from gifLockedSeekBar; getGIFQuality maps 0 to 4, 1 to 3 and 2 to 2.
     */
    private int mSelectedRadioGIFIndex = 0;
    private int mSelectedAction = -1 ;
    private int maxResolutionValue;
    private int minResolutionValue;
    /**
     * Resolution step chosen on the slider; while it is still -1, storagePermissionChanged falls
     * to the else branch and uses a 1080 base.
     */
    private int mPixelValueResolution = -1;
    private int bitmapWidth;
    private int bitmapHeight;
    private TextView tvDuration,tvResolution,tvExportType,tvCustom,btnExport;
    /**
     * Start at the source bitmap size and are rewritten only when the computed output exceeds the
     * maximum supported size.
     */
    private int currentBitmapWidth;
    private int currentBitmapHeight;
    private LinearLayout llLayout,llLayoutGif;
    private View dummyBackground;
    private LockedSeekBar mRepetitionSeekBar;
    private LockedSeekBar customResolutionSeekBar;
    private LockedSeekBar gifLockedSeekBar;

    private View cardViewGif;
    
    /**
     * Highest resolution step a non-premium user may keep; it is also the slider maximum and start
     * value on devices below 1080.
     */
    private int lockedPixel = 2;
    private int mResolutionProgress;
    private int lockedResolutionValue;

    /**
     * Length of one repetition; getDuration multiplies it by the repetition count, and it is sent
     * as the fps argument of onVideoExport.
     */
    private int minDefaultDuration = 6;

    /**
     * The context must be a BaseActivity or the cast throws, and the bitmap must be non-null
     * because its size is read at once. requestWindowFeature has to run before setContentView, and
     * init runs last because it looks up views in that layout.
     */
    public ExportDialog(Context context, OnVideoSavedListener onVideoSavedListener, int mSpeed, Bitmap bitmap) {
        super(context, android.R.style.Theme_DeviceDefault);
        this.mSpeed = mSpeed;
        this.mContext = (BaseActivity)context;
        this.mBitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        currentBitmapWidth = bitmapWidth;
        currentBitmapHeight = bitmapHeight;
        this.onVideoSavedListener = onVideoSavedListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_export_popup);
        init();
    }

    /**
     * Any index outside 0..2 keeps the default of 4.
     */
    private int getGIFQuality(){
        int quality = 4;
        switch (mSelectedRadioGIFIndex){
            case 0:
                quality = 4;
                break;

            case 1:
                quality = 3;
                break;

            case  2:
                quality = 2;
                break;
        }

        return quality;
    }

    private int getDefaultDuration() {
        return minDefaultDuration;
    }

    /**
     * Only a true argument has an effect: it resets the per-repetition length to 6 and redraws the
     * duration label.
     */
    public void updateMinDefaultDuration(boolean alwaysCompressed) {
        if (alwaysCompressed) {
            minDefaultDuration = 6;
            onRepetitionProgressChanged();
        }
    }

    private void init(){
        cardViewGif = findViewById(R.id.cardViewGif) ;
        tvDuration = (TextView)findViewById(R.id.tvDuration);
        tvResolution = (TextView)findViewById(R.id.tvResolution);
        tvExportType = (TextView)findViewById(R.id.tvExportType);
        tvCustom = (TextView)findViewById(R.id.tvResolution);
        btnExport = (TextView)findViewById(R.id.btnExport);

        // A non-premium user with the app-wide pro flag set sees the "remove pro limit" text, and
        // onClick sends that same case to the pro page instead of exporting.
        if (!PurchaseManager.getInstance().isPremium() && GLApplication.getInstance().getProObservable().get()) {
            btnExport.setText(mContext.getResources().getString(R.string.remove_pro_limit));
        } else {
            btnExport.setText(mContext.getResources().getString(R.string.export));
        }

        radioGroupExportType = (RadioGroup)findViewById(R.id.radioGroupExportType);
        mRepetitionSeekBar = (LockedSeekBar)findViewById(R.id.repetitionSeekBar);
        customResolutionSeekBar = findViewById(R.id.resolutionSeekBar);
        gifLockedSeekBar = findViewById(R.id.gifLockedSeekBar);
        dummyBackground = findViewById(R.id.dummyBackground);

        // Each check change stores the checked view id and reruns updateViews, so the GIF card and
        // resolution area follow the selection.
        radioGroupExportType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mSelectedRadioIndex = checkedId;
                updateViews();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(this);

        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{tvDuration, tvExportType, tvResolution, btnExport,tvCustom});

        FontUtils.setFont(mContext,FontUtils.Fonts.WOBBLE_FONT_REGULAR,new TextView[]{(TextView)findViewById(R.id.tvTitle)});

        // Runs last so that every view field used by the sliders is already bound.
        refreshViews();
    }

    /**
     * Rebuilds the resolution, GIF and repetition sliders from current purchase state. It is
     * called again from purchaseFinished, so a purchase unlocks the higher steps without reopening
     * the dialog.
     */
    private void refreshViews() {
        initCustomResolutionSeekBar();

        initGifSlider();

        // The repetition slider is unlocked for everyone, whatever the purchase state.
        mRepetitionSeekBar.setIsProUser(true);
        // Sets the label from the default repetition before the slider exists, so it reads 30 sec
        // at once.
        onRepetitionProgressChanged();

        mRepetitionSeekBar.setMinValue(MINIMUM_REPETITION)
                .setMaxValue(MAXIMUM_REPETITION)
                .setMinStartValue(mRepetitionProgress)
                .setOnSeekbarChangeListener(new LockedSeekBar.OnSeekbarChangeListener() {
                    @Override
                    public void valueChanged(LockedSeekBar seekbar, Number value) {
                        // Fires while dragging, so the duration label follows the thumb live.
                        mRepetitionProgress = value.intValue();
                        onRepetitionProgressChanged();
                    }

                    @Override
                    public void onStartTrackingTouch(LockedSeekBar seekbar) {

                    }

                    @Override
                    public void onStopTrackingTouch(LockedSeekBar seekBar) {
                        // Releasing at 0 snaps back to 1 and moves the thumb there. Without this,
                        // getDuration would treat 0 as one default-length export while the slider
                        // shows 0.
                        if (mRepetitionProgress < 1) {
                            mRepetitionProgress = 1;
                            mRepetitionSeekBar.setMinStartValue(mRepetitionProgress).apply();
                            onRepetitionProgressChanged();
                        }
                    }
                })
                .setOnSeekbarFinalValueListener(new LockedSeekBar.OnSeekbarFinalValueListener() {
                    @Override
                    public void finalValue(LockedSeekBar seekbar, Number value) {
                        // The final value is written back as the start value so the thumb stays
                        // where it landed when the slider is applied again.
                        mRepetitionProgress = value.intValue();
                        mRepetitionSeekBar.setMinStartValue(mRepetitionProgress).apply();
                        onRepetitionProgressChanged();
                    }
                }).apply();
        // Passes 21 for the 0 to 20 range, one more than the maximum, following the same maxValue
        // + 1 pattern used for the resolution slider.
        mRepetitionSeekBar.setIntervals(MAXIMUM_REPETITION + 1);
        // refreshViews can run again after a purchase; setting the listener again only replaces
        // the existing one.
        btnExport.setOnClickListener(this);

        updateViews();
    }

    /**
     * Builds the three-step GIF quality slider (0..2, starting at 1), with a DrawText label strip
     * above it. Steps above 1 are kept only for premium users.
     */
    private void initGifSlider() {
        gifLockedSeekBar.setIsProUser(PurchaseManager.getInstance().isPremium());
        DrawText drawText = new DrawText(mContext);
        drawText.setGifArray(mContext);
        drawText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        llLayoutGif = findViewById(R.id.llLayoutGif);
        // The layout is cleared first so that a rerun from refreshViews does not stack a second
        // label strip.
        llLayoutGif.removeAllViews();
        llLayoutGif.addView(drawText);

        int maxValue = 3;

        gifLockedSeekBar.setIntervals(maxValue);

        gifLockedSeekBar.setMinValue(0)
                .setMaxValue(maxValue - 1)
                .setMinStartValue(1f)
                .setThresholdLockedPercentage(0.5f)
                .setOnSeekbarChangeListener(new LockedSeekBar.OnSeekbarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(LockedSeekBar seekbar) {

                    }

                    @Override
                    public void valueChanged(LockedSeekBar seekbar, Number value) {
                        // Live updates store the raw index, including 2; clamping happens only in
                        // the final-value listener.
                        mSelectedRadioGIFIndex = value.intValue();
                    }

                    @Override
                    public void onStopTrackingTouch(LockedSeekBar seekbar) {

                    }
                })
                .setOnSeekbarFinalValueListener(new LockedSeekBar.OnSeekbarFinalValueListener() {
                    @Override
                    public void finalValue(LockedSeekBar seekbar, Number value) {
                        mSelectedRadioGIFIndex = value.intValue();
                        // For example, a non-premium user releasing on step 2 is set back to 1,
                        // shown the upsell alert, and the thumb is moved back to 1.
                        if (!PurchaseManager.getInstance().isPremium() && mSelectedRadioGIFIndex > 1) {
                            mSelectedRadioGIFIndex = 1;
                            onGIFQualityThresholdCrossed();
                        }
                        gifLockedSeekBar.setMinStartValue(mSelectedRadioGIFIndex).apply();
                    }
                }).apply();

    }

    /**
     * Upsell alert for GIF quality; the positive button records the purchase intent with this page
     * and source before launching the pro page. The host must be an EditorActivity for the cast to
     * succeed.
     */
    private void onGIFQualityThresholdCrossed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext,R.style.CustomDialogTheme);
        alertDialogBuilder.setTitle(mContext.getString(R.string.wobble_plus));
        alertDialogBuilder
                .setMessage(mContext.getString(R.string.go_premium_gif_quality_text));
        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.go_pro_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PurchaseManager.getInstance().setPurchaseIntent(PAGE, "GIF Quality - Popup");
                ((EditorActivity) mContext).launchProPage();
            }
        });

        // The negative button does nothing beyond the alert's own dismissal.
        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * The slider maximum follows the device's maximum supported height: at least 2160 gives 5, at
     * least 1440 gives 4, at least 1080 gives 3, and otherwise it stays at lockedPixel 2. Steps
     * map to output heights in storagePermissionChanged (0=360, 1=480, 2=720, 3=1080, 4=1440,
     * 5=2160), so a 1440 device tops out at 1440.
     */
    private void initCustomResolutionSeekBar() {
        customResolutionSeekBar.setIsProUser(PurchaseManager.getInstance().isPremium());

        int maxValue = lockedPixel;
        float thresholdValue = 1f;
        // The thumb starts at the locked step 2, which maps to 720.
        float minReadjustValue = lockedPixel;

        if (ResolutionConstants.getMaxSupportedHeight()>= 2160){
            maxValue = 5;
            thresholdValue = 1f * 2 / 5f;
        }else if (ResolutionConstants.getMaxSupportedHeight() >= 1440){
            maxValue = 4;
            thresholdValue = 1f * 2 / 4f;
        }else if (ResolutionConstants.getMaxSupportedHeight() >= 1080){
            maxValue = 3;
            // 0.66 is about 2 / 3, the locked step on the 0..3 range.
            thresholdValue = 0.66f;
        }

        DrawText drawText = new DrawText(mContext);
        // The label strip gets the same maximum so that its labels line up with the slider steps.
        drawText.setMax(maxValue);
        drawText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        customResolutionSeekBar.setIntervals(maxValue + 1);

        llLayout = findViewById(R.id.llLayout);
        llLayout.removeAllViews();
        llLayout.addView(drawText);


        customResolutionSeekBar.setMinValue(0)
                .setMaxValue(maxValue)
                .setMinStartValue(minReadjustValue)
                .setThresholdLockedPercentage(thresholdValue)
                .setOnSeekbarChangeListener(new LockedSeekBar.OnSeekbarChangeListener() {
            @Override
            public void onStartTrackingTouch(LockedSeekBar seekbar) {

            }

            @Override
            public void valueChanged(LockedSeekBar seekbar, Number value) {
                mPixelValueResolution = value.intValue();
            }

            @Override
            public void onStopTrackingTouch(LockedSeekBar seekbar) {

            }
        })
        .setOnSeekbarFinalValueListener(new LockedSeekBar.OnSeekbarFinalValueListener() {
            @Override
            public void finalValue(LockedSeekBar seekbar, Number value) {
                mPixelValueResolution = value.intValue();

                // Non-premium releases above step 2 are pulled back to 2 and shown the resolution
                // upsell.
                if (!PurchaseManager.getInstance().isPremium() && mPixelValueResolution > lockedPixel){
                    mPixelValueResolution = lockedPixel;
                    onResolutionThresholdCrossed();
                }

                // Re-applies the possibly clamped value so the thumb shows the step that will
                // actually be used.
                customResolutionSeekBar.setMinStartValue(mPixelValueResolution).apply();
            }
        }).apply();
    }

    /**
     * Same upsell flow as the GIF alert, with a different message and purchase-intent source.
     */
    private void onResolutionThresholdCrossed() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext,R.style.CustomDialogTheme);
        alertDialogBuilder.setTitle(mContext.getString(R.string.wobble_plus));
        alertDialogBuilder
                .setMessage(mContext.getString(R.string.go_premium_increase_resolution));
        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.go_pro_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PurchaseManager.getInstance().setPurchaseIntent(PAGE, "Resolution - Popup");
                ((EditorActivity) mContext).launchProPage();
            }
        });
        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialogBuilder.create().show();
    }


    /**
     * When the GIF radio button is checked the flag is false, so the GIF quality card shows and
     * setResolutionUI receives GONE, which makes dummyBackground visible. Any other selection
     * hides the GIF card and hides dummyBackground.
     */
    private void updateViews() {
        boolean isSaveInGIF;
        if (mSelectedRadioIndex == R.id.btnRadioGif) {
            isSaveInGIF = false;
        } else {
            isSaveInGIF = true;
        }

        int gifVisibility = isSaveInGIF? View.GONE : View.VISIBLE;
        cardViewGif.setVisibility(gifVisibility);

        if (isSaveInGIF) {
            setResolutionUI(View.VISIBLE);
        } else {
            setResolutionUI(View.GONE);
        }
    }

    /**
     * Only dummyBackground depends on the argument, taking the opposite of it; the other views are
     * set the same way on every call.
     */
    private void setResolutionUI(int visibility){
        llLayout.setVisibility(View.VISIBLE);
        customResolutionSeekBar.setVisibility(View.VISIBLE);
        tvResolution.setVisibility(View.GONE);
        tvCustom.setVisibility(View.VISIBLE);
        mRepetitionSeekBar.setVisibility(View.VISIBLE);
        tvDuration.setVisibility(View.VISIBLE);
        dummyBackground.setVisibility(visibility == View.VISIBLE? View.GONE: View.VISIBLE);
    }

    private void onRepetitionProgressChanged() {
        if(tvDuration != null) {
            // The duration is cast to int, so the label shows whole seconds; for example, 6 * 5
            // gives the duration string followed by ": 30 sec".
            tvDuration.setText(mContext.getString(R.string.string_duration) + ": " + (int) getDuration() + " sec");
        }
    }

    private void onResolutionProgressChanged(float value) {
        float range = 0.0f;

        if((maxResolutionValue - minResolutionValue) > 0) {
            range = maxResolutionValue - minResolutionValue;
        }

        float actualValue = (value - minResolutionValue) / range;

        float widthAspectRatio = (float) bitmapWidth / (float) bitmapHeight;
        if(bitmapWidth > bitmapHeight) {
            int minWidth = minResolutionValue;
            int maxWidth = maxResolutionValue;

            int minHeight = (int) (minResolutionValue / widthAspectRatio);
            int maxHeight = (int) (maxResolutionValue / widthAspectRatio);

            currentBitmapWidth = (int) (minWidth + (maxWidth - minWidth) * actualValue);
            currentBitmapHeight = (int) (minHeight + (maxHeight - minHeight) * actualValue);

        } else {
            int minHeight = minResolutionValue;
            int maxHeight = maxResolutionValue;

            int minWidth = (int) (minResolutionValue * widthAspectRatio);
            int maxWidth = (int) (maxResolutionValue * widthAspectRatio);

            currentBitmapWidth = (int) (minWidth + (maxWidth - minWidth) * actualValue);
            currentBitmapHeight = (int) (minHeight + (maxHeight - minHeight) * actualValue);
        }

    }

    /**
     * A count of 0 returns one default length instead of 0; otherwise the result is the length
     * times the count, for example 6 * 20 = 120.
     */
    public float getDuration() {
        float duration = getDefaultDuration();
        if(mRepetitionProgress > 0) {
            duration = getDefaultDuration() * mRepetitionProgress;
        }
        return duration;
    }

    @Override
    public void onClick(View v) {
        // A zero width falls back to the source bitmap size before either button is handled.
        if (currentBitmapWidth == 0 ) {
            currentBitmapWidth = bitmapWidth;
            currentBitmapHeight = bitmapHeight;
        }
        switch (v.getId()) {
            case R.id.btnCancel:
                // Dismisses only while the dialog is showing and the host activity reports it is
                // alive.
                if (isShowing() && mContext.isAlive()) {
                    dismiss();
                }
                break;
            case R.id.btnExport:
                if (!PurchaseManager.getInstance().isPremium() && GLApplication.getInstance().getProObservable().get()) {
                    mContext.launchProPage();
                    return;
                }
                // The action id is stored for the analytics call; it is the export button id, not
                // btnShare, so the event records "Save".
                mSelectedAction = v.getId();
                // The export continues only when a StoragePermissionEvent arrives at
                // storagePermissionChanged.
                mContext.requestStoragePermission();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistering here means purchase and permission events reach the dialog only while it
        // is shown.
        WobbleEventBus.getDefault().unregister(this);
    }

    @Override
    public void show() {
        super.show();
        WobbleEventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void purchaseFinished(Events.PurchaseFinishedEvent event) {
        // MAIN thread mode lets the slider rebuild touch views directly.
        refreshViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void storagePermissionChanged(Events.StoragePermissionEvent event) {
        // A denied permission does nothing, and the dialog stays open.
        if (event.isGranted()) {

            int resolution = mPixelValueResolution;
            int duration = mRepetitionProgress;

            // For a GIF the resolution step comes from the quality: quality 4 gives step 0 (360),
            // quality 2 gives step 2 (720), and quality 3 gives step 1 (480). The repetition count
            // is fixed at 1.
            if (mSelectedRadioIndex == R.id.btnRadioGif) {
                if (getGIFQuality() == 4){
                    resolution = 0;
                }else if (getGIFQuality() == 2){
                    resolution = 2;
                }else{
                    resolution = 1;
                }

                duration = 1;
            }

            FirebaseAnalyticsManager.getInstance().setFirebaseAnalyticsEvent(PAGE, mSelectedAction == R.id.btnShare ? "Share" : "Save", "Video");

            // The aspect ratio comes from the original bitmap, not from the current size fields.
            float widthAspectRatio = (float) bitmapWidth / (float) bitmapHeight;

            int savedWidth,savedHeight,defaultResolutionHeight;

            // Index to short-side height, 0..5 giving 360 to 2160. Any other index uses 1080.
            if (resolution == 0){
                defaultResolutionHeight = 360;
            }else if (resolution == 1){
                defaultResolutionHeight = 480;
            }else if (resolution == 2){
                defaultResolutionHeight = 720;
            }else if (resolution == 3){
                defaultResolutionHeight = 1080;
            }else if (resolution == 4){
                defaultResolutionHeight = 1440;
            }else if (resolution == 5){
                defaultResolutionHeight = 2160;
            }else{
                defaultResolutionHeight = 1080;
            }

            // Landscape fixes the short side as the height; for example, a 1920x1080 source at
            // step 2 gives a height of 720 and a width of (int)(720 * 1.777) = 1280. Portrait or
            // square fixes the width, so 1080x1920 at step 2 gives 720 wide and 720 / 0.5625 =
            // 1280 tall.
            if (widthAspectRatio > 1){
                savedWidth = (int)(defaultResolutionHeight * widthAspectRatio);
                savedHeight = defaultResolutionHeight;
            }else {
                savedWidth = defaultResolutionHeight;
                savedHeight = (int)(defaultResolutionHeight / widthAspectRatio);
            }

            // When the result exceeds the supported maximum, it is recomputed from the long side.
            // Sources wider than 16:9 pick a width from the table and derive the height; others
            // pick a height and derive the width.
            if (savedHeight > ResolutionConstants.MAX_SUPPORTED_RESOLUTION_HEIGHT || savedWidth > ResolutionConstants.MAX_SUPPORTED_RESOLUTION_WIDTH){

                if (widthAspectRatio > 16/9f){
                    // A step outside 0..5 matches no branch here, so currentBitmapWidth keeps its
                    // earlier value.
                    if (resolution == 0){
                        currentBitmapWidth = 640;
                    }else if (resolution == 1){
                        currentBitmapWidth = 854;
                    }else if (resolution == 2){
                        currentBitmapWidth = 1080;
                    }else if (resolution == 3){
                        currentBitmapWidth = 1920;
                    }else if (resolution == 4){
                        currentBitmapWidth = 2560;
                    }else if (resolution == 5){
                        currentBitmapWidth = 3840;
                    }

                    savedWidth = currentBitmapWidth;
                    savedHeight = (int)(savedWidth/widthAspectRatio);

                    // Only currentBitmapWidth and currentBitmapHeight are capped at the source
                    // size; savedWidth and savedHeight, which go to the listener, keep the table
                    // value.
                    currentBitmapWidth = savedWidth > bitmapWidth ? bitmapWidth : savedWidth;
                    currentBitmapHeight = (int)(currentBitmapWidth / widthAspectRatio);

                }else {
                    if (resolution == 0){
                        currentBitmapHeight = 360;
                    }else if (resolution == 1){
                        currentBitmapHeight = 480;
                    }else if (resolution == 2){
                        currentBitmapHeight = 720;
                    }else if (resolution == 3){
                        currentBitmapHeight = 1080;
                    }else if (resolution == 4){
                        currentBitmapHeight = 1440;
                    }else if (resolution == 5){
                        currentBitmapHeight = 2160;
                    }

                    savedHeight = currentBitmapHeight;
                    savedWidth = (int)(savedHeight * widthAspectRatio);

                    currentBitmapHeight = savedHeight > bitmapHeight ? bitmapHeight : savedHeight;
                    currentBitmapWidth = (int)(currentBitmapHeight * widthAspectRatio);
                }

            }

            // Passes a null view, the per-repetition length in the fps slot, the repetition count,
            // the computed size, the radio id, a GIF flag and the GIF quality.
            onVideoSavedListener.onVideoExport(null, getDefaultDuration(), duration, savedWidth, savedHeight, mSelectedRadioIndex, mSelectedRadioIndex == R.id.btnRadioGif, getGIFQuality());
        }
    }

    /**
     * Receives the export request from this dialog; within it, only onVideoExport is called, and
     * that call is used for both video and GIF.
     */
    public interface OnVideoSavedListener {
        void onVideoExport(WobbleGLView view, int fps, int repetition, int width, int height, int densityNumerator, boolean b, int gifQuality);

        void onGifExport(WobbleGLView view, int fps, int repetition, int gifQuality);
    }

}
