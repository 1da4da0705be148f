/*
 * Carries received friend applications to subscribers. The list is held by reference, so later
 * changes to it show through.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.entity.FriendApply;
import java.util.List;

public class ApplyFriendEvent {
    private List<FriendApply> list;

    public static ApplyFriendEvent getInstance(List<FriendApply> list) {
        ApplyFriendEvent e = new ApplyFriendEvent();
        e.list = list;
        return e;
    }

    public List<FriendApply> getList() {
        return list;
    }
}
