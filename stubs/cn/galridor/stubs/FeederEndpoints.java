/*
 * STAND-IN: the feeder endpoints of the vendor cloud (part of StandInCloud): feed times and
 * temperature settings the app uploads, kept with the signed-in account. Also (issue K) the
 * feed times answered per day, the vendor's milk-powder catalogue ({@link #addMilkPowder}) looked
 * up by barcode or brand and the milk records of the account, the brands that sell bottles
 * ({@link #addBrand}, by the distributor code in the serial number) with their look, launch image
 * and sign-in campaign, and the firmware releases ({@link #publishFirmware}) put on the download
 * host with their MD5.
 */
package cn.galridor.stubs;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeederEndpoints {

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
        dataEndpoints(cloud);
    }

    private static final Map<StandInCloud, FeederEndpoints> installed = new WeakHashMap<>();
    private final List<JSONObject> milkPowders = new ArrayList<>();
    /** distributor code (serial number characters 3-5) -> the brand's settings */
    private final Map<String, JSONObject> brands = new HashMap<>();
    private final List<JSONObject> firmware = new ArrayList<>();
    private StandInCloud cloud;

    /** The feeder endpoints of a started cloud. */
    public static FeederEndpoints of(StandInCloud cloud) {
        return installed.get(cloud);
    }

    /** The vendor lists a milk powder: its barcode, brand, stage and brewing temperature. */
    public synchronized void addMilkPowder(String barcode, String brand, String segment, String brewTemp) throws Exception {
        milkPowders.add(new JSONObject().put("mpiID", "" + (milkPowders.size() + 1)).put("barcode", barcode).put("brand", brand)
                .put("segment", segment).put("category", "formula").put("brewTemp", brewTemp).put("specification", "800g")
                .put("capacity", "800").put("description", brand + " " + segment));
    }

    /**
     * A brand sells bottles whose serial numbers carry its distributor code: its name, home title,
     * launch image (put on the download host) and, when briefURL is not null, a sign-in campaign.
     */
    public synchronized void addBrand(String code, String brandID, String brand, String homeTitle, byte[] launchScreen,
            String briefURL, String detailURL) throws Exception {
        String image = HubEndpoints.of(cloud).serve("/brand/" + brandID + "/launchScreen", launchScreen);
        brands.put(code, new JSONObject().put("brandID", brandID).put("clientID", "2" + brandID).put("brand", brand)
                .put("homeTitle", homeTitle).put("launchScreen", image).put("officialWebsite", "http://brand.example/" + brandID)
                .put("brandIntroduceWeb", "http://brand.example/" + brandID + "/about").put("signinAct", briefURL == null ? "0" : "1")
                .put("briefURL", briefURL).put("detailURL", detailURL).put("displayCustomizeUpdateTime", "2024-01-01 00:00:00"));
    }

    /** Publishes firmware for a hardware version on the download host; returns its download path there. */
    public synchronized String publishFirmware(int hardwareVer, int firmwareVer, String updateLog, byte[] file) throws Exception {
        String path = "/rom/feeder-" + hardwareVer + "-" + firmwareVer + ".zip";
        String url = HubEndpoints.of(cloud).serve(path, file);
        firmware.add(new JSONObject().put("hardwareVer", hardwareVer).put("firmwareVer", "" + firmwareVer).put("buildVer", "" + firmwareVer)
                .put("firmwareLen", "" + file.length).put("firmwareMD5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(file))))
                .put("firmwarePath", url).put("updateLog", updateLog));
        return path;
    }

    private JSONObject brandOf(String brandID) throws StandInCloud.Refused {
        for (JSONObject b : brands.values()) if (b.optString("brandID").equals(brandID)) return b;
        throw new StandInCloud.Refused("2", "no such brand");
    }

    private static JSONObject pick(JSONObject from, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, from.get(k));
        return o;
    }

    private void addRecord(StandInCloud.Account a, JSONObject mpi, String brewTemp) throws Exception {
        JSONArray records = new JSONArray(a.extra.getOrDefault("milkRecords", "[]"));
        JSONObject r = pick(mpi, "brand", "segment", "category", "specification", "capacity", "description").put("brewTemp", brewTemp)
                .put("createdTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date()));
        JSONArray newestFirst = new JSONArray().put(r);
        for (int i = 0; i < records.length(); i++) newestFirst.put(records.get(i));
        a.extra.put("milkRecords", newestFirst.toString());
    }

    private static void dataEndpoints(StandInCloud cloud) {
        FeederEndpoints feeder = new FeederEndpoints();
        feeder.cloud = cloud;
        installed.put(cloud, feeder);
        // one key per day from startDate up to (not including) endDate: the times fed that day, "HH:mm,HH:mm"
        cloud.on("feeder/get_feed_time", (form, user) -> {
            JSONArray all = new JSONArray(StandInCloud.signedIn(user).extra.getOrDefault("feedTimes", "[]"));
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Calendar c = Calendar.getInstance();
            c.setTime(day.parse(form.get("startDate")));
            JSONObject feedTime = new JSONObject();
            for (String d = day.format(c.getTime()); d.compareTo(form.get("endDate")) < 0; c.add(Calendar.DATE, 1), d = day.format(c.getTime())) {
                StringBuilder times = new StringBuilder();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getString(i).startsWith(d)) times.append(times.length() > 0 ? "," : "").append(all.getString(i), 11, 16);
                }
                feedTime.put(d, times.toString());
            }
            return new JSONObject().put("feedTime", feedTime);
        });
        cloud.on("feeder/get_mpr", (form, user) -> {
            JSONArray records = new JSONArray(StandInCloud.signedIn(user).extra.getOrDefault("milkRecords", "[]"));
            if (records.length() == 0) throw new StandInCloud.Refused("2", "no milk powder records");
            return new JSONObject().put("milkPowderRecord", records);
        });
        cloud.on("feeder/get_mpi_by_barcode", (form, user) -> {
            StandInCloud.signedIn(user);
            synchronized (feeder) {
                for (JSONObject m : feeder.milkPowders) if (m.getString("barcode").equals(form.get("barcode"))) return new JSONObject().put("milkPowder", m);
            }
            throw new StandInCloud.Refused("2", "no milk powder with this barcode");
        });
        cloud.on("feeder/get_mpi_by_brand", (form, user) -> {
            StandInCloud.signedIn(user);
            JSONArray found = new JSONArray();
            synchronized (feeder) {
                for (JSONObject m : feeder.milkPowders) {
                    if (m.getString("brand").toLowerCase(Locale.ROOT).contains(form.get("brand").toLowerCase(Locale.ROOT))) {
                        found.put(pick(m, "brand", "brewTemp", "segment"));
                    }
                }
            }
            return new JSONObject().put("milkPowder", found);
        });
        cloud.on("feeder/add_mpr_by_barcode", (form, user) -> {
            StandInCloud.Account a = StandInCloud.signedIn(user);
            synchronized (feeder) {
                for (JSONObject m : feeder.milkPowders) {
                    if (m.getString("barcode").equals(form.get("barcode"))) {
                        feeder.addRecord(a, m, m.getString("brewTemp"));
                        return null;
                    }
                }
            }
            throw new StandInCloud.Refused("2", "no milk powder with this barcode");
        });
        cloud.on("feeder/add_mpr_by_mpi", (form, user) -> {
            StandInCloud.Account a = StandInCloud.signedIn(user);
            synchronized (feeder) {
                for (JSONObject m : feeder.milkPowders) {
                    if (m.getString("brand").equals(form.get("brand")) && m.getString("segment").equals(form.get("segment"))) {
                        feeder.addRecord(a, m, form.get("brewTemp"));
                        return null;
                    }
                }
            }
            throw new StandInCloud.Refused("2", "no such milk powder");
        });
        // the bottle's serial number names its distributor: the brand that sold it
        cloud.on("feeder/bind_use_info", (form, user) -> {
            StandInCloud.Account a = StandInCloud.signedIn(user);
            String sn = form.get("identifier");
            JSONObject brand;
            synchronized (feeder) {
                brand = sn.length() >= 6 ? feeder.brands.get(sn.substring(3, 6)) : null;
            }
            if (brand == null) throw new StandInCloud.Refused("2", "no brand sells this bottle");
            a.extra.put("bottle", sn);
            a.extra.put("bottleFirmware", form.get("firmwareVersion"));
            return new JSONObject().put("brandID", brand.getString("brandID"));
        });
        cloud.on("feeder/get_client_customize_info", (form, user) -> {
            StandInCloud.signedIn(user);
            synchronized (feeder) {
                return pick(feeder.brandOf(form.get("brandID")), "brandID", "clientID", "signinAct", "brand", "displayCustomizeUpdateTime");
            }
        });
        cloud.on("feeder/get_dc_resource", (form, user) -> {
            StandInCloud.signedIn(user);
            synchronized (feeder) {
                return new JSONObject().put("resource",
                        pick(feeder.brandOf(form.get("brandID")), "brand", "homeTitle", "launchScreen", "officialWebsite", "brandIntroduceWeb"));
            }
        });
        cloud.on("feeder/firmware_v_check", (form, user) -> {
            StandInCloud.signedIn(user);
            JSONObject newest = null;
            synchronized (feeder) {
                for (JSONObject f : feeder.firmware) {
                    if (f.getString("hardwareVer").equals(form.get("hardwareVer"))
                            && f.getInt("firmwareVer") > Integer.parseInt(form.get("firmwareVer"))
                            && (newest == null || f.getInt("firmwareVer") > newest.getInt("firmwareVer"))) {
                        newest = f;
                    }
                }
            }
            if (newest == null) throw new StandInCloud.Refused("2", "no newer firmware");
            return pick(newest, "firmwareVer", "buildVer", "firmwareLen", "firmwareMD5", "firmwarePath", "updateLog");
        });
        // the sign-in campaign of the brand (no user), and each user's sign-in
        cloud.on("feeder/get_client_signin_act_info", (form, user) -> {
            synchronized (feeder) {
                JSONObject brand = feeder.brandOf(form.get("brandID"));
                if (!brand.getString("signinAct").equals("1") || !brand.getString("clientID").equals(form.get("clientID"))) {
                    throw new StandInCloud.Refused("2", "no sign-in campaign");
                }
                return pick(brand, "briefURL", "detailURL");
            }
        });
        cloud.on("feeder/set_user_signin_act_info", (form, user) -> {
            StandInCloud.Account a = StandInCloud.signedIn(user);
            a.extra.put("signInLevel", form.get("level"));
            return new JSONObject().put("level", form.get("level"));
        });
        cloud.on("feeder/get_user_signin_act_info", (form, user) ->
                new JSONObject().put("level", StandInCloud.signedIn(user).extra.getOrDefault("signInLevel", "")));
    }
}
