/*
 * A base activity that other screens extend for shared UI helpers. It shows progress dialogs,
 * alerts and snackbars, requests storage permission and reports grants on the event bus, and loads
 * images into views with Glide. It also launches camera, image and audio pickers, routing each
 * result back through onActivityResult to the listener registered by the matching dispatch call.
 * The listener field is shared state: each dispatch call overwrites it, and it stays set after a
 * result arrives. A rate-app popup is throttled through persisted preferences.
 */
package com.peldanex.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import com.peldanex.R;
import com.peldanex.application.BaseApplication;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.managers.DeviceResourceManager;
import com.peldanex.managers.GalleryManager;
import com.peldanex.ui.fragments.AppBaseFragment;
import com.peldanex.ui.tab.CustomTabActivityHelper;
import com.peldanex.ui.tab.WebviewFallback;
import com.peldanex.ui.view.DialogView;
import com.peldanex.ui.view.RateAppView;
import com.peldanex.util.Events;
import com.peldanex.util.Utils;
import com.peldanex.util.WobbleEventBus;
import com.peldanex.util.constants.Constants;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class AppBaseActivity extends AppCompatActivity {

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The single tracked progress dialog; showing a new one dismisses this one first, so at most
     * one is referenced at a time.
     */
    protected DialogView mCustomDialogView;
    /**
     * Set by each dispatch method and never cleared, so a result is delivered to the most recently
     * registered listener.
     */
    protected Interfaces.OnImageSelectedListener mOnImageSelectedListener;
    /**
     * Tracks the last okay-alert so a new alert can dismiss it before appearing.
     */
    private AlertDialog dialog;
    private final CustomTabActivityHelper customTabActivityHelper = new CustomTabActivityHelper();
    protected CoordinatorLayout coordinatorLayout;

    static {
        // Lets AppCompat inflate vector drawables from resources on older platform versions; the
        // static block runs once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public abstract void changeFragment(AppBaseFragment frag);

    public void notifyOnResume() {
    }

    public void onBackPressTaskCompleted() {
        // Calls AppCompatActivity's onBackPressed directly, so any onBackPressed override further
        // down the hierarchy is skipped.
        super.onBackPressed();
    }

    public boolean isAlive() {
        return Utils.isAlive(this);
    }

    public void showWobbleProgress(boolean cancelable) {
        // Uses the header layout with an empty message.
        showWobbleProgress(true, cancelable, "");
    }

    public void showDialog(boolean cancelable) {
        // Uses the generic layout with the standard processing text.
        showWobbleProgress(false, cancelable, AppBaseActivity.this.getString(R.string.string_processing));
    }

    public void showOkayAlert(String message) {

        //Proceed only if message string is not empty
        if (!TextUtils.isEmpty(message) && isAlive()) {

            //Close old dialog if its open
            if (dialog != null && dialog.isShowing()) {
                // Dismissing before replacing the field keeps an older alert from staying on
                // screen unreferenced.
                dialog.dismiss();
            }

            //Show new Dialog
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
            dialogBuilder.setMessage(message);
            // The positive button has an empty handler; the builder's default behaviour closes the
            // dialog on tap.
            dialogBuilder.setPositiveButton(getResources().getString(R.string.okay), (dialog, which) -> {
            });
            dialog = dialogBuilder.create();
            dialog.show();
        }
    }

    public void showMessageSnackbar(String message) {
        // Does nothing when the subclass has not assigned a coordinator layout.
        if (coordinatorLayout != null)
            Utils.showMultilineSnackBar(Snackbar
                    .make(coordinatorLayout, message, Snackbar.LENGTH_SHORT));
    }

    public void showNetworkErrorAlert() {
        showOkayAlert(getResources().getString(R.string.NETWORK_ERROR_MESSAGE));
    }

    /**
     * Show wobble progress dialog
     */
    public void showWobbleProgress(boolean header, boolean cancelable, String message) {

        // The liveness check runs before posting, on the caller's thread; the posted block does
        // not check again.
        if (!isAlive())
            return;

        mHandler.post(() -> {
            try {
                // Building and showing run inside the posted block, so callers on background
                // threads are supported; any exception thrown there is dropped.
                if (mCustomDialogView != null && mCustomDialogView.isShowing()) {
                    mCustomDialogView.dismiss();
                }

                // The header flag picks between the two progress layouts; the message is passed to
                // the dialog either way.
                if (header)
                    mCustomDialogView = new DialogView(AppBaseActivity.this, message, R.layout.base_wobble_progressbar);
                else
                    mCustomDialogView = new DialogView(AppBaseActivity.this, message, R.layout.base_wobble_progress_generic);
                mCustomDialogView.setCancelable(cancelable);
                mCustomDialogView.show();
            } catch (Exception ignored) {

            }
        });
    }

    /**
     * Hide wobble progress dialog
     */
    public void hideWobbleProgress() {

        if (!isAlive())
            return;

        // Posted to the same main-looper handler as the show, so a hide issued after a show runs
        // after it, because the queue is processed in order.
        mHandler.post(() -> {
            if (mCustomDialogView != null && mCustomDialogView.isShowing()) {
                mCustomDialogView.dismiss();
            }
        });
    }

    public void hideDialog() {
        hideWobbleProgress();
    }

    public Handler getHandler() {
        return mHandler;
    }

    public CoordinatorLayout getCoordinatorLayout() { return coordinatorLayout; }


    public boolean isPermissionCheck(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission() {
        // If the permission is already granted the event is posted at once; otherwise the result
        // arrives later through onRequestPermissionsResult under the storage request code.
        if (isPermissionCheck( Manifest.permission.WRITE_EXTERNAL_STORAGE))
            WobbleEventBus.getDefault().post(new Events.StoragePermissionEvent(true));
        else {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Constants.PERMISSION_REQUEST_STORAGE);
        }
    }

    public void requestAudioPermission() {
        if (isPermissionCheck( Manifest.permission.WRITE_EXTERNAL_STORAGE))
            WobbleEventBus.getDefault().post(new Events.AudioPermissionEvent(true));
        else {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Constants.PERMISSION_REQUEST_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        // The grant is re-read with checkSelfPermission rather than from grantResults, so the
        // outcome reflects the current permission state.
        switch (requestCode) {
            case Constants.PERMISSION_REQUEST_STORAGE: {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    WobbleEventBus.getDefault().post(new Events.StoragePermissionEvent(true));
                } else {
                    // On denial the user is offered a shortcut to the app's system settings page
                    // instead of receiving a false event.
                    alert(getString(R.string.photo_editor_storage_access));
                }
            }
            break;
            case Constants.PERMISSION_REQUEST_AUDIO: {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    WobbleEventBus.getDefault().post(new Events.AudioPermissionEvent(true));
                } else {
                    alert(getString(R.string.photo_editor_storage_access));
                }
            }
            break;
            default:
                // Request codes not handled here go to the superclass so fragments and other
                // callers still receive their results.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void alert(String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        alertBuilder.setMessage(message);
        // The positive button opens this package's application-details screen, built from a
        // package URI of the form package:<name>.
        alertBuilder.setPositiveButton(getString(R.string.settings), (dialog, which) -> {
            Intent intent = new Intent();
            // NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", AppBaseActivity.this.getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 102);
        });
        alertBuilder.setNegativeButton(getString(R.string.not_now), (dialog, which) -> {

        });
        alertBuilder.create().show();
    }

    public void dispatchTakePictureIntent(Interfaces.OnImageSelectedListener listener) {
        mOnImageSelectedListener = listener;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The timestamp gives names such as QR_20240101_093000.png, so captures made in different
        // seconds do not overwrite each other.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Wobble");
        // The result of mkdirs is ignored; an existing directory is also fine here.
        mediaStorageDir.mkdirs();
        File f = new File(mediaStorageDir, "QR_" + timeStamp + ".png");
        // The file is exposed through a FileProvider content URI whose authority comes from the
        // application object, not as a raw file path.
        Uri photoUri = FileProvider.getUriForFile(this, BaseApplication.getInstance().getFileProviderPath(), f);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // On KITKAT and below, the read and write grants are also given explicitly to every
        // package that resolves the capture intent.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
        {
            List<ResolveInfo> resInfoList = getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        // The output URI is stored before launch so onActivityResult can read it back, since with
        // EXTRA_OUTPUT the camera writes to that location instead of returning the image in the
        // result.
        GalleryManager.getInstance().setCurrentPhotoPath(photoUri);
        startActivityForResult(intent, Constants.REQUEST_IMAGE_CAPTURE);
    }

    public void bindImage(ImageView imageView, String url) {
        bindImage(imageView, url, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Only URLs containing /thumbnail/ get a retry; for example .../thumbnail/a.jpg is
                // retried as .../original/a.jpg.
                if (url.contains("/thumbnail/")) {
                    Handler handler = getHandler();
                    if (handler != null) {
                        // The retry is posted as a new request rather than started inside the
                        // failing request's callback.
                        handler.post(() -> {
                            // The rewritten URL no longer contains /thumbnail/, because replace
                            // swaps every occurrence, so a second failure does not trigger another
                            // retry.
                            bindImage(imageView, url.replace("/thumbnail/", "/original/"));
                        });
                    }
                }
                // Returning false lets Glide carry on with its normal failure handling for the
                // target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        });
    }

    public void bindImage(ImageView view, String url, RequestListener<Drawable> listener) {

        // With a dead activity or an empty URL nothing is loaded and the view keeps whatever it
        // showed.
        if(!isAlive() || TextUtils.isEmpty(url))
            return;

        com.bumptech.glide.custom.svg.GlideApp.with(this).load(url).listener(listener).transition(DrawableTransitionOptions.withCrossFade()).into(view);
    }

    public void bindImage(ImageView imageView, String url, int defaultRes) {
        bindImage(imageView, url, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Same thumbnail-to-original retry as the plain overload; the retry uses the
                // two-argument overload, so it carries no placeholder.
                if (url.contains("/thumbnail/")) {
                    Handler handler = getHandler();
                    if (handler != null) {
                        handler.post(() -> {
                            bindImage(imageView, url.replace("/thumbnail/", "/original/"));
                        });
                    }
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }, defaultRes);
    }

    public void bindImage(ImageView view, String url, RequestListener<Drawable> listener, int defaultRes) {

        if(!isAlive() || TextUtils.isEmpty(url))
            return;

        Glide.with(this)
                .load(url)
                .listener(listener)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(new RequestOptions().placeholder(defaultRes))
                .into(view);
    }

    public void bindResourceImage(ImageView view, int res) {
        if(!isAlive())
            return;

        com.bumptech.glide.custom.svg.GlideApp.with(this).load(Integer.valueOf(res)).into(view);
    }

    public void bindImageRoundedCorners(ImageView view, String url) {

        if(!isAlive() || TextUtils.isEmpty(url))
            return;

        com.bumptech.glide.custom.svg.GlideApp.with(this)
                .load(url).apply( new RequestOptions()
                .placeholder(R.drawable.default_drawable)
                .transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_quarter)))
            )
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(view);
    }

    public void bindImageRoundedCorners(ImageView view, int res) {

        // Zero or negative IDs are rejected before any request is made.
        if(!isAlive() || res <= 0)
            return;

        com.bumptech.glide.custom.svg.GlideApp.with(this).load(Integer.valueOf(res)).apply( new RequestOptions()
                .placeholder(R.drawable.default_drawable)
                .transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_quarter)))
        ).transition(DrawableTransitionOptions.withCrossFade()).into(view);
    }

    public void openChromeTab(String url, String defaultAddress) {

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(true);
        // Builds a tab with the page title shown and a black toolbar.
        builder.setToolbarColor(ContextCompat.getColor(this, android.R.color.black));
        CustomTabsIntent customTabsIntent = builder.build();

        customTabActivityHelper.initCustomTabs(this, url);
        // The fallback object is handed defaultAddress for when a custom tab cannot be opened.
        CustomTabActivityHelper.openCustomTab(this, customTabsIntent
                , Uri.parse(url)
                , new WebviewFallback(defaultAddress));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the custom-tabs service connection held by the helper, pairing with
        // initCustomTabs in openChromeTab.
        customTabActivityHelper.unbindCustomTabsService();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String mimeType = null;
        Uri returnUri = null;
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1001 is image pick, 1015 audio pick, 1016 trimmed audio, 1002 camera. On
        // cancel or missing data the listener still runs with a null URI and null MIME type.
        if (requestCode == Constants.REQUEST_IMAGE_PICK) {
            if (resultCode == RESULT_OK && data != null) {
                returnUri = data.getData();
                mimeType = data.getType();
            }
            if (mOnImageSelectedListener != null) {
                mOnImageSelectedListener.onImageSelected(returnUri, mimeType);
            } else {
                // Without a registered listener the result goes to the onImageLoaded hook, which
                // subclasses may override.
                onImageLoaded(returnUri, mimeType);
            }
        } else if (requestCode == Constants.REQUEST_AUDIO_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // A picked audio file goes through the trim screen, whose result comes back as 1016.
            startActivityForResult(new Intent(this, MediaTrimActivity.class).putExtra("EXTRA_AUDIO_PATH", data.getData().toString()), Constants.REQUEST_CROP_AUDIO_PICK);
        } else if (requestCode == Constants.REQUEST_CROP_AUDIO_PICK) {
            if (resultCode == RESULT_OK && data != null) {
                returnUri = data.getData();
                mimeType = data.getType();
            }
            // Audio results have no fallback hook; with no listener they are dropped.
            if (mOnImageSelectedListener != null) {
                mOnImageSelectedListener.onAudioSelected(returnUri, mimeType);
            }
        }else if (requestCode == Constants.REQUEST_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                // On KITKAT and below the image is read from the bitmap in the data extra and
                // turned into a URI; on newer versions the URI stored before launch is used.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    if (data == null || data.getExtras() == null) {
                        returnUri = null;
                    } else {
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        returnUri = Utils.getImageUri(this, bitmap);
                    }
                }else{
                    returnUri = GalleryManager.getInstance().getCurrentPhotoPath();
                }
            }

            // The listener receives a URI even when the capture was cancelled, in which case
            // returnUri is still null; the MIME type is always reported as image/jpeg.
            if (mOnImageSelectedListener != null) {
                mOnImageSelectedListener.onImageSelected(returnUri, "image/jpeg");
            } else {
                onImageLoaded(returnUri, "image/jpeg");
            }
        }
    }


    /**
     * Empty hook for subclasses that pick images without registering a listener.
     */
    public void onImageLoaded(Uri uri, String mimeType) {

    }

    public void showOkayAlert(int stringResource) {
        if(!Utils.isAlive(this)){
            return;
        }
        // Resolves the string and shows the alert on the UI thread, so this overload is usable
        // from background threads.
        runOnUiThread(() -> showOkayAlert(getResources().getString(stringResource)));
    }

    public void showDialog(Boolean cancelable, String textResource) {
        showWobbleProgress(false, cancelable, textResource);
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void dispatchSearchIntent(Interfaces.OnImageSelectedListener listener) {
    }

    public void dispatchPickImageIntent(Interfaces.OnImageSelectedListener listener) {
        mOnImageSelectedListener = listener;
        // ACTION_PICK with an image MIME type opens the gallery; the result returns under the
        // image-pick request code.
        Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
        pickImageIntent.setType("image/*");
        startActivityForResult(pickImageIntent, Constants.REQUEST_IMAGE_PICK);
    }

    public void dispatchPickAudioIntent(Interfaces.OnImageSelectedListener listener) {
        mOnImageSelectedListener = listener;
        Intent pickAudioIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickAudioIntent.setType("audio/*");
        // Wrapping the request in a chooser lets the user pick which app supplies the audio file.
        Intent chooser = Intent.createChooser(pickAudioIntent, "Select Audio");
        startActivityForResult(chooser, Constants.REQUEST_AUDIO_PICK);
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void dispatchPatternIntent(Interfaces.OnImageSelectedListener onImageSelectedListener, String category) {
    }

    public void updateProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Silently does nothing when no progress dialog is showing.
                if (mCustomDialogView != null && mCustomDialogView.isShowing()) {

                    // Each view is looked up and null-checked separately, so layouts that contain
                    // only one of them, or neither, still work.
                    ProgressBar progressBar = mCustomDialogView.findViewById(R.id.percentProgress);
                    TextView tvPercent = mCustomDialogView.findViewById(R.id.tvProgress);

                    if(progressBar != null) {
                        progressBar.setProgress(progress); //the percent complete
                    }

                    if(tvPercent != null){
                        // A progress of 42 is shown as 42%.
                        tvPercent.setText(String.valueOf(progress) + "%");
                    }
                }
            }
        });
    }


    public void checkAndShowRatePopup() {

        try {

            if (!isAlive())
                return;

            // The popup is skipped entirely after a crash in the last session or without internet
            // access.
            if (!BaseApplication.getInstance().mCrashedInLastSession
                    && Utils.hasInternetAccess()) {

                // A missing preference reads as -1, which marks a popup that has never been shown.
                int status = DeviceResourceManager.getIntPreferences(this, "PREFF_RATE_STATUS_NEW"
                        , -1);

                // First showing: record the time, set the status to 0, and flag that the ask
                // happened after going live.
                if (status == -1) {

                    //Show RateApp Popup
                    RateAppView rateAppView = new RateAppView(this, -1);
                    rateAppView.show();

                    //Set popup caller status to PostLive & Status to initial
                    DeviceResourceManager.writeToPreferences(this, "PREFF_RATE_LAST_SHOWN_NEW", System.currentTimeMillis());
                    DeviceResourceManager.writeToPreferences(this, "PREFF_RATE_STATUS_NEW", 0);
                    DeviceResourceManager.writeToPreferences(this, "PREFF_RATE_ASKED_AFTER_LIVE", true);

                } else if (status >= 0) {

                    long lastShownTimeStamp = DeviceResourceManager.getLongPreferences(this, "PREFF_RATE_LAST_SHOWN_NEW", 0);
                    // Elapsed milliseconds are divided by 86,400,000 to get days; for example 16
                    // days passes the check, while exactly 15 does not.
                    boolean isEligible = (System.currentTimeMillis() - lastShownTimeStamp) / (1000 * 60 * 60 * 24f) > 15;
                    // A stored status of 1 blocks the popup regardless of elapsed time; a status
                    // below -1 never reaches either branch.
                    isEligible = status != 1 && isEligible;

                    if (isEligible) {

                        //Show RateApp Popup
                        RateAppView rateAppView = new RateAppView(this, -1);
                        rateAppView.show();

                        //Update last shown time & reset status to initial
                        DeviceResourceManager.writeToPreferences(this, "PREFF_RATE_LAST_SHOWN_NEW", System.currentTimeMillis());
                        // Reset to 0 so the next check applies the 15-day rule again from this
                        // showing.
                        DeviceResourceManager.writeToPreferences(this, "PREFF_RATE_STATUS_NEW", 0);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception in the popup flow is logged instead of being allowed to crash the
            // activity.
            BaseApplication.getInstance().logCrashlyticsException(ex);
        }
    }
}
