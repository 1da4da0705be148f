/*
 * Holds a custom type and a user id, each written through its own setter.
 */
package com.solrenor.lib.http.api.been;

public class CustomService {
    private int customType;
    private long uid;

    public void setCustomType(int customType) {
        this.customType = customType;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
