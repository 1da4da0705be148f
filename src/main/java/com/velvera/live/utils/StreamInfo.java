/*
 * Holds either one playable variant (its URL, its resolution text and the pixel size parsed from
 * it) or a title with an icon id; each constructor fills only its own fields.
 */
package com.velvera.live.utils;

import android.text.TextUtils;

public class StreamInfo {
    public String url;
    public String resolution;
    public String title;
    public Integer icon;
    public int width;
    public int height;

    public StreamInfo(String url, String resolution) {
        this.url = url;
        this.resolution = resolution;
        if (!TextUtils.isEmpty(resolution) && resolution.contains("x")) {
            // For "1280x720" this sets width 1280 and height 720; otherwise both stay 0.
            String[] split = resolution.split("x");
            if (split.length == 2) {
                width = Integer.parseInt(split[0]);
                height = Integer.parseInt(split[1]);
            }
        }
    }
    public StreamInfo(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
