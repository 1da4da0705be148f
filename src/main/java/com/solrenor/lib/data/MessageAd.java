package com.solrenor.lib.data;

import com.solrenor.lib.entity.AdUser;

/**
 * An ad pushed by the server (JSON). adType 1 and 2 go to chat rooms, 3 is a private message from
 * the advertiser.
 */
public class MessageAd {
    /**
     * Filled from the pushed JSON. The class has no setters, so the fields only come from parsing.
     */
    private int adType;
    private AdUser user;
    private String content;

    public int getAdType() {
        return adType;
    }

    public AdUser getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }
}
