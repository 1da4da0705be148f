/*
 * Stores groups and group membership in SQLite, announces group changes on the EventBus, and keeps
 * group nicknames plus a pending group name and notice in memory. Member lists join group_user to
 * the user table through UserManager.ROW, so a member shows up only once their user row exists.
 * quitGroup also deletes the group itself when the leaving uid is the logged-in one from UserData.
 * The nickname map is read and written under the instance lock; the pending name and notice are
 * plain fields that callers set and read.
 */
package com.solrenor.lib.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.solrenor.lib.data.NickInfo;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.entity.Group;
import com.solrenor.lib.entity.GroupUser;
import com.solrenor.lib.entity.User;
import com.solrenor.lib.event.GroupEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The group and GROUP_USER tables. Group nicknames and the pending group name and notice (set
 * before a rename or notice request, read by its reply) are kept in memory.
 */
public class GroupMananger {
    private static final GroupMananger INSTANCE = new GroupMananger();
    /**
     * Ordering by group_user's rowid lists members in the order addGroupUser inserted them; the
     * inner join drops members with no user row.
     */
    private static final String MEMBERS = "SELECT u.* FROM user u JOIN group_user g ON g.userId=u.id WHERE g.groupId=? ORDER BY g.rowid";
    /**
     * Maps a group id to its uid-to-nickname map; setGroupNickNames swaps in a whole inner map at
     * a time.
     */
    private final Map<Long, Map<Long, String>> nickNames = new HashMap<>();
    private String changeGroupName;
    private String groupNotice;

    public static GroupMananger getInstance() {
        return INSTANCE;
    }

    private static DaoManager dao() {
        return DaoManager.getInstance();
    }

    private static final DaoManager.Row<Group> ROW = c -> {
        Group group = new Group();
        group.setId(DaoManager.num(c, "id"));
        group.setGroupname(DaoManager.str(c, "groupname"));
        group.setGroupheadurl(DaoManager.str(c, "groupheadurl"));
        group.setMemberCnt((int) DaoManager.num(c, "memberCnt"));
        group.setAttrversion((int) DaoManager.num(c, "attrversion"));
        group.setChatmsgno((int) DaoManager.num(c, "chatmsgno"));
        group.setAdd_limits((int) DaoManager.num(c, "add_limits"));
        return group;
    };

    public Group getGroup(long id) {
        return dao().queryOne(ROW, "SELECT * FROM im_group WHERE id=?", id);
    }

    public List<Group> getGroups() {
        // id is INTEGER PRIMARY KEY and so is the rowid, which means groups come back in ascending
        // id.
        return dao().query(ROW, "SELECT * FROM im_group ORDER BY rowid");
    }

    public void addOrUpdateGroup(Group group) {
        ContentValues v = new ContentValues();
        v.put("id", group.getId());
        v.put("groupname", group.getGroupname());
        v.put("groupheadurl", group.getGroupheadurl());
        v.put("memberCnt", group.getMemberCnt());
        v.put("attrversion", group.getAttrversion());
        v.put("chatmsgno", group.getChatmsgno());
        v.put("add_limits", group.getAdd_limits());
        dao().db().insertWithOnConflict("im_group", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void addOrUpdateGroup(List<Group> groups) {
        for (Group group : groups) addOrUpdateGroup(group);
    }

    /** Tells subscribers that this group changed (a GroupEvent holding it alone). */
    public void postGroup(Group group) {
        List<Group> list = new ArrayList<>();
        list.add(group);
        postGroups(list);
    }

    public void postGroups(List<Group> groups) {
        EventBus.getDefault().post(GroupEvent.getInstance(groups));
    }

    public void addGroupUser(GroupUser groupUser) {
        ContentValues v = new ContentValues();
        v.put("groupId", groupUser.getGroupId());
        v.put("userId", groupUser.getUserId());
        // Adding an existing (groupId, userId) pair is ignored by the primary key.
        dao().db().insertWithOnConflict("group_user", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void clearGroupUser(long groupId) {
        // Deletes only the membership links; the user rows stay for other groups and chats.
        dao().db().delete("group_user", "groupId=?", DaoManager.args(groupId));
    }

    /** Removes the member; when it is the current user, the group is dropped too. */
    public void quitGroup(long groupId, int uid) {
        dao().db().delete("group_user", "groupId=? AND userId=?", DaoManager.args(groupId, uid));
        // getUid() is 0 when nobody is logged in, so in that state only a uid of 0 drops the group
        // row.
        if (uid == UserData.INSTANCE.getUid()) {
            dao().db().delete("im_group", "id=?", DaoManager.args(groupId));
        }
    }

    public List<User> getGroupUser(long groupId) {
        return dao().query(UserManager.ROW, MEMBERS, groupId);
    }

    public List<User> getGroupUser(long groupId, int page, int size) {
        // page counts from 0: page 2 with size 20 skips 40 members and returns up to the next 20.
        return dao().query(UserManager.ROW, MEMBERS + " LIMIT ? OFFSET ?", groupId, size, page * size);
    }

    public long getGroupMemberCount(long groupId) {
        return dao().queryLong("SELECT COUNT(*) FROM group_user WHERE groupId=?", groupId);
    }

    public boolean isGroupUser(long groupId, int uid) {
        // Because (groupId, userId) is the primary key, the count is 0 or 1.
        return dao().queryLong("SELECT COUNT(*) FROM group_user WHERE groupId=? AND userId=?", groupId, uid) > 0;
    }

    /** Replaces the group's nickname list. */
    public synchronized void setGroupNickNames(long groupId, ArrayList<NickInfo> nickInfos) {
        Map<Long, String> names = new HashMap<>();
        // A uid listed twice keeps its last nickname; an empty list still stores an empty map, so
        // lookups for that group return null.
        for (NickInfo info : nickInfos) names.put(info.getUid(), info.getNickName());
        nickNames.put(groupId, names);
    }

    /** The member's nickname in the group, or null. */
    public synchronized String getGroupShowName(long groupId, int uid) {
        Map<Long, String> names = nickNames.get(groupId);
        // The int uid is widened to long to match the Long keys; a boxed Integer would never equal
        // a Long key and would find nothing.
        return names == null ? null : names.get((long) uid);
    }

    public String getChangeGroupName() {
        return changeGroupName;
    }

    public void setChangeGroupName(String changeGroupName) {
        this.changeGroupName = changeGroupName;
    }

    public String getGroupNotice() {
        return groupNotice;
    }

    public void setGroupNotice(String groupNotice) {
        this.groupNotice = groupNotice;
    }
}
