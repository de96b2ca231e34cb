package cn.galridor.stubs;

import android.content.ComponentName;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in for the phone's system taking a service start (use with
 * {@code @Config(shadows = StandInServiceStarts.class)}): like the system, which copies the intent
 * across processes at the call, it keeps the intent as it is when startService is called, so that
 * an app changing the same Intent object afterwards and starting again starts twice with two
 * different requests (Robolectric alone keeps the one object, and both starts see the last extras).
 */
@Implements(className = "android.app.ContextImpl")
public class StandInServiceStarts extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        return super.startService(new Intent(service));
    }
}
