// Replacement for the expandable RecyclerView library the code imports (com.expandablerecyclerview; not served):
// the members HorizontalExpandableRecyclerAdapter and Overlays use.
package com.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of a child item.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
