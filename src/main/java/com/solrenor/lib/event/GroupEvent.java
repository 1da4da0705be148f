/*
 * Wraps a list of groups; getInstance stores the reference as given and getList returns that same
 * reference.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.entity.Group;
import java.util.List;

public class GroupEvent {
    private List<Group> list;

    public static GroupEvent getInstance(List<Group> list) {
        GroupEvent e = new GroupEvent();
        e.list = list;
        return e;
    }

    public List<Group> getList() {
        return list;
    }
}
