/*
 * Base for fragments hosted by an AppBaseActivity: onCreate stores the host, the application
 * singleton and a layout inflater, and onActivityCreated takes the host again and caches its
 * resources. The other hooks do nothing or return defaults, so subclasses override only what they
 * need, and back presses go to the host.
 */
package com.peldanex.ui.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.peldanex.application.BaseApplication;
import com.peldanex.ui.activities.AppBaseActivity;
import com.peldanex.util.Utils;

public abstract class AppBaseFragment extends Fragment {
    protected Resources mResources;
    protected BaseApplication mAppState;

    /**
     * Stays -1 until onCreate replaces it with this fragment's hash code.
     */
    protected int mFragmentTaskId = -1;
    protected AppBaseActivity mContext;
    protected LayoutInflater mInflater;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the host activity isn't an AppBaseActivity.
        mContext = (AppBaseActivity) getActivity();
        mResources = mContext.getResources();
    }

    public void onBackPressed() {
        mContext.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentTaskId = hashCode();
        mContext = (AppBaseActivity) getActivity();

        mAppState = BaseApplication.getInstance();
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public String getScreenName() {
        return "Others";
    }

    /**
     * Does nothing unless a subclass overrides handleScreenPause.
     */
    public void pauseAnimation() {
        handleScreenPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void notifyOnResume(boolean forceRefresh) {
    }

    public void refresh() {
    }

    public void handleScreenPause() {
    }

    /**
     * Hides the soft keyboard tied to the given view before the host handles the back press.
     */
    public void onBackPressed(View view) {
        Utils.hideSoftKeyboard(mContext, view);
        mContext.onBackPressed();
    }

    public boolean isParent() {
        return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
