package com.solrenor.lib.event;

/** type: 1 another member was removed, 2 this user left or was removed. */
public class GroupDelMemberEvent {
    private int type;

    /**
     * Other type values pass through unchecked; receivers see them as given.
     */
    public static GroupDelMemberEvent getInstance(int type) {
        GroupDelMemberEvent e = new GroupDelMemberEvent();
        e.type = type;
        return e;
    }

    public int getType() {
        return type;
    }
}
