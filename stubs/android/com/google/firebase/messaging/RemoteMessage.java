// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): the data
// of one push, taken from the delivering intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                data.put(key, value == null ? null : value.toString());
            }
        }
    }

    @Override
    public String toString() {
        return "RemoteMessage" + data;
    }
}
