/*
 * Flattens groups into adapter positions. Each group takes one row, plus one row per child while
 * it is expanded. The expanded array runs parallel to the group list, and rowCount, locate and
 * getItemCount all derive positions from it on every call. toggleGroup is the only place that
 * changes expansion, and it tells the RecyclerView exactly which rows appear or vanish.
 */
package com.velvera.live.main.schedule.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.velvera.base.adapter.BaseAdapter;
import com.velvera.live.main.schedule.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.velvera.live.main.schedule.expandablerecyclerview.models.ExpandableGroup;
import com.velvera.live.main.schedule.expandablerecyclerview.viewholders.ChildViewHolder;
import com.velvera.live.main.schedule.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each group as a row followed, while the group is expanded, by one row per child. Groups
 * start collapsed.
 */
public abstract class MultiTypeExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends BaseAdapter<BaseAdapter.BaseViewHolder> {
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;

    private List<? extends ExpandableGroup> groups = new ArrayList<>();
    /**
     * One flag per group, indexed like groups; it must be rebuilt whenever the group list changes.
     */
    private boolean[] expanded = new boolean[0];
    private GroupExpandCollapseListener listener;

    public void setOnGroupExpandCollapseListener(GroupExpandCollapseListener listener) {
        this.listener = listener;
    }

    public void setExpandableList(List<? extends ExpandableGroup> groups) {
        // All groups start collapsed again. No change is notified here, so the caller must refresh
        // the adapter.
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup<?> group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup<?> group);

    /** Flips the group and reports the change; returns true if it is now expanded. */
    public boolean toggleGroup(int groupIndex) {
        // Flat position of the group row: the rows of all earlier groups, including their shown
        // children.
        int groupPosition = 0;
        for (int g = 0; g < groupIndex; g++) {
            groupPosition += rowCount(g);
        }
        // Read before the flip; expansion does not change the number of children, only whether
        // they are shown.
        int count = childCount(groupIndex);
        expanded[groupIndex] = !expanded[groupIndex];
        if (expanded[groupIndex]) {
            // Children go right after the group row. With groups of 3 and 2 children and group 0
            // expanded, group 1's row is at 4, and expanding it inserts 2 rows at 5.
            notifyItemRangeInserted(groupPosition + 1, count);
            if (listener != null) {
                listener.onGroupExpanded(groupPosition + 1, count);
            }
        } else {
            notifyItemRangeRemoved(groupPosition + 1, count);
            if (listener != null) {
                listener.onGroupCollapsed(groupPosition + 1, count);
            }
        }
        return expanded[groupIndex];
    }

    public boolean isGroupExpanded(int groupIndex) {
        return expanded[groupIndex];
    }

    private int childCount(int g) {
        List<?> items = groups.get(g).getItems();
        // A null item list counts as no children.
        return items == null ? 0 : items.size();
    }

    private int rowCount(int g) {
        return 1 + (expanded[g] ? childCount(g) : 0);
    }

    /** {group index, child index or -1 for the group row} of a flat position. */
    private int[] locate(int flatPosition) {
        int position = flatPosition;
        for (int g = 0; g < groups.size(); g++) {
            // Position 0 inside a group's span is its row and gives child index -1. With group 0
            // expanded with 3 children, flat 2 gives {0, 1} and flat 4 gives {1, -1}.
            if (position < rowCount(g)) {
                return new int[]{g, position - 1};
            }
            position -= rowCount(g);
        }
        // Reached only for a position at or past getItemCount().
        throw new IndexOutOfBoundsException("flat position " + flatPosition);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < groups.size(); g++) {
            count += rowCount(g);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the same lookup, so it always matches the row that
        // onBindViewHolder resolves.
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            ((GVH) holder).groupIndex = at[0];
            onBindGroupViewHolder((GVH) holder, position, groups.get(at[0]));
        } else {
            onBindChildViewHolder((CVH) holder, position, groups.get(at[0]), at[1]);
        }
    }
}
