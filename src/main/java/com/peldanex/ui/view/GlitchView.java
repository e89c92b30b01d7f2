/*
 * Shows a horizontal strip of glitch overlays read from a raw JSON resource, keeps track of which
 * one is selected, and reports taps to an OnGlitchClickListener. getPopulatedView has to run
 * before anything else, because it creates the RecyclerView and adapter that the other methods
 * use. The adapter calls back into getItemViewType, createViewHolder and onBindViewHolder through
 * IAddListItemView. A premium overlay that is blocked opens a go-pro dialog, and what happens when
 * it closes depends on the purchase state at that time. getPopulatedView registers with the event
 * bus, and unregister undoes it.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.content.DialogInterface;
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
import com.peldanex.application.WobbleApplication;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.models.Options;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.view.stickers.Overlay;
import com.peldanex.ui.view.stickers.Overlays;
import com.peldanex.ui.view.svg.SVGImageView;
import com.peldanex.util.Events;
import com.peldanex.util.FontUtils;
import com.peldanex.util.Utils;
import com.peldanex.util.WobbleEventBus;
import com.peldanex.util.adapter.WobbleRecyclerAdapter;
import com.peldanex.util.anim.CustomAnim;
import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GlitchView implements View.OnClickListener, Interfaces.IAddListItemView {

    private BaseActivity mContext;
    private RecyclerView mRecyclerView;
    private WobbleRecyclerAdapter mRecyclerAdapter;
    private Interfaces.OnGlitchClickListener onFilterClickListener;
    private OverlayView.ILayerView mLayerView;
    private int mSelectedIndex;
    private int animationMode;
    private Overlays mOverlays;
    private GoProWarningDialog goProWarningDialog;

    /**
     * The context is cast to BaseActivity, so any other Context throws here. If reading or parsing
     * the resource fails, the stack trace is printed and mOverlays stays unset, so the later
     * methods that read its list depend on this load succeeding.
     */
    public GlitchView(Context context, OverlayView.ILayerView layerView) {
        mContext = (BaseActivity) context;
        mLayerView = layerView;
        try {
            String jsonStr = Utils.inputStreamToString(WobbleApplication.getInstance().getResources().openRawResource(R.raw.glitch));
            mOverlays = new Gson().fromJson(jsonStr, Overlays.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is true when the purchase manager's blockPremium flag is on and the overlay is premium.
     * onClick uses it to decide between selecting the item and opening the dialog.
     */
    private boolean blockPremium(Overlay overlay) {
        return PurchaseManager.getInstance().blockPremium() && overlay.isPremium();
    }

    /**
     * Picks the overlay whose id equals animationMode written as a decimal string, so
     * animationMode 3 matches id "3". If no id matches, the first entry (index 0) is used, and the
     * list scrolls to whichever entry was chosen.
     */
    private void initIndex() {
        mSelectedIndex = 0;
        for (int index = 0; index < mOverlays.getLayerLists().size(); index++) {
            Overlay overlay = (Overlay) mOverlays.getLayerLists().get(index);
            if (overlay.getId().equals(String.valueOf(animationMode))) {
                mSelectedIndex = index;
                break;
            }
        }
        if (mSelectedIndex >= 0) {
            mRecyclerView.scrollToPosition(mSelectedIndex);
        }
    }

    /**
     * Drives the PRO badge in onBindViewHolder. Unlike blockPremium, it tests whether the user is
     * premium rather than the blocking flag.
     */
    private boolean isPaid(Overlay overlay) {
        return !(PurchaseManager.getInstance().isPremium()) && overlay.isPremium();
    }

    /**
     * The same test as isPaid, but for an Options.Option.
     */
    private boolean isPremium(Options.Option option) {
        return option.isPremium() && !(PurchaseManager.getInstance().isPremium());
    }

    /**
     * Does nothing once the activity is no longer alive, so no dialog is attached to a finishing
     * activity.
     */
    private void showGoPremiumDialog(Overlay overlay) {
        if (!Utils.isAlive(mContext))
            return;
        goProWarningDialog = new GoProWarningDialog(mContext);
        goProWarningDialog.showDialog(mContext, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mLayerView.pausePlaybackLayer();
                // The user is still not premium, so the overlay that was selected before is sent
                // to the listener again. This replaces the blocked overlay that onClick already
                // sent as a preview.
                if (!PurchaseManager.getInstance().isPremium()) {
                    if (mSelectedIndex > -1) {
                        Overlay selectedOverlay = (Overlay) mOverlays.getLayerLists().get(mSelectedIndex);
                        onFilterClickListener.onGlitchClick(selectedOverlay);
                    }
                } else {
                    // A purchase went through while the dialog was open, so the overlay that was
                    // tapped becomes the selection.
                    mSelectedIndex = mOverlays.getLayerLists().indexOf(overlay);
                }
                mRecyclerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Every row uses the same layout, so there is only one view type.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_stickers_item, parent, false);
        view.setOnClickListener(this);
        FilterViewHolder filterViewHolder = new FilterViewHolder(view);
        filterViewHolder.titleFilter.setTextColor(ContextCompat.getColorStateList(mContext,
                R.color.selector_primary_text));
        return filterViewHolder;
    }

    @Override
    public void onBindViewHolder(int pos, RecyclerView.ViewHolder viewHolder) {
        FilterViewHolder holder = (FilterViewHolder) viewHolder;
        Overlay overlay = (Overlay) mOverlays.getLayerLists().get(pos);
        // Position 0 is the "none" entry, shown with string_none and a blank image. Every other
        // row is labelled by its index, so position 3 reads "GL3".
        String displayName = "GL" + pos;
        if (pos == 0) {
            displayName = mContext.getResources().getString(R.string.string_none);
        }
        holder.titleFilter.setText(displayName);
        if (pos == 0) {
            holder.imgNone.setVisibility(View.VISIBLE);
            holder.filterImage.setImageResourceRoundedCorner(R.drawable.blank);
        } else {
            holder.imgNone.setVisibility(View.GONE);
            holder.filterImage.setImageResourceRoundedCorner(R.drawable.pro_glitch);
        }
        if (isPaid(overlay)) {
            holder.textPro.setVisibility(View.VISIBLE);
        } else {
            holder.textPro.setVisibility(View.GONE);
        }
        // Only the selected row gets the rounded highlight and the alpha overlay. imgShuffle is
        // only ever hidden here and never shown.
        if (pos == mSelectedIndex) {
            holder.viewBg.setBackgroundResource(R.drawable.rounded_corner);
            holder.titleFilter.setBackgroundResource(R.color.generic_selector_color);
            holder.alphaView.setVisibility(View.VISIBLE);
        } else {
            holder.viewBg.setBackgroundColor(0);
            holder.alphaView.setVisibility(View.GONE);
            holder.imgShuffle.setVisibility(View.GONE);
            holder.titleFilter.setBackgroundResource(R.drawable.rounded_corner_bg_text);
        }
        // onClick reads this tag back, so the tag has to be an Integer holding the adapter
        // position.
        holder.itemView.setTag(pos);
    }

    /**
     * Stores animationMode for initIndex and builds the container and the RecyclerView. The
     * adapter's item count is fixed at the size of the overlay list at this moment. Each call
     * registers this object with the event bus again.
     */
    public View getPopulatedView(int animationMode) {
        LinearLayout mainLayout;
        LinearLayout.LayoutParams layoutParams;
        this.animationMode = animationMode;
        mainLayout = new LinearLayout(mContext);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mainLayout.setLayoutParams(layoutParams);
        mainLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_default));
        mRecyclerView = new RecyclerView(mContext);
        int padding = Utils.dpToPx(mContext, 1);
        mRecyclerView.setPadding(padding, padding, padding, padding);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_default));
        mRecyclerAdapter = new WobbleRecyclerAdapter();
        int count = mOverlays.getLayerLists().size();
        mRecyclerAdapter.setParamaters(count, this);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mainLayout.addView(mRecyclerView);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lParams.gravity = Gravity.CENTER_VERTICAL;
        mRecyclerView.setLayoutParams(lParams);
        // This has to come after mRecyclerView is created, because initIndex scrolls it.
        initIndex();
        // Registering Event Bus
        WobbleEventBus.getDefault().register(this);
        return mainLayout;
    }

    public void hideSlider() {
        CustomAnim.hideSlider2(mLayerView.getFragment());
    }

    /**
     * A tap on the row that is already selected is ignored. The listener is told about the overlay
     * before the premium check, so a blocked overlay is still previewed, while the selection only
     * changes here when it is not blocked. onFilterClickListener must be set before the first tap.
     */
    @Override
    public void onClick(View view) {
        int pos = (int) view.getTag();
        if (pos != mSelectedIndex) {
            hideSlider();
            Overlay overlay = (Overlay) mOverlays.getLayerLists().get(pos);
            onFilterClickListener.onGlitchClick(overlay);
            boolean blockPremium = blockPremium(overlay);
            if (blockPremium) {
                showGoPremiumDialog(overlay);
            } else {
                mSelectedIndex = pos;
                mRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Delivered on the main thread. Rebinding the rows updates the PRO badges once the purchase
     * state changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void purchaseFinished(Events.PurchaseFinishedEvent purchaseFinishedEvent) {
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing before getPopulatedView has created the adapter.
     */
    public void refresh() {
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    public void setOnFilterClickListener(Interfaces.OnGlitchClickListener onFilterClickListener) {
        this.onFilterClickListener = onFilterClickListener;
    }

    /**
     * Pairs with the registration in getPopulatedView, so this object stops receiving purchase
     * events.
     */
    public void unregister() {
        WobbleEventBus.getDefault().unregister(this);
    }

    /**
     * This member class shadows the top-level FilterViewHolder of the same package, so
     * createViewHolder above builds this one. It reads the outer mContext for fonts, so it can
     * only exist inside a GlitchView instance.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {
        private SVGImageView filterImage;
        private ImageView imgNone;
        private View viewBg;
        private TextView titleFilter;
        private ImageView imgShuffle;
        private View alphaView;

        private TextView textPro;

        public FilterViewHolder(View view) {
            super(view);
            filterImage = (SVGImageView) view.findViewById(R.id.imgFilter);
            imgNone = (ImageView) view.findViewById(R.id.imgNone);
            viewBg = view.findViewById(R.id.viewBg);
            titleFilter = (TextView) view.findViewById(R.id.titleFilter);
            imgShuffle = (ImageView) view.findViewById(R.id.imgShuffle);
            alphaView = view.findViewById(R.id.alphaView);
            textPro = (TextView) view.findViewById(R.id.textPro);
            if (titleFilter != null)
                FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR,
                        new TextView[]{titleFilter, textPro});
        }
    }
}
