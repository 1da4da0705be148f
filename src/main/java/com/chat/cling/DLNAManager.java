/*
 * Finds UPnP devices that offer AVTransport and reports them to a DeviceListener. The calls must
 * come in order: init(context), then optionally setDeviceListener, then start, and finally stop.
 * start binds ClingUpnpService. On connection, the manager clears deviceList, attaches
 * BrowseRegistryListener, replays the devices already in the registry and sends a search.
 * BrowseRegistryListener turns each registry event into deviceAdded or deviceRemoved. Those
 * methods edit the shared deviceList and give the listener a fresh snapshot of it together with
 * the changed device.
 */
package com.chat.cling;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.chat.cling.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

public class DLNAManager {
    private static DLNAManager _instance;
    private Context context;

    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static DLNAManager getInstance() {
        if(DLNAManager._instance == null) {
            DLNAManager._instance = new DLNAManager();
        }

        return _instance;
    }

    private DLNAManager() {
    }

    private AndroidUpnpService upnpService;
    /**
     * Holds only devices that offer AVTransport, each once by equals. It is edited by the
     * listener's synchronized methods and cleared on every new connection.
     */
    private final LinkedList<Device> deviceList = new LinkedList();
    private final BrowseRegistryListener registryListener = new BrowseRegistryListener();
    /**
     * May be null; every callback site checks it and skips the notification when it is.
     */
    private DeviceListener deviceListener = null;

    public void setDeviceListener(DeviceListener deviceListener) {
        this.deviceListener = deviceListener;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * bindService's result is kept in isBind so that stop unbinds only when a bind was requested.
     * BIND_AUTO_CREATE starts the service if it is not running.
     */
    public void start() {
        // init must run first or context is null.
        this.isBind = this.context.bindService(new Intent(this.context, ClingUpnpService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void stop() {
        // isBind is set when the binding is made and stays set until this unbinds it, so a binding
        // still pending or one whose service died is unbound too.
        if(!this.isBind) {
            return;
        }

        // Cleared before unbinding, so a second stop returns at once.
        this.isBind = false;
        // upnpService is null before the first connection and after an unexpected disconnect; in
        // those cases there is no registry to detach from.
        if(this.upnpService != null) {
            this.upnpService.getRegistry().removeListener(this.registryListener);
        }

        // On Android, unbindService does not call onServiceDisconnected, so upnpService keeps its
        // old reference until the next connection replaces it.
        this.context.unbindService(this.serviceConnection);
    }

    /**
     * The filter used in deviceAdded: a device is listed only if findService returns a service of
     * this type.
     */
    private ServiceType AV_TRANSPORT_SERVICE = new UDAServiceType("AVTransport");
    private boolean isBind = false;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            isBind = true;
            DLNAManager.this.upnpService = (AndroidUpnpService)service;
            // The list is emptied before the replay so that it mirrors this service's registry,
            // not one from an earlier connection.
            DLNAManager.this.deviceList.clear();
            // The listener is attached before the replay, so a device registered between these
            // steps is still caught. If it is reported twice, deviceAdded replaces the entry in
            // place.
            DLNAManager.this.upnpService.getRegistry().addListener(DLNAManager.this.registryListener);
            Iterator<Device> iterator = DLNAManager.this.upnpService.getRegistry().getDevices().iterator();

            while(iterator.hasNext()) {
                Device device = iterator.next();
                // Local and remote devices already known to the registry go through the same
                // AVTransport check as new arrivals.
                DLNAManager.this.registryListener.deviceAdded(device);
            }

            // The search asks devices on the network to announce themselves; their answers come
            // back through the remote callbacks below.
            DLNAManager.this.upnpService.getControlPoint().search();
            if(DLNAManager.this.deviceListener != null) {
                // The listener hears of the connection only after the existing devices have been
                // replayed to it.
                DLNAManager.this.deviceListener.onServiceConnected();
            }

        }

        public void onServiceDisconnected(ComponentName className) {
            // deviceList is left as it is here; its devices stay until the next connection clears
            // it.
            DLNAManager.this.upnpService = null;
            if(DLNAManager.this.deviceListener != null) {
                DLNAManager.this.deviceListener.onServiceDisconnected();
            }

        }
    };


    /**
     * A device counts as added when its discovery starts and again when it is fully added; the
     * second call overwrites the first entry. A failed discovery removes it.
     */
    protected class BrowseRegistryListener extends DefaultRegistryListener {
        protected BrowseRegistryListener() {
        }

        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
            this.deviceAdded(device);
        }

        public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
            this.deviceRemoved(device);
        }

        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            this.deviceAdded(device);
        }

        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            this.deviceRemoved(device);
        }

        public void localDeviceAdded(Registry registry, LocalDevice device) {
            this.deviceAdded(device);
        }

        public void localDeviceRemoved(Registry registry, LocalDevice device) {
            this.deviceRemoved(device);
        }

        /**
         * Devices without AVTransport are logged and never listed or reported. Registry threads
         * and the main thread call in at once, so changes to the list are synchronized.
         */
        public synchronized void deviceAdded(Device device) {
            if(device.findService(DLNAManager.this.AV_TRANSPORT_SERVICE) == null) {
                Log.i("ClingClient", device.getDetails().getFriendlyName() + " connot support AV_TRANSPORT_SERVICE");
            } else {
                Log.i("ClingClient", "deviceAdded:" + device.getDetails().getFriendlyName()+" upc="+device.getIdentity().getUdn());
                // Ends as the position of the match, or -1 if none; the list holds at most one
                // equal device.
                int index = -1;

                for (int i = 0; i < DLNAManager.this.deviceList.size(); ++i) {
                    if (DLNAManager.this.deviceList.get(i).equals(device)) {
                        index = i;
                    }
                }

                // Replace a known device in place, otherwise append it
                if (index >= 0) {
                    // A known device keeps its position: a device at index 2 that is added again
                    // stays at index 2, holding the newer object.
                    DLNAManager.this.deviceList.remove(index);
                    DLNAManager.this.deviceList.add(index, device);
                } else {
                    DLNAManager.this.deviceList.add(device);
                }

                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setName(device.getDetails().getFriendlyName());
                deviceInfo.setDevice(device);
                if (DLNAManager.this.deviceListener != null) {
                    // The listener gets a new snapshot of the whole list plus a DeviceInfo for
                    // this device.
                    DLNAManager.this.deviceListener.deviceAdded(this.getList(), deviceInfo);
                }
            }
        }

        public synchronized void deviceRemoved(Device device) {
            Log.i("ClingClient", "deviceRemoved:" + device.getDetails().getFriendlyName());

            try {
                // Removing through the iterator lets every equal entry be dropped during the scan
                // without a ConcurrentModificationException.
                Iterator<Device> iterator = DLNAManager.this.deviceList.iterator();

                while(iterator.hasNext()) {
                    if(iterator.next().equals(device)) {
                        iterator.remove();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setName(device.getDetails().getFriendlyName());
            deviceInfo.setDevice(device);
            if(DLNAManager.this.deviceListener != null) {
                // After a removal, the listener is told through its deviceAdded callback, with the
                // smaller list and the removed device's info.
                DLNAManager.this.deviceListener.deviceAdded(this.getList(), deviceInfo);
            }

        }

        /**
         * Builds a fresh DeviceInfo list on each call, so listeners never hold deviceList
         * itself.
         */
        private List<DeviceInfo> getList() {
            // Each call copies name and device into new DeviceInfo objects in list order; an empty
            // deviceList gives an empty list.
            ArrayList list = new ArrayList();

            for(int i = 0; i < DLNAManager.this.deviceList.size(); ++i) {
                Device device = DLNAManager.this.deviceList.get(i);
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setName(device.getDetails().getFriendlyName());
                deviceInfo.setDevice(device);
                list.add(deviceInfo);
            }

            return list;
        }
    }
}
