package com.syravan.feeder;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;
import cn.galridor.stubs.Phone;
import com.syravan.feeder.base.BleParentActivity;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.brand.BrandManager;
import com.syravan.feeder.db.FeedDatabase;
import com.syravan.feeder.sync.SyncManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone for a feeder run: BLEService is bound (and so created) only when a screen that binds it
 * opens, and the module's singletons go with the process when the run ends.
 */
public class FeederRun extends Phone {

    public String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    /** The text of the dialog shown last, or "" when it is closed. */
    public static String dialogText() {
        Dialog d = dialog();
        TextView msg = d == null ? null : d.findViewById(cn.galridor.common.R.id.tv_msg);
        return msg == null ? "" : msg.getText().toString();
    }

    @Override
    protected void opening(Class<? extends Activity> screen) {
        if (BleParentActivity.class.isAssignableFrom(screen)) ready(BLEService.class);
    }

    @Override
    public void end() {
        super.end();
        // a new process: the module's singletons hold the old one's context
        for (Class<?> c : new Class<?>[] {FeedDatabase.class, BrandManager.class, SyncManager.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }
}
