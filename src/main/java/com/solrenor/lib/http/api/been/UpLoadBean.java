/*
 * An upload reply: an int ret code, a message and a file URL, readable only through getters.
 */
package com.solrenor.lib.http.api.been;

public class UpLoadBean {
    private int ret;
    private String msg;
    private String fileurl;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getFileurl() {
        return fileurl;
    }
}
