/*
 * STAND-IN: the diaper-data endpoints of the vendor cloud (cn.galridor.common.http.ApiClient),
 * installed into StandInCloud under "diaper/". get_resource answers the customisation the vendor
 * has set up for a customer code (characters 4-6 of a sensor's serial number).
 */
package cn.galridor.stubs;

import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class DiaperEndpoints {
    /** customer code -> resource JSON text, as the vendor set it up */
    private static final Map<String, String> resources = new HashMap<>();

    /** Sets up a customer's resource: {"title","mode","color","regionCode","brandUrl","files":{name:url}}. */
    public static void addResource(String customerCode, String resource) {
        synchronized (resources) {
            resources.put(customerCode, resource);
        }
    }

    static void install(StandInCloud cloud) {
        synchronized (resources) {
            resources.clear();
        }
        cloud.on("diaper/get_resource", (form, user) -> {
            StandInCloud.signedIn(user);
            String resource;
            synchronized (resources) {
                resource = resources.get(form.get("keyText"));
            }
            if (resource == null) throw new StandInCloud.Refused("2", "no resource for this code");
            return new JSONObject().put("resource", resource);
        });
    }
}
