package com.velvera.live.main.schedule.expandablerecyclerview.viewholders;

import android.view.View;

import com.velvera.base.adapter.BaseAdapter;
import com.velvera.live.main.schedule.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter;

/**
 * A group row: a click expands or collapses the group it shows.
 */
public class GroupViewHolder extends BaseAdapter.BaseViewHolder implements View.OnClickListener {
    /** Index of the group this row shows; the adapter sets it on bind. */
    public int groupIndex;

    public GroupViewHolder(View itemView, BaseAdapter<?> adapter) {
        super(itemView, adapter);
        // The whole row is the click target, so any tap on it toggles the group.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the owning adapter is a MultiTypeExpandableRecyclerViewAdapter;
        // toggleGroup's true runs expand(), false collapse().
        if (((MultiTypeExpandableRecyclerViewAdapter<?, ?>) adapter).toggleGroup(groupIndex)) {
            expand();
        } else {
            collapse();
        }
    }

    /**
     * Both hooks are empty in this class.
     */
    public void expand() {
    }

    public void collapse() {
    }
}
