/*
 * Lets the user choose a photo from a recents tab, a search tab or the system image picker, then
 * hands it to cropping and editing. A chosen Uri is resolved to a file path. The image is decoded
 * off the main thread within the maximum supported resolution and rotated to match the orientation
 * read for that path. It is then stored as the application-wide current bitmap before CropActivity
 * opens. When cropping returns OK, the cropped bitmap becomes the current bitmap, EditorActivity
 * is started and this screen finishes. Storage permission results arrive through the event bus
 * while the activity is started, and the launchAlbum flag decides whether they open the picker or
 * go to the visible tab.
 */
package com.peldanex.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.gl.OpenGlUtils;
import com.peldanex.gl.util.ResolutionConstants;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.managers.BitmapUtils;
import com.peldanex.managers.SDCardManager;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.actionbar.ActionBarSearch;
import com.peldanex.ui.fragments.AppBaseFragment;
import com.peldanex.ui.fragments.BaseFragment;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.ui.fragments.PhotoAlbumFragment;
import com.peldanex.ui.fragments.PhotoSearchFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.peldanex.util.Events;
import com.peldanex.util.FileUtils;
import com.peldanex.util.FontUtils;
import com.peldanex.util.ForceUpdateChecker;
import com.peldanex.util.WobbleEventBus;
import com.peldanex.util.ads.AdLoader;
import com.peldanex.util.constants.Constants;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoActivity extends BaseActivity implements View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener,
        PurchaseManager.PurchaseListener , ForceUpdateChecker.OnUpdateNeededListener {

    static {
        // Lets AppCompat inflate vector drawables referenced from resources, applied once when the
        // class is loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Set by the album tab just before it asks for storage permission, and read and reset by
     * storagePermissionChanged, so a permission event opens the picker only when the album tab
     * asked for it.
     */
    private boolean launchAlbum = false;
    private PhotoAlbumFragment photoAlbumFragment;
    private PhotoSearchFragment photoSearchFragment;
    /**
     * The tab fragment last committed by changeTabFragment; handleClick uses it to ignore a tap on
     * the tab already shown, and showSelected uses it to pick the highlight.
     */
    private BaseFragment mCurrentFragment;
    private TextView tvActionAlbum;
    private TextView tvActionRecents;
    private TextView tvActionSearch;

    /**
     * Shared by both tab fragments and the system picker; every successful path stores a bitmap as
     * the application's current bitmap and starts CropActivity with REQUEST_CROP.
     */
    private Interfaces.OnImageSelectedListener onImageSelectedListener = new Interfaces.OnImageSelectedListener() {

        @Override
        public void onImageSelected(final Uri imageUri, String drawableId) {
            if(imageUri != null) {
                // Both slots are cleared before loading so the crop screen can never pick up an
                // image from an earlier selection.
                WobbleApplication.getInstance().setCurrentBitmap(null);
                WobbleApplication.getInstance().setCroppedBitmap(null);
                // The dialog stays up while the image is decoded; both exits below, an empty path
                // and the posted result, hide it again.
                showDialog(false);
                // A Uri that can't be resolved to a file path ends the selection here with nothing
                // loaded.
                final String path = FileUtils.getPath(WobbleApplication.getInstance(), imageUri);
                if (TextUtils.isEmpty(path)) {
                    hideDialog();
                    return;
                }
                // Decoding and rotation run on the executor; only the dialog and the activity
                // launch are posted back to the main thread through handler.
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapUtils.getBitmapFromPath(path, ResolutionConstants.MAX_SUPPORTED_RESOLUTION_WIDTH, ResolutionConstants.MAX_SUPPORTED_RESOLUTION_HEIGHT);
                        final Bitmap actualBitmap = rotateImage(bitmap, path);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideDialog();
                                // A failed decode leaves a null bitmap, so the dialog is dismissed
                                // and the user stays on this screen.
                                if (actualBitmap != null) {
                                    WobbleApplication.getInstance().setCurrentBitmap(actualBitmap);
                                    Intent cropEditor = new Intent(PhotoActivity.this, CropActivity.class);
                                    startActivityForResult(cropEditor, Constants.REQUEST_CROP);
                                }
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap mBitmap) {
            if(mBitmap != null) {
                WobbleApplication.getInstance().setCurrentBitmap(null);
                WobbleApplication.getInstance().setCroppedBitmap(null);
                hideDialog();
                if(mBitmap != null) {
                    WobbleApplication.getInstance().setCurrentBitmap(mBitmap);
                    Intent cropEditor = new Intent(PhotoActivity.this, CropActivity.class);
                    startActivityForResult(cropEditor, Constants.REQUEST_CROP);
                }
            }
        }
    };

    /**
     * Routes taps from the tab views, the navigation menu and the toolbar by id. The search and
     * recents tabs do nothing when their fragment is already current; the album tab changes no
     * fragment and only asks for storage permission.
     */
    private void handleClick(int id) {
        switch (id) {
            case R.id.action_search:
                if(!(mCurrentFragment instanceof PhotoSearchFragment)) {
                    // The search fragment is created once and reused on later switches back to
                    // this tab.
                    if(photoSearchFragment == null) {
                        photoSearchFragment = new PhotoSearchFragment();
                    }
                    photoSearchFragment.setOnImageSelectionListener(onImageSelectedListener);
                    changeTabFragment(photoSearchFragment);
                    loadAds();
                }
                break;
            case R.id.btnSettings:
                finish();
                break;
            case R.id.action_album:
                // Must be set before the request, because the permission event handler reads it to
                // decide what to do.
                launchAlbum = true;
                requestStoragePermission();
                showSelected();
                break;
            case R.id.action_recents:
                if(!(mCurrentFragment instanceof PhotoAlbumFragment)) {
                    if(photoAlbumFragment == null) {
                        photoAlbumFragment = new PhotoAlbumFragment();
                    }
                    photoAlbumFragment = new PhotoAlbumFragment();
                    photoAlbumFragment.setOnImageSelectionListener(onImageSelectedListener);
                    changeTabFragment(photoAlbumFragment);
                    loadAds();
                }
                break;
        }
    }

    /**
     * Opens the update URL with ACTION_VIEW in a new task; a failure such as no app able to handle
     * the URL is only printed, and the user stays here.
     */
    private void redirectStore(String updateUrl) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns the bitmap turned by the orientation read for the path, taken as degrees by
     * postRotate. With 90 on a 4000x3000 bitmap, the result is a new 3000x4000 bitmap. A zero
     * orientation or an IOException returns the input unchanged, and a null input returns null.
     */
    private Bitmap rotateImage(Bitmap bitmap, String path) {
        if (bitmap == null) return null;

        Bitmap rotatedBitmap = bitmap;
        try {
            // Encoding with '/' allowed escapes characters such as spaces in the path while
            // keeping its separators, so it parses as a Uri.
            int orientation = OpenGlUtils.getImageOrientation(WobbleApplication.getInstance(), Uri.parse(Uri.encode(path, "/")));

            if (orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The source is recycled only after the rotated copy exists, so the caller must
                // use the returned bitmap and never the one it passed in.
                bitmap.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotatedBitmap;
    }

    /**
     * Gives the current fragment's tab the rounded background and clears the other two; a current
     * fragment of any other type, or null, leaves every background as it was.
     */
    private void showSelected() {
        if(mCurrentFragment instanceof PhotoAlbumFragment) {
            tvActionRecents.setBackgroundResource(R.drawable.rounded_corner);
            tvActionSearch.setBackgroundResource(android.R.color.transparent);
            tvActionAlbum.setBackgroundResource(android.R.color.transparent);
        } else if(mCurrentFragment instanceof PhotoSearchFragment) {
            tvActionSearch.setBackgroundResource(R.drawable.rounded_corner);
            tvActionRecents.setBackgroundResource(android.R.color.transparent);
            tvActionAlbum.setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * Asks Play services to install or update the security provider; a repairable failure requests
     * an error dialog for its status code, and missing Play services is only logged.
     */
    private void updateAndroidSecurityProvider() {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), this, 0);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "Google Play Services not available.");
        }
    }

    /**
     * The fragment is added over the content frame, not replaced, and pushed on the back stack
     * under its class name. mCurrentFragment is set only after the commit, so when commit throws
     * IllegalStateException and the transaction is dropped, the tab stays as it was.
     */
    public void changeTabFragment(AppBaseFragment hFragment) {
        // The class name is used both as the fragment tag and as the back-stack entry name.
        String name = hFragment.getClass().getName();
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, hFragment, name);
            transaction.addToBackStack(name);
            transaction.commit();
            mCurrentFragment = (BaseFragment) hFragment;
            showSelected();
        } catch (IllegalStateException e) {
            //do nothing
        }
    }

    /**
     * Needs the activity_gallery layout already set, because it looks up the toolbar and the three
     * tab views, then opens the recents tab as the starting tab.
     */
    public void loadHome() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetsRelative(0, 0);
        toolbar.setVisibility(View.VISIBLE);
        // This calls the class's own overload below, which adds an ActionBarSearch view to the
        // toolbar.
        setActionBar(toolbar);

        tvActionRecents = findViewById(R.id.action_recents);
        tvActionSearch = findViewById(R.id.action_search);
        tvActionAlbum = findViewById(R.id.action_album);
        FontUtils.setFont(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvActionRecents, tvActionSearch, tvActionAlbum);

        tvActionSearch.setOnClickListener(this);
        tvActionRecents.setOnClickListener(this);
        tvActionAlbum.setOnClickListener(this);
        // Opening recents here commits the first fragment and sets the first tab highlight.
        handleClick(R.id.action_recents);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == Constants.REQUEST_CROP) {
            Bitmap currentBitmap = WobbleApplication.getInstance().getCurrentBitmap();
            if(currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }
            if(resultCode == Activity.RESULT_OK) {
                WobbleApplication.getInstance().setMaskBitmap(null);
                // The cropped bitmap must be moved into the current slot before its own slot is
                // cleared, or the application would hold no reference to it.
                WobbleApplication.getInstance().setCurrentBitmap(WobbleApplication.getInstance().getCroppedBitmap());
                WobbleApplication.getInstance().setCroppedBitmap(null);
                Intent editorIntent = new Intent(this, EditorActivity.class);
                // With these flags, an editor instance already in the task is brought forward
                // instead of a second one being stacked.
                editorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                editorIntent.putExtras(EditFragment.getBundle(null, -1));
                startActivity(editorIntent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        AdLoader.getInstance().incrementBackClickCounter();;
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        handleClick(v.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        loadHome();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Temporary files are deleted on a separate thread so that disk work does not
                // block the main thread during destruction.
                SDCardManager.getInstance().deleteTemp();
            }
        }).start();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        handleClick(item.getItemId());
        return false;
    }

    @Override
    public void onPurchaseFinished(int purchases) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with onStop, so permission events are delivered only while the
        // activity is started.
        WobbleEventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WobbleEventBus.getDefault().unregister(this);
    }

    @Override
    public void onUpdateNeeded(final String updateUrl, String title, String message) {
        if(isAlive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    redirectStore(updateUrl);
                }
            });

            builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public void setActionBar(Toolbar toolbar) {
        ActionBarSearch actionBarSearch = new ActionBarSearch(this, this,false);
        toolbar.addView(actionBarSearch);
    }

    /**
     * Runs on the main thread. If the album tab triggered the request, a grant opens the system
     * picker with the shared listener and a denial does nothing; otherwise the event goes to the
     * current fragment. The flag is reset either way, so one album tap opens the picker at most
     * once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void storagePermissionChanged(Events.StoragePermissionEvent storagePermissionEvent) {
        if(launchAlbum) {
            if(storagePermissionEvent.isGranted()) {
                dispatchPickImageIntent(onImageSelectedListener);
            }
        } else {
            if (mCurrentFragment != null) {
                mCurrentFragment.storagePermissionChanged(storagePermissionEvent);
            }
        }
        launchAlbum = false;
    }

    private void loadAds() {
    }
}
