/*
 * Stores user profiles in SQLite and keeps the black list, pending friend applications and aliases
 * in memory. The in-memory parts are read and written under the instance lock, and ROW is shared
 * with GroupMananger for member queries. None of the in-memory data is written to the database, so
 * each process starts with it empty.
 */
package com.solrenor.lib.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.solrenor.lib.entity.FriendApply;
import com.solrenor.lib.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The USER table, plus the black list, friend applications and aliases, which are kept in memory.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    /**
     * Not final because addBlackUser swaps in a new list instead of editing this one.
     */
    private List<User> blackList = new ArrayList<>();
    private final List<FriendApply> applyList = new ArrayList<>();
    private final Map<Integer, String> aliases = new HashMap<>();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    private static DaoManager dao() {
        return DaoManager.getInstance();
    }

    static final DaoManager.Row<User> ROW = c -> {
        User user = new User();
        user.setId(DaoManager.num(c, "id"));
        user.setNickName(DaoManager.str(c, "nickName"));
        user.setHeadUrl(DaoManager.str(c, "headUrl"));
        user.setSign(DaoManager.str(c, "sign"));
        user.setUserType((int) DaoManager.num(c, "userType"));
        user.setAlias(DaoManager.str(c, "alias"));
        user.setFid((int) DaoManager.num(c, "fid"));
        return user;
    };

    public User getChatUser(long id) {
        return dao().queryOne(ROW, "SELECT * FROM user WHERE id=?", id);
    }

    public User getUserByFid(int fid) {
        // fid is not a key, so when several rows share it, the first row SQLite returns is used.
        return dao().queryOne(ROW, "SELECT * FROM user WHERE fid=?", fid);
    }

    public void addOrUpdateUser(User user) {
        ContentValues v = new ContentValues();
        v.put("id", user.getId());
        v.put("nickName", user.getNickName());
        v.put("headUrl", user.getHeadUrl());
        v.put("sign", user.getSign());
        v.put("userType", user.getUserType());
        v.put("alias", user.getAlias());
        v.put("fid", user.getFid());
        // Replaces the whole row by id; a null field on user overwrites the stored value.
        dao().db().insertWithOnConflict("user", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Replaces the black list. */
    public synchronized void addBlackUser(List<User> users) {
        // Copying means later changes to the caller's list do not reach isBlackUser.
        blackList = new ArrayList<>(users);
    }

    public synchronized boolean isBlackUser(int uid) {
        for (User user : blackList) {
            if (user.getId() == uid) return true;
        }
        return false;
    }

    public synchronized void clearApplyFriends() {
        applyList.clear();
    }

    public synchronized void addApplyFriend(FriendApply apply) {
        applyList.add(apply);
    }

    /** A copy the caller may sort. */
    public synchronized List<FriendApply> getApplyFriendList() {
        // The copy is taken under the lock, so sorting or iterating it cannot overlap
        // addApplyFriend.
        return new ArrayList<>(applyList);
    }

    public synchronized void addAlias(int uid, String alias) {
        // A second alias for the same uid replaces the first.
        aliases.put(uid, alias);
    }

    public synchronized void clearAlias() {
        aliases.clear();
    }

    /** null when the current user gave no alias. */
    public synchronized String getAlias(int uid) {
        return aliases.get(uid);
    }
}
