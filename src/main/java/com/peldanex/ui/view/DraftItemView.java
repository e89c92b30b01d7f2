/*
 * Builds and binds the draft cards for a RecyclerView and handles their taps. populateView stores
 * each card's AnimItem and adapter position as view tags, so one onClick serves both the card and
 * its menu button. Editor launches go through openEditor, which first loads the draft's mask into
 * the application. The menu actions run through WobbleHelper, and each result is passed to the
 * ContentChangeListener so the host list can insert, remove or refresh a card.
 */
package com.peldanex.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.peldanex.R;
import com.peldanex.application.WobbleApplication;
import com.peldanex.dbhelper.WobbleHelper;
import com.peldanex.interfaces.Interfaces;
import com.peldanex.models.AnimItem;
import com.peldanex.ui.activities.EditorActivity;
import com.peldanex.ui.fragments.BaseFragment;
import com.peldanex.util.FontUtils;

/**
 * Draft cards of the home grid: the draft's picture, name and date. A tap opens the draft in the
 * editor; the menu button offers export, delete, duplicate and rename, and the host list is told
 * of each change.
 */
public class DraftItemView extends BaseView {

    /**
     * Told of deletes by position, of duplicates with the new item, and of renames with the
     * changed item.
     */
    private final Interfaces.ContentChangeListener mContentChangeListener;

    public DraftItemView(Context context, BaseFragment fragment, Interfaces.ContentChangeListener contentChangeListener) {
        super(context, fragment);
        mContentChangeListener = contentChangeListener;
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_draft_item, parent, false);
        DraftItemViewHolder holder = new DraftItemViewHolder(view);
        // Fonts are set once when the holder is created, not on every bind.
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, holder.txtTitle);
        FontUtils.setFont(mContext, FontUtils.Fonts.CUSTOM_FONT_REGULAR, holder.txtDate);
        return holder;
    }

    public void populateView(RecyclerView.ViewHolder viewHolder, AnimItem item, int position) {
        // Does nothing for other holder types or a null item, so a mixed grid can pass every
        // holder here.
        if (!(viewHolder instanceof DraftItemViewHolder) || item == null) return;
        DraftItemViewHolder holder = (DraftItemViewHolder) viewHolder;
        mContext.bindImage(holder.imgPost, item.getContentUrl());
        String name = item.getMetadata() != null ? item.getMetadata().name : null;
        // A missing metadata object or an empty name both show the untitled text.
        holder.txtTitle.setText(TextUtils.isEmpty(name) ? mContext.getString(R.string.untitled) : name);
        holder.txtDate.setText(DateFormat.getDateFormat(mContext).format(item.getUpdatedDate()));
        holder.itemView.setTag(R.id.draft_item, item);
        // The position is fixed at bind time. onClick and the delete callback use it as it was
        // when the card was last bound.
        holder.itemView.setTag(R.id.draft_position, position);
        holder.btnMenu.setTag(R.id.draft_item, item);
        holder.btnMenu.setTag(R.id.draft_position, position);
        holder.itemView.setOnClickListener(this);
        holder.btnMenu.setOnClickListener(this);
    }

    /**
     * Cards show still pictures, so no preview is running when the grid scrolls.
     */
    public void stopAnimation(boolean reset) {
    }

    @Override
    public View getPopulatedView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        AnimItem item = (AnimItem) v.getTag(R.id.draft_item);
        // Unboxing fails if a clicked view was never bound through populateView.
        int position = (Integer) v.getTag(R.id.draft_position);
        if (v.getId() == R.id.btnMenu) {
            showMenu(item, position);
        } else {
            openEditor(item, false);
        }
    }

    /**
     * The editor takes the picture from IMAGE_URI once no bitmap is held, and the saved freeze mask
     * from the application's mask slot; "param" asks it to go straight to export.
     */
    private void openEditor(AnimItem item, boolean export) {
        WobbleApplication.getInstance().setCurrentBitmap(null);
        String mask = item.getSubContentUrl();
        // An empty sub-content url clears any earlier mask, so a draft without one never picks up
        // the previous draft's mask.
        WobbleApplication.getInstance().setMaskBitmap(TextUtils.isEmpty(mask) ? null : BitmapFactory.decodeFile(Uri.parse(mask).getPath()));
        Intent intent = new Intent(mContext, EditorActivity.class);
        intent.putExtra("IMAGE_URI", Uri.parse(item.getContentUrl()));
        intent.putExtra("IMAGE_EDITED", true);
        intent.putExtra("POST", item);
        intent.putExtra("param", export);
        mContext.startActivity(intent);
    }

    private void showMenu(final AnimItem item, final int position) {
        // A one-element array lets the click lambda reach the sheet it is passed to, so it can
        // dismiss it before acting.
        final ProjectBottomSheet[] sheet = new ProjectBottomSheet[1];
        sheet[0] = new ProjectBottomSheet(mContext, view -> {
            sheet[0].dismiss();
            int id = view.getId();
            if (id == R.id.menuExport) {
                openEditor(item, true);
            } else if (id == R.id.menuDelete) {
                // Removal is reported only when the helper calls back, and it uses the position
                // the card was bound with.
                WobbleHelper.getInstance().delete(item, () -> mContentChangeListener.onContentDeleted(position));
            } else if (id == R.id.menuDuplicate) {
                WobbleHelper.getInstance().duplicate(item, animItem -> {
                    // A null duplicate leaves the list unchanged.
                    if (animItem != null) mContentChangeListener.onContentInserted(animItem);
                });
            } else if (id == R.id.menuRename) {
                showRename(item);
            }
        });
        sheet[0].show();
    }

    private void showRename(final AnimItem item) {
        final EditText editText = new EditText(mContext);
        editText.setSingleLine();
        // Prefills the field with the current name; null metadata gives an empty field.
        editText.setText(item.getMetadata() != null ? item.getMetadata().name : "");
        new AlertDialog.Builder(mContext, R.style.CustomDialogTheme)
                .setTitle(R.string.rename)
                .setView(editText)
                .setPositiveButton(R.string.okay, (dialog, which) -> {
                    String name = editText.getText().toString().trim();
                    // Blank names are ignored. Items without metadata are never renamed, since
                    // rename works on metadata.
                    if (!TextUtils.isEmpty(name) && item.getMetadata() != null) {
                        WobbleHelper.getInstance().rename(item, name);
                        mContentChangeListener.onContentUpdated(item);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Looks its views up once per inflated card, so binding only sets their contents.
     */
    public static class DraftItemViewHolder extends RecyclerView.ViewHolder {

        ImageView imgPost;
        TextView txtTitle, txtDate, btnMenu;

        public DraftItemViewHolder(View itemView) {
            super(itemView);
            imgPost = itemView.findViewById(R.id.imgPost);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDate = itemView.findViewById(R.id.txtDate);
            btnMenu = itemView.findViewById(R.id.btnMenu);
        }
    }
}
