// Stand-in for org.fourthline.cling.model.meta.RemoteDevice (Cling UPnP): a device hosted
// elsewhere and found through a registry.
package org.fourthline.cling.model.meta;

public class RemoteDevice extends Device {
    public RemoteDevice(DeviceIdentity identity, DeviceDetails details, Service... services) {
        super(identity, details, services);
    }
}
