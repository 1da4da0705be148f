package com.velvera.live.main.schedule.expandablerecyclerview.viewholders;

import android.view.View;

import com.velvera.base.adapter.BaseAdapter;

/**
 * A child row of a group; it adds nothing to the base holder.
 */
public class ChildViewHolder extends BaseAdapter.BaseViewHolder {

    public ChildViewHolder(View itemView, BaseAdapter<?> adapter) {
        super(itemView, adapter);
    }
}
