/*
 * Stores SDK string values in one private SharedPreferences file that init opens from the
 * application context. saveData and getData only log an error until init has run, and
 * saveDataInitState reports whether it has.
 */
package com.mirevia.data.util;

import android.app.Activity;
import android.content.SharedPreferences;

public class SaveData {

    private volatile static SaveData mInstance = null;
    private SharedPreferences sharedPreferences = null;
    /**
     * These fields are preference key names, not stored values; callers pass them to saveData and
     * getData.
     */
    public String gaid = "hero_bdc_gaid";
    public String oaid = "hero_bdc_oaid";
    public String deviceInfo = "hero_bdc_device_info";
    public String appInstall = "hero_bdc_app_install";
    public String lastActiveTime = "hero_bdc_last_active_time";
    public String googleReferrer = "hero_bdc_google_referrer";

    public static synchronized SaveData getInstance() {
        if (mInstance == null) {
            synchronized (SaveData.class) {
                if (mInstance == null) {
                    mInstance = new SaveData();
                }
            }
        }
        return mInstance;
    }

    public boolean saveDataInitState() {
        return sharedPreferences != null;
    }

    public void init(Activity activity) {
        try{
            // A null activity leaves the current preferences, if any, unchanged.
            if (activity == null){
                MLog.error("SaveData","初始化时传入的Activity为null，初始化失败");
                return;
            }
            sharedPreferences = activity.getApplicationContext().getSharedPreferences("hero_new_bdc_sdk", 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void saveData(String key, String value) {
        try{
            if (sharedPreferences == null){
                MLog.error("SaveData","当前SharedPreferences为null，本次保存数据失败");
                return;
            }
            // apply writes asynchronously, so a read right after sees the new value in memory
            // while the disk write may still be pending.
            sharedPreferences.edit().putString(key,value).apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getData(String key) {
        try{
            if (sharedPreferences == null){
                MLog.error("SaveData","当前SharedPreferences为null，本次获取数据失败，直接返回null");
                return null;
            }
            // Null is returned for a missing key as well as for an uninitialized store or an
            // error, so callers cannot tell these cases apart.
            return sharedPreferences.getString(key, null);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
