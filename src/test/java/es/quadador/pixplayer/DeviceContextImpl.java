package es.quadador.pixplayer;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The system's part of startService / stopService: the service is listed as running, or no
 * longer, as soon as the call returns (the service itself is created or destroyed by
 * Device.settle, as the system does on the main thread later).
 */
@Implements(className = "android.app.ContextImpl")
public class DeviceContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        ComponentName name = super.startService(service);
        Device.list(service, true);
        return name;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        boolean stopped = super.stopService(service);
        Device.list(service, false);
        return stopped;
    }
}
