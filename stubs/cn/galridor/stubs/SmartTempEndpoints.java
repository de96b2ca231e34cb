/*
 * STAND-IN: the vendor cloud's smarttemp endpoints (cn.galridor.common.smarttemp.SmartTempApi, reached
 * through the thermometer's api.RecordApi), installed on StandInCloud: temperature readings, cooling
 * records and medicine records posted by the app (a JSON array each), kept per account and listed by
 * day; the dates that have readings; the app and firmware versions the app reports. A record posted
 * again (same time and name) is kept once.
 */
package cn.galridor.stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public class SmartTempEndpoints {

    private static final Map<StandInCloud, SmartTempEndpoints> installed = new WeakHashMap<>();

    /** kind ("temp", "cold", "medicine") + "/" + account id -> records as posted, oldest first */
    private final Map<String, List<JSONObject>> records = new HashMap<>();
    /** account id -> {appVersion, firmwareVersion} last reported */
    public final Map<String, String[]> versions = new HashMap<>();

    static void install(StandInCloud cloud) {
        SmartTempEndpoints temp = new SmartTempEndpoints();
        installed.put(cloud, temp);
        cloud.on("smarttemp/add_temp", (form, user) -> temp.add("temp", "temperature", form, user));
        cloud.on("smarttemp/get_temp", (form, user) -> new JSONObject().put("temperatureRecord", temp.day("temp", form, user)));
        cloud.on("smarttemp/add_cold_compress_record", (form, user) -> temp.add("cold", "name", form, user));
        cloud.on("smarttemp/get_cold_compress_record", (form, user) -> new JSONObject().put("coldCompressRecord", temp.day("cold", form, user)));
        cloud.on("smarttemp/add_take_madicine_record", (form, user) -> temp.add("medicine", "name", form, user));
        cloud.on("smarttemp/get_take_madicine_record", (form, user) -> new JSONObject().put("takeMedicineRecord", temp.day("medicine", form, user)));
        cloud.on("smarttemp/get_temp_record_date", (form, user) -> {
            TreeSet<String> dates = new TreeSet<>();
            for (JSONObject record : temp.list("temp", StandInCloud.signedIn(user))) dates.add(date(record.getLong("time")));
            List<String> list = new ArrayList<>("0".equals(form.get("orderby")) ? dates.descendingSet() : dates);
            return new JSONObject().put("tempRecordDate", new JSONArray(list));
        });
        cloud.on("smarttemp/bind_use_info", (form, user) -> {
            temp.versions.put(StandInCloud.signedIn(user).id, new String[] {form.get("appVersion"), form.get("firmwareVersion")});
            return null;
        });
    }

    /** The smarttemp endpoints of a started cloud. */
    public static SmartTempEndpoints of(StandInCloud cloud) {
        return installed.get(cloud);
    }

    /** What the account holds of a kind ("temp", "cold", "medicine"), oldest first. */
    public synchronized List<JSONObject> list(String kind, StandInCloud.Account user) {
        return records.computeIfAbsent(kind + "/" + user.id, k -> new ArrayList<>());
    }

    /** Stores each posted record {time, field}; refuses a record without them. */
    private Object add(String kind, String field, Map<String, String> form, StandInCloud.Account user) throws Exception {
        List<JSONObject> list = list(kind, StandInCloud.signedIn(user));
        JSONArray posted;
        try {
            posted = new JSONArray(form.get("data"));
        } catch (Exception e) {
            throw new StandInCloud.Refused("2", "data is not a list of records");
        }
        for (int i = 0; i < posted.length(); i++) {
            JSONObject record = posted.getJSONObject(i);
            if (!record.has("time") || !record.has(field)) throw new StandInCloud.Refused("2", "a record needs a time and a " + field);
            JSONObject kept = new JSONObject().put("time", record.getLong("time")).put(field, record.get(field));
            boolean known = false;
            for (JSONObject r : list) known |= r.toString().equals(kept.toString());
            if (!known) list.add(kept);
        }
        list.sort((a, b) -> Long.compare(a.optLong("time"), b.optLong("time")));
        return null;
    }

    /** The records of the day named by year, month, day (an empty one matches all), oldest first unless orderby is "0". */
    private JSONArray day(String kind, Map<String, String> form, StandInCloud.Account user) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : list(kind, StandInCloud.signedIn(user))) {
            String[] d = date(record.getLong("time")).split("-");
            if (matches(form.get("year"), d[0]) && matches(form.get("month"), d[1]) && matches(form.get("day"), d[2])) {
                found.add(record);
            }
        }
        if ("0".equals(form.get("orderby"))) java.util.Collections.reverse(found);
        return new JSONArray(found);
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    private static boolean matches(String filter, String value) {
        return filter == null || filter.isEmpty() || Integer.parseInt(filter) == Integer.parseInt(value);
    }
}
