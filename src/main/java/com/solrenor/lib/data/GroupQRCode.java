package com.solrenor.lib.data;

/**
 * Reply of the group QR code request: ret 0 is success; expire and key are what
 * FIMManager.joinGroupByQrCode takes along with the group key.
 */
public class GroupQRCode {
    /**
     * Filled by Gson from the reply. Fields left out of the reply stay 0 or null.
     */
    private int ret;
    private String msg;
    private int expire;
    private String key;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public int getExpire() {
        return expire;
    }

    public String getKey() {
        return key;
    }
}
