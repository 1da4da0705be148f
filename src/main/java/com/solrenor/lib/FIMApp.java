package com.solrenor.lib;

import com.solrenor.lib.entity.User;

public class FIMApp {
    /** Set while a voice call screen is open. */
    public static boolean isChatVoiceIng;
    /** Server time in seconds and the local time in seconds when it was received (heartbeat). */
    public static long serverTime;
    public static int localTime;

    public static String getUserName(User user) {
        if (user == null || user.getNickName() == null) return "";
        return user.getNickName();
    }

    /** Server-corrected now, in seconds. */
    public static int getCurTime() {
        long now = System.currentTimeMillis() / 1000;
        // No heartbeat yet, so the device clock is used as it is.
        if (serverTime == 0) return (int) now;
        // Adds the local seconds since the heartbeat to server time. Server 1000 received at local
        // 990 gives 1005 at local 995.
        return (int) (serverTime + now - localTime);
    }
}
