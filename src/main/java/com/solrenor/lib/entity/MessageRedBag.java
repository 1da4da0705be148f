package com.solrenor.lib.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Red-packet grab state by red-packet id (1 taken, 4 and 8 as the server reported), kept in
 * memory.
 */
public class MessageRedBag {
    /**
     * A later status for the same id replaces the earlier one; entries are never removed.
     */
    private static final Map<Integer, Integer> STATUS = new ConcurrentHashMap<>();

    public static void setRedBagStatus(int redbagId, int status) {
        STATUS.put(redbagId, status);
    }
}
