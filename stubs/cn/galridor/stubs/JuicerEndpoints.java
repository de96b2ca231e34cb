/*
 * STAND-IN: the vendor cloud's juicer endpoints (cn.galridor.common.juicer.JuicerApi), installed
 * on StandInCloud: the juice menu, binding a cup by the code printed on it, and the juice records.
 * The cloud knows the cups the vendor made ({@link #addCup}); a scanned code of such a cup binds
 * it to the signed-in account. Records are stored as posted and listed from what was stored.
 */
package cn.galridor.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public class JuicerEndpoints {

    /** The vendor's juice menu page; the app only opens it in a WebView. */
    public static final String MENU_URL = "https://menu.example/juicer/menu.html";

    private static final Map<StandInCloud, JuicerEndpoints> installed = new WeakHashMap<>();

    /** identifier of each cup the vendor made -> its brandID */
    private final Map<String, String> cups = new HashMap<>();
    /** account id -> identifier of the cup bound to it */
    public final Map<String, String> bound = new HashMap<>();
    /** account id + "/" + subuserID -> records {variety, time} as posted */
    private final Map<String, List<JSONObject>> records = new HashMap<>();

    static void install(StandInCloud cloud) {
        JuicerEndpoints juicer = new JuicerEndpoints();
        installed.put(cloud, juicer);
        cloud.on("juicer/get_juice_menu", (form, user) -> new JSONObject().put("menuURL", MENU_URL)
                .put("bindStatus", juicer.bound.containsKey(StandInCloud.signedIn(user).id) ? "1" : "0"));
        cloud.on("juicer/bind_use_info", (form, user) -> {
            StandInCloud.signedIn(user);
            String identifier = form.get("identifier");
            String brandID = juicer.cups.get(identifier);
            if (brandID == null) throw new StandInCloud.Refused("2", "no cup has this code");
            juicer.bound.put(user.id, identifier);
            return new JSONObject().put("brandID", brandID).put("identifier", identifier);
        });
        cloud.on("juicer/add_juice_record", (form, user) -> {
            List<JSONObject> list = juicer.records(user, form);
            JSONArray posted = new JSONArray(form.get("data"));
            List<JSONObject> added = new ArrayList<>();
            for (int i = 0; i < posted.length(); i++) {
                JSONObject record = posted.getJSONObject(i);
                String variety = record.optString("variety"), time = record.optString("time");
                if (variety.isEmpty() || !time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                    throw new StandInCloud.Refused("2", "a record needs a variety and a time");
                }
                added.add(new JSONObject().put("variety", variety).put("time", time));
            }
            list.addAll(added);
            return null;
        });
        cloud.on("juicer/get_juice_record", (form, user) -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject record : juicer.records(user, form)) {
                String[] date = record.getString("time").substring(0, 10).split("-");
                if (matches(form.get("year"), date[0]) && matches(form.get("month"), date[1])
                        && matches(form.get("day"), date[2])) {
                    found.add(record);
                }
            }
            // orderby "0": newest first; otherwise oldest first
            boolean newestFirst = "0".equals(form.get("orderby"));
            found.sort((a, b) -> (newestFirst ? -1 : 1) * a.optString("time").compareTo(b.optString("time")));
            return new JSONObject().put("juiceRecord", new JSONArray(found));
        });
    }

    /** The juicer endpoints of a started cloud. */
    public static JuicerEndpoints of(StandInCloud cloud) {
        return installed.get(cloud);
    }

    /** Registers a cup the vendor made, as its QR code reads. */
    public void addCup(String identifier, String brandID) {
        cups.put(identifier, brandID);
    }

    private List<JSONObject> records(StandInCloud.Account user, Map<String, String> form) throws StandInCloud.Refused {
        return records.computeIfAbsent(StandInCloud.signedIn(user).id + "/" + form.get("subuserID"), k -> new ArrayList<>());
    }

    /** An empty filter matches every value; otherwise the numbers must be equal. */
    private static boolean matches(String filter, String value) {
        return filter == null || filter.isEmpty() || Integer.parseInt(filter) == Integer.parseInt(value);
    }
}
