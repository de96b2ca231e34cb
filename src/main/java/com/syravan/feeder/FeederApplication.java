/*
 * Sets up the application on each launch. After the base class starts, it registers with
 * UserStats, then writes three defaults into the shared feeder preference file only where the key
 * still reads as unset, so values the user saved earlier survive.
 */
package com.syravan.feeder;

import android.content.Context;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.user.UserStats;

public class FeederApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        UserStats.init("4", "Feeder", "Feeder155544413", "V2.0.2");

        Context context = this.getApplicationContext();

        this.initDefaults(context);
    }

    public void initDefaults(Context context) {
        // getIntPref returns 0 both for a missing key and for a stored 0, so a stored 0 is also
        // replaced by the default.
        if (FeederUtils.getIntPref(context, "WARM_TEMP_F") == 0) {
            FeederUtils.saveIntPref(context, "WARM_TEMP_F", 450);
        }
        if (FeederUtils.getIntPref(context, "WARM_FEED_TEMP_F") == 0) {
            FeederUtils.saveIntPref(context, "WARM_FEED_TEMP_F", 390);
        }
        if (FeederUtils.getStringPref(context,"NOTICE_SWITCH").equals("")) {
            FeederUtils.saveStringPref(context, "NOTICE_SWITCH", "1");
        }
    }
}
