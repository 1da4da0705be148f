/*
 * Holds a title and a list of parcelable child items, shown by the expandable adapter as one group
 * row and its children.
 */
package com.velvera.live.main.schedule.expandablerecyclerview.models;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of child items.
 */
public class ExpandableGroup<T extends Parcelable> {
    protected String title;
    /**
     * Starts as an empty list, so a new group reports zero children.
     */
    protected List<T> items = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }
}
