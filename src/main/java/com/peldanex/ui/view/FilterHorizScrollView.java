/*
 * Shows the filter options as a horizontal RecyclerView inflated from the tool_filter layout.
 * setFilterList must be called, and normally setIAddListItemView too, before
 * getPopulatedView(Bitmap), which builds a new adapter sized to the filter list and binds it. The
 * no-argument getPopulatedView returns null, and notifyDatasetChanged acts only once an adapter
 * exists.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.R;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.managers.ThumbCreater;
import com.peldanex.models.Options;
import com.peldanex.ui.fragments.BaseFragment;
import com.peldanex.util.adapter.WobbleRecyclerAdapter;

public class FilterHorizScrollView extends BaseView {
    private View mViewReference;
    private LayoutInflater mInflater;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private Interfaces.IAddListItemView mAddListItem;
    private WobbleRecyclerAdapter mAdapter;
    private ThumbCreater mThumbCreater;
    private Options mOptions;

    /**
     * Every constructor leads here, so init runs exactly once, after the base view is set up.
     */
    public FilterHorizScrollView(Context context, BaseFragment baseFragment, AttributeSet attrs, int defStyle) {
        super(context, baseFragment, attrs, defStyle);

        init(context);
    }

    public FilterHorizScrollView(Context context, BaseFragment baseFragment, AttributeSet attrs) {
        this(context, baseFragment, attrs, 0);
    }

    public FilterHorizScrollView(Context context, BaseFragment baseFragment) {
        this(context, baseFragment, null);
    }

    private void init(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mViewReference = this.mInflater.inflate(R.layout.tool_filter, this);
        mRecyclerView = mViewReference.findViewById(R.id.recyclerView);
        // The thumbnail creator is created and initialised at construction, before any list is
        // shown.
        mThumbCreater = new ThumbCreater();
        mThumbCreater.init();
    }


    private void prepareHorScrollView() {
        mAdapter = new WobbleRecyclerAdapter();
        // The adapter receives only the item count and the callback; building each row is left to
        // mAddListItem.
        mAdapter.setParamaters(mOptions.getFilterList().size(), mAddListItem);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public View getPopulatedView() {
        return null;
    }

    /**
     * Throws NullPointerException when setFilterList was not called first. Each call replaces the
     * adapter and layout manager.
     */
    public View getPopulatedView(Bitmap bitmapEffected) {

        if (mOptions == null) {
            throw new NullPointerException("Options can not be empty");
        }
        prepareHorScrollView();
        return mViewReference;
    }


    public void notifyDatasetChanged() {
        // Does nothing before the first getPopulatedView(Bitmap) call.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }


    public void setFilterList(Options  options) {
        this.mOptions = options;
    }

    public void setIAddListItemView(Interfaces.IAddListItemView addListItemView) {
        this.mAddListItem = addListItemView;
    }
}
