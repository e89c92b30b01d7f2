package com.peldanex.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.managers.SDCardManager;
import com.peldanex.managers.WobbleThreadPool;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.actionbar.ActionBarEdit;
import com.peldanex.ui.fragments.AppBaseFragment;
import com.peldanex.ui.fragments.BaseFragment;
import com.peldanex.ui.view.stickers.Overlay;
import com.peldanex.util.Utils;
import com.peldanex.util.constants.UrlConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * Base of every screen: hosts one fragment in R.id.content_frame, opens the pro page, downloads
 * overlay assets and bitmaps off the main thread, and tells the screen on each resume.
 */
public abstract class BaseActivity extends AppBaseActivity {

    protected AppBaseFragment mFragment;
    protected BaseFragment mCurrentFragment;
    protected boolean purchaseStatus;
    protected LayoutInflater mInflater;
    protected ExecutorService executorService = WobbleThreadPool.getThreadExecuter(2);
    protected Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        purchaseStatus = PurchaseManager.getInstance().isPremium();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WobbleApplication.getInstance().setLastClassName(getLocalClassName());
        notifyOnResume();
    }

    @Override
    public void changeFragment(AppBaseFragment fragment) {
        changeFragment(fragment, "", false);
    }

    /**
     * Replaces the fragment in R.id.content_frame; an empty tag becomes the class name.
     */
    public void changeFragment(Fragment fragment, String tag, boolean addToBackStack) {
        if (fragment instanceof AppBaseFragment) {
            mFragment = (AppBaseFragment) fragment;
        }
        if (TextUtils.isEmpty(tag)) {
            tag = fragment.getClass().getName();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    public void setCurrentFragment(BaseFragment fragment) {
        mCurrentFragment = fragment;
    }

    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    protected void addLeftDrawer() {
    }

    public void closeDrawer() {
    }

    public void hideLeftDrawer() {
    }

    public void openLeftDrawer() {
    }

    public void setDrawerMode(int lockMode) {
    }

    public void launchProPage() {
        if (Utils.hasInternetAccess()) {
            Intent i = new Intent(this, GenericActivity.class);
            i.putExtra("bundle_key_deeplink", R.id.ProPage);
            startActivityForResult(i, 1011);
        } else {
            showNetworkErrorAlert();
        }
    }

    /**
     * Shows the editor's export and help buttons once each: first the export hint, then the help
     * hint.
     */
    public void showShareAndUploadCoachmark(ActionBarEdit actionBarEdit, int viewStatus) {
        Toast.makeText(this, viewStatus == 0 ? R.string.coachmark_export : R.string.coachmark_help, Toast.LENGTH_LONG).show();
    }

    /**
     * Downloads the overlay's url into the overlay folder of its kind (video, element or audio)
     * unless it is there already, then reports the local path on the main thread.
     */
    public void downloadOverlay(Overlay overlay, int uiType, Interfaces.OnVideoDownloadListener listener) {
        showDialog(false);
        String folder = uiType == 0 ? "overlay" : uiType == 1 ? "png" : "audio";
        // The last segment may hold an encoded folder ("audio%2Fau_3.mp3"): only its file name is kept.
        String fileName = new File(Uri.parse(overlay.getUrl()).getLastPathSegment()).getName();
        String path = SDCardManager.getInstance().getOverlayFilePath(folder, fileName);
        if (path != null) {
            listener.onVideoDownloaded(path);
            return;
        }
        executorService.submit(() -> {
            File tmp = SDCardManager.getInstance().createOverlayFile(folder, fileName, true);
            File file = SDCardManager.getInstance().createOverlayFile(folder, fileName, false);
            try (InputStream in = new URL(UrlConstants.getUrl(overlay.getUrl())).openStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
            } catch (Exception e) {
                tmp.delete();
                handler.post(() -> listener.onErrorResponse(new VolleyError(e)));
                return;
            }
            tmp.renameTo(file);
            handler.post(() -> listener.onVideoDownloaded(file.getAbsolutePath()));
        });
    }

    /**
     * Fetches and decodes the image at url off the main thread; the result comes back on it.
     */
    public void downloadBitmap(String url, Interfaces.OnBitmapRetrieved listener) {
        executorService.submit(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) throw new IllegalArgumentException("not an image: " + url);
                handler.post(() -> listener.onSuccessfulResponse(bitmap));
            } catch (Exception e) {
                handler.post(() -> listener.onErrorResponse(new VolleyError(e)));
            }
        });
    }
}
