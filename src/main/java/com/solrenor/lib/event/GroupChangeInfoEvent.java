/*
 * Holds three values fixed by getInstance: an int result, a name and a long group key, each read
 * through its own getter; no setters exist.
 */
package com.solrenor.lib.event;

public class GroupChangeInfoEvent {
    private int result;
    private String name;
    private long groupKey;

    public static GroupChangeInfoEvent getInstance(int result, String name, long groupKey) {
        GroupChangeInfoEvent e = new GroupChangeInfoEvent();
        e.result = result;
        e.name = name;
        e.groupKey = groupKey;
        return e;
    }

    public int getResult() {
        return result;
    }

    public String getName() {
        return name;
    }

    public long getGroupKey() {
        return groupKey;
    }
}
