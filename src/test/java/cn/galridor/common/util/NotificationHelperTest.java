/*
 * Builds a notification through NotificationHelper with a zero icon and null texts. It then
 * checks, on the platform NotificationManager, that the notification's channel exists and that its
 * small icon fell back to the library's comm_notify_icon drawable.
 */
package cn.galridor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import cn.galridor.common.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** startForeground needs a channel (API 26+) and a real small icon, also when given 0. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void foregroundNotificationHasChannelAndIcon() {
        Context context = RuntimeEnvironment.getApplication();
        Notification n = new NotificationHelper(context).buildNotification(0, null, null, null);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        assertEquals(R.drawable.comm_notify_icon, n.getSmallIcon().getResId());
        // If comm_notify_icon were itself zero, the equality above would hold for an icon of zero
        // as well, so the drawable's id is checked too.
        assertNotEquals(0, R.drawable.comm_notify_icon);
    }
}
