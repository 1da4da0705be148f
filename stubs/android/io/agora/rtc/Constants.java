// Stand-in for io.agora.rtc.Constants of the Agora RTC SDK 3.x (values as in the SDK).
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;
}
