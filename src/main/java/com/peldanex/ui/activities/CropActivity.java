/*
 * Lets the user crop the bitmap held by the application state and hands the crop back through that
 * same state. onCreate reads the current bitmap from WobbleApplication. handleBitmap then builds
 * the image view and a CropOverlayView over two separately scaled copies, and fills the bottom
 * toolbar with a radio group of aspect ratios. Ratio choices, the live size readout and the tick
 * button all act on that overlay. The activity finishes in one of two ways: with RESULT_OK after
 * storing the cropped bitmap via setCroppedBitmap, or with RESULT_CANCELED when there is no source
 * bitmap, the user cancels, or cropping fails and the alert is acknowledged.
 */
package com.peldanex.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.peldanex.R;
import com.peldanex.application.BaseApplication;
import com.peldanex.application.WobbleApplication;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.managers.BitmapUtils;
import com.peldanex.managers.FixedRectangleShapeManager;
import com.peldanex.managers.WobbleThreadPool;
import com.peldanex.ui.actionbar.CropActionBar;
import com.peldanex.ui.view.CropOverlayView;
import com.peldanex.util.FontUtils;

import java.util.concurrent.ExecutorService;

public class CropActivity extends BaseActivity implements FixedRectangleShapeManager.OnBoxSizeChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener
{
    /**
     * Shows the copy scaled with 1920*1080 (2,073,600) as the second argument, not the copy the
     * overlay crops from.
     */
    private ImageView imageView;
    private TextView tvDimension;
    private CropOverlayView mCropOverlayView;
    private Toolbar mToolbar, mBottomToolbar;
    private WobbleApplication mAppState;
    /**
     * Both bitmaps are created in getCropView and recycled in onDestroy; scaledBitmap is the one
     * given to the overlay and cropped, recyclableBitmap is only displayed.
     */
    private Bitmap scaledBitmap, recyclableBitmap;
    private TextView mTvCropSize;
    private LinearLayout mOverlayView;
    protected ExecutorService mExecutor;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        mExecutor = WobbleThreadPool.getSingleThreadExecuter();
        mAppState = (WobbleApplication) BaseApplication.getInstance();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mBottomToolbar = (Toolbar) findViewById(R.id.bottomToolbar);
        mToolbar.setContentInsetsRelative(0,0);
        mBottomToolbar.setContentInsetsRelative(0,0);
        imageView = (ImageView)findViewById(R.id.glview);
        mOverlayView = (LinearLayout) findViewById(R.id.overlap_frame);
        mTvCropSize = (TextView)findViewById(R.id.tvCropSize);

        mToolbar.addView(new  CropActionBar(this,getString(R.string.string_transform_crop),this));
        setSupportActionBar(mToolbar);

        hideLeftDrawer();

        FontUtils.setFont(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR,new TextView[]{mTvCropSize});

        // Without a source bitmap there is nothing to crop, so the activity returns
        // RESULT_CANCELED before any views depend on the bitmap.
        Bitmap currentBitmap = mAppState.getCurrentBitmap();
        if (currentBitmap != null){
            handleBitmap(currentBitmap);
        }else{
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mExecutor != null){
            mExecutor.shutdown();
        }
        // The isRecycled checks keep a bitmap that was already recycled elsewhere from being
        // recycled a second time.
        if (recyclableBitmap != null && !recyclableBitmap.isRecycled()){
            recyclableBitmap.recycle();
        }
        if (scaledBitmap != null && ! scaledBitmap.isRecycled()){
            scaledBitmap.recycle();
        }
    }

    /**
     * Builds the crop view first and the ratio menu second; onCheckedChanged guards against a null
     * overlay, so choosing a ratio early only has no effect.
     */
    private void handleBitmap(final Bitmap bitmap) {
                if (bitmap != null){
                    getCropView(bitmap);
                    initOptions();
                }
    }

    private void getCropView(Bitmap bitmap) {
        // The display copy and the crop copy come from separate getScaledBitmap calls, with
        // 1920*1080 and the application's getMaxResolution() as the second argument respectively.
        recyclableBitmap = BitmapUtils.getScaledBitmap(bitmap,1920*1080);
        imageView.setImageBitmap(recyclableBitmap);
        scaledBitmap = BitmapUtils.getScaledBitmap(bitmap,WobbleApplication.getInstance().getMaxResolution());
        mCropOverlayView = new CropOverlayView(this, null);
        // Registering this activity makes the overlay report box sizes to onSizeChanged, which
        // fills the size label.
        mCropOverlayView.setOnBoxChangeListener(this);
        mCropOverlayView.setBitmap(scaledBitmap);
        mCropOverlayView.setRatio(mCropOverlayView.getBitmapRatio());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mOverlayView.addView(mCropOverlayView, layoutParams);
        mCropOverlayView.requestLayout();
        // Handler() is bound to the main thread's looper here. The runnable runs 200 ms later,
        // after requestLayout has had a chance to size the overlay. It reapplies the bitmap's own
        // ratio through the four-argument setRatio with true and -1, -1, the same call the free
        // option makes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCropOverlayView.setRatio(mCropOverlayView.getBitmapRatio(), true, -1, -1);
                mCropOverlayView.invalidate();
            }
        }, 200);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (mTvCropSize != null){
            mTvCropSize.setVisibility(View.VISIBLE);
            final String w = width + "px";
            final String h = height + "px";
            // The text is "W  " (3 chars), the width, five spaces plus "H  " (8 chars), then the
            // height, so the numbers start at index 3 and 3 + w.length() + 8. For 1200 x 800, w is
            // "1200px" (6 chars): white span 3–9, and h "800px" spans 17–22.
            final SpannableString spannableString = new SpannableString("W  " + w + "     H  " + h);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, android.R.color.white)), 3, 3 + w.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, android.R.color.white)), 3 + w.length() + 8, 3 + w.length() + 8 + h.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvCropSize.setText(spannableString);
        }
    }

    @Override
    public void showOkayAlert(int description) {
        // Does nothing for -1 or when isAlive() is false. The dialog cannot be cancelled, so the
        // user must press OK, which always leaves with RESULT_CANCELED.
        if (description != -1 && isAlive()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getResources().getString(description));
            alertDialog.setPositiveButton(getResources().getString(R.string.okay),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            AlertDialog a = alertDialog.create();
            a.show();
        }
    }

    private void initOptions() {
        createCropTools();
    }

    private void createCropTools() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the layout params are set by hand. removeAllViews clears the
        // toolbar so repeated calls never stack menus.
        final View view = inflater.inflate(R.layout.crop_filter_menu, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        FontUtils.setFonts(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, radioGroup);
        mBottomToolbar.removeAllViews();
        mBottomToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.app_default));
        mBottomToolbar.addView(view);
        mBottomToolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id not listed below keeps ratio 1 with changeTheRatio false. Example:
        // cropFbCover gives 820/312 ≈ 2.628, and crop16r9, YouTube and Twitter share 16/9 ≈ 1.778.
        float ratio = 1;
        boolean changeTheRatio = false;
        switch (checkedId) {
            case R.id.crop16r9:
            case R.id.cropYoutube:
            case R.id.cropTwitter:
                ratio = 16 / 9f;
                break;
            case R.id.crop9r16:
            case R.id.cropInstaStory:
                ratio = 9 / 16f;
                break;
            case R.id.crop4r3:
                ratio = 4 / 3f;
                break;
            case R.id.crop3r4:
                ratio = 3 / 4f;
                break;
            case R.id.crop2r3:
                ratio = 2 / 3f;
                break;
            case R.id.crop3r2:
                ratio = 3 / 2f;
                break;
            case R.id.cropFbCover:
                ratio = 820 / 312f;
                break;
            // Free mode reuses the bitmap's own ratio and is the only case passing true, the same
            // call the delayed runnable in getCropView makes.
            case R.id.cropFree:
                if (mCropOverlayView != null) {
                    ratio = mCropOverlayView.getBitmapRatio();
                }
                changeTheRatio = true;
                break;
        }
        if (mCropOverlayView != null) {
            mCropOverlayView.setRatio(ratio, changeTheRatio, -1, -1);
            mCropOverlayView.invalidate();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.btnTick:
                // Crops at the overlay view's current size. On success the dialog is hidden, but
                // only a non-null bitmap is stored and ends the activity; a null result leaves the
                // user on this screen. On error the OK alert ends it as cancelled.
                mCropOverlayView.applyCrop(mCropOverlayView.getWidth() , mCropOverlayView.getHeight(), new Interfaces.OnBitmapRetrieved() {
                    @Override
                    public void onSuccessfulResponse(Bitmap bitmap) {
                        hideDialog();
                        if (bitmap != null){

                            WobbleApplication.getInstance().setCroppedBitmap(bitmap);
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideDialog();
                        showOkayAlert(R.string.generic_error);
                    }
                });
                break;
            case R.id.btnCancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }
}
