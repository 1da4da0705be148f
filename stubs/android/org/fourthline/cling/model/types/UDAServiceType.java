// Stand-in for org.fourthline.cling.model.types.UDAServiceType (Cling UPnP): a service type of
// the UPnP forum namespace, version 1.
package org.fourthline.cling.model.types;

public class UDAServiceType extends ServiceType {
    public UDAServiceType(String type) {
        super("schemas-upnp-org", type, 1);
    }
}
