package cn.galridor.stubs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in for the phone's system taking a service start or bind (every run's shadow, named in
 * robolectric.properties): like the system, which copies the intent across processes at the call,
 * it keeps the intent as it is when startService is called, so that an app changing the same Intent
 * object afterwards and starting again starts twice with two different requests (Robolectric alone
 * keeps the one object, and both starts see the last extras); and a bind creates the service on the
 * {@link Phone} if it is not running yet, as the system creates a bound service at its first bind,
 * without a start command (Robolectric lists binds with the starts; {@link #binds} tells them apart).
 */
@Implements(className = "android.app.ContextImpl")
public class StandInServiceStarts extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        return super.startService(new Intent(service));
    }

    /** The intents of binds, which the phone does not take as starts. */
    static final Set<Intent> binds = Collections.newSetFromMap(new IdentityHashMap<>());

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        Phone.binding(service);
        Intent bind = new Intent(service);
        binds.add(bind);
        return super.bindService(bind, conn, flags);
    }
}
