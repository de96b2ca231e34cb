/*
 * STAND-IN: the push provider, an outside service. It gives the app's push registration
 * (cn.galridor.common.push.PushRegistrar) the device token it issues, and delivers messages the
 * vendor sends to this phone, as the provider's client library hands them to the app: a PushModel
 * passed to PushRegistrar, which turns it into the app's "PUSH_COMING" local broadcast.
 */
package cn.galridor.stubs;

import cn.galridor.common.push.PushModel;
import cn.galridor.common.push.PushRegistrar;
import org.robolectric.RuntimeEnvironment;

public class StandInPushProvider {

    /** The provider issues (or renews) this phone's device token. */
    public static void issueToken(String token) {
        PushRegistrar.onTokenReceived(token);
    }

    /** A message of the given type arrives: "1" text, "2" page, "3" page in a dialog then detail, "4" text then detail, "5" silent. */
    public static void deliver(String type, String text, String url, String urlDig, String urlDet) {
        new PushRegistrar(RuntimeEnvironment.getApplication()).onMessage(new PushModel(type, text, url, urlDig, urlDet));
    }
}
