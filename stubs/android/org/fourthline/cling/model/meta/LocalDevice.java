// Stand-in for org.fourthline.cling.model.meta.LocalDevice (Cling UPnP): a device this process
// hosts and announces through its registry.
package org.fourthline.cling.model.meta;

public class LocalDevice extends Device {
    public LocalDevice(DeviceIdentity identity, DeviceDetails details, Service... services) {
        super(identity, details, services);
    }
}
