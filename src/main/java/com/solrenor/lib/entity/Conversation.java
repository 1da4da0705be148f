/*
 * Carries one conversation list entry. Its stored fields are the id, names, counts, times, message
 * numbers and extra text. Its display fields (name, icon URLs, mute, snap, anchor, mention number
 * and read mark) are filled by ConversationEvent.fill before each post. The id is the chat key,
 * which FIMUtils.isGroup and FIMUtils.getOtherId decode into a group or a private chat. Every
 * accessor reads or writes its field as is, with no checks.
 */
package com.solrenor.lib.entity;

import java.util.List;

/**
 * One entry of the conversation list, stored in the per-user CONVERSATION table (id = chat key).
 * mute, snap, anchor, atChatMsgNo and msgReadType are not stored.
 */
public class Conversation {
    private long id;
    private String conversationName;
    private String groupName;
    /**
     * ConversationEvent decides group versus private from the id through FIMUtils.isGroup, not
     * from this flag.
     */
    private boolean isGroup;
    /**
     * ConversationEvent.updateUnReadCount sets this on the shown instance and then reposts the
     * list.
     */
    private int unreadCount;
    /**
     * This is the second sort key of the posted list: among entries with equal pin time, the
     * larger opertime comes first.
     */
    private long opertime;
    private String conversionTime;
    private int lastMsgNo;
    private int chatmsgno;
    /**
     * This is the preview text. fill overwrites it with the last stored message's text whenever
     * such a message exists.
     */
    private String extData;
    /**
     * This may be null. getConversationHeadUrls falls back to this list only when no fresh URL is
     * found.
     */
    private List<String> iconUrls;
    private boolean mute;
    private boolean snap;
    private boolean anchor;
    /**
     * 0 means no unread message mentions the current user.
     */
    private int atChatMsgNo;
    /**
     * For private chats, fill sets 0 when the last message is absent or not the user's own, 2 when
     * it is read, and 1 otherwise; group entries keep their old value.
     */
    private int msgReadType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getConversationName() {
        return conversationName;
    }

    public void setConversationName(String conversationName) {
        this.conversationName = conversationName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Seconds.
     */
    public long getOpertime() {
        return opertime;
    }

    public void setOpertime(long opertime) {
        this.opertime = opertime;
    }

    public String getConversionTime() {
        return conversionTime;
    }

    public void setConversionTime(String conversionTime) {
        this.conversionTime = conversionTime;
    }

    public int getLastMsgNo() {
        return lastMsgNo;
    }

    public void setLastMsgNo(int lastMsgNo) {
        this.lastMsgNo = lastMsgNo;
    }

    public int getChatmsgno() {
        return chatmsgno;
    }

    public void setChatmsgno(int chatmsgno) {
        this.chatmsgno = chatmsgno;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public List<String> getIconUrls() {
        return iconUrls;
    }

    public void setIconUrls(List<String> iconUrls) {
        this.iconUrls = iconUrls;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isSnap() {
        return snap;
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
    }

    public boolean isAnchor() {
        return anchor;
    }

    public void setAnchor(boolean anchor) {
        this.anchor = anchor;
    }

    public int getAtChatMsgNo() {
        return atChatMsgNo;
    }

    public void setAtChatMsgNo(int atChatMsgNo) {
        this.atChatMsgNo = atChatMsgNo;
    }

    /**
     * 1 unread, 2 read, other values show nothing.
     */
    public int getMsgReadType() {
        return msgReadType;
    }

    public void setMsgReadType(int msgReadType) {
        this.msgReadType = msgReadType;
    }
}
