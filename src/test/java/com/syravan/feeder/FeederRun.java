package com.syravan.feeder;

import android.app.Dialog;
import android.widget.TextView;
import cn.galridor.stubs.Phone;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.brand.BrandManager;
import com.syravan.feeder.db.FeedDatabase;
import com.syravan.feeder.sync.SyncManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone for a feeder run: BLEService is created when a screen first binds it, and the module's
 * singletons go with the process when the run ends.
 */
public class FeederRun extends Phone {

    public FeederRun() {
        super(BLEService.class);
    }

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
    public void end() {
        super.end();
        // a new process: the module's singletons hold the old one's context
        for (Class<?> c : new Class<?>[] {FeedDatabase.class, BrandManager.class, SyncManager.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }
}
