// Replacement for the expandable RecyclerView library the code imports (com.expandablerecyclerview; not served):
// the members HorizontalExpandableRecyclerAdapter and Overlays use.
package com.expandablerecyclerview.models;

import java.util.List;

/**
 * A titled group of child items shown by ExpandableRecyclerViewAdapter.
 */
public class ExpandableGroup<T> {
    private String title;
    private List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
