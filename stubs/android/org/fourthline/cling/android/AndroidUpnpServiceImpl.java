// Stand-in for org.fourthline.cling.android.AndroidUpnpServiceImpl (Cling UPnP): a Service whose
// binder is the AndroidUpnpService; it joins the (in-process) network while it lives.
package org.fourthline.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {
    protected final Registry registry = new Registry();
    protected ControlPoint controlPoint;
    protected final Binder binder = new Binder();

    /**
     * Offers only the registry and control point. Cling's binder also hands out the UpnpService
     * and its configuration.
     */
    protected class Binder extends android.os.Binder implements AndroidUpnpService {
        public Registry getRegistry() {
            return registry;
        }

        public ControlPoint getControlPoint() {
            return controlPoint;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        controlPoint = new ControlPoint(registry);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        controlPoint.shutdown();
        super.onDestroy();
    }
}
