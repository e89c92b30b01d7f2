/*
 * Shows a fixed list of seven tutorial entries in a vertical list under a generic action bar
 * titled from the video_tutorials string. The entries are rebuilt by getItems on each
 * onCreateView, and the fragment acts as the adapter's item callback, forwarding holder creation
 * and binding to a TutorialItemView. The ad loaded in onCreateView is cancelled in onDestroyView
 * under the same class-name key.
 */
package com.peldanex.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.peldanex.R;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.actionbar.ActionBarGeneric;
import com.peldanex.ui.activities.ViewPagerAdapter;
import com.peldanex.ui.view.TutorialItemView;
import com.peldanex.util.adapter.HeaderRecyclerAdapter;
import com.peldanex.util.ads.AdLoader;
import com.peldanex.util.analytics.FirebaseAnalyticsManager;

import java.util.ArrayList;

public class TutorialFragment extends BaseFragment implements Interfaces.IAddListItemView {

    private TextView tvEmptyContent;
    private HeaderRecyclerAdapter mAdapter;
    private ActionBarGeneric actionBar;
    private Toolbar mToolBar;
    /**
     * Container that AdLoader fills when ads are enabled.
     */
    private LinearLayout llAdView;

    private TutorialItemView mDraftItemView;
    /**
     * Backs the adapter; an index here is the position the adapter binds.
     */
    private ArrayList<ViewPagerAdapter.Item> mArrlistAnimItems;
    private RecyclerView mRecyclerView;

    public TutorialFragment() {

    }

    /**
     * Each Item gets a string, a raw or drawable resource, a title string resource and a
     * description string resource; the order added is the order shown.
     */
    private ArrayList<ViewPagerAdapter.Item> getItems() {
        ArrayList<ViewPagerAdapter.Item> items = new ArrayList<>();
        items.add(new ViewPagerAdapter.Item("7mBjl4MkyfM", R.raw.info_motion,R.string.string_wobble, R.string.onboard_desc_motionart));
        items.add(new ViewPagerAdapter.Item("2sPCFqMSjr0", R.raw.info_overlay,R.string.string_blend_overlay, R.string.info_overlay));
        items.add(new ViewPagerAdapter.Item("v10ZtmzkQB8", R.drawable.onboard1,R.string.string_animate, R.string.info_motion));
        items.add(new ViewPagerAdapter.Item("moM3fr7eEZk", R.raw.info_geometry_drawable, R.string.string_geometry, R.string.purchase_desc_5));
        items.add(new ViewPagerAdapter.Item("ghT9PV_c-ME", R.raw.info_glitch, R.string.string_glitch, R.string.glitch_info));
        items.add(new ViewPagerAdapter.Item("v-Z4bvY2dVU", R.raw.draft_image_3, R.string.string_fx, R.string.camerafx_info));
        items.add(new ViewPagerAdapter.Item("JQD-gtptlHc",R.raw.info_elements, R.string.string_elements, R.string.onboard_desc_motionart));
        return items;
    }

    private void updateView(){
        // getItems always returns seven entries, so on the paths shown the list branch is the one
        // taken.
        if(mArrlistAnimItems != null && mArrlistAnimItems.size() > 0){
            tvEmptyContent.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

            // The adapter is built once and bound to this fragment. Later calls update its
            // count and attach it to the current list.
            if(mAdapter == null){
                mAdapter = new HeaderRecyclerAdapter();
                mAdapter.setParamaters(getCount(),this);
                mRecyclerView.setAdapter(mAdapter);
            }else {
                mAdapter.updateAdapterCount(getCount());
                // Attached every time, so a RecyclerView inflated again after view recreation gets
                // the surviving adapter.
                mRecyclerView.setAdapter(mAdapter);
            }
        }else {
            tvEmptyContent.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }

    }

    private boolean exclude(int position){
        return false;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return mDraftItemView.createViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses view type 0, so one TutorialItemView factory serves all holders.
        return 0;
    }

    public int getCount() {
        if(mArrlistAnimItems != null) return mArrlistAnimItems.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(int pos, final RecyclerView.ViewHolder holder) {
        // Positions at or past the list size bind nothing.
        if(pos < mArrlistAnimItems.size()) {
            mDraftItemView.populateView(holder, mArrlistAnimItems.get(pos), pos);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        mView = inflater.inflate(R.layout.tutorial_fragment, container, false);
        mRecyclerView = (RecyclerView)mView.findViewById(R.id.recyclerView);
        tvEmptyContent = (TextView) mView.findViewById(R.id.tvEmptyContent);
        // Built with only the context and this fragment, unlike the draft view, which takes a
        // second listener.
        mDraftItemView = new TutorialItemView(mContext, this);
        // A fresh list on every view creation, so nothing carries over between views.
        mArrlistAnimItems = getItems();
        mToolBar = (Toolbar)mView.findViewById(R.id.toolbar);
        llAdView = (LinearLayout)mView.findViewById(R.id.llAdView);

        mToolBar.setVisibility(View.VISIBLE);
        // The title comes from the video_tutorials string resource.
        actionBar = new ActionBarGeneric(mContext, mContext.getResources().getString(R.string.video_tutorials));
        mToolBar.setContentInsetsAbsolute(0, 0);
        mToolBar.addView(actionBar);


        updateView();
        FirebaseAnalyticsManager.getInstance().setFirebaseAnalyticsScreenName(mContext,"TutorialScreen");
        // Loaded only when ads are enabled; the class name is the key onDestroyView cancels with.
        if(PurchaseManager.getInstance().isAdEnabled())
            AdLoader.getInstance().load(mContext, llAdView, TutorialFragment.class.getName(), "home");
        return mView;
    }


    @Override
    public void onDestroyView(){
        super.onDestroyView();
        AdLoader.getInstance().cancelAdRequest(TutorialFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
