/*
 * A single, eagerly created config object holding one GeneralConfig. Its setters store server
 * time, local time and the sound setting.
 */
package com.solrenor.lib;

public class FIMKitConfigs {
    /**
     * Created when the class loads, so getConfigs() needs no locking and returns the same object
     * every time.
     */
    private static final FIMKitConfigs configs = new FIMKitConfigs();
    private final GeneralConfig generalConfig = new GeneralConfig();

    public static FIMKitConfigs getConfigs() {
        return configs;
    }

    public GeneralConfig getGeneralConfig() {
        return generalConfig;
    }

    public static class GeneralConfig {
        private long serverTime;
        private long localTime;
        private boolean playSound;

        public void setServer_time(long serverTime) {
            this.serverTime = serverTime;
        }

        public void setLocalTime(long localTime) {
            this.localTime = localTime;
        }

        public void setPlaySound(boolean playSound) {
            this.playSound = playSound;
        }
    }
}
