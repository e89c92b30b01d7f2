package com.peldanex.util.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.interfaces.Interfaces;

/**
 * Count-only adapter like HeaderRecyclerAdapter: mCount is the item count and the IAddListItemView
 * callback supplies types, holders and binding; setParamaters must run before it is attached.
 */
public class WobbleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int mCount;
    private Interfaces.LoadMoreListner mLoadMoreListner;
    private Interfaces.IAddListItemView iAddListItemView;

    /**
     * @param count                int, size of data set
     * @param IAddListItemView related callback to adapter implemented on fragment.
     */
    public void setParamaters(int count, Interfaces.IAddListItemView IAddListItemView) {
        this.mCount = count;
        this.iAddListItemView = IAddListItemView;
    }

    @Override
    public int getItemCount() {
        return mCount;
    }


    public void updateAdapterCount(int count) {
        this.mCount = count;
        notifyDataSetChanged();
    }

    public void updateCount(int count) {
        // Same as updateAdapterCount: replaces the count and rebinds everything.
        this.mCount = count;
        notifyDataSetChanged();
    }

    public void clearAdapter() {
        // mCount is reset, so no rows remain.
        this.mCount = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return iAddListItemView.getItemViewType(position);
    }

    /**
     * Sets the listener that is asked for more data when the last item is bound.
     */
    public void setLoadMoreListener(Interfaces.LoadMoreListner loadMoreListener) {
        this.mLoadMoreListner = loadMoreListener;
    }

    /**
     * Binds the {@link RecyclerView.ViewHolder} through the callback.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (mLoadMoreListner != null) {
            // Fires for the last position with the current count, e.g. position 9 of 10 calls
            // loadMoreData(10); never with a count of 0.
            boolean isLast = position == getCount() - 1;
            if (isLast) {
                mLoadMoreListner.loadMoreData(getCount());
            }
        }
        // call of CallBack
        iAddListItemView.onBindViewHolder(position, holder);
    }

    /**
     * Creates the {@link RecyclerView.ViewHolder} through the callback.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // call of CallBack
        return iAddListItemView.createViewHolder(parent, viewType);
    }

    public int getCount() {
        return mCount;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

    }
}
