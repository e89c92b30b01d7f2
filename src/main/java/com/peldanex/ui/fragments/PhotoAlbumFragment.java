/*
 * Shows the device's album thumbnails in a three-column grid, or a permission page while storage
 * access is missing, and reports a tapped image to the registered listener. prepareRecyclerView
 * chooses between the two views and runs again from storagePermissionChanged once access is
 * granted. The fragment passes itself to HeaderRecyclerAdapter as the item-view callbacks.
 * createViewHolder inflates a cell, onBindViewHolder tags it with its URI and loads it with Glide,
 * and onClick reads that tag back. The inflated view is kept and reused across onCreateView calls.
 */
package com.peldanex.ui.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.R;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.managers.GalleryManager;
import com.peldanex.ui.view.DynamicHeightImageView;
import com.peldanex.util.Events;
import com.peldanex.util.FontUtils;
import com.peldanex.util.adapter.HeaderRecyclerAdapter;
import com.peldanex.util.constants.Constants;
import com.bumptech.glide.custom.svg.GlideApp;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class PhotoAlbumFragment extends BaseFragment implements View.OnClickListener, Interfaces.IAddListItemView {


    private       TextView      tvPhotoAlbum;
    private       TextView      btnPermission;
    private       TextView      subHeaderText;
    private View         mViewReference  = null;
    private RecyclerView mRecyclerView   = null;
    private HeaderRecyclerAdapter mAdapter;
    private      TextView                    headerText;
    private      View                        mPermissionView;
    /**
     * Thumbnail URIs in grid order. The list is null until permission is granted and the gallery
     * is read.
     */
    private List<Uri>                   photoItemArrayMap;
    private Interfaces.OnImageSelectedListener mOnImageSelectionListener;

    /**
     * Number of cells the adapter is given, capped at 100. A null list gives 0, 40 URIs give 40,
     * and 250 give 100, so every shown position indexes into the list.
     */
    private int getCount() {

        int count;
        if (photoItemArrayMap == null) {
            count = 0;
        } else if (photoItemArrayMap.size() < 100) {
            count = photoItemArrayMap.size();
        } else {
            count = 100;
        }

        return count;
    }

    /**
     * Without storage permission, it requests access and shows the permission page instead of the
     * grid, and the answer arrives later through storagePermissionChanged. With permission, it
     * reloads the thumbnails and builds a new layout manager and adapter on every run. The album
     * button is hidden in both branches.
     */
    private void prepareRecyclerView() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.PERMISSION_REQUEST_STORAGE);
            mPermissionView.setVisibility(View.VISIBLE);
            tvPhotoAlbum.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            photoItemArrayMap = GalleryManager.getInstance().getAlbumThumbnails(mContext);
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(mContext, 3);
            mRecyclerView.setVisibility(View.VISIBLE);
            tvPhotoAlbum.setVisibility(View.GONE);
            mPermissionView.setVisibility(View.GONE);
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mAdapter = new HeaderRecyclerAdapter();
            mAdapter.setParamaters(getCount(), this);
            mRecyclerView.setAdapter(mAdapter);

        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        final View itemView;

        itemView = mInflater.inflate(R.layout.layout_search_results, parent, false);
        itemView.setOnClickListener(this);
        return new GalleryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(int position, RecyclerView.ViewHolder holder) {
        // The URI is stored as a tag so onClick can tell which image a recycled cell currently
        // shows.
        Uri uri = photoItemArrayMap.get(position);
        ((GalleryViewHolder) holder).itemView.setTag(R.id.tagImageUri, uri);


        ((GalleryViewHolder) holder).imageView.setAspectRatio(1.0f);
        GlideApp.with(mContext)
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.color.content_background)
                .into(((GalleryViewHolder) holder).imageView);

        ((GalleryViewHolder) holder).itemView.setOnClickListener(this);
    }

    @Override
    public int getItemViewType(int position) {
        // All cells share one layout, so a single view type is reported.
        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPermission:
                mContext.requestStoragePermission();
                break;
            case R.id.tvPhotoAlbum:
                mContext.dispatchPickImageIntent(mOnImageSelectionListener);
                break;
            default:
                // Any view other than the two buttons is treated as a grid cell. Its tagged URI is
                // passed on with the MIME type always set to image/jpeg, and the tap is ignored
                // when no listener is set.
                Uri rawUri = (Uri) view.getTag(R.id.tagImageUri);
                if (mOnImageSelectionListener != null) {
                    mOnImageSelectionListener.onImageSelected(rawUri, "image/jpeg");
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        if (mViewReference == null) {
            mViewReference = mInflater.inflate(R.layout.fragment_photo_album, container, false);
            mRecyclerView = mViewReference.findViewById(R.id.recyclerView);
            mPermissionView = mViewReference.findViewById(R.id.permissionPage);
            headerText = mPermissionView.findViewById(R.id.headerText);
            subHeaderText = mPermissionView.findViewById(R.id.subHeaderText);
            btnPermission = mPermissionView.findViewById(R.id.btnPermission);
            tvPhotoAlbum = mViewReference.findViewById(R.id.tvPhotoAlbum);

            tvPhotoAlbum.setOnClickListener(this);
            btnPermission.setOnClickListener(this);
            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, new TextView[]{headerText});
            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{tvPhotoAlbum, subHeaderText, btnPermission});

            prepareRecyclerView();
        } else {

            // The cached view is detached from its previous container, since a View may have only
            // one parent.
            ViewParent parent = mViewReference.getParent();
            if (parent != null)
                ((ViewGroup) mViewReference.getParent()).removeView(mViewReference);
        }

        return mViewReference;
    }


    public void setOnImageSelectionListener(Interfaces.OnImageSelectedListener listener) {
        mOnImageSelectionListener = listener;
    }


    @Override
    public void storagePermissionChanged(Events.StoragePermissionEvent event) {
        // A denial leaves the permission page in place, and only a grant rebuilds the grid.
        if (event.isGranted()) {
            prepareRecyclerView();
        }
    }

    /**
     * Keeps the cell's image view so that binding doesn't repeat the lookup.
     */
    public static class GalleryViewHolder extends RecyclerView.ViewHolder {

        DynamicHeightImageView imageView;


        public GalleryViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

}
