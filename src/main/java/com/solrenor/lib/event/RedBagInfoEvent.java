/*
 * Wraps one RedBagInfo, set only by getInstance and returned unchanged by getInfo.
 */
package com.solrenor.lib.event;

import com.solrenor.lib.data.RedBagInfo;

public class RedBagInfoEvent {
    private RedBagInfo info;

    public static RedBagInfoEvent getInstance(RedBagInfo info) {
        RedBagInfoEvent e = new RedBagInfoEvent();
        e.info = info;
        return e;
    }

    public RedBagInfo getInfo() {
        return info;
    }
}
