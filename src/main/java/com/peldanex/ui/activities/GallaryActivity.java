/*
 * Shows the device's media albums as a three-column thumbnail grid and offers a second "stock" tab
 * that hosts a photo search panel. On creation it reloads AlbumManager for the current media type
 * and filter, then points the grid at the all-media album. Later, changeAlbumTo swaps mItemList
 * and refreshes the adapter whenever the album dialog picks another bucket. Tapping a thumbnail or
 * a search result loads a bitmap through Glide with a resolution override, stores it as
 * WobbleApplication's current bitmap and starts CropActivity. A successful crop result moves the
 * cropped bitmap into the current slot, opens EditorActivity and finishes this screen.
 */
package com.peldanex.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.gallary.AlbumManager;
import com.peldanex.gallary.AlbumMediaItem;
import com.peldanex.gallary.AlbumSelectionDialog;
import com.peldanex.gallary.CGSize;
import com.peldanex.gl.util.ResolutionConstants;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.ui.fragments.PhotoSearchFragment;
import com.peldanex.util.Utils;
import com.peldanex.util.constants.Constants;
import com.bumptech.glide.custom.svg.GlideApp;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the click listener for the library and stock tab labels; configureUI registers this
 * activity on both TextViews, and onClick switches on their ids.
 */
public class GallaryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Callback read from WobbleApplication in onCreate; within this class only onCancel is
     * invoked, from onBackPressed.
     */
    public interface Delegate {

        void onCancel();

        void onComplete(Uri selectedImageUri, Bitmap selectedBitmap);
    }

    /**
     * Five dp converted to pixels once, when the class is initialised; it is subtracted from each
     * column's width so that three cells plus their gaps fit across the shorter screen side.
     */
    private static final int PHOTO_SPACING = Utils.dpToPx(5);

    protected RecyclerView mRecyclerThumbnails;

    protected LinearLayout libraryStockSelector;
    protected FrameLayout searchFragmentContainer;
    protected ImageView arrowDown;
    protected TextView stockText, libraryText;

    /**
     * Set to 3 in configureUI before configureGrid hands it to the GridLayoutManager.
     */
    private int mNumGridColumns;
    /**
     * Square cell size computed in configureUI; onCreateViewHolder reads it for every new cell, so
     * it must exist before the adapter creates any views.
     */
    private CGSize mGridCellSize;
    /**
     * Album currently shown in the grid. It is passed to the selection dialog, and its display
     * name is restored as the title when the user returns to the library tab.
     */
    private com.peldanex.gallary.AlbumManager.AlbumBucketInfo mCurrentAlbumItem;
    protected TextView mTvCurrentAlbum;
    private AlbumSelectionDialog albumSelectionDialog;
    private RecyclerView.Adapter mRecyclerAdapter;

    /**
     * The adapter reads this field on every call, so changeAlbumTo replaces the list object and
     * then calls notifyDataSetChanged rather than editing the list in place.
     */
    private List<AlbumMediaItem> mItemList;

    private Delegate mDelegate = null;

    /**
     * Passed unchanged to AlbumManager.reload; this class never changes it from 0.
     */
    private int mFilter = 0;

    /**
     * Media type passed to both reload and getMediaList; it stays 0 in this class.
     */
    private int mMediaType = 0;
    /**
     * Gates the album dialog: clickableView opens it only while this is true. It starts true and
     * is cleared by the stock tab.
     */
    private boolean isLibrarySelected = true;
    /**
     * Created on the first stock-tab tap and then kept, so later switches between tabs only toggle
     * visibility.
     */
    private PhotoSearchFragment searchTabFragment;

    /**
     * Must run after mNumGridColumns, mGridCellSize and mItemList are set, because the layout
     * manager and the anonymous adapter read them. The adapter always reads the field mItemList,
     * so showing another album only needs a new list plus notifyDataSetChanged.
     */
    private void configureGrid() {
        mRecyclerThumbnails.setLayoutManager(new GridLayoutManager(this, mNumGridColumns));

        mRecyclerAdapter = new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return mItemList.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                View cv;
                cv = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_media_item_view,
                        parent, false);

                // Forces every cell to the precomputed square size, overriding the size given in
                // the layout XML, so all rows line up whatever the image aspect ratio.
                ViewGroup.LayoutParams lp = cv.getLayoutParams();
                lp.width = (int) mGridCellSize.width;
                lp.height = (int) mGridCellSize.height;
                cv.setLayoutParams(lp);
                return new AlbumMediaItemViewHolder(cv);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
                AlbumMediaItemViewHolder holder = (AlbumMediaItemViewHolder) viewHolder;
                // Resets the holder's per-item state and binds the thumbnail before the click
                // listener is attached.
                configureMediaItemCell(holder, position);
                holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the position captured when this cell was bound to look up the item
                        // in mItemList.
                        addAlbumItem(position);
                    }
                });
            }

            @Override
            public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
                super.onViewRecycled(viewHolder);
                // If view is getting recycled and Activity is destroyed, let's leave
                if (!(isViewDestroyed())) {
                    // isViewDestroyed always returns false, so every recycled holder has its
                    // listeners and item reference cleared.
                    AlbumMediaItemViewHolder holder = (AlbumMediaItemViewHolder) viewHolder;
                    holder.recycle();
                }
            }

        };
        mRecyclerThumbnails.setAdapter(mRecyclerAdapter);
    }

    /**
     * Called once from onCreate, after the views have been found. The order matters: the list,
     * column count and cell size must exist before configureGrid builds the adapter, and
     * configureGrid must run before changeAlbumTo, which notifies mRecyclerAdapter.
     */
    private void configureUI() {

        mItemList = new ArrayList<AlbumMediaItem>();

        mNumGridColumns = 3;

        // Example: on a 1080x2340 screen the shorter side is 1080, giving 1080 / 3 = 360 per
        // column; if 5 dp is 15 px, each cell is 345 x 345.
        float width = (float) Math.min(Utils.getScreenHeight(this), Utils.getScreenWidth(this)) / mNumGridColumns - PHOTO_SPACING;
        mGridCellSize = CGSize.CGSizeMake(width, width);

        // Reloads the album data for the current type and filter before any list is read from it.
        AlbumManager.instance().reload(getApplicationContext(), mMediaType, mFilter);
        mItemList = AlbumManager.instance().getMediaList(AlbumManager.instance().albumForAll(), mMediaType);

        stockText.setOnClickListener(this);
        libraryText.setOnClickListener(this);
        // The library tab starts selected, matching the initial value of isLibrarySelected.
        libraryText.setSelected(true);
        stockText.setSelected(false);
        configureGrid();

        // Sets mCurrentAlbumItem and the title and refreshes the adapter, which now exists because
        // configureGrid has run.
        changeAlbumTo(AlbumManager.instance().albumForAll());

        libraryText.performLongClick();
    }

    /**
     * Returns early while a dialog is already showing, so repeated taps on the album header don't
     * stack dialogs.
     */
    private void launchSelection() {

        if (albumSelectionDialog != null && albumSelectionDialog.isShowing()) {
            return;
        }

        albumSelectionDialog = new AlbumSelectionDialog(this, mCurrentAlbumItem, new AlbumSelectionDialog.OnAlbumSelectedListener() {
            @Override
            public void onAlbumSelected(AlbumManager.AlbumBucketInfo albumSelected) {
                // The grid switches to the picked album at once, while the dialog is dismissed 200
                // ms later on the main thread.
                changeAlbumTo(albumSelected);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        albumSelectionDialog.dismiss();
                    }
                }, 200);
            }
        });

        albumSelectionDialog.show();

    }

    /**
     * Items without a path are ignored. Both shared bitmap slots are cleared before the load
     * starts, so the crop step never picks up an earlier image. Glide is asked for the bitmap at
     * the MAX_SUPPORTED_RESOLUTION_WIDTH x HEIGHT override.
     */
    public void addAlbumItem(int position) {
        final AlbumMediaItem mediaItem = mItemList.get(position);
        if (mediaItem.path != null) {
            showDialog(true, getString(R.string.string_loading));
            WobbleApplication.getInstance().setCurrentBitmap(null);
            WobbleApplication.getInstance().setCroppedBitmap(null);
            GlideApp.with(GallaryActivity.this).asBitmap().load(mediaItem.path)
                    .override(ResolutionConstants.MAX_SUPPORTED_RESOLUTION_WIDTH, ResolutionConstants.MAX_SUPPORTED_RESOLUTION_HEIGHT)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The loading dialog is hidden on success here and on failure in
                            // onLoadFailed. A null resource leaves the user on the grid.
                            hideDialog();
                            if (resource != null) {
                                WobbleApplication.getInstance().setCurrentBitmap(resource);
                                Intent intentCrop = new Intent(GallaryActivity.this, CropActivity.class);
                                // CropActivity's result comes back to onActivityResult under
                                // REQUEST_CROP.
                                startActivityForResult(intentCrop, Constants.REQUEST_CROP);
                            }

                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            hideDialog();
                        }
                    });
        }
    }

    /**
     * Requires configureGrid to have run, since it notifies mRecyclerAdapter, and a non-null
     * album, since its display name is read.
     */
    public void changeAlbumTo(AlbumManager.AlbumBucketInfo album) {
        mCurrentAlbumItem = album;
        mItemList = AlbumManager.instance().getMediaList(album, mMediaType);
        mTvCurrentAlbum.setText(album.getDisplayName());
        mRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Resets the holder through configure, then loads the item's path into the thumbnail with the
     * inherited bindImage helper.
     */
    public AlbumMediaItem configureMediaItemCell(AlbumMediaItemViewHolder h, int position) {
        final AlbumMediaItem item = mItemList.get(position);
        h.configure(item);

        bindImage(h.mThumbnailIv, item.path);

        return item;
    }

    /**
     * Only a successful crop continues. The mask slot is cleared, the cropped bitmap becomes the
     * current bitmap and the crop slot is emptied. EditorActivity is then started with CLEAR_TOP
     * and REORDER_TO_FRONT, and finish removes the gallery from the back stack. Any other result
     * leaves the user on the grid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_CROP) {
            WobbleApplication.getInstance().setMaskBitmap(null);
            WobbleApplication.getInstance().setCurrentBitmap(WobbleApplication.getInstance().getCroppedBitmap());
            WobbleApplication.getInstance().setCroppedBitmap(null);
            Intent intent = new Intent(this, EditorActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtras(EditFragment.getBundle(null, -1));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Reached from the system back button and from the cancel button; the delegate is told before
     * the activity closes.
     */
    @Override
    public void onBackPressed() {

        if (mDelegate != null) {
            mDelegate.onCancel();
        }

        super.onBackPressed();
    }

    /**
     * Looks up its child views once, in the constructor. Because holders are reused across
     * positions, configure and recycle reset the per-item state.
     */
    protected class AlbumMediaItemViewHolder extends RecyclerView.ViewHolder {
        protected TextView mDurationTv;
        protected ImageView mThumbnailIv;
        protected ImageView imgSelected;
        protected ImageView imgVideo;
        protected AlbumMediaItem mMediaItem;
        public String mDurationWorkID;

        /**
         * Hides the duration text and the video badge and clears the work id, so a reused cell
         * starts with no video decoration.
         */
        public void configure(AlbumMediaItem mediaItem) {
            mMediaItem = mediaItem;
            itemView.setBackgroundColor(Color.TRANSPARENT);
            mDurationTv.setVisibility(View.GONE);
            imgVideo.setVisibility(View.GONE);
            mDurationWorkID = null;
        }

        /**
         * Detaching both listeners stops a recycled cell from acting on its old item until
         * onBindViewHolder attaches a new listener.
         */
        public void recycle() {
            itemView.setOnClickListener(null);
            itemView.setOnLongClickListener(null);
            mMediaItem = null;
            mDurationWorkID = null;
        }

        /**
         * A positive duration shows both views. Zero or a negative value makes them INVISIBLE,
         * which keeps their space, unlike configure, which uses GONE.
         */
        public void setDuration(long ms) {
            mDurationTv.setVisibility(ms > 0 ? View.VISIBLE : View.INVISIBLE);
            imgVideo.setVisibility(ms > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }

        private AlbumMediaItemViewHolder(View itemView) {
            super(itemView);
            mDurationTv = (TextView) itemView.findViewById(R.id.duration_tv);
            imgVideo = itemView.findViewById(R.id.imgVideo);
            mThumbnailIv = (ImageView) itemView.findViewById(R.id.thumb_iv);
            imgSelected = (ImageView) itemView.findViewById(R.id.is_selected);
        }
    }

    /**
     * All views are looked up before configureUI, which wires the tab listeners and sets the album
     * title. mDelegate is read first, so back presses during setup already reach it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_gallary_activity);
        libraryStockSelector = (LinearLayout) findViewById(R.id.library_stock_selector);
        searchFragmentContainer = (FrameLayout) findViewById(R.id.search_fragment_container);
        stockText = (TextView) findViewById(R.id.stock);
        libraryText = (TextView) findViewById(R.id.library);
        mRecyclerThumbnails = (RecyclerView) findViewById(R.id.recycler_items);
        mTvCurrentAlbum = (TextView) findViewById(R.id.tv_current_album);
        arrowDown = (ImageView) findViewById(R.id.arrowDown);

        View cancelBtnWrapper = findViewById(R.id.btnCancel);
        cancelBtnWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The album header opens the album dialog only while the library tab is active.
        View clickableView = findViewById(R.id.clickableView);
        clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLibrarySelected)
                    launchSelection();
            }
        });

        mDelegate = WobbleApplication.getInstance().getDelegate();
        configureUI();
    }

    @Override
    public void onClick(View view) {
        // Each tab sets the title, its selected state, the text colours of both labels and the
        // visibility of the search container and the album arrow.
        switch (view.getId()) {
            case R.id.stock:
                isLibrarySelected = false;
                mTvCurrentAlbum.setText(getString(R.string.string_stock));

                // On the first stock tap, a PhotoSearchFragment is added to
                // search_fragment_container with a listener that sends the chosen bitmap through
                // the same load-and-crop path as addAlbumItem. If the commit throws
                // IllegalStateException, the exception is printed and the tab still switches.
                if (searchTabFragment == null) {
                    try {
                        mOnImageSelectedListener = new Interfaces.OnImageSelectedListener() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                if (bitmap != null) {
                                    showDialog(false);
                                    if (bitmap != null) {
                                        WobbleApplication.getInstance().setCurrentBitmap(null);
                                        WobbleApplication.getInstance().setCroppedBitmap(null);
                                        // Clears both shared bitmap slots, then runs the search
                                        // bitmap through the same Glide request and crop launch as
                                        // a gallery pick.
                                        GlideApp.with(GallaryActivity.this).asBitmap().load(bitmap)
                                                .override(ResolutionConstants.MAX_SUPPORTED_RESOLUTION_WIDTH, ResolutionConstants.MAX_SUPPORTED_RESOLUTION_HEIGHT)
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                        hideDialog();
                                                        if (resource != null) {
                                                            WobbleApplication.getInstance().setCurrentBitmap(resource);
                                                            Intent intentCrop = new Intent(GallaryActivity.this, CropActivity.class);
                                                            startActivityForResult(intentCrop, Constants.REQUEST_CROP);
                                                        }

                                                    }
                                                });
                                    }
                                }
                            }
                        };

                        searchTabFragment = new PhotoSearchFragment();
                        searchTabFragment.setOnImageSelectionListener(mOnImageSelectedListener);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(R.id.search_fragment_container, searchTabFragment);
                        fragmentTransaction.commit();
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    }

                }

                // Shows the search container and hides the album arrow, since the album dialog is
                // disabled on this tab.
                libraryStockSelector.setVisibility(View.VISIBLE);
                searchFragmentContainer.setVisibility(View.VISIBLE);
                arrowDown.setVisibility(View.GONE);
                libraryText.setTextColor(getResources().getColor(R.color.text_color));
                stockText.setTextColor(getResources().getColor(R.color.content_background));
                libraryText.setSelected(false);
                stockText.setSelected(true);

                break;
            case R.id.library:
                // Hides the search container and restores the album name as the title.
                // mCurrentAlbumItem is set once configureUI has run, so the null check only
                // matters before then.
                isLibrarySelected = true;
                searchFragmentContainer.setVisibility(View.GONE);
                arrowDown.setVisibility(View.VISIBLE);
                libraryText.setTextColor(getResources().getColor(R.color.content_background));
                stockText.setTextColor(getResources().getColor(R.color.text_color));
                libraryText.setSelected(true);
                stockText.setSelected(false);

                if (mCurrentAlbumItem != null)
                    mTvCurrentAlbum.setText(mCurrentAlbumItem.getDisplayName());
                break;
        }
    }

    private boolean isViewDestroyed() {
        return false;
    }

    /**
     * Drops the delegate and adapter references and clears AlbumManager's data; the next
     * GallaryActivity reloads it in configureUI.
     */
    @Override
    public void onDestroy() {
        mDelegate = null;
        mRecyclerAdapter = null;
        AlbumManager.instance().clear();
        super.onDestroy();
    }
}
