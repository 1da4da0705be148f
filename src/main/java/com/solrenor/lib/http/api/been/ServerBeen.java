package com.solrenor.lib.http.api.been;

/** The IM server the login reply names. */
public class ServerBeen {
    /**
     * There are no setters; fields absent from the reply stay null or 0.
     */
    private String svrip;
    private int websvrport;

    public String getSvrip() {
        return svrip;
    }

    public int getWebsvrport() {
        return websvrport;
    }
}
