// Stand-in for org.fourthline.cling.controlpoint.ControlPoint (Cling UPnP). The network is the
// process: search() finds the local devices of every other live UPnP service and puts them into
// this registry as remote devices, and drops remote devices that are gone.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.Registry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlPoint {
    private static final List<ControlPoint> NETWORK = new CopyOnWriteArrayList<>();
    private final Registry registry;

    public ControlPoint(Registry registry) {
        this.registry = registry;
        NETWORK.add(this);
    }

    /** Leaves the network: this service's devices are no longer found. */
    public void shutdown() {
        NETWORK.remove(this);
    }

    /**
     * This stub searches synchronously and drops devices that are gone, whereas Cling's search
     * only sends a request and answers arrive later.
     */
    public void search() {
        Set<String> found = new HashSet<>();
        for (ControlPoint other : NETWORK) {
            if (other == this) continue;
            for (Device d : other.registry.getDevices()) {
                if (d instanceof LocalDevice) {
                    found.add(d.getIdentity().getUdn());
                    registry.addDevice(new RemoteDevice(d.getIdentity(), d.getDetails(), d.getServices()));
                }
            }
        }
        for (Device d : registry.getDevices()) {
            if (d instanceof RemoteDevice && !found.contains(d.getIdentity().getUdn())) {
                registry.removeDevice((RemoteDevice) d);
            }
        }
    }
}
