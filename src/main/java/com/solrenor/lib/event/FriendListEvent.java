/*
 * Wraps a user list set by getInstance, and offers sortUsers, which orders users by a lowercased
 * key from FIMUtils.convertPinyin.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.entity.User;
import com.solrenor.lib.fim.FIMUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendListEvent {
    private List<User> list;

    public static FriendListEvent getInstance(List<User> list) {
        FriendListEvent e = new FriendListEvent();
        e.list = list;
        return e;
    }

    public List<User> getList() {
        return list;
    }

    /** A sorted copy, by the pinyin of the alias or nickname. */
    public static List<User> sortUsers(List<User> users) {
        List<User> sorted = new ArrayList<>(users);
        // Collections.sort is stable, so users with equal keys keep their input order.
        Collections.sort(sorted, (a, b) -> key(a).compareTo(key(b)));
        return sorted;
    }

    private static String key(User user) {
        // An empty alias counts as absent: alias "" with nickname "Bo" takes its key from "Bo".
        String name = user.getAlias() != null && !user.getAlias().isEmpty() ? user.getAlias() : user.getNickName();
        // A null name gives the key "", which sorts before every non-empty key.
        return name == null ? "" : FIMUtils.convertPinyin(name).toLowerCase();
    }
}
