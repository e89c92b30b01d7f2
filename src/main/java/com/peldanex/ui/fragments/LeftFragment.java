/*
 * Fragment that shows the drawer built by LeftDrawerView and forwards refresh requests to it. The
 * view is created once and reused across onCreateView calls, and until the first call the refresh
 * methods do nothing.
 */
package com.peldanex.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class LeftFragment extends Fragment {


    private View           mView;
    private LeftDrawerView mLeftDrawerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A reused view is first detached from its old container, since a View may have only one
        // parent.
        if (mView == null) {
            mLeftDrawerView = new LeftDrawerView(getActivity());
            mView = mLeftDrawerView.getPopulatedView();
        } else {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        }
        return mView;
    }

    public void refresh() {
        if (null != mLeftDrawerView) {
            mLeftDrawerView.refresh();
        }
    }

    public void refreshBackground(boolean render) {
        if (null != mLeftDrawerView) {
            mLeftDrawerView.refreshBackground(render);
        }
    }

}
