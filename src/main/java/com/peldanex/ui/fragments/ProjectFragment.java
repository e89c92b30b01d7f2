/*
 * Lists the saved draft animation items in a two-column grid, or an empty-state text when there
 * are none. The fragment is the adapter's item callback: HeaderRecyclerAdapter asks it for view
 * holders and bindings, and it forwards both to a DraftItemView built with this fragment as
 * listener. Delete, insert and update callbacks change mArrlistAnimItems in place and then notify
 * the adapter, so the list and the adapter count must change together. onStop unregisters from the
 * event bus and sets isPaused, so the next onStart reloads the drafts and rebuilds the view. A
 * storage permission grant arriving on the bus opens PhotoActivity.
 */
package com.peldanex.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.peldanex.R;
import com.peldanex.dbhelper.WobbleHelper;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.managers.WobbleScrollListener;
import com.peldanex.models.AnimItem;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.actionbar.ActionBarHome;
import com.peldanex.ui.activities.PhotoActivity;
import com.peldanex.ui.view.DraftItemView;
import com.peldanex.util.Events;
import com.peldanex.util.FontUtils;
import com.peldanex.util.WobbleEventBus;
import com.peldanex.util.adapter.HeaderRecyclerAdapter;
import com.peldanex.util.ads.AdLoader;
import com.peldanex.util.analytics.FirebaseAnalyticsManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class ProjectFragment extends BaseFragment implements Interfaces.IAddListItemView, Interfaces.ContentChangeListener, View.OnClickListener{
   
    private TextView tvEmptyContent;
    private HeaderRecyclerAdapter mAdapter;
    private ActionBarHome actionBar;
    private Toolbar mToolBar;
    /**
     * Read only in onCreateView; while true the toolbar is shown and holds an ActionBarHome.
     */
    private boolean mShowActionbar = true;

    private DraftItemView mDraftItemView;
    /**
     * Backs the adapter, so an index here is the adapter position passed to onBindViewHolder and
     * to the content callbacks.
     */
    private ArrayList<AnimItem> mArrlistAnimItems;
    private RecyclerView mRecyclerView;
    /**
     * Kept so that updateView can remove the previous listener before adding a new one; without
     * that, each reload would stack another listener on the RecyclerView.
     */
    private WobbleScrollListener mScrollListener;

    /**
     * Last position reported by the scroll listener; -1 means no item has focus.
     */
    private int focussedPosition;
    /**
     * Set in onStop and read in onStart, so drafts are reloaded only when returning to a stopped
     * fragment, not on the first start.
     */
    private boolean isPaused = false;

    /**
     * Shows either the grid or the empty text. The adapter is created on the first non-empty call.
     * Later calls pass it the new count and attach it to a recreated RecyclerView.
     */
    private void updateView(){
        if(mArrlistAnimItems != null && mArrlistAnimItems.size() > 0){
            tvEmptyContent.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,2);
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

            // The old listener is removed first because updateView runs again on every restart.
            if(mScrollListener != null) mRecyclerView.removeOnScrollListener(mScrollListener);
            mScrollListener = new WobbleScrollListener(new WobbleScrollListener.IFocussedPositionListener() {
                @Override
                public boolean exclude(int position) {
                    return ProjectFragment.this.exclude(position);
                }

                @Override
                public void onFocusChanged(int position) {
                    ProjectFragment.this.focussedPosition = position;
                    // With no focused item, the draft view's running animation is stopped.
                    if(ProjectFragment.this.focussedPosition == -1) mDraftItemView.stopAnimation(true);
                }
            });
            mRecyclerView.addOnScrollListener(mScrollListener);
            if(mAdapter == null){
                mAdapter = new HeaderRecyclerAdapter();
                mAdapter.setParamaters(getCount(),this);
                mRecyclerView.setAdapter(mAdapter);
            }else {
                mAdapter.updateAdapterCount(getCount());
                // The adapter field outlives the view, so a RecyclerView inflated again in
                // onCreateView has no adapter until this line reattaches it.
                if(mRecyclerView.getAdapter() != mAdapter) mRecyclerView.setAdapter(mAdapter);
            }
        }else {
            tvEmptyContent.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Returns false for every position, so the scroll listener never skips an item when picking
     * focus.
     */
    private boolean exclude(int position){
        return false;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return mDraftItemView.createViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share view type 0, so every holder comes from the same DraftItemView factory.
        return 0;
    }

    public int getCount() {
        if(mArrlistAnimItems != null) return mArrlistAnimItems.size();
        return 0;
    }

    @Override
    public void notifyOnResume(boolean isVideoPaused) {
        super.notifyOnResume(isVideoPaused);
    }

    @Override
    public void onBindViewHolder(int pos, final RecyclerView.ViewHolder holder) {
        // Positions at or past the list size bind nothing rather than throw.
        if(pos < mArrlistAnimItems.size()) {
            mDraftItemView.populateView(holder, mArrlistAnimItems.get(pos), pos);
        }
    }

    @Override
    public void onClick(View view) {
        // The settings button opens the drawer, the camera id does nothing, and any other clicked
        // view, such as startNewProject, requests storage permission; the result comes back
        // through storagePermissionChanged.
        if (view.getId() == R.id.btnSettings){
            mContext.openLeftDrawer();
        }else if(view.getId() == R.id.action_camera){
        }else {
            mContext.requestStoragePermission();
        }
    }

    @Override
    public void onContentDeleted(int position) {
        // Skipped when there is no adapter or the position is out of range. With three items and
        // position 1, item 1 is removed, the adapter is told of the removal, then given (1, 2) so
        // the rows after it are refreshed with their new positions.
        if (mAdapter != null && mArrlistAnimItems != null && mArrlistAnimItems.size() > position) {
            mArrlistAnimItems.remove(position);
            mAdapter.notifyItemRemoved(position);
            mAdapter.notifyRangeChanged(position, mArrlistAnimItems.size());
        }

        // Deleting the last item switches to the empty text; the adapter is kept for the next
        // updateView.
        if(mArrlistAnimItems == null || mArrlistAnimItems.size() == 0){
            tvEmptyContent.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onContentInserted(AnimItem animItem) {
        // New items go to the front, so the adapter receives the new count together with index 0.
        mArrlistAnimItems.add(0, animItem);
        mAdapter.updateAdapterCount(getCount(), 0);
    }


    @Override
    public void onContentUpdated(AnimItem animItem) {
        // contains and indexOf match by AnimItem.equals; an item not in the list leaves the
        // adapter untouched.
        if (mArrlistAnimItems.contains(animItem)){
            mAdapter.notifyItemChanged(mArrlistAnimItems.indexOf(animItem));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_draft, container, false);
        mRecyclerView = (RecyclerView)mView.findViewById(R.id.recyclerView);
        tvEmptyContent = (TextView) mView.findViewById(R.id.tvEmptyContent);
        mDraftItemView = new DraftItemView(mContext, this,this);
        // Loads the draft posts; this list is replaced again in onStart after a stop.
        mArrlistAnimItems = com.peldanex.dbhelper.WobbleHelper.getInstance().getAllPosts(com.peldanex.dbhelper.WobbleHelper.UploadType.draft);
        mToolBar = (Toolbar)mView.findViewById(R.id.toolbar);
        llAdView = (LinearLayout) mView.findViewById(R.id.llAdView);
        mView.findViewById(R.id.startNewProject).setOnClickListener(this);

        TextView tvAddProject = (TextView) mView.findViewById(R.id.selectVideo);
        final TextView[]txts = new TextView[]{tvAddProject};
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR,txts);

        if(mShowActionbar){
            mToolBar.setVisibility(View.VISIBLE);
            actionBar = new ActionBarHome(mContext,this,true);
            mToolBar.setContentInsetsAbsolute(0, 0);
            mToolBar.addView(actionBar);
        }
        // Runs after the list and views are set, since updateView reads both.
        updateView();
        FirebaseAnalyticsManager.getInstance().setFirebaseAnalyticsScreenName(mContext,"DraftScreen");
        // The ad is keyed by this class name, the same key onDestroyView uses to cancel it.
        if(PurchaseManager.getInstance().isAdEnabled())
            AdLoader.getInstance().load(mContext, llAdView, ProjectFragment.class.getName(), "home");
        return mView;
    }


    @Override
    public void onDestroyView(){
        super.onDestroyView();
        AdLoader.getInstance().cancelAdRequest(ProjectFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with unregister in onStop, so events arrive only while the
        // fragment is started.
        WobbleEventBus.getDefault().register(this);
        if(isPaused) {
            mArrlistAnimItems = com.peldanex.dbhelper.WobbleHelper.getInstance().getAllPosts(com.peldanex.dbhelper.WobbleHelper.UploadType.draft);
            updateView();
            isPaused = false;
        }
    }

    @Override
    public void onStop() {
        isPaused = true;
        WobbleEventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void storagePermissionChanged(Events.StoragePermissionEvent event) {
        // Runs on the main thread and acts only on a grant; a denial does nothing.
        if(event.isGranted()) {
            Intent intent = new Intent(mContext, PhotoActivity.class);
            intent.putExtra("param", true);
            mContext.startActivity(intent);
        }
    }
}
