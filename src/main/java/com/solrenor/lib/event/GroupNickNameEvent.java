/*
 * Holds one nickname string, set only by getInstance and returned by getNickname.
 */
package com.solrenor.lib.event;

public class GroupNickNameEvent {
    private String nickname;

    public static GroupNickNameEvent getInstance(String nickname) {
        GroupNickNameEvent e = new GroupNickNameEvent();
        e.nickname = nickname;
        return e;
    }

    public String getNickname() {
        return nickname;
    }
}
