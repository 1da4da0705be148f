/*
 * Receives each string that page JavaScript sends through the bridge object.
 */
package com.solrenor.im.login;

public interface DynamicJsInterfaceCallback {
    void jsToOcWithPrams(String message);
}
