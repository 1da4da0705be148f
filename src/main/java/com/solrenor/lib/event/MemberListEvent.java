/*
 * Pairs a list of users with a long group key; getInstance stores the list reference as given, and
 * getList returns that same reference.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.entity.User;
import java.util.List;

public class MemberListEvent {
    private List<User> list;
    private long groupKey;

    public static MemberListEvent getInstance(List<User> list, long groupKey) {
        MemberListEvent e = new MemberListEvent();
        e.list = list;
        e.groupKey = groupKey;
        return e;
    }

    public List<User> getList() {
        return list;
    }

    public long getGroupKey() {
        return groupKey;
    }
}
