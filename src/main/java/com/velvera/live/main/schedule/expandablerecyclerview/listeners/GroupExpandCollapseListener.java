package com.velvera.live.main.schedule.expandablerecyclerview.listeners;

public interface GroupExpandCollapseListener {

    /** The children of the group were inserted at flat positions positionStart.. of the adapter. */
    void onGroupExpanded(int positionStart, int itemCount);

    /**
     * Removes the same range that expanding inserted.
     */
    void onGroupCollapsed(int positionStart, int itemCount);
}
