// Replacement for the expandable RecyclerView library the code imports (com.expandablerecyclerview; not served):
// the members HorizontalExpandableRecyclerAdapter and Overlays use.
package com.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of a group; a click on it is passed to the adapter's onGroupClick.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private OnGroupClickListener listener;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && listener.onGroupClick(getAdapterPosition())) {
            if (listener.isGroupExpanded(getAdapterPosition())) {
                expand();
            } else {
                collapse();
            }
        }
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    public void expand() {
    }

    public void collapse() {
    }

    public interface OnGroupClickListener {
        boolean onGroupClick(int flatPos);

        boolean isGroupExpanded(int flatPos);
    }
}
