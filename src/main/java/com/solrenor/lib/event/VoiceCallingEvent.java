/*
 * Carries no data; getInstance returns a new instance on each call.
 */
package com.solrenor.lib.event;

public class VoiceCallingEvent {
    public static VoiceCallingEvent getInstance() {
        return new VoiceCallingEvent();
    }
}
