/*
 * Fragment base for a BaseActivity host that adds overlay, ad-removal, snackbar and image helpers.
 * onCreate also takes an executor from WobbleThreadPool, onActivityCreated calls initUiFirstTime
 * once the host is known, and onCreateView registers the fragment as the host's current one. Each
 * onResume rebuilds the action bar through setActionBar, and each onPause runs handleScreenPause.
 * Subclasses fill in the empty hooks and must assign mOverlapLayout and llAdView themselves, since
 * nothing here does.
 */
package com.peldanex.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.peldanex.R;
import com.peldanex.application.BaseApplication;
import com.peldanex.application.WobbleApplication;
import com.peldanex.managers.WindowCallbacks;
import com.peldanex.managers.WobbleThreadPool;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.util.Events;
import com.peldanex.util.constants.Constants;
import com.google.android.material.snackbar.Snackbar;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;

public class BaseFragment extends AppBaseFragment {

  protected ExecutorService mExecutor;
  /**
   * Hides AppBaseFragment's mContext; both are set from getActivity(), but methods inherited from
   * AppBaseFragment still read the parent's field.
   */
  protected BaseActivity mContext;
  protected View mView;
  protected LinearLayout mActionBarLayout = null;
  protected LinearLayout mOverlapLayout;
  /**
   * Null unless the context passed to onAttach implements FragmentNavigation.
   */
  FragmentNavigation mFragmentNavigation;
  protected LinearLayout llAdView;

  /**
   * Called from notifyOnResume: once the user is premium, any ad views in llAdView are dropped; a
   * null llAdView is skipped.
   */
  private void checkAndRemoveAds() {
    if (llAdView != null && PurchaseManager.getInstance().isPremium()) {
      llAdView.removeAllViews();
    }
  }

  /**
   * Wraps whatever callback the window has now, so each call adds one more layer around the
   * previous one.
   */
  public void addWindowCallback() {
    Window.Callback oldCallback = mContext.getWindow().getCallback();
    WindowCallbacks newCallback = new WindowCallbacks(oldCallback);
    mContext.getWindow().setCallback(newCallback);
  }

  public void bindImage(ImageView imageView, String url) {
    mContext.bindImage(imageView, url);
  }

  protected void changeFragment(BaseFragment fragment) {
    if (mContext != null) {
      mContext.changeFragment(fragment, "", false);
    }
  }

  protected void scrollToTop() {
  }

  /**
   * Replaces the parent's call to the host's onBackPressed: here the host is told that the back
   * task completed instead.
   */
  public void onBackPressed() {
    mContext.onBackPressTaskCompleted();
  }

  public void onImageLoaded(Uri uri) {
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // super.onActivityCreated already set the parent's fields; this sets the BaseActivity-typed
    // field so initUiFirstTime can use it.
    mContext = (BaseActivity) getActivity();
    mResources = mContext.getResources();
    initUiFirstTime();
  }

  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof FragmentNavigation) {
      mFragmentNavigation = (FragmentNavigation) context;
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mFragmentTaskId = hashCode();
    // super.onCreate casts the same activity to AppBaseActivity, so the host must pass both casts.
    mContext = (BaseActivity) getActivity();

    mAppState = BaseApplication.getInstance();
    mExecutor = WobbleThreadPool.getSingleThreadExecuter();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Registered on every view creation, so the host's current fragment is the one whose view was
    // built last.
    mContext.setCurrentFragment(this);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  public void initUiFirstTime() {
  }

  public void notifyItemChanged(int position) {
  }

  public void notifyItemRemoved(int position) {
  }

  @Override public void onPause() {
    super.onPause();

    handleScreenPause();
  }

  @Override public void onResume() {
    super.onResume();
    setActionBar();
  }

  public void setActionBar() {
  }

  public void setActionBar(LinearLayout actionBar) {
  }

  public Toolbar getTopToolbar() {
    return null;
  }

  public Toolbar getBottomToolbar() {
    return null;
  }

  public Toolbar getBottomToolbarSlider() {
    return null;
  }

  public Toolbar getBottomToolbarSlider2() {
    return null;
  }

  public View getDummyView() {
    return null;
  }

  public LinearLayout getActionBar() {
    return mActionBarLayout;
  }

  public View getOverlayView() {
    return mOverlapLayout;
  }

  public void resetBackgroundSliderColor() {

  }

  public void onBGImageSelected(Bitmap image, boolean notify) {

  }

  public boolean showMedals() {
    return false;
  }

  public void removeOverlapView() {
    mOverlapLayout.removeAllViews();
  }

  /**
   * Detaches v from any former parent first, because adding a view that still has a parent throws
   * IllegalStateException.
   */
  public void setZoomableOverlapView(View v) {
    if (v != null && v.getParent() != null) {
      ((ViewGroup) (v.getParent())).removeView(v);
    }
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    v.setLayoutParams(layoutParams);
    // These RelativeLayout params mean mOverlapLayout is expected to sit in a RelativeLayout,
    // where it is stretched to fill its parent.
    RelativeLayout.LayoutParams layoutParams1 =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

    mOverlapLayout.setLayoutParams(layoutParams1);
    mOverlapLayout.addView(v);
  }

  public void setOverlapView(View v) {

    if (v != null && v.getParent() != null) {
      ((ViewGroup) (v.getParent())).removeView(v);
    }
    RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // The overlay is centered in its parent.
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    mOverlapLayout.setLayoutParams(layoutParams);
    mOverlapLayout.addView(v);
  }

  @Override public void notifyOnResume(boolean forceRefresh) {
    super.notifyOnResume(forceRefresh);
    checkAndRemoveAds();
  }

  public void setDefaultPage(String pageNo) {
  }

  public void onLoginChanged() {
  }

  public void storagePermissionChanged(Events.StoragePermissionEvent event) {

  }

  protected void showSnackbarSettings(String message, int duration) {
    Snackbar snackbar = Snackbar.make(mContext.getCoordinatorLayout(), message, duration);
    snackbar.setAction(R.string.settings, new View.OnClickListener() {

      @Override public void onClick(View v) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        // The result comes back to this fragment's onActivityResult under
        // PERMISSIONS_REQUEST_CODE_SETTINGS.
        startActivityForResult(intent, Constants.PERMISSIONS_REQUEST_CODE_SETTINGS);
      }
    });

    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
    // Lets long permission messages wrap to up to five lines.
    if (textView != null) textView.setMaxLines(5);

    // Color.alpha(0) is 0, so the action button's background becomes fully transparent.
    snackbar.getView().findViewById(R.id.snackbar_action).setBackgroundColor(Color.alpha(0));
    snackbar.show();
  }

  public void bindImage(ImageView imageView, int id) {
    mContext.bindResourceImage(imageView, id);
  }

  /**
   * Returns null when the stream can't be opened or its bytes don't decode to an image;
   * try-with-resources closes the stream either way.
   */
  public Bitmap getBitmap(Uri uri) {
    Bitmap mBitmap = null;
    try (InputStream inputStream = WobbleApplication.getInstance().getContentResolver().openInputStream(uri)) {
      mBitmap = BitmapFactory.decodeStream(inputStream);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return mBitmap;
  }

  public interface FragmentNavigation {
    public void pushFragment(Fragment fragment);
  }
}
