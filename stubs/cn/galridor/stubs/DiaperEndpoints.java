/*
 * STAND-IN: the diaper-data endpoints of the vendor cloud (cn.galridor.common.http.ApiClient),
 * installed into StandInCloud under "diaper/". get_resource answers the customisation the vendor
 * has set up for a customer code (characters 4-6 of a sensor's serial number).
 * submit_value stores a record the app reports (type "0" a wet diaper, "1" a change; key the sensor's
 * serial number) at the time it arrives; get_monthly_statistics, get_pee_alarm_times,
 * get_pee_alarm_forecast and get_replace_diaper_times answer from the stored records. check_code
 * answers 'not valid' for every code but one a run registered ({@link #addCode}), once, with the
 * number of uses it adds.
 */
package cn.galridor.stubs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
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

    /** a reported record: user id, type, sensor serial number, time (ms) */
    private static final List<Object[]> records = new ArrayList<>();
    /** credit code -> uses it adds */
    private static final Map<String, Integer> codes = new HashMap<>();

    /**
     * Publishes a sensor firmware file on the vendor's download host and points the app's firmware
     * folder (AppUtils.romUrl) there.
     */
    public static void publishRom(StandInCloud cloud, String name, byte[] rom) throws Exception {
        String url = HubEndpoints.of(cloud).serve("/xuxukou/rom/" + name, rom);
        com.veltedor.diapersapp.AppUtils.romUrl = url.substring(0, url.length() - name.length());
    }

    /** Registers a credit code as sold, good once for {@code uses} diaper changes. */
    public static void addCode(String code, int uses) {
        synchronized (codes) {
            codes.put(code, uses);
        }
    }

    /** Times (ms) of the stored records of one type, of a user (sn null) or of a sensor, oldest first. */
    private static List<Long> times(String type, String userId, String sn) {
        List<Long> times = new ArrayList<>();
        synchronized (records) {
            for (Object[] r : records) {
                if (r[1].equals(type) && (sn == null ? r[0].equals(userId) : r[2].equals(sn))) times.add((Long) r[3]);
            }
        }
        return times;
    }

    static void install(StandInCloud cloud) {
        synchronized (resources) {
            resources.clear();
        }
        installData(cloud);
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

    /** The data and credit-code endpoints, installed with the rest. */
    static void installData(StandInCloud cloud) {
        synchronized (records) {
            records.clear();
        }
        synchronized (codes) {
            codes.clear();
        }
        cloud.on("diaper/submit_value", (form, user) -> {
            synchronized (records) {
                records.add(new Object[] {StandInCloud.signedIn(user).id, form.get("type"), form.get("key"), System.currentTimeMillis()});
            }
            return null;
        });
        cloud.on("diaper/get_monthly_statistics", (form, user) -> {
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(Integer.parseInt(form.get("year")), Integer.parseInt(form.get("month")) - 1, 1);
            JSONObject counts = new JSONObject();
            for (int d = 1; d <= day.getActualMaximum(Calendar.DAY_OF_MONTH); d++) counts.put("" + d, 0);
            for (long t : times("0", StandInCloud.signedIn(user).id, null)) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(t);
                if (c.get(Calendar.YEAR) == day.get(Calendar.YEAR) && c.get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
                    String d = "" + c.get(Calendar.DAY_OF_MONTH);
                    counts.put(d, counts.getInt(d) + 1);
                }
            }
            return counts;
        });
        cloud.on("diaper/get_pee_alarm_times", (form, user) -> {
            StandInCloud.signedIn(user);
            int[] hours = new int[24];
            Calendar c = Calendar.getInstance();
            for (long t : times(form.get("type"), null, form.get("deviceCode"))) {
                c.setTimeInMillis(t);
                hours[c.get(Calendar.HOUR_OF_DAY)]++;
            }
            return new JSONObject().put("peeAlarmTimes", new JSONArray(hours).toString());
        });
        cloud.on("diaper/get_pee_alarm_forecast", (form, user) -> {
            StandInCloud.signedIn(user);
            List<Long> t = times(form.get("type"), null, form.get("deviceCode"));
            int n = t.size();
            String next = n < 2 ? "" : "" + (t.get(n - 1) + (t.get(n - 1) - t.get(0)) / (n - 1));
            return new JSONObject().put("peeAlarmForecast", next);
        });
        cloud.on("diaper/get_replace_diaper_times", (form, user) -> {
            StandInCloud.signedIn(user);
            Calendar today = Calendar.getInstance();
            int[] days = new int[7];
            for (long t : times(form.get("type"), null, form.get("deviceCode"))) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(t);
                for (int i = 0; i < 7; i++) {
                    Calendar day = (Calendar) today.clone();
                    day.add(Calendar.DAY_OF_MONTH, i - 6);
                    if (c.get(Calendar.YEAR) == day.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) days[i]++;
                }
            }
            return new JSONObject().put("replaceDiaperTimes", new JSONArray(days).toString());
        });
        cloud.on("diaper/check_code", (form, user) -> {
            StandInCloud.signedIn(user);
            Integer uses;
            synchronized (codes) {
                uses = codes.remove(form.get("code"));
            }
            if (uses == null) throw new StandInCloud.Refused("2", "This code is not valid");
            return new JSONObject().put("count", uses);
        });
    }
}
