/*
 * Creates and fills RecyclerView rows for a tutorial list, where each row shows an image, a title
 * and a description for one ViewPagerAdapter.Item and plays that item's video when tapped.
 * createViewHolder inflates the row and sets its fonts. populateView fills the row from the item
 * and stores the item as the row's tag, which onClick later reads back to log an analytics event
 * and start playback. getPopulatedView returns null, so this view is used only through the holder
 * methods.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.R;
import com.peldanex.ui.activities.ViewPagerAdapter;
import com.peldanex.ui.fragments.BaseFragment;
import com.peldanex.util.FontUtils;
import com.peldanex.util.WobbleUtils;
import com.peldanex.util.analytics.FirebaseAnalyticsManager;

public class TutorialItemView extends BaseView {

    public TutorialItemView(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

    /**
     * Fonts are applied once, when the holder is created; rebinding a recycled holder does not
     * apply them again.
     */
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_tutorial_item, parent, false);
        TutorialItemViewHolder itemViewHolder = new TutorialItemViewHolder(view);
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{itemViewHolder.txtDesc});
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, new TextView[]{itemViewHolder.txtTitle});
        return itemViewHolder;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The cast relies on populateDraftView having stored the Item as the row tag before it
        // attached this listener.
        ViewPagerAdapter.Item item = (ViewPagerAdapter.Item) v.getTag();
        FirebaseAnalyticsManager.getInstance().logFirebaseEvent("Tutorial", "Tutorial-Launch");
        WobbleUtils.playVideo(mContext,item.getVideoId());
    }

    @Override
    public View getPopulatedView() {
        return null;
    }

    public void populateView(RecyclerView.ViewHolder viewHolder, ViewPagerAdapter.Item data, int position) {
        // A holder of any other type, or a null item, is left unbound.
        if (viewHolder instanceof TutorialItemViewHolder && data != null) {
            populateDraftView(((TutorialItemViewHolder) viewHolder), data, position);
        }
    }

    private void populateDraftView(TutorialItemViewHolder itemViewHolder, ViewPagerAdapter.Item data, int position) {
        // The image's tag carries only the video id, while the row's tag holds the whole item.
        itemViewHolder.imgPost.setTag(data.getVideoId());
        mContext.bindResourceImage(itemViewHolder.imgPost, data.getDrawableId());
        // Title and description are string resource ids, resolved through the context's resources.
        itemViewHolder.txtTitle.setText(mContext.getResources().getString(data.getTitle()));
        itemViewHolder.txtDesc.setText(mContext.getResources().getString(data.getDesc()));
        // The tag is set before the listener is attached, so any click reaches onClick with the
        // item available.
        itemViewHolder.itemView.setTag(data);
        itemViewHolder.itemView.setOnClickListener(this);
    }


    /**
     * Holds the row's image view and two text views, looked up once from layout_tutorial_item.
     */
    public static class TutorialItemViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

        ImageView imgPost;
        TextView txtTitle, txtDesc;

        public TutorialItemViewHolder(View itemView) {
            super(itemView);
            imgPost = (ImageView) itemView.findViewById(R.id.imgPost);
            txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
        }

    }

}
