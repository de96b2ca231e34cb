package cn.galridor.geesuper;

import android.os.Handler;
import android.os.Looper;

import cn.galridor.common.general.GeneralApi;

import org.json.JSONObject;

/**
 * Asks the general service which store serves a place. Runs in the background and answers on the
 * UI thread: "1" with the store page's URL; otherwise the service's status (or "" when it could not
 * be reached) with its message.
 */
public class StoreUrlLoader {

    private static StoreUrlLoader instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface StoreUrlCallback {
        void onResult(String result, String data);
    }

    public static synchronized StoreUrlLoader getInstance() {
        if (instance == null) {
            instance = new StoreUrlLoader();
        }
        return instance;
    }

    public void fetchStoreUrl(final String province, final String city, final String district, final StoreUrlCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                String data = "";
                try {
                    JSONObject json = new JSONObject(new GeneralApi().getStoreUrl(province, city, district));
                    result = json.optString("status");
                    data = result.equals("1") ? json.getJSONObject("data").getString("storeURL") : json.optString("msg");
                } catch (Exception e) {
                    result = "";
                }
                final String r = result;
                final String d = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(r, d);
                    }
                });
            }
        }).start();
    }
}
