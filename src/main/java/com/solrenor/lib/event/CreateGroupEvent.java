/*
 * Wraps one Group, set only by the static getInstance factory and returned unchanged by getGroup.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.entity.Group;

public class CreateGroupEvent {
    private Group group;

    public static CreateGroupEvent getInstance(Group group) {
        CreateGroupEvent e = new CreateGroupEvent();
        e.group = group;
        return e;
    }

    public Group getGroup() {
        return group;
    }
}
