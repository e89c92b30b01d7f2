/*
 * A RecyclerView that sets itself up with a horizontal LinearLayoutManager and provides a simple
 * adapter whose item count callers set directly. Binding each row is handed to a
 * ViewRecycleListner. Callers create the adapter with createAdapter and attach it themselves.
 * setViewRecycleListener then sets the holder type, the listener and the count, but the listener
 * and count only take effect once the adapter exists.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.R;
import com.peldanex.ui.view.svg.SVGImageView;

public class HorizontalRecyclerView extends RecyclerView {

    private LayoutManager mLayoutManager;
    private SimpleListAdapter mSimpleListAdapter;
    private Context mContext;
    public static final int VIEW_TYPE_HORIZONTAL_SCROLL = 1;
    private int holderType;

    public HorizontalRecyclerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // With prefetch turned off, the layout manager does not create or bind items ahead of time
        // before they scroll into view.
        mLayoutManager.setItemPrefetchEnabled(false);

        mContext = context;
        setLayoutManager(mLayoutManager);
    }


    /**
     * The adapter is created once, on the first call. Later calls return that same adapter and
     * ignore their context and count arguments, and the adapter is not attached to this view here.
     */
    public SimpleListAdapter createAdapter(Context context, int count) {

        if (this.mSimpleListAdapter == null)
            this.mSimpleListAdapter = new SimpleListAdapter(context, count);

        return this.mSimpleListAdapter;
    }

    public void notifyDataSetChanged() {
        if (mSimpleListAdapter != null)
            mSimpleListAdapter.notifyDataSetChanged();

    }

    public void notifyItemChanged(int position) {
        if (mSimpleListAdapter != null)
            mSimpleListAdapter.notifyItemChanged(position);
    }

    /**
     * Before createAdapter has run, this does nothing.
     */
    public void setCount(int size) {
        if (mSimpleListAdapter != null) {
            mSimpleListAdapter.setCount(size);
            mSimpleListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * holderType is stored even when no adapter exists yet. The listener and count are only passed
     * on when an adapter exists.
     */
    public void setViewRecycleListener(int holderType, int count, ViewRecycleListner listner) {
        this.holderType = holderType;
        if (mSimpleListAdapter != null)
            mSimpleListAdapter.setViewRecycleListner(listner);

        setCount(count);
    }


    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Keeps its item count in mCount, set from outside, and has no data list of its own.
     */
    public class SimpleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int mCount = 0;
        private ViewRecycleListner mViewRecycleListner;
        private final int ITEM_VIEW = 0;

        public SimpleListAdapter(Context context, int count) {

            mCount = count;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            // Only VIEW_TYPE_HORIZONTAL_SCROLL produces a view, and it returns null for any other
            // holderType. So setViewRecycleListener must have set holderType to 1 before rows are
            // created.
            if (holderType != VIEW_TYPE_HORIZONTAL_SCROLL)
                return null;

            SVGImageView imageView = new SVGImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackground(mContext.getResources().getDrawable(R.drawable.drawable_touch_wobble));
            return new StickerViewHolder(imageView);
        }

        @Override
        public int getItemCount() {
            return mCount;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder baseHolder, int i) {

            // Without a listener the row keeps its bare image view, and the view that
            // getCompatibleView returns is not used.
            if (mViewRecycleListner == null)
                return;

            mViewRecycleListner.getCompatibleView(baseHolder.getItemViewType(), i, baseHolder);
        }

        @Override
        public int getItemViewType(int position) {
            return ITEM_VIEW;
        }

        public void setCount(int count) {
            mCount = count;
        }

        public void setViewRecycleListner(ViewRecycleListner listner) {
            mViewRecycleListner = listner;
        }
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {

        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * getCompatibleView receives the view type, which from this adapter is always 0, along with
     * the position and the holder it should fill in place.
     */
    public interface ViewRecycleListner {
        View getCompatibleView(final int viewType, final int currentPosition, RecyclerView.ViewHolder baseHolder);

        RecyclerView.ViewHolder createViewHolder(ViewHolder parentHolder);
    }


}
