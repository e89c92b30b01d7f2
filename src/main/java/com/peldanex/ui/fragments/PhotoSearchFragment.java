/*
 * Runs an image search screen whose results come back through this fragment, which serves as both
 * the Volley success and error listener. On its first onCreateView it inflates the layout once,
 * shows progress and asks ImageSearch for default images. A search is started by the keyboard
 * search action or the home key, and each successful response replaces mArrayList and hands the
 * adapter a count plus this fragment. The adapter then calls createViewHolder and onBindViewHolder
 * for each cell. Tapping a cell reads its Category from the view tag, downloads the full image and
 * passes the bitmap to the registered selection listener.
 */
package com.peldanex.ui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peldanex.R;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.managers.ImageSearch;
import com.peldanex.models.Categories;
import com.peldanex.ui.view.DynamicHeightImageView;
import com.peldanex.util.Utils;
import com.peldanex.util.adapter.WobbleRecyclerAdapter;
import com.peldanex.util.analytics.FirebaseAnalyticsManager;

import java.util.ArrayList;

public class PhotoSearchFragment extends BaseFragment implements Response.Listener<Object>, Response.ErrorListener, Interfaces.IAddListItemView, View.OnClickListener {

    /**
     * Latest result list, replaced on each successful response; onBindViewHolder casts every
     * element to Categories.Category.
     */
    private ArrayList<?> mArrayList;
    private ProgressBar mProgress;
    private TextView mNoContentTV;
    /**
     * Last submitted query; an empty value means no query is active, so the next search always
     * runs.
     */
    private String mQuery = "";
    private WobbleRecyclerAdapter mAdapter;
    private EditText mSearchView;
    /**
     * Root view kept across onCreateView calls so widgets, adapter and results survive view
     * recreation; null means it has not been inflated yet.
     */
    private View mViewReference = null;
    private ImageView mPixabayLogo, mCancel;
    private RecyclerView mRecyclerView;

    private Interfaces.OnImageSelectedListener mOnImageSelectionListener;

    /**
     * Holds the one image view per result cell, looked up once when the holder is created.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        DynamicHeightImageView imageView;

        public SearchViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
        }
    }

    /**
     * Null checks cover calls made before onCreateView has looked up these views.
     */
    private void hideProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_default));
        }
    }

    private void search(String query) {
        Utils.hideSoftKeyboard(mContext, mViewReference);
        // Repeats are skipped case-insensitively: with mQuery "cats", a query of "Cats" does
        // nothing, while "dogs" clears the screen and requests page 1.
        if (TextUtils.isEmpty(mQuery) || !mQuery.equalsIgnoreCase(query)) {
            mNoContentTV.setVisibility(View.GONE);
            mQuery = query;
            showProgress();
            // The adapter is given a count of zero before the request, and a new count only
            // arrives in onResponse.
            mAdapter.updateCount(0);
            FirebaseAnalyticsManager.getInstance().setFirebaseAnalyticsEvent("Search", "Query", mQuery);
            ImageSearch.getInstance().search(query, 1, this, this);
        }
    }

    private void showProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.content_background));
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.layout_search_results, viewGroup, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(int position, RecyclerView.ViewHolder holder_) {
        // Position indexes straight into mArrayList, whose size was given to the adapter in
        // onResponse.
        Categories.Category category = (Categories.Category) mArrayList.get(position);

        SearchViewHolder holder = (SearchViewHolder) holder_;
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Casting the width to float forces float division: a 640 by 427 preview gives about 1.5,
        // where integer division would give 1.
        holder.imageView.setAspectRatio((float)category.getPreviewWidth() / category.getPreviewHeight());

        // The category is stored on the image view, but the click listener sits on itemView, so
        // onClick receives itemView.
        holder.imageView.setTag(R.id.tagImageUri, category);

        mContext.bindImage(holder.imageView, category.getThumbUrl());

        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemViewType(int position) {
        // Every cell uses the same layout, so one view type is enough.
        return 0;
    }

    @Override
    public void onClick(View view) {
        Object object = view.getTag(R.id.tagImageUri);
        // Views without a Category tag are ignored, so no download starts for them.
        if(object != null && object instanceof Categories.Category){
            FirebaseAnalyticsManager.getInstance().setFirebaseAnalyticsEvent("Search", "Image-Selected", mQuery);

            Categories.Category category = (Categories.Category) object;
            if (category != null) {
                // The full image URL is fetched here, while cells show only the thumbnail URL;
                // both outcomes hide the progress, and a bitmap is passed on only on success and
                // only if a listener is set.
                mContext.downloadBitmap(category.getImgUrl(), new Interfaces.OnBitmapRetrieved() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mContext.hideWobbleProgress();
                    }

                    @Override
                    public void onSuccessfulResponse(Bitmap bitmap) {
                        mContext.hideWobbleProgress();
                        if(mOnImageSelectionListener != null){
                            mOnImageSelectionListener.onBitmapLoaded(bitmap);
                        }
                    }
                });
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Widgets and listeners are wired only on the first call; later calls reuse the saved
        // view.
        if(mViewReference == null) {
            mViewReference = inflater.inflate(R.layout.activity_search, container, false);

            mRecyclerView = (RecyclerView) mViewReference.findViewById(R.id.recyclerView);
            // Two-column vertical staggered grid, so cell heights follow each image's aspect
            // ratio.
            mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            mProgress = (ProgressBar) mViewReference.findViewById(R.id.progressBar);
            mSearchView = (EditText) mViewReference.findViewById(R.id.searchView);
            mNoContentTV = (TextView) mViewReference.findViewById(R.id.noContentTextView);

            mPixabayLogo = (ImageView) mViewReference.findViewById(R.id.pixabayLogo);
            mPixabayLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://pixabay.com/"));
                    startActivity(intent);
                }
            });

            mCancel = (ImageView) mViewReference.findViewById(R.id.crossButton);
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchView.setText("");
                }
            });

            mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Appending "" turns the Editable into a String for search.
                        search(mSearchView.getText() + "");
                    }
                    // Returning false leaves the action unconsumed, so the default editor handling
                    // still runs.
                    return false;
                }
            });

            mSearchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear button shows only while the field holds text.
                    if(TextUtils.isEmpty(s)){
                        mCancel.setVisibility(View.GONE);
                    } else {
                        mCancel.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            mSearchView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // The home key also starts a search; returning false does not consume the key.
                    if (keyCode == KeyEvent.KEYCODE_HOME) {
                        search(mSearchView.getText() + "");
                    }

                    return false;
                }
            });

            mAdapter = new WobbleRecyclerAdapter();

            // Dragging the list hides the keyboard, as handled in mScrollListener.
            mRecyclerView.setOnScrollListener(mScrollListener);

            // The default images load with mQuery still empty, so the first typed query always
            // triggers a request.
            showProgress();
            ImageSearch.getInstance().getDefaultImages(this, this);

        } else {
            // Reuse the existing view; detach it from its previous parent first
            if (mViewReference.getParent() != null) {
                ((ViewGroup) mViewReference.getParent()).removeView(mViewReference);
            }
        }

        // Logged on every onCreateView, including when the saved view is reused.
        FirebaseAnalyticsManager.getInstance().setFirebaseAnalyticsScreenName(mContext, "SearchScreen");

        return mViewReference;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        hideProgress();
        // Clearing mQuery lets the same query be retried after a failure.
        mQuery = "";
        mNoContentTV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(Object response) {
        hideProgress();
        // The instanceof test also rejects null; any other response type shows the no-content
        // text.
        if (response != null && response instanceof Categories) {
            mArrayList = ((Categories) response).getArrlistItem();
            if (mArrayList != null && mArrayList.size() > 0) {
                // The adapter gets the item count and this fragment as cell binder, and is set
                // again on each successful response.
                mAdapter.setParamaters(mArrayList.size(), this);
                mRecyclerView.setAdapter(mAdapter);
                mNoContentTV.setVisibility(View.GONE);
            } else {
                mNoContentTV.setVisibility(View.VISIBLE);
            }
        } else {
            mNoContentTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the start of a drag matters here; plain scroll events pass through unchanged.
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                Utils.hideSoftKeyboard(mContext, mViewReference);
                // Moving focus to the list takes it off the search field once the keyboard is
                // hidden.
                mRecyclerView.requestFocus();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // After 100 ms, focus moves to the logo and the keyboard is hidden, so the search field
        // does not reopen the keyboard on resume.
        mSearchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPixabayLogo.requestFocus();
                Utils.hideSoftKeyboard(mContext, mViewReference);
            }
        }, 100);
    }

    /**
     * The listener is read when a download succeeds, so it can be set or replaced at any time
     * before that; null means selected bitmaps are dropped.
     */
    public void setOnImageSelectionListener(Interfaces.OnImageSelectedListener listener){
        mOnImageSelectionListener = listener;
    }
}
