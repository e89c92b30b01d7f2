/*
 * Shows the listener's layers as a horizontal strip of thumbnails followed by one add button, and
 * opens a slider panel for editing a layer. The adapter is sized at layer count plus one, and
 * getItemViewType sends positions below the layer count to thumbnail holders and the last position
 * to the add button. Clicks drive a shared mSelectedIndex: the first tap on a thumbnail selects
 * it, a second tap opens the panel, and the cancel icon deletes the selected layer.
 * getPopulatedView registers this object on the event bus, so unregister must be called later.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.R;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.models.Layer;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.fragments.EditFragment;
import com.peldanex.ui.view.sliderbox.DismissableSliderView;
import com.peldanex.ui.view.svg.SVGImageView;
import com.peldanex.util.Events;
import com.peldanex.util.Utils;
import com.peldanex.util.constants.UrlConstants;
import com.peldanex.util.WobbleEventBus;
import com.peldanex.util.adapter.WobbleRecyclerAdapter;
import com.peldanex.util.anim.CustomAnim;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves both as the item factory and binder for WobbleRecyclerAdapter and as the single click
 * listener for every thumbnail, cancel icon and add button.
 */
public class OverlayEditView implements View.OnClickListener, Interfaces.IAddListItemView {
    private BaseActivity mContext;
    /**
     * Read from the listener at construction and read again when the slider panel is dismissed, so
     * a layer added in the panel appears afterwards.
     */
    private List<Layer> mOverlays;
    /**
     * -1 means nothing is selected; otherwise it is a position in mOverlays and decides which
     * thumbnail gets the highlight and cancel icon.
     */
    private int mSelectedIndex = -1;
    private RecyclerView mRecyclerView;
    private WobbleRecyclerAdapter mRecyclerAdapter;

    private DismissableSliderView wobbleTypeSliderView;
    private OverlayView overlayView;
    private EditFragment editFragment;
    private OverlayView.ILayerView mLayerView;
    private ElementEditListener elementEditListener;

    public OverlayEditView(Context context, EditFragment editFragment, OverlayView.ILayerView ILayerView, ElementEditListener elementEditListener) {
        this.mContext = (BaseActivity) context;
        this.mLayerView = ILayerView;
        this.elementEditListener = elementEditListener;
        this.editFragment = editFragment;
        // The listener must return a non-null list, because its size is read when the strip is
        // built and on every bind.
        this.mOverlays = elementEditListener.getLayerList();
    }

    /**
     * Each call creates a new RecyclerView and adapter and registers with the event bus again.
     */
    private View inflateOverlayScrollView() {
        LinearLayout mainView = new LinearLayout(mContext);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainView.setOrientation(LinearLayout.HORIZONTAL);
        ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER_VERTICAL;
        mainView.setLayoutParams(params);
        mainView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_default));

        mRecyclerView = new RecyclerView(mContext);
        final int padding_1dp = Utils.dpToPx(mContext, 1);
        // The left padding is sixteen times the one-dp value, so if dpToPx returns 3 the left edge
        // gets 48 pixels and the other sides get 3.
        mRecyclerView.setPadding(padding_1dp * 16, padding_1dp, padding_1dp, padding_1dp);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_default));
        mRecyclerAdapter = new WobbleRecyclerAdapter();
        // With two layers the count is 3: positions 0 and 1 are thumbnails and position 2 is the
        // add button.
        mRecyclerAdapter.setParamaters(mOverlays.size() + 1, this);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mainView.addView(mRecyclerView);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER_VERTICAL;
        mRecyclerView.setLayoutParams(params);
        // Runs after mRecyclerView is assigned, because initIndex may scroll it to the selected
        // layer.
        initIndex();

        // Lets purchaseFinished receive PurchaseFinishedEvent until unregister is called.
        WobbleEventBus.getDefault().register(this);
        return mainView;
    }

    private void inflatePNGOptions() {

        wobbleTypeSliderView = new DismissableSliderView(mContext, editFragment, new DismissableSliderView.IAddViewListener() {
            @Override
            public View getPopulatedView() {
                // The panel's OverlayView is created only when the slider asks for its content, so
                // update can refresh it only after the panel has been opened.
                overlayView = new OverlayView(mContext, mLayerView, 1);
                return overlayView.getPopulatedView();
            }

            @Override
            public void onDismiss() {
                ((EditorView) mLayerView).pausePlayback();
                // Dismissal clears both the local selection and the listener's current layer, then
                // resizes the adapter to the current list size plus one for the add button.
                mSelectedIndex = -1;
                elementEditListener.setCurrentLayer(null);
                mOverlays = elementEditListener.getLayerList();
                mRecyclerAdapter.updateCount(mOverlays.size() + 1);
                mOverlays.size();
            }
        });
        wobbleTypeSliderView.enableElevatedMode();
        View view = wobbleTypeSliderView.getPopulatedView();
        if (view != null) {
            // Replaces any earlier content of the second bottom slider before showing the new
            // panel.
            editFragment.getBottomToolbarSlider2().removeAllViews();
            editFragment.getBottomToolbarSlider2().addView(view);
            CustomAnim.showSlider2(editFragment);
        }
    }

    /**
     * Looks for the layer view's current layer by uuid. The index stays -1, with no scroll, when
     * there is no current layer or no layer matches.
     */
    private void initIndex() {
        mSelectedIndex = -1;
        if (mLayerView.getCurrentLayer() != null) {
            for (int i = 0; i < mOverlays.size(); i++) {
                if (mOverlays.get(i).uuid == mLayerView.getCurrentLayer().uuid) {
                    mSelectedIndex = i;
                    break;
                }
            }
            if (mSelectedIndex >= 0) {
                mRecyclerView.scrollToPosition(mSelectedIndex);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_stickers_item_edit, parent, false);
            view.setOnClickListener(this);
            return new FilterViewHolder(view);
        } else {
            // Trailing "add" button, tagged -1
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_add_item_edit, parent, false);
            view.setOnClickListener(this);
            // The -1 tag tells onClick this is the add button; thumbnails are tagged with their
            // position when bound.
            view.setTag(-1);
            return new WobbleRecyclerAdapter.ViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With three layers, positions 0 to 2 give type 0 and position 3 gives type 1, the add
        // button.
        if (position < mOverlays.size())
            return 0;
        else
            return 1;
    }

    public View getPopulatedView() {
        return inflateOverlayScrollView();
    }

    @Override
    public void onBindViewHolder(int position, RecyclerView.ViewHolder holder) {
        // The add button position needs no binding, since its tag and listener are set when it is
        // created.
        if (position < mOverlays.size()) {
            FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
            Layer layer = mOverlays.get(position);
            filterViewHolder.filterImage.setVisibility(View.VISIBLE);
            String url = "https://cdn.example/items/thumbs/lot_" + layer.id + ".jpg";
            if (layer.isSequence())
                url = "https://cdn.example/items/thumbs/el_" + layer.id + ".jpg";
            filterViewHolder.filterImage.setImageURI(UrlConstants.getUrl(url));
            if (mSelectedIndex == position) {
                filterViewHolder.viewBg.setBackgroundResource(R.drawable.rounded_corner);
                filterViewHolder.imgCancel.setVisibility(View.VISIBLE);
            } else {
                filterViewHolder.viewBg.setBackgroundResource(R.drawable.rounded_corner_bg_app);
                filterViewHolder.imgCancel.setVisibility(View.GONE);
            }
            // The cancel icon shares this listener and is recognised in onClick by its id; it is
            // visible only on the selected item.
            filterViewHolder.imgCancel.setOnClickListener(this);
            holder.itemView.setTag(position);
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgCancel) {
            // Deletes the layer at mSelectedIndex; only a positive returned count resizes the
            // adapter and clears the selection.
            int count = elementEditListener.deleteLayer(mOverlays.get(mSelectedIndex));
            if (count > 0) {
                mRecyclerAdapter.updateCount(elementEditListener.getLayerList().size() + 1);
                mSelectedIndex = -1;
            }
        } else {
            Integer position = (Integer) view.getTag();
            if (position == -1) {
                // At most four layers are allowed, so the add button shows an alert once the list
                // holds four.
                if (mOverlays.size() == 4) {
                    mContext.showOkayAlert(R.string.error_max_layer_reached);
                } else {
                    // The first layer can be added freely, but adding one when a layer already
                    // exists asks non-premium users to upgrade.
                    if (mOverlays.size() > 0 && !PurchaseManager.getInstance().isPremium()) {
                        showGoProAlert(R.string.string_elements, R.string.go_premium_element_text);
                    } else {
                        // A new element starts with no current layer before the panel opens.
                        elementEditListener.setCurrentLayer(null);
                        mSelectedIndex = -1;
                        inflatePNGOptions();
                    }
                }
            } else {
                // A tap on an unselected thumbnail selects it and rebinds every item to move the
                // highlight; a tap on the already selected one opens the editing panel.
                if (mSelectedIndex != position) {
                    mSelectedIndex = position;
                    mRecyclerAdapter.notifyDataSetChanged();
                    elementEditListener.setCurrentLayer(mOverlays.get(mSelectedIndex));

                } else
                    inflatePNGOptions();
            }
        }
    }

    /**
     * Rebinds all items on the main thread when a purchase finishes. The null check covers events
     * that arrive before getPopulatedView has built the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void purchaseFinished(final Events.PurchaseFinishedEvent event) {
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    public void refresh() {
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    public void showGoProAlert(int title, int message) {
        // The positive button records where the purchase intent came from and opens the pro page;
        // the negative button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
        builder.setTitle(mContext.getResources().getString(title));
        builder.setMessage(message);
        builder.setPositiveButton(mContext.getResources().getString(R.string.go_pro_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PurchaseManager.getInstance().setPurchaseIntent("Wobble", "Elements - Popup");
                mContext.launchProPage();
            }
        });
        builder.setNegativeButton(mContext.getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Balances the registration made in inflateOverlayScrollView; without it the bus keeps
     * delivering events to this object.
     */
    public void unregister() {
        WobbleEventBus.getDefault().unregister(this);
    }

    /**
     * Needs getPopulatedView to have run first, because mRecyclerAdapter is used without a null
     * check. It syncs the selection from the layer view, then refreshes the panel only while the
     * slider is showing.
     */
    public void update() {
        initIndex();
        mRecyclerAdapter.notifyDataSetChanged();
        if (overlayView != null && wobbleTypeSliderView.isVisible())
            overlayView.update();
    }

    /**
     * Holds one thumbnail: the image, the background that shows the selection highlight, and the
     * cancel icon.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {
        private SVGImageView filterImage;
        private View viewBg, imgCancel;

        public FilterViewHolder(View view) {
            super(view);
            filterImage = (SVGImageView) view.findViewById(R.id.imgFilter);
            viewBg = view.findViewById(R.id.viewBg);
            imgCancel = view.findViewById(R.id.imgCancel);
        }
    }

    /**
     * Owns the layer list and the current layer; this view only reads the list and asks for
     * deletions and selection changes.
     */
    public interface ElementEditListener {
        int deleteLayer(Layer layer);

        List<Layer> getLayerList();

        void setCurrentLayer(Layer layer);
    }

}
