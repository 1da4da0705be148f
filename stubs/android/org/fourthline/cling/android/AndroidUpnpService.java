// Stand-in for org.fourthline.cling.android.AndroidUpnpService (Cling UPnP): what the bound
// UPnP service hands to its clients.
package org.fourthline.cling.android;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

public interface AndroidUpnpService {
    Registry getRegistry();

    ControlPoint getControlPoint();
}
