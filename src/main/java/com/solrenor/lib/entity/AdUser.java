package com.solrenor.lib.entity;

/**
 * The advertiser inside a MessageAd ("user" in the ad JSON).
 */
public class AdUser {
    /**
     * Filled only by parsing the ad JSON; the class has no setters.
     */
    private long uid;
    private int fid;
    private String name;

    public long getUid() {
        return uid;
    }

    public int getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }
}
