package cn.galridor.geesuper;

import android.content.Context;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.util.PrefsUtils;
import cn.galridor.fruitcup.FeedUtils;
import cn.galridor.model.User;

import com.syravan.feeder.FeederUtils;
import com.syravan.thermometer.SessionManager;
import com.veltedor.diapersapp.AppUtils;

/**
 * What the hub does for its device modules in place of each module's own splash, login and logout
 * (the hub opens the modules' main screens directly), and the hub's own preferences.
 */
public class GalridorSupport {

    /** Module start-up on the way to the main screen, as each module does before opening its own. */
    public static void initModules(Context context) {
        FeederUtils.startCloudService(context);
        SessionManager.init(context);
        AppUtils.markLoggedIn(context);
    }

    /** Per-user set-up after a login, as each module's login does for the user it signed in. */
    public static void setUserForModules(Context context, User user) {
        FeederUtils.addDefaultFeedItems(context, user);
        SessionManager.saveUser(context, user);
        FeedUtils.initDefaultAlarms(context, user);
    }

    /** Each module's part of a logout; the caller then logs the application out. */
    public static void attachApplication(Context context, BaseApplication app) {
        FeederUtils.signOut(context, app);
        SessionManager.logout(context, null);
        AppUtils.clearUserData(context, UserManager.getInstance());
        FeedUtils.logout(context, app);
    }

    public static void savePreference(Context context, String key, String value) {
        PrefsUtils.getInstance(context).putString(key, value);
    }

    /** "" when nothing was saved under the key. */
    public static String getPreference(Context context, String key) {
        return PrefsUtils.getInstance(context).getString(key, "");
    }
}
