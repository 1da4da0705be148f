/*
 * Holds one chat room's key, name, picture, user count, last message name and content, and
 * operation time. getChatRoomTime turns the stored seconds into display text through
 * DateTimeUtil.getConversationOperTime, so the text is produced fresh on each call.
 */
package com.solrenor.lib.entity;

import com.solrenor.lib.utils.DateTimeUtil;

/**
 * A chat room, kept in memory by ChatRoomManager. opertime is seconds.
 */
public class ChatRoom {
    private int roomKey;
    private String roomname;
    private String pic;
    private int usercnt;
    private String lastMsgName;
    private String lastMsgContent;
    /**
     * Only setOpertime writes this field, and only getChatRoomTime reads it: the raw seconds are
     * never exposed, only their formatted text.
     */
    private long opertime;

    public int getRoomKey() {
        return roomKey;
    }

    public void setRoomKey(int roomKey) {
        this.roomKey = roomKey;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getUsercnt() {
        return usercnt;
    }

    public void setUsercnt(int usercnt) {
        this.usercnt = usercnt;
    }

    public void setLastMsgName(String lastMsgName) {
        this.lastMsgName = lastMsgName;
    }

    public String getLastMsgContent() {
        return lastMsgContent;
    }

    public void setLastMsgContent(String lastMsgContent) {
        this.lastMsgContent = lastMsgContent;
    }

    public void setOpertime(long opertime) {
        this.opertime = opertime;
    }

    public String getChatRoomTime() {
        return DateTimeUtil.getConversationOperTime(opertime);
    }
}
