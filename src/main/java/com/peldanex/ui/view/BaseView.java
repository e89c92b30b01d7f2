/*
 * Abstract base for editing views hosted by a BaseActivity and a BaseFragment. The constructor
 * caches the activity, fragment, inflater, task id, application and an executor from
 * WobbleThreadPool, and the class holds zoom and pan flags that the setters and toggles change.
 * Most hooks, such as reset, undo, redo, saveShare, applyFilter and the lifecycle callbacks, are
 * empty defaults. getPopulatedView must be implemented, and the default back handling only closes
 * the fragment's second bottom slider.
 */
package com.peldanex.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.peldanex.R;
import com.peldanex.application.BaseApplication;
import com.peldanex.gl.anim.WobbleGLView;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.managers.WobbleThreadPool;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.fragments.BaseFragment;
import com.peldanex.util.anim.CustomAnim;
import com.peldanex.util.enums.TouchMode;

import java.util.concurrent.ExecutorService;

public abstract class BaseView extends LinearLayout implements View.OnClickListener {

    private AlertDialog alertDialog;
    protected BaseApplication mAppState;

	protected View mViewReference;
    protected boolean mZoom;
    protected boolean mPan;
    protected int taskId;
    protected BaseActivity mContext;
    protected BaseFragment mFragment;
	protected LayoutInflater mInflater;
    protected ExecutorService mExecutor;

	public BaseView(Context context, BaseFragment fragment) {
		this(context, fragment, null, 0);
	}

    public BaseView(Context context, BaseFragment fragment, AttributeSet attrs) {
		this(context, fragment, attrs, 0);
	}

    public BaseView(Context context, BaseFragment fragment, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be a BaseActivity, since any other Context makes this cast throw
		// ClassCastException.
		mContext = (BaseActivity) context;
		mFragment = fragment;
		mInflater = LayoutInflater.from(mContext);
        // The task id of the hosting activity is read once here.
        taskId = mContext.getTaskId();
        mAppState = BaseApplication.getInstance();
        mExecutor = WobbleThreadPool.getSingleThreadExecuter();
	}

    public void setBitmap(Bitmap bitmap) {

    }

    public abstract View getPopulatedView();

    public View getOverlappingView() {
        return null;
    }

    public boolean isPan(){
        return mPan;
    }

    public boolean isZoomMode(){
        return mZoom ;
    }

	public void info(){

    }

    public boolean onBackPressed() {
        // Returns true only when the slider exists and is visible, after starting its hide
        // animation, and false when nothing was consumed; mFragment must be non-null.
        if (mFragment.getBottomToolbarSlider2() != null && mFragment.getBottomToolbarSlider2().getVisibility() == VISIBLE) {
            CustomAnim.hideSlider2(mFragment);
            return true;
        }
        return false;
    }

    public void setDefaultPage(String page) {

    }

    public void setPan(boolean isPan) {mPan = isPan;}

    public void setGLView(WobbleGLView glView) {

    }

    public void setIsZoom(boolean isZoom) {
        mZoom = isZoom;
    }

    /**
     * The default screen name comes from the ga_wobble string resource.
     */
    public String getScreenName() {
        return mContext.getResources().getString(R.string.ga_wobble);
    }

    public TouchMode getTouchMode(){
        return null;
    }

    public TouchMode getDefaultTouchMode() {
	    return null;
    }

    public void reset() {

	}

    public void undo() {

	}

	public void saveShare() {

	}

    public void upload() {

    }

	public boolean showHideLayer() {
		return false;
	}

    public boolean isSaved() {
	    return true;
    }

    public void notifyOnResume(boolean isResumed) { }

    /**
     * The default does no work and reports completion at once, and a null listener is skipped.
     */
    public void updateResultBitmap(boolean shouldTrackorCancel, Interfaces.iProcessingCompleteListener listener) {
        if (listener != null) {
            listener.onProcessingCompleted();
        }
    }

    public void applyFilter() { }

    public void redo() {
    }

    @Override
    public void onClick(View v) {

    }

    public boolean enableErase() { return false; }

    public boolean togglePlayPause() { return false; }

    /**
     * Flips the flag returned by isZoomMode, and togglePan does the same for isPan.
     */
    public void toggleZoom(){
        mZoom = !mZoom;
    }

    public void togglePan(){
        mPan = !mPan;
    }

    public void onDestroy() { }

    public void onPause() { }
}
