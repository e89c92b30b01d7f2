/*
 * Exposes a row count to RecyclerView and leaves all view creation, binding and view-type choice
 * to an IAddListItemView callback, so the adapter holds no data itself. setParamaters must run
 * before the list asks for rows, because getItemViewType, onCreateViewHolder and onBindViewHolder
 * all dereference that callback. The count changes through setCount and the update methods, and
 * all but setCount pair the new value with a matching notify call. Binding the last row asks an
 * optional LoadMoreListner for more data.
 */
package com.peldanex.util.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.interfaces.Interfaces;

public class HeaderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Number of rows reported to RecyclerView; it is never derived from data, so callers must keep
     * it in step with their own list.
     */
    private int mCount;
    private Interfaces.LoadMoreListner mLoadMoreListner;
    private int firstVisibleItem;
    private Interfaces.IAddListItemView iAddListItemView;

    /**
     * @param count                int, size of data set
     * @param iAddListItemView related callback to adapter implemented on fragment.
     */
    public void setParamaters(int count, Interfaces.IAddListItemView iAddListItemView) {
        this.mCount = count;
        this.iAddListItemView = iAddListItemView;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    @Override
    public int getItemCount() {
        return mCount;
    }

    public int getCount() {
        return mCount;
    }

    public void notifyRangeChanged(int positionStart, int count) {
        this.mCount = count;
        notifyItemRangeChanged(positionStart, count);
    }

    /**
     * Sets the total first so getItemCount already includes the new row when RecyclerView handles
     * the insertion at insertedPosition.
     */
    public void updateAdapterCount(int count, int insertedPosition) {
        this.mCount = count;
        notifyItemInserted(insertedPosition);
    }

    public void updateAdapterCount(int count) {
        this.mCount = count;
        notifyDataSetChanged();
    }

    public void clearAdapter() {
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
    public void setLoadMoreListener(Interfaces.LoadMoreListner loadMoreListner) {
        this.mLoadMoreListner = loadMoreListner;
    }

    /**
     * Binds the {@link RecyclerView.ViewHolder} through the callback.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (mLoadMoreListner != null) {
            // With a count of 20, binding position 19 calls loadMoreData(20); this happens on
            // every bind of that row, including rebinds after scrolling back to it.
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


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }
    }

}
