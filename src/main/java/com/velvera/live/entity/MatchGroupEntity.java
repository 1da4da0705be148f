package com.velvera.live.entity;

import com.velvera.live.main.schedule.expandablerecyclerview.models.ExpandableGroup;

/**
 * The matches of one competition, titled with its name.
 */
public class MatchGroupEntity extends ExpandableGroup<Match> {

    public void setTitle(String title) {
        // title and items are protected fields of ExpandableGroup.
        this.title = title;
    }

    public void addItems(Match match) {
        // Matches stay in the order they are added, which is the order they are shown in.
        items.add(match);
    }
}
