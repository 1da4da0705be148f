/*
 * Carries one voice-call notice: a state code, a token, the chat key, and the source and
 * destination uids. It is filled once by the constructor and, as shown, only read back through
 * getters.
 */
package com.solrenor.lib.data;

/**
 * A voice-call notice. state 1 is an incoming call, 2 an answer.
 */
public class VoiceCall {
    private int state;
    private String token;
    private long chatKey;
    private int srcUid;
    private int destUid;

    public VoiceCall(int state, String token, long chatKey, int srcUid, int destUid) {
        this.state = state;
        this.token = token;
        this.chatKey = chatKey;
        this.srcUid = srcUid;
        this.destUid = destUid;
    }

    public int getState() {
        return state;
    }

    public String getToken() {
        return token;
    }

    public long getChatKey() {
        return chatKey;
    }

    public int getSrcUid() {
        return srcUid;
    }

    public int getDestUid() {
        return destUid;
    }
}
