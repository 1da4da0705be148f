// Stand-in for org.fourthline.cling.registry.Registry (Cling UPnP): the devices one UPnP service
// knows, local (hosted here) and remote (found by ControlPoint.search); every change is reported
// to the listeners.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Registry {
    private final CopyOnWriteArrayList<Device> devices = new CopyOnWriteArrayList<>();
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(RegistryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    public Collection<Device> getDevices() {
        return new ArrayList<>(devices);
    }

    public void addDevice(LocalDevice device) {
        if (devices.addIfAbsent(device)) {
            for (RegistryListener l : listeners) l.localDeviceAdded(this, device);
        }
    }

    public void addDevice(RemoteDevice device) {
        if (devices.addIfAbsent(device)) {
            // Listeners run at once on the caller's thread here. Cling's registry hands each
            // notice to its listener executor.
            for (RegistryListener l : listeners) l.remoteDeviceAdded(this, device);
        }
    }

    public boolean removeDevice(LocalDevice device) {
        if (!devices.remove(device)) return false;
        for (RegistryListener l : listeners) l.localDeviceRemoved(this, device);
        return true;
    }

    public boolean removeDevice(RemoteDevice device) {
        if (!devices.remove(device)) return false;
        for (RegistryListener l : listeners) l.remoteDeviceRemoved(this, device);
        return true;
    }
}
