/*
 * Holds one content string, set by getInstance and read through getContent.
 */
package com.solrenor.lib.event;

public class MsgBoxNty {
    private String content;

    public static MsgBoxNty getInstance(String content) {
        MsgBoxNty e = new MsgBoxNty();
        e.content = content;
        return e;
    }

    public String getContent() {
        return content;
    }
}
