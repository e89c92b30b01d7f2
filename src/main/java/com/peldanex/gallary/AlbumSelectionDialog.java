/*
 * Shows a full-screen dialog listing every bucket from the shared AlbumManager, each with its item
 * count, a cover image from its newest item and a tick on the currently selected bucket. The
 * bucket list is read once when the dialog is built, so AlbumManager.reload must have run
 * beforehand for any rows to appear. Tapping a row passes its bucket to the
 * OnAlbumSelectedListener; the action bar and the cancel button dismiss the dialog.
 */
package com.peldanex.gallary;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.R;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.ui.activities.AppBaseActivity;
import com.peldanex.util.adapter.WobbleRecyclerAdapter;

import java.util.List;

public class AlbumSelectionDialog extends Dialog implements View.OnClickListener {
    private AppBaseActivity mContext;
    private RecyclerView recyclerView;
    private WobbleRecyclerAdapter recyclerAdapter;
    private List<AlbumManager.AlbumBucketInfo> mAlbumItems;
    private AlbumManager.AlbumBucketInfo selectedAlbumBucketInfo;


    private OnAlbumSelectedListener onAlbumSelectedListener;


    /**
     * The context must be an AppBaseActivity, or the cast throws ClassCastException. The window
     * feature is requested before setContentView, as Android requires, and init runs after it so
     * findViewById can reach the inflated views.
     */
    public AlbumSelectionDialog(Context mContext, AlbumManager.AlbumBucketInfo selectedAlbumBucketInfo, OnAlbumSelectedListener onAlbumSelectedListener) {

        super(mContext, R.style.AppTheme);
        this.mContext = (AppBaseActivity) mContext;
        this.selectedAlbumBucketInfo = selectedAlbumBucketInfo;
        this.onAlbumSelectedListener = onAlbumSelectedListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_album_selection_popup);
        init();
    }

    private void init() {

        TextView textView = findViewById(R.id.tv_current_album);
        // selectedAlbumBucketInfo must not be null, since it is dereferenced here and for every
        // bound row.
        textView.setText(selectedAlbumBucketInfo.getDisplayName());

        findViewById(R.id.actionBar).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        createRecyclerAdapter();
    }

    /**
     * Dismisses only when the dialog is showing and mContext.isAlive() returns true; otherwise the
     * click does nothing.
     */
    @Override
    public void onClick(View view) {
        if (isShowing() && mContext.isAlive()) {
            dismiss();
        }

    }

    private void createRecyclerAdapter() {
        // Holds the shared TYPE_ALL bucket list, with the "All" bucket first. The count passed to
        // the adapter is the list's size at this moment.
        mAlbumItems = AlbumManager.instance().getBucketList(AlbumManager.TYPE_ALL);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerAdapter = new WobbleRecyclerAdapter();
        recyclerAdapter.setParamaters(getCount(), new Interfaces.IAddListItemView() {
            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                return new AlbumItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.album_list_item_view, parent, false));
            }

            @Override
            public void onBindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
                AlbumItemViewHolder holder = (AlbumItemViewHolder) viewHolder;
                AlbumManager.AlbumBucketInfo albumBucketInfo = mAlbumItems.get(position);
                // The count and the cover both come from this bucket's TYPE_ALL list, whose first
                // item is the newest.
                int count = AlbumManager.instance().getMediaList(albumBucketInfo, AlbumManager.TYPE_ALL).size();
                AlbumMediaItem firstMediaItem = AlbumManager.instance().getFirstMediaItem(albumBucketInfo, AlbumManager.TYPE_ALL);
                if (firstMediaItem != null) {
                    mContext.bindImage(holder.mIvImage, firstMediaItem.path);
                    holder.mTvName.setText(albumBucketInfo.getDisplayName());
                    holder.mTvCount.setText(String.valueOf(count));
                    holder.itemView.setTag(albumBucketInfo);
                    // Matches buckets by ID, not by object identity, because albumForAll builds a
                    // new "All" instance on each call.
                    holder.tickImage.setVisibility(selectedAlbumBucketInfo.getId().equals(albumBucketInfo.getId()) ? View.VISIBLE : View.GONE);
                } else {
                    holder.mIvImage.setImageDrawable(null);
                    holder.mTvName.setText("");
                    holder.mTvCount.setText("");
                    holder.itemView.setTag(null);
                    holder.tickImage.setVisibility(View.GONE);
                }
            }
        });
        recyclerView.setAdapter(recyclerAdapter);
    }

    private int getCount() {
        return mAlbumItems.size();
    }

    protected class AlbumItemViewHolder extends RecyclerView.ViewHolder {
        protected ImageView mIvImage;
        protected TextView mTvCount;
        protected TextView mTvName;
        protected ImageView tickImage;

        private AlbumItemViewHolder(View itemView) {
            super(itemView);
            mIvImage = itemView.findViewById(R.id.iv_image);
            mTvCount = itemView.findViewById(R.id.tv_count);
            mTvName = itemView.findViewById(R.id.tv_name);
            tickImage = itemView.findViewById(R.id.tickImage);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Reads the bucket from the tag set at bind time rather than from the adapter
                    // position.
                    AlbumManager.AlbumBucketInfo albumBucketInfo = (AlbumManager.AlbumBucketInfo) view.getTag();
                    if (albumBucketInfo != null) {
                        onAlbumSelectedListener.onAlbumSelected(albumBucketInfo);
                    }

                }
            });
        }
    }


    public interface OnAlbumSelectedListener {
        void onAlbumSelected(AlbumManager.AlbumBucketInfo albumBucketInfo);
    }
}
