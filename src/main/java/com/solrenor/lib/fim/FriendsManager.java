package com.solrenor.lib.fim;

import com.solrenor.lib.db.UserManager;
import com.solrenor.lib.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend list and its version, in memory; friends also go to the user store, where user
 * lookups (getUser, getUserByFid, alias replies) find them. A full list arrives in pages:
 * resetFriendList, then addCacheFriend per user, then updateFriendList makes the collected page
 * list current.
 */
public class FriendsManager {
    private static final FriendsManager INSTANCE = new FriendsManager();
    private List<User> friends = new ArrayList<>();
    private List<User> cache = new ArrayList<>();
    private long friend_list_version;

    public static FriendsManager getInstance() {
        return INSTANCE;
    }

    /** A copy of the current list. */
    public synchronized List<User> getFriendsList() {
        return new ArrayList<>(friends);
    }

    public synchronized User getFriend(int uid) {
        for (User user : friends) {
            if (user.getId() == uid) return user;
        }
        return null;
    }

    /** Adds the friend; a friend with the same uid is replaced when replace is true, else kept. */
    public synchronized void addFriend(User user, boolean replace) {
        User old = getFriend((int) user.getId());
        // The user store is written only when the list changes, so a kept friend's stored entry
        // stays as it was.
        if (old == null || replace) UserManager.getInstance().addOrUpdateUser(user);
        if (old == null) {
            friends.add(user);
        } else if (replace) {
            // Replaced in place, so the friend keeps its position in the list.
            friends.set(friends.indexOf(old), user);
        }
    }

    public synchronized void deleteFriend(int uid) {
        User old = getFriend(uid);
        if (old != null) friends.remove(old);
    }

    public void delFriend(int uid) {
        deleteFriend(uid);
    }

    public synchronized void resetFriendList() {
        cache = new ArrayList<>();
    }

    public synchronized void addCacheFriend(User user) {
        cache.add(user);
    }

    public synchronized void updateFriendList() {
        // The collected page list becomes current as is; an empty cache gives an empty friend
        // list.
        friends = cache;
        cache = new ArrayList<>();
        // Every friend is rewritten to the user store, so lookups there match the new list.
        for (User user : friends) UserManager.getInstance().addOrUpdateUser(user);
    }

    public synchronized long getFriend_list_version() {
        return friend_list_version;
    }

    public synchronized void setFriend_list_version(long version) {
        friend_list_version = version;
    }
}
