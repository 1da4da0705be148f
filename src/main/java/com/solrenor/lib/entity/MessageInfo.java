package com.solrenor.lib.entity;

/**
 * The JSON content of a file, image, video or audio message (see FIMUtils.sendFile and the
 * others), as parsed by MessageResult.parse. time is seconds.
 */
public class MessageInfo {
    /**
     * Fields absent from the JSON keep their defaults, 0 or null.
     */
    public String url;
    public String path;
    public String filename;
    public int width;
    public int height;
    public long size;
    public long curSize;
    public long time;
}
