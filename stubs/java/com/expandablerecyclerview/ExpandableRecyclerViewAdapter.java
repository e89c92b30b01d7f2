// Replacement for the expandable RecyclerView library the code imports (com.expandablerecyclerview; not served):
// the members HorizontalExpandableRecyclerAdapter and Overlays use.
package com.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.expandablerecyclerview.models.ExpandableGroup;
import com.expandablerecyclerview.viewholders.ChildViewHolder;
import com.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows groups as rows, each expanded group followed by its children. Flat positions count rows
 * in that order.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GroupViewHolder.OnGroupClickListener {
    private static final int TYPE_CHILD = 1;
    private static final int TYPE_GROUP = 2;

    private final List<? extends ExpandableGroup> groups;
    private final Set<ExpandableGroup> expanded = new HashSet<>();

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    /**
     * {group index, child index}; the child index is -1 for a group row.
     */
    private int[] unflatten(int flatPos) {
        int pos = 0;
        for (int g = 0; g < groups.size(); g++) {
            if (pos == flatPos) {
                return new int[]{g, -1};
            }
            pos++;
            if (expanded.contains(groups.get(g))) {
                int count = groups.get(g).getItemCount();
                if (flatPos < pos + count) {
                    return new int[]{g, flatPos - pos};
                }
                pos += count;
            }
        }
        throw new IndexOutOfBoundsException("flat position " + flatPos);
    }

    private int flatPosition(ExpandableGroup group) {
        int pos = 0;
        for (ExpandableGroup g : groups) {
            if (g == group) {
                return pos;
            }
            pos += 1 + (expanded.contains(g) ? g.getItemCount() : 0);
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (groups != null) {
            for (ExpandableGroup g : groups) {
                count += 1 + (expanded.contains(g) ? g.getItemCount() : 0);
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return unflatten(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] p = unflatten(position);
        ExpandableGroup group = groups.get(p[0]);
        if (p[1] < 0) {
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, p[1]);
        }
    }

    public ExpandableGroup getExpandableGroup(int flatPos) {
        return groups.get(unflatten(flatPos)[0]);
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        return expanded.contains(group);
    }

    @Override
    public boolean isGroupExpanded(int flatPos) {
        return expanded.contains(getExpandableGroup(flatPos));
    }

    public void expandGroup(ExpandableGroup group) {
        if (expanded.add(group)) {
            // Only the child rows are reported inserted here; the library's adapter also reports
            // the group row itself as changed.
            notifyItemRangeInserted(flatPosition(group) + 1, group.getItemCount());
        }
    }

    public void collapseGroup(ExpandableGroup group) {
        if (expanded.contains(group)) {
            int start = flatPosition(group) + 1;
            expanded.remove(group);
            // As with expanding, only the child rows are reported; the library also notifies a
            // change of the group row.
            notifyItemRangeRemoved(start, group.getItemCount());
        }
    }

    /**
     * Toggles the group at flatPos; true when the click was handled.
     */
    @Override
    public boolean onGroupClick(int flatPos) {
        ExpandableGroup group = getExpandableGroup(flatPos);
        if (isGroupExpanded(group)) {
            collapseGroup(group);
        } else {
            expandGroup(group);
        }
        return true;
    }
}
