/*
 * Supplies a horizontal strip of animation-mode choices for a layer. The choices come from the
 * option list returned by OptionUtils and are drawn through a WobbleRecyclerAdapter, which calls
 * back into this class to create and bind each row. getPopulatedView must run before any click,
 * since it creates the adapter and registers this object on the event bus; unregister pairs with
 * it. Tapping a different mode updates the selection, hides the slider and notifies the listener
 * set by setOnFilterClickListener. A premium mode blocked by PurchaseManager instead opens a
 * go-pro dialog and notifies the listener without changing the selection. Purchase events redraw
 * the strip and close that dialog.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.R;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.models.Options;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.view.svg.SVGImageView;
import com.peldanex.util.Events;
import com.peldanex.util.FontUtils;
import com.peldanex.util.OptionUtils;
import com.peldanex.util.Utils;
import com.peldanex.util.WobbleEventBus;
import com.peldanex.util.adapter.WobbleRecyclerAdapter;
import com.peldanex.util.anim.CustomAnim;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class VFXView implements View.OnClickListener, Interfaces.IAddListItemView {

    /**
     * Holds the mode value (an option type's getPosition()) of the highlighted entry, which
     * onBindViewHolder and onClick compare against each option. It is 0 until getPopulatedView
     * sets it.
     */
    private int animationMode = 0;

    private BaseActivity mContext;
    private ArrayList<Options.Option> mArrayList;
    private OverlayView.ILayerView mLayerView;
    private Interfaces.OnFilterClickListener onFilterClickListener;
    /**
     * List index of the last accepted selection. The go-pro dialog's dismiss handler re-sends this
     * entry to the listener when no purchase was made.
     */
    private int position;
    private WobbleRecyclerAdapter mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private GoProWarningDialog goProWarningDialog;

    public VFXView(Context context, OverlayView.ILayerView layerView) {

        mContext = (BaseActivity) context;
        mLayerView = layerView;
        mArrayList = OptionUtils.getAnimationModes(mContext).getFilterList();
    }

    /**
     * True only when PurchaseManager reports that premium blocking is on and the option is
     * premium; onClick uses this to decide whether a tap may change the selection.
     */
    private boolean blockPremium(Options.Option option) {
        return PurchaseManager.getInstance().blockPremium() && option.isPremium();
    }

    /**
     * Controls the PRO badge: true for a premium option while the user is not premium, whether or
     * not blocking is on.
     */
    private boolean isPremium(Options.Option option) {
        return option.isPremium() && !PurchaseManager.getInstance().isPremium();
    }

    /**
     * The dismiss callback decides the outcome. Without a purchase, the listener gets back the
     * previously accepted entry, undoing the blocked option that onClick already sent. After a
     * purchase, the option becomes the selection. In both cases the strip is redrawn.
     */
    private void showGoPremiumDialog(final Options.Option option) {
        goProWarningDialog = new GoProWarningDialog(mContext);
        goProWarningDialog.showDialog(mContext, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!PurchaseManager.getInstance().isPremium()) {
                    onFilterClickListener.onFilterClick(mArrayList.get(position));
                } else {
                    animationMode = option.getType().getPosition();
                    position = mArrayList.indexOf(option);
                }
                mRecyclerAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {

        // The click listener is attached once per inflated row; the row tag that onBindViewHolder
        // sets tells onClick which entry was tapped.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_stickers_item, parent,
                false);
        view.setOnClickListener(this);
        FilterViewHolder filterViewHolder = new FilterViewHolder(view);
        filterViewHolder.titleFilter
                .setTextColor(ContextCompat.getColorStateList(mContext, R.color.selector_primary_text));
        return filterViewHolder;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public void onBindViewHolder(int position, RecyclerView.ViewHolder holder) {

        // The position parameter here is the adapter row being bound and shadows the selection
        // field of the same name.
        FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
        Options.Option option = mArrayList.get(position);
        String title = option.getName();
        filterViewHolder.titleFilter.setText(title);
        // Row 0 shows the "none" marker on a blank image; every other row uses the shared pro_vfx
        // artwork.
        if (position == 0) {
            filterViewHolder.imgNone.setVisibility(View.VISIBLE);
            filterViewHolder.filterImage.setImageResourceRoundedCorner(R.drawable.blank);
        } else {
            filterViewHolder.imgNone.setVisibility(View.GONE);
            filterViewHolder.filterImage.setImageResourceRoundedCorner(R.drawable.pro_vfx);
        }

        if (isPremium(option)) {
            filterViewHolder.textPro.setVisibility(View.VISIBLE);
        } else {
            filterViewHolder.textPro.setVisibility(View.GONE);
        }

        // The else branch resets each highlight property, because a recycled holder may still
        // carry the styling of an earlier selection.
        if (animationMode == option.getType().getPosition()) {
            filterViewHolder.viewBg.setBackgroundResource(R.drawable.rounded_corner);
            filterViewHolder.titleFilter.setBackgroundResource(R.color.generic_selector_color);
            filterViewHolder.alphaView.setVisibility(View.VISIBLE);
        } else {
            filterViewHolder.viewBg.setBackgroundColor(Color.TRANSPARENT);
            filterViewHolder.alphaView.setVisibility(View.GONE);
            filterViewHolder.imgShuffle.setVisibility(View.GONE);
            filterViewHolder.titleFilter
                    .setBackgroundResource(R.drawable.rounded_corner_bg_text);
        }
        // Stores the list index as an Integer for the cast in onClick.
        filterViewHolder.itemView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        int currPosition = (int) v.getTag();
        Options.Option option = mArrayList.get(currPosition);
        // Tapping the mode that is already active does nothing.
        if (option.getType().getPosition() != animationMode) {
            // For a blocked option the listener receives it at once, but animationMode and
            // position stay unchanged so the dismiss handler can either revert or commit.
            if (blockPremium(option)) {
                showGoPremiumDialog(option);
                hideSlider();
                onFilterClickListener.onFilterClick(mArrayList.get(currPosition));
                return;
            }
            // animationMode must change before notifyDataSetChanged so that the rebind highlights
            // the new row.
            position = currPosition;
            hideSlider();
            animationMode = option.getType().getPosition();
            onFilterClickListener.onFilterClick(mArrayList.get(currPosition));
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    public void setOnFilterClickListener(Interfaces.OnFilterClickListener onFilterClickListener) {
        this.onFilterClickListener = onFilterClickListener;
    }

    /**
     * Each call builds a new container, RecyclerView and adapter, replaces the stored references,
     * and registers on the event bus.
     */
    public View getPopulatedView(int animationMode) {
        this.animationMode = animationMode;
        LinearLayout linearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_default));

        mRecyclerView = new RecyclerView(mContext);
        int padding = Utils.dpToPx(mContext, 1);
        mRecyclerView.setPadding(padding, padding, padding, padding);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_default));

        mRecyclerAdapter = new WobbleRecyclerAdapter();
        // The item count is passed once; it stays valid because mArrayList is fixed at
        // construction.
        mRecyclerAdapter.setParamaters(mArrayList.size(), this);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        linearLayout.addView(mRecyclerView);

        LinearLayout.LayoutParams rvLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rvLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        mRecyclerView.setLayoutParams(rvLayoutParams);
        // Selects and scrolls to the entry matching the layer's current mode, not the animationMode
        // argument. If no entry matches, neither happens.
        for (int i = 0; i < mArrayList.size(); i++) {
            // Compares against mLayerView.getAnimationMode(), not the animationMode argument; if
            // no entry matches, position keeps its earlier value.
            if (mArrayList.get(i).getType().getPosition() == mLayerView.getAnimationMode()) {
                position = i;
                mRecyclerView.scrollToPosition(i);
                break;
            }
        }

        // Registering enables purchaseFinished; call unregister when the strip is discarded.
        WobbleEventBus.getDefault().register(this);
        return linearLayout;

    }

    public void hideSlider() {
        CustomAnim.hideSlider2(mLayerView.getFragment());
    }

    /**
     * Runs on the main thread after a purchase. It redraws the strip so the PRO badges reflect the
     * new purchase state and closes any open go-pro dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void purchaseFinished(Events.PurchaseFinishedEvent purchaseFinishedEvent) {
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
        if (goProWarningDialog != null && goProWarningDialog.isShowing()) {
            goProWarningDialog.dismiss();
        }
    }

    /**
     * Has the same effect as purchaseFinished, for callers that act outside the event bus.
     */
    public void refresh() {
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
        if (goProWarningDialog != null && goProWarningDialog.isShowing()) {
            goProWarningDialog.dismiss();
        }
    }

    public void unregister() {
        WobbleEventBus.getDefault().unregister(this);
    }

    /**
     * A non-static inner class, so its constructor can reach mContext to set fonts.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {

        private SVGImageView filterImage;
        private TextView titleFilter, textPro;
        private View viewBg;
        private View alphaView;
        private ImageView imgShuffle, imgNone;

        public FilterViewHolder(View v) {
            super(v);
            filterImage = (SVGImageView) v.findViewById(R.id.imgFilter);
            imgNone = (ImageView) v.findViewById(R.id.imgNone);
            viewBg = v.findViewById(R.id.viewBg);
            titleFilter = (TextView) v.findViewById(R.id.titleFilter);
            imgShuffle = (ImageView) v.findViewById(R.id.imgShuffle);
            alphaView = v.findViewById(R.id.alphaView);
            textPro = (TextView) v.findViewById(R.id.textPro);
            // Fonts are applied only when the inflated layout contains a title view.
            if (titleFilter != null) {
                FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{titleFilter, textPro});
            }

        }

    }

}
