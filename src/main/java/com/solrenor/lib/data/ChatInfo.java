/*
 * Immutable value naming one chat: its id, its title and two kind flags. All fields are set once
 * in the constructor and only read afterwards, so an instance can be passed between screens
 * unchanged.
 */
package com.solrenor.lib.data;

/**
 * The chat open on screen: chat key, kind and title.
 */
public class ChatInfo {
    private final long chatId;
    private final boolean isGroup;
    private final String chatName;
    /**
     * Kept apart from isGroup; this class does not tie the two flags together.
     */
    private final boolean isChatRoom;

    public ChatInfo(long chatId, boolean isGroup, String chatName, boolean isChatRoom) {
        this.chatId = chatId;
        this.isGroup = isGroup;
        this.chatName = chatName;
        this.isChatRoom = isChatRoom;
    }

    public long getChatId() {
        return chatId;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public String getChatName() {
        return chatName;
    }

    public boolean isChatRoom() {
        return isChatRoom;
    }
}
