/*
 * Receives page messages after they are posted to the UI thread.
 */
package com.solrenor.im.login;

public interface DynamicListener {
    void onValidResponse(String response);
}
