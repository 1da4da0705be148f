/*
 * Links one group id to one user id as a membership row; both are plain longs with no validation.
 */
package com.solrenor.lib.entity;

/**
 * One (group, user) membership row.
 */
public class GroupUser {
    private long groupId;
    private long userId;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
