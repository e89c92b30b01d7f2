/*
 * Feeds a list of pro-feature cards, each pairing an icon and title with a raw video resource. The
 * constructor builds ten fixed entries and then appends the list to itself three times, so the
 * same ten cards repeat eight times for 80 rows. getRawData lets the caller look up the video for
 * whichever position is shown. Rows are never changed after construction.
 */
package com.peldanex.util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.R;
import com.peldanex.util.FontUtils;

import java.util.ArrayList;

public class ProFeatureAdapter extends RecyclerView.Adapter<ProFeatureAdapter.ViewHolder> {

    /**
     * Backing list of cards; every count and lookup in this class reads it.
     */
    private ArrayList<Item> arrView;

    private Context mContext;

    public ProFeatureAdapter(Context mContext, View.OnClickListener listener) {
        this.mContext = mContext;
        arrView = new ArrayList<>();
        // Titles are resolved to strings here, while desc keeps a resource id; every entry uses
        // the same header id and sets isProPage to true.
        this.arrView.add(new Item(R.raw.onboard1, R.drawable.pro_no_ads2, this.mContext.getResources().getString(R.string.purchase_desc_1), R.string.purchase_header, true));
        this.arrView.add(new Item(R.raw.onboard2, R.drawable.pro_animation, this.mContext.getResources().getString(R.string.purchase_desc_2), R.string.purchase_header, true));
        this.arrView.add(new Item(R.raw.onboard2, R.drawable.pro_glitch, this.mContext.getResources().getString(R.string.string_glitch), R.string.purchase_header, true));
        this.arrView.add(new Item(R.raw.onboard2, R.drawable.pro_adjustment, this.mContext.getResources().getString(R.string.string_adjustments), R.string.purchase_header, true));
        this.arrView.add(new Item(R.raw.onboard2, R.drawable.pro_geometry, this.mContext.getResources().getString(R.string.purchase_desc_5), R.string.purchase_header, true));
        this.arrView.add(new Item(R.raw.onboard3, R.drawable.pro_overlay, this.mContext.getResources().getString(R.string.purchase_desc_6), R.string.purchase_header, true));
        this.arrView.add(new Item(R.raw.onboard3, R.drawable.pro_vfx, this.mContext.getResources().getString(R.string.purchase_desc_7), R.string.purchase_header, true));
        this.arrView.add(new Item(R.raw.onboard3, R.drawable.pro_speed, this.mContext.getResources().getString(R.string.purchase_desc_3), R.string.purchase_header, true));
        this.arrView.add(new Item(R.raw.onboard2, R.drawable.pro_filters, this.mContext.getResources().getString(R.string.string_filter), R.string.purchase_header, true));
        this.arrView.add(new Item(R.raw.onboard2, R.drawable.pro_elements, this.mContext.getResources().getString(R.string.string_elements), R.string.purchase_header, true));
        // ArrayList.addAll copies its argument into an array first, so adding the list to itself
        // doubles it: 10 becomes 20, then 40 and finally 80 entries, repeating in blocks of ten.
        this.arrView.addAll(arrView);
        this.arrView.addAll(arrView);
        this.arrView.addAll(arrView);
    }

    public void setCurrent(int i) {
    }

    public int getCount() {
        return arrView.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.pro_feature_layout, null, false));
    }

    @Override
    public int getItemCount() {
        return arrView.size();
    }

    /**
     * Position p maps to entry p mod 10 of the constructor order; for example position 12 returns
     * the raw video of the third entry, onboard2.
     */
    public int getRawData(int position) {
        return arrView.get(position).rawVideoId;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // Only title and icon are shown; the raw video and desc are not bound to the row.
        holder.tvMessage.setText(arrView.get(i).title);
        holder.iconImg.setImageResource(arrView.get(i).drawableId);

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMessage;
        ImageView iconImg;

        public ViewHolder(View itemView) {
            super(itemView);
            iconImg = (ImageView) itemView.findViewById(R.id.iconImg);
            tvMessage = (TextView) itemView.findViewById(R.id.tvMessage);
            // Fonts are applied once per created holder, not on each bind.
            FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, new TextView[]{
                    tvMessage
            });
        }
    }

    /**
     * Plain holder for one card's resources; its fields are package-visible and read directly by
     * the adapter.
     */
    public static class Item {

        View view;
        int rawVideoId;
        int drawableId;
        String title;
        int desc;
        boolean isProPage = false;

        public Item(int rawVideoId, int drawableId, String title, int desc, boolean isProPage) {
            this.rawVideoId = rawVideoId;
            this.drawableId = drawableId;
            this.title = title;
            this.desc = desc;
            this.isProPage = isProPage;
        }
    }
}
