/*
 * Keeps per-brand customisation fetched through RequestManager and serves it from local
 * preferences. checkResourceUpdate starts the chain: it stores the brand key, fetches
 * customisation info and saves the ids into a preference file named by customizeDir.
 * prepareCustomizeDir then creates the matching folder, and fetchBrandInfo loads the brand texts,
 * saves them, notifies the listener and submits the launch screen download. setDeviceCode must run
 * first, because customizeDir names both the preference file and the folder. The getters read that
 * file and fall back to app strings or fixed values when a key is empty.
 */
package com.syravan.feeder.brand;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;

import cn.galridor.common.util.ImageUtils;
import cn.galridor.common.util.FileUtils;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.request.RequestManager;

import java.io.File;

import org.json.JSONObject;

public class BrandManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static BrandManager instance;
    private Context context;
    private BrandInfo brandInfo;
    String logTag = "Custom";

    private BrandManager(Context context) {
        // Keeps the application context, so the singleton holds no Activity for the life of the
        // process.
        this.context = context.getApplicationContext();
    }

    private BrandDataListener dataListener;

    /**
     * customizeDir serves as both the preference file name and the brand folder name. resourceKey
     * and displayUpdateTime are set by checkResourceUpdate and read later by fetchBrandInfo.
     */
    private String deviceCode = "";
    private String customizeDir = "";
    private String resourceKey;
    private String displayUpdateTime;
    //获取单例的方法
    public static BrandManager getInstance(Context context) {
        // Only the context from the first call is kept; contexts passed on later calls are
        // ignored.
        if (instance == null) {
            synchronized(BrandManager.class) {
                if (instance == null) {
                    instance = new BrandManager(context);
                }
            }
        }
        return instance;
    }

    public void clearDataListener() {
        dataListener = null;
    }
    //设置回调
    public void setDataListener(BrandDataListener listener) {
        dataListener = listener;
    }

    /**
     * Takes characters 3 to 5 as customizeDir, so "ABC123XYZ" gives "123". A code shorter than six
     * characters keeps the previous customizeDir, so the getters still read the old file. A null
     * code throws NullPointerException.
     */
    public void setDeviceCode(String code) {
        deviceCode = code;
        if (!code.equals("") && code.length() >= 6) {
            customizeDir = code.substring(3, 6);
        }
    }

    //4-查询无资源或有资源更新返回
    private void prepareCustomizeDir() {
        // Creates the brand folder under the app's Feeder directory before fetchBrandInfo, giving
        // the launch screen download a folder to write into.
        String dir = FileUtils.getDirPath(context, "Feeder") + "/" + customizeDir;
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        Log.d("lx","displayCustomizeUpdateTime:"+ FeederUtils.getStringFromFile(context, customizeDir, "displayCustomizeUpdateTime"));

        fetchBrandInfo(dir);
    }

    //5-资源更新后，获取品牌信息
    private void fetchBrandInfo(String dir) {
        // Acts only when the result code is "1". Any other code, or a reply that fails to parse,
        // leaves the saved brand info unchanged and does not call the listener.
        RequestManager.getInstance().fetchResource(resourceKey, new RequestManager.ResultCallback() {
            @Override
            public void onResult(String code, Object resultObj) {
                if (code.equals("1")) {//成功
                    try {
                        JSONObject data = new JSONObject((String) resultObj);
                        //读取品牌信息
                        brandInfo = new BrandInfo();
                        // getJsonString turns a missing field into "", and that "" is saved. For
                        // example, a reply without homeTitle clears the saved title, and
                        // getAppTitle then falls back to the app name.
                        brandInfo.brand = getJsonString(data, "brand");
                        brandInfo.homeTitle = getJsonString(data, "homeTitle");
                        brandInfo.launchScreen = getJsonString(data, "launchScreen");
                        brandInfo.officialWebsite = getJsonString(data, "officialWebsite");
                        brandInfo.brandIntroduceWeb = getJsonString(data, "brandIntroduceWeb");

                        //把品牌信息保存到配置里
                        savePref(context, customizeDir, "brand", brandInfo.brand);
                        savePref(context, customizeDir, "homeTitle", brandInfo.homeTitle);
                        savePref(context, customizeDir, "officialWebsite", brandInfo.officialWebsite);
                        savePref(context, customizeDir, "brandIntroduceWeb", brandInfo.brandIntroduceWeb);
                        // Stored after the brand texts, so it marks the last fetch whose texts
                        // were all saved.
                        savePref(context, customizeDir, "displayCustomizeUpdateTime", displayUpdateTime);

                        // The listener gets the new BrandInfo before the image download is even
                        // submitted, so getLaunchScreen may still return the old image at that
                        // moment.
                        if (dataListener != null) {
                            Log.d(logTag,"dataUpdate iDataUpdate2");
                            dataListener.onBrandInfoUpdated(brandInfo);//回调客户端界面刷新数据
                        }

                        //下载并保存启动页图片
                        RequestManager.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                saveResource(dir, "launchScreen", brandInfo.launchScreen);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //6-下载保存启动页图片
    private void saveResource(String dir,String path, String onLineUrl) {
        // Does nothing for a null or empty URL. Otherwise it downloads to dir/launchScreen, the
        // same file name getLaunchScreen passes when loading.
        if (onLineUrl != null) {
            if (onLineUrl.equals("")) {
                return;
            }
            String filePath = dir + "/" + path;
            ImageUtils.download(onLineUrl, filePath);
        }
    }

    //1-对客户端执行查询资源更新
    public void checkResourceUpdate(String brandId) {
        // Kept for the follow-up fetchBrandInfo request.
        resourceKey = brandId;
        Log.d("lx", "checkClientResourceUpdate ");
        RequestManager.getInstance().fetchCustomizeInfo(brandId, new RequestManager.ResultCallback() {
            @Override
            public void onResult(String code, Object resultObj) {
                if (code.equals("1")) {//成功
                    try {
                        JSONObject data = new JSONObject((String) resultObj);
                        //读取品牌信息
                        String brandID = data.getString("brandID");
                        String clientID = data.getString("clientID");
                        String signinAct = data.getString("signinAct");
                        //缺少brand字段时抛出异常
                        data.getString("brand");
                        displayUpdateTime = data.getString("displayCustomizeUpdateTime");

                        //保存到配置里
                        savePref(context, customizeDir, "brandID", brandID);
                        savePref(context, customizeDir, "clientID", clientID);
                        savePref(context, customizeDir, "signinAct", signinAct);
                        // The ids are saved before the brand-info fetch starts, so getBrandId,
                        // getClientId and getSignInAct are updated even if that second fetch
                        // fails.
                        prepareCustomizeDir();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
    }

    //2-保存品牌信息
    private void savePref(Context context, String fileName,String key, String value) {
        // Same apply() write as in FeederUtils, but to the file named by fileName, which every
        // call here passes as customizeDir.
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns "" instead of throwing for a missing field, so one absent value does not stop the
     * other fields from being read.
     */
    private String getJsonString(JSONObject data, String key) {
        String v = "";
        try {
            v = data.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    public String getAppTitle(){
        // The homeTitle saved by fetchBrandInfo wins whenever it is non-empty; otherwise the app
        // name resource is used.
        String defaultTitle = context.getString(AppResources.Strings.feeder_app_name);
        String title = FeederUtils.getStringFromFile(context, customizeDir, "homeTitle");
        if (!title.equals("")) {
            return title;
        }
        return defaultTitle;
    }

    public String getBrandName() {
        String defaultName = context.getString(AppResources.Strings.brand_name);//默认名称
        String name = FeederUtils.getStringFromFile(context, customizeDir, "brand");
        if (!name.equals("")) {
            return name;
        }
        return defaultName;
    }

    public String getBrandId() {
        String id = FeederUtils.getStringFromFile(context, customizeDir, "brandID");
        if (!id.equals("")) {
            return id;
        }
        return "";
    }
    public String getClientId() {
        //默认值是 1
        String id = FeederUtils.getStringFromFile(context, customizeDir, "clientID");
        if (!id.equals("")) {
            return id;
        }
        return "1";
    }

    /**
     * Has no fallback, so it returns "" until checkResourceUpdate has saved a value.
     */
    public String getSignInAct() {
        return FeederUtils.getStringFromFile(context, customizeDir, "signinAct");
    }

    /**
     * Like getOfficialWebsite, this returns "" when the brand supplied none, so callers must
     * handle an empty link.
     */
    public String getBrandIntroduceWeb() {
        String defaultWeb = "";
        String web = FeederUtils.getStringFromFile(context, customizeDir, "brandIntroduceWeb");
        if (!web.equals("")) {
            return web;
        }
        return defaultWeb;
    }

    public String getOfficialWebsite() {
        String defaultWeb = "";
        String web = FeederUtils.getStringFromFile(context, customizeDir, "officialWebsite");
        if (!web.equals("")) {
            return web;
        }
        return defaultWeb;
    }

    /**
     * Loads the launchScreen file from the Feeder/customizeDir folder that saveResource writes.
     */
    public Drawable getLaunchScreen() {
        return ImageUtils.loadDrawable(context, "Feeder", customizeDir, "launchScreen");
    }

    /**
     * Called at the end of a successful fetchBrandInfo. Only one listener is held, and
     * setDataListener replaces any earlier one.
     */
    public interface BrandDataListener {
        void onBrandInfoUpdated(BrandInfo info);
    }
}
