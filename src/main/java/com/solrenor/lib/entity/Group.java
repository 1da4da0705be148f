/*
 * Holds a group's key, name, picture, member count, attribute version, last message number and add
 * limits, as EntityUtil.loadFromGroup copies them from protobuf. It also keeps a head-URL list
 * that only clearHeadUrl and addHeadUrl change, and a member list set by reference.
 */
package com.solrenor.lib.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A group, stored in the per-user group table (id = group key). The head URL list and the member
 * list are not stored.
 */
public class Group {
    private long id;
    /**
     * This starts as "" and setGroupname maps null to "", so the constructor and setter never
     * leave the name null.
     */
    private String groupname = "";
    private String groupheadurl;
    private int memberCnt;
    private int attrversion;
    private int chatmsgno;
    /**
     * This is copied from the protobuf addLimits field.
     */
    private int add_limits;
    /**
     * The list is final and changed in place. No getter returns it, and duplicate URLs are kept.
     */
    private final List<String> headUrls = new ArrayList<>();
    /**
     * The caller's list is stored by reference, not copied.
     */
    private List<User> groupUsers;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGroupname() {
        return groupname;
    }

    /**
     * null is kept as "", because callers call isEmpty() on the name.
     */
    public void setGroupname(String groupname) {
        this.groupname = groupname == null ? "" : groupname;
    }

    public String getGroupheadurl() {
        return groupheadurl;
    }

    public void setGroupheadurl(String groupheadurl) {
        this.groupheadurl = groupheadurl;
    }

    public int getMemberCnt() {
        return memberCnt;
    }

    public void setMemberCnt(int memberCnt) {
        this.memberCnt = memberCnt;
    }

    public int getAttrversion() {
        return attrversion;
    }

    public void setAttrversion(int attrversion) {
        this.attrversion = attrversion;
    }

    public int getChatmsgno() {
        return chatmsgno;
    }

    public void setChatmsgno(int chatmsgno) {
        this.chatmsgno = chatmsgno;
    }

    public int getAdd_limits() {
        return add_limits;
    }

    public void setAdd_limits(int add_limits) {
        this.add_limits = add_limits;
    }

    public void clearHeadUrl() {
        headUrls.clear();
    }

    public void addHeadUrl(String url) {
        headUrls.add(url);
    }

    public void setGroupUsers(List<User> groupUsers) {
        this.groupUsers = groupUsers;
    }
}
