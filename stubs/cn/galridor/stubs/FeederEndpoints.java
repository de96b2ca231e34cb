/*
 * STAND-IN: the feeder endpoints of the vendor cloud (part of StandInCloud): feed times and
 * temperature settings the app uploads, kept with the signed-in account.
 */
package cn.galridor.stubs;

import org.json.JSONArray;

class FeederEndpoints {

    static void install(StandInCloud cloud) {
        // data: [{"time":"yyyy-MM-dd HH:mm:ss"}, ...]; the account keeps every time it was sent
        cloud.on("feeder/add_feed_time", (form, user) -> {
            StandInCloud.Account a = StandInCloud.signedIn(user);
            JSONArray all = new JSONArray(a.extra.getOrDefault("feedTimes", "[]"));
            JSONArray sent = new JSONArray(form.get("data"));
            for (int i = 0; i < sent.length(); i++) all.put(sent.getJSONObject(i).getString("time"));
            a.extra.put("feedTimes", all.toString());
            return null;
        });
        cloud.on("feeder/add_temp_setting", (form, user) -> {
            StandInCloud.Account a = StandInCloud.signedIn(user);
            a.extra.put("brewTemp", form.get("brewTemp"));
            a.extra.put("feedTemp", form.get("feedTemp"));
            return null;
        });
    }
}
