/*
 * Pairs a display name with a UPnP device for the device lists handed to DeviceListener; both
 * fields start null.
 */
package com.chat.cling.bean;

import org.fourthline.cling.model.meta.Device;

public class DeviceInfo {
    private String name;
    private Device device;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
