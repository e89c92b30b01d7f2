/*
 * Shows overlay groups as expandable rows whose children are selectable thumbnails, and group
 * clicks keep at most one group expanded. The constructor records which child matches a given
 * overlay id, and once the adapter is attached that group is expanded and scrolled to the start.
 * Child rows carry their group and index as view tags, so onClick can recover the tapped overlay
 * and then either report it to OverlayClickListener and rebind everything to move the highlight,
 * or show an upgrade dialog for paid items. mSelectedGroup and mSelectedChildIndex are the shared
 * state the child bind method reads to style the selected child.
 */
package com.peldanex.util.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.expandablerecyclerview.ExpandableRecyclerViewAdapter;

import com.peldanex.R;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.models.OverlaysList;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.BaseActivity;
import com.peldanex.ui.view.OverlayView;
import com.peldanex.ui.view.stickers.Overlay;
import com.peldanex.ui.view.stickers.Overlays;
import com.peldanex.util.FontUtils;
import com.peldanex.util.constants.UrlConstants;
import com.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;
import java.util.List;

public class HorizontalExpandableRecyclerAdapter extends ExpandableRecyclerViewAdapter<HorizontalExpandableRecyclerAdapter.CustomGroupViewHolder,
        HorizontalExpandableRecyclerAdapter.CustomChildViewHolder> implements View.OnClickListener {
    private LayoutInflater mInflater;
    private ArrayList<Overlays> mFilters;
    private RecyclerView mRecyclerView;
    private Interfaces.OverlayClickListener onChildSelected;
    private LinearLayoutManager mLayoutManager;
    /**
     * Cast from the constructor's Context, so the adapter must be built with a BaseActivity; it
     * supplies image loading and the pro page launch.
     */
    private BaseActivity mContext;
    /**
     * Index of the highlighted child inside mSelectedGroup; it stays 0 until a match or tap, which
     * has no effect while mSelectedGroup is null because nothing is highlighted then.
     */
    private int mSelectedChildIndex;
    private Overlays mSelectedGroup;

    public HorizontalExpandableRecyclerAdapter(Context context, Interfaces.OverlayClickListener callback, OverlaysList filters, String selectedOverlayId) {
        super(filters.getLayerLists());
        this.mContext = (((BaseActivity) context));
        this.mInflater = LayoutInflater.from(mContext);
        this.onChildSelected = callback;
        this.mFilters = filters.getLayerLists();

        if (!TextUtils.isEmpty(selectedOverlayId)) {
            for (Overlays overlays : mFilters) {
                List childs = overlays.getLayerLists();
                for (int i = 0; i < childs.size(); i++) {
                    // The break leaves only the inner loop, so the outer loop keeps scanning and a
                    // later group holding the same id would replace the selection.
                    if(selectedOverlayId.equals(((Overlay) childs.get(i)).getId())) {
                        mSelectedGroup = overlays;
                        mSelectedChildIndex = i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Collapses every expanded group before expanding the target, which keeps at most one group
     * open; scrollToTop relies on this.
     */
    private void expandCurrentGroup(Overlays group) {
        if (mFilters != null) {
            for (int i = 0; i < mFilters.size(); i++) {
                Overlays g = mFilters.get(i);
                if (isGroupExpanded(g)) {
                    collapseGroup(g);
                }
            }
        }
        expandGroup(group);
    }

    /**
     * Uses the group's index in mFilters as the adapter position, which matches the flat position
     * because every group before it is collapsed and takes one row; for example the fourth group
     * sits at position 3. An id not found falls back to position 0, and nothing scrolls before a
     * layout manager is attached.
     */
    private void scrollToTop(Overlays group) {
        int pos = 0;
        if (mFilters != null) {
            for (int i = 0; i < mFilters.size(); i++) {
                Overlays g = mFilters.get(i);
                if (g.getId().equals(group.getId())) {
                    pos = i;
                    break;
                }
            }
            if (mLayoutManager != null) {
                mLayoutManager.scrollToPositionWithOffset(pos, 0);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        // The cast requires the RecyclerView to use a LinearLayoutManager; expansion and scrolling
        // wait until here because scrollToTop needs it.
        mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        if (mSelectedGroup != null) {
            expandCurrentGroup(mSelectedGroup);
            scrollToTop(mSelectedGroup);
        }
    }

    @Override
    public void onClick(View v) {
        Overlays group = (Overlays)v.getTag();
        if(group != null) {
            boolean isGroupChanged = false;
            // Compares references, so only the exact Overlays object from mFilters counts as the
            // same group.
            if (mSelectedGroup != group) {
                isGroupChanged = true;
            }

            // Both tags are set in onBindChildViewHolder: the group object and the child index
            // within that group.
            int position = (int) v.getTag(R.id.adapter_position);

            Overlay image = (Overlay) group.getLayerLists().get(position);

            // Paid items leave the selection untouched and only open the upgrade dialog.
            if(!OverlayView.isPaid(image)) {
                mSelectedGroup = group;
                mSelectedChildIndex = position;
                onChildSelected.onOverlayClick(image, position, isGroupChanged);
                // A full rebind is needed because the old highlight may sit in another group's
                // row.
                notifyDataSetChanged();
            } else {
                showGoProAlert(R.string.string_elements, R.string.pro_page_popup_refer_text);
            }
        }
    }

    @Override
    public boolean onGroupClick(int flatPos) {
        ExpandableGroup group = getExpandableGroup(flatPos);
        // Expanding goes through expandCurrentGroup, so opening one group closes any other;
        // tapping an open group only collapses it.
        if (!isGroupExpanded(flatPos)) {
            Overlays filter = (Overlays) group;
            expandCurrentGroup(filter);
            scrollToTop(filter);
        } else {
            collapseGroup(group);
        }
        return true;
    }

    /**
     * The title resource is resolved to a string, while the message id goes straight to the
     * builder.
     */
    public void showGoProAlert(int title, int msg) {
        AlertDialog.Builder dialogConfirm = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
        dialogConfirm.setTitle(mContext.getResources().getString(title));
        dialogConfirm.setMessage(msg);

        dialogConfirm.setPositiveButton(mContext.getResources().getString(R.string.go_pro_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                PurchaseManager.getInstance().setPurchaseIntent("Wobble", "Elements - Item");
                mContext.launchProPage();
            }
        });

        // The handler is empty, so this button only closes the dialog.
        dialogConfirm.setNegativeButton(mContext.getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        AlertDialog alert = dialogConfirm.create();
        alert.show();
    }


    @Override
    public void onBindChildViewHolder(CustomChildViewHolder holder, int flatPos,
                                      ExpandableGroup group, int childIndex) {
        Overlay currChild = (Overlay) group.getItems().get(childIndex);

        String nnUrl = "https://assets.example/items/thumbs/lot_"
                + currChild.getId() + ".jpg";


        // Sequence children use a different thumbnail prefix from other children; both are keyed
        // by the child id.
        if(currChild.isSequence()) {
            nnUrl = "https://assets.example/items/thumbs/el_"
                    + currChild.getId() + ".jpg";
        }


        mContext.bindImageRoundedCorners(holder.filterImage, UrlConstants.getUrl(nnUrl));
        // These tags plus the shared click listener are how onClick finds the tapped overlay, so
        // they are set again on every bind of a recycled holder.
        holder.itemView.setTag(group);
        holder.itemView.setTag(R.id.adapter_position, childIndex);
        holder.itemView.setOnClickListener(this);
        // Titles are one-based: child index 0 shows EL1.
        int nnIdx = childIndex + 1;
        holder.filterTitle.setText("EL" + nnIdx);

        // The pro badge appears only for premium items while the user is not premium.
        if (!PurchaseManager.getInstance().isPremium() && currChild.isPremium()) {
            holder.imgPro.setVisibility(View.VISIBLE);
        } else {
            holder.imgPro.setVisibility(View.GONE);
        }

        // The size check keeps the lookup inside the selected group's list; ids are compared
        // rather than positions, so the same overlay is highlighted in any group that holds it.
        if(mSelectedGroup != null && mSelectedGroup.getLayerLists().size() > mSelectedChildIndex) {
            Overlay selected = (Overlay) mSelectedGroup.getLayerLists().get(mSelectedChildIndex);

            if (currChild.getId().equals(selected.getId())) {
                // setElevation exists only from API 21, so older devices skip the change.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.itemView.setElevation(mContext.getResources().getDimensionPixelSize(R.dimen.elevation_image_item_selected));
                }
                holder.filterTitle.setTextColor(ContextCompat.getColor(mContext, R.color.app_theme_color));
                holder.viewBg.setVisibility(View.VISIBLE);
                // Returns early so the unselected styling below does not overwrite the highlight.
                return;
            }
        }

        // A recycled holder may still show an earlier highlight, so every non-selected bind resets
        // text color, elevation and background.
        holder.filterTitle.setTextColor(ContextCompat.getColor(mContext, R.color.generic_text_color));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.itemView.setElevation(mContext.getResources().getDimensionPixelSize(R.dimen.divider_height_1dp));
        }
        holder.viewBg.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBindGroupViewHolder(CustomGroupViewHolder holder, int flatPos,
                                      ExpandableGroup group) {
        Overlays currGroup = (Overlays)group;
        // Group rows are tagged too, but no click listener is set on them here.
        holder.itemView.setTag(currGroup);
        holder.filterTitle.setTextColor(ContextCompat.getColor(mContext, R.color.generic_text_color));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.itemView.setElevation(mContext.getResources().getDimensionPixelSize(R.dimen.elevation_image_item_selected));
        }
        holder.viewBg.setVisibility(View.INVISIBLE);
        if (!PurchaseManager.getInstance().isPremium() && currGroup.isPremium()) {
            holder.imgPro.setVisibility(View.VISIBLE);
        } else {
            holder.imgPro.setVisibility(View.GONE);
        }
        holder.filterTitle.setTextColor(ContextCompat.getColor(mContext, R.color.generic_text_color));
        // Group thumbnails are keyed by the group id alone, without either child prefix.
        String nnUrl = "https://assets.example/items/thumbs/" + currGroup.getId() + ".jpg";

        mContext.bindImageRoundedCorners(holder.filterImage, UrlConstants.getUrl(nnUrl));
        holder.filterTitle.setText(currGroup.getDisplayName());
    }

    @Override
    public CustomChildViewHolder onCreateChildViewHolder(ViewGroup parent, int childTypeI) {
        // Children and groups inflate different layouts, but both holders look up the same view
        // ids.
        View child = mInflater.inflate(R.layout.view_effect_listview_item, parent, false);
        return new CustomChildViewHolder(child);
    }

    @Override
    public CustomGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int groupTypeI) {
        View group = mInflater.inflate(R.layout.view_stickers_item, parent, false);
        return new CustomGroupViewHolder(group);
    }

    public class CustomGroupViewHolder extends com.expandablerecyclerview.viewholders.GroupViewHolder {

        public ImageView filterImage;
        public TextView imgPro;
        public TextView filterTitle;
        public View viewBg;

        public CustomGroupViewHolder(View itemView) {
            super(itemView);
            filterImage = (ImageView) itemView.findViewById(R.id.imgFilter);
            imgPro = (TextView) itemView.findViewById(R.id.textPro);
            filterTitle = (TextView) itemView.findViewById(R.id.titleFilter);
            viewBg = itemView.findViewById(R.id.viewBg);
            FontUtils.setFont(itemView.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{
                    filterTitle, imgPro
            });
        }

        @Override
        public void expand() {
            super.expand();
        }
    }

    public class CustomChildViewHolder extends com.expandablerecyclerview.viewholders.ChildViewHolder {

        public ImageView filterImage;
        public ImageView imgSlider;
        public TextView filterTitle;
        public TextView imgPro;
        public View viewBg;

        public CustomChildViewHolder(View itemView) {
            super(itemView);
            filterImage = (ImageView) itemView.findViewById(R.id.imgFilter);
            imgSlider = (ImageView) itemView.findViewById(R.id.imgSlider);
            filterTitle = (TextView) itemView.findViewById(R.id.titleFilter);
            viewBg = itemView.findViewById(R.id.viewBg);
            imgPro = (TextView) itemView.findViewById(R.id.textPro);
            FontUtils.setFont(itemView.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, new TextView[]{
                    filterTitle, imgPro
            });

        }

    }
}
