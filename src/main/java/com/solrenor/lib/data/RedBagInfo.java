package com.solrenor.lib.data;

/**
 * Details of one red packet: the request result, the packet id and the server's JSON details.
 */
public class RedBagInfo {
    private int result;
    private int redbagId;
    /**
     * The raw JSON text from the server. Whoever reads it parses it; this class never does.
     */
    private String info;

    public RedBagInfo(int result, int redbagId, String info) {
        this.result = result;
        this.redbagId = redbagId;
        this.info = info;
    }

    public int getResult() {
        return result;
    }

    public int getRedbagId() {
        return redbagId;
    }

    public String getInfo() {
        return info;
    }
}
