package com.chat.cling;

import com.chat.cling.bean.DeviceInfo;

import java.util.List;

/**
 * Reports the UPnP service binding coming and going, and each change to the device list.
 */
public interface DeviceListener {
    void onServiceConnected();

    void onServiceDisconnected();

    /** all: every listed device after the change; changed: the device added or removed. */
    void deviceAdded(List<DeviceInfo> all, DeviceInfo changed);
}
