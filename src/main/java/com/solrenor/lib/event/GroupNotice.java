/*
 * Wraps one Group, set only by getInstance and read back through getGroup.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.entity.Group;

public class GroupNotice {
    private Group group;

    public static GroupNotice getInstance(Group group) {
        GroupNotice e = new GroupNotice();
        e.group = group;
        return e;
    }

    public Group getGroup() {
        return group;
    }
}
