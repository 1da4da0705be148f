package com.chat.cling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.chat.cling.bean.DeviceInfo;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** J20: cast devices (AVTransport) of another UPnP service in the process are found and lost. */
@RunWith(RobolectricTestRunner.class)
public class DLNAManagerTest {
    @Test
    public void listsRenderersOfOtherUpnpServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Two ClingUpnpService instances in one process: this one holds the devices, the phone one
        // searches.
        ServiceController<ClingUpnpService> tv = Robolectric.buildService(ClingUpnpService.class).create();
        AndroidUpnpService tvUpnp = (AndroidUpnpService) tv.get().onBind(null);
        LocalDevice renderer = new LocalDevice(new DeviceIdentity("uuid:tv-1"), new DeviceDetails("Living room TV"),
                new Service(new UDAServiceType("AVTransport")));
        // Only the AVTransport renderer should be listed; the SwitchPower lamp must be filtered
        // out.
        tvUpnp.getRegistry().addDevice(renderer);
        tvUpnp.getRegistry().addDevice(new LocalDevice(new DeviceIdentity("uuid:lamp-1"), new DeviceDetails("Lamp"),
                new Service(new UDAServiceType("SwitchPower"))));

        ServiceController<ClingUpnpService> phone = Robolectric.buildService(ClingUpnpService.class).create();
        AndroidUpnpService phoneUpnp = (AndroidUpnpService) phone.get().onBind(null);
        // Binding ClingUpnpService from the app returns the phone's binder, so DLNAManager works
        // through the phone service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ClingUpnpService.class),
                new ComponentName(app, ClingUpnpService.class), (android.os.IBinder) phoneUpnp);

        // A one-slot array lets the anonymous listener set a flag the test reads.
        boolean[] connected = new boolean[1];
        List<List<DeviceInfo>> reports = new ArrayList<>();
        DLNAManager dlna = DLNAManager.getInstance();
        dlna.init(app);
        dlna.setDeviceListener(new DeviceListener() {
            public void onServiceConnected() {
                connected[0] = true;
            }

            public void onServiceDisconnected() {
            }

            public void deviceAdded(List<DeviceInfo> all, DeviceInfo changed) {
                reports.add(all);
            }
        });
        dlna.start();
        // Runs the posted bind and discovery work before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(connected[0]);
        // Each callback carries the full list, so the latest report is the current state.
        List<DeviceInfo> found = reports.get(reports.size() - 1);
        assertEquals(1, found.size());
        assertEquals("Living room TV", found.get(0).getName());
        assertEquals("uuid:tv-1", found.get(0).getDevice().getIdentity().getUdn());

        tvUpnp.getRegistry().removeDevice(renderer);
        // After removing the renderer, a fresh search must leave the latest list empty.
        phoneUpnp.getControlPoint().search();
        assertEquals(0, reports.get(reports.size() - 1).size());

        // Tear-down runs manager first, then the phone service it is bound to, then the TV.
        dlna.stop();
        phone.destroy();
        tv.destroy();
    }
}
