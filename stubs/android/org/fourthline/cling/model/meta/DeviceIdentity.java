// Stand-in for org.fourthline.cling.model.meta.DeviceIdentity (Cling UPnP): the device's unique
// device name (UDN), here a plain "uuid:..." string.
package org.fourthline.cling.model.meta;

public class DeviceIdentity {
    private final String udn;

    public DeviceIdentity(String udn) {
        this.udn = udn;
    }

    public String getUdn() {
        return udn;
    }
}
