package cn.galridor.geesuper.act;

import android.app.Activity;

import cn.galridor.common.BaseApplication;

/**
 * The application's list of open screens: a registered screen is closed with the others when a
 * module's logout calls BaseApplication.finishActivities.
 */
public class StatRegistry {

    public static void register(Activity activity) {
        BaseApplication.getInstance().addActivity(activity);
    }

    public static void unregister(Activity activity) {
        BaseApplication.getInstance().removeActivity(activity);
    }
}
