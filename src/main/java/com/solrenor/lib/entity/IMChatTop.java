package com.solrenor.lib.entity;

/**
 * A per-chat setting row (mute, pinned, screenshot or snapchat). For snapchat, operTime holds the
 * snap seconds.
 */
public class IMChatTop {
    private long chatKey;
    /**
     * For pinned rows, ConversationEvent sorts on this value, larger first.
     */
    private long operTime;

    public long getChatKey() {
        return chatKey;
    }

    public void setChatKey(long chatKey) {
        this.chatKey = chatKey;
    }

    public long getOperTime() {
        return operTime;
    }

    public void setOperTime(long operTime) {
        this.operTime = operTime;
    }
}
