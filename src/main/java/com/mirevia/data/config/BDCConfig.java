/*
 * Gathers the device, app and session values attached to BDC events, from one process-wide
 * instance. init keeps an application context and starts a single background GAID lookup, whose
 * result is saved through SaveData and announced to the BDCConfigCallBack on the main thread.
 * Device id, GAID and ads JSON are cached in fields and backed by SaveData, while the session id
 * lives only in memory. Getters that read the context fall back to "", 0 or UNKNOWN until init has
 * run.
 */
package com.mirevia.data.config;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mirevia.data.callback.BDCConfigCallBack;
import com.mirevia.data.util.MLog;
import com.mirevia.data.util.NetWorkObservable;
import com.mirevia.data.util.SaveData;
import com.mirevia.data.util.Utils;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/**
 * Device, app and session values that every BDC event carries. init keeps the application
 * context and fetches the GAID once, off the main thread.
 */
public class BDCConfig {
    /**
     * Version of this data SDK, sent as "#sdk_version".
     */
    public static final String SDK_VERSION = "1.0.0";
    /**
     * SaveData keys; changing either leaves values saved under the old key unread, so a new device
     * id would be generated.
     */
    private static final String DEVICE_ID_KEY = "hero_bdc_device_id";
    private static final String ADS_JSON_KEY = "hero_bdc_ads_json";

    private static volatile BDCConfig mInstance = null;

    private Context context;
    private String sdkType = "android";
    private String sessionId;
    private String deviceId;
    private String gaid;
    private String adsJson;
    private boolean gaidRequested = false;
    private BDCConfigCallBack bdcConfigCallBack;

    public static synchronized BDCConfig getInstance() {
        if (mInstance == null) {
            synchronized (BDCConfig.class) {
                if (mInstance == null) {
                    mInstance = new BDCConfig();
                }
            }
        }
        return mInstance;
    }

    /**
     * Safe to call again (setActivity does); the GAID is fetched on the first call only.
     */
    public void init(Activity activity) {
        // A null activity is logged and ignored: any earlier context stays in use and no GAID
        // lookup starts.
        if (activity == null) {
            MLog.error("BDCConfig", "初始化时传入的Activity为null");
            return;
        }
        // Only the application context is kept, so the singleton never holds an activity; each
        // call replaces it.
        context = activity.getApplicationContext();
        // The flag is set before the thread starts, so later init calls never start a second
        // lookup; a lookup that fails is not retried in this process.
        if (!gaidRequested) {
            gaidRequested = true;
            requestGaid(context);
        }
    }

    /**
     * The advertising id client must not run on the main thread. A valid id is stored like one
     * given through setGaid, and the callback is told on the main thread.
     */
    private void requestGaid(final Context appContext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks on Play services; any failure, such as Play services being absent,
                    // jumps to the catch and leaves no GAID stored.
                    String id = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
                    // An empty id, or one Utils.isFatalFrame rejects, is only logged: nothing is
                    // saved and the callback is not told.
                    if (TextUtils.isEmpty(id) || Utils.isFatalFrame(id)) {
                        MLog.info("获取GAID", "当前设备GAID无效：" + id);
                        return;
                    }
                    SaveData.getInstance().saveData(SaveData.getInstance().gaid, id);
                    // Saved first, then the cache is dropped so the next getGAID reads the new id;
                    // if an earlier read had cached an empty value, it would otherwise stay for
                    // the rest of the run.
                    clearGaid();
                    // Posted to the main looper so gaidComplete runs on the main thread; the
                    // callback field is read when the post runs, so one set during the lookup
                    // still hears of it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (bdcConfigCallBack != null) {
                                bdcConfigCallBack.gaidComplete();
                            }
                        }
                    });
                } catch (Throwable e) {
                    // Throwable, not just Exception, so even errors end here instead of crashing
                    // the app from the bdc-gaid thread.
                    MLog.error("获取GAID失败（国内游戏请忽略）", String.valueOf(e.getMessage()));
                }
            }
        }, "bdc-gaid").start();
    }

    public void setBDCConfigCallBack(BDCConfigCallBack callBack) {
        this.bdcConfigCallBack = callBack;
    }

    public String getSdkType() {
        return sdkType;
    }

    /**
     * "android" (the default) reads the credentials from the manifest; other types (engines)
     * give them through setInitValue.
     */
    public void setSdkType(String sdkType) {
        // Null or empty keeps the current type, so the default "android" holds unless a real value
        // is given.
        if (!TextUtils.isEmpty(sdkType)) {
            this.sdkType = sdkType;
        }
    }

    /**
     * A new id for every log.
     */
    public String getLogUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * One id per process run.
     */
    public synchronized String getSessionId() {
        // Synchronized so two threads asking first still share one id; a new process makes a new
        // one.
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    /**
     * A random id made on the first run and kept in the SDK's preferences.
     */
    public synchronized String getDeviceId() {
        // Looks in the field, then SaveData, and only then makes and saves a UUID, so a first
        // launch creates the id and later launches read it back.
        if (TextUtils.isEmpty(deviceId)) {
            String saved = SaveData.getInstance().getData(DEVICE_ID_KEY);
            if (TextUtils.isEmpty(saved)) {
                saved = UUID.randomUUID().toString();
                SaveData.getInstance().saveData(DEVICE_ID_KEY, saved);
            }
            deviceId = saved;
        }
        return deviceId;
    }

    public String getGAID() {
        // A null from SaveData is not cached, so every call retries the read until an id is saved;
        // callers get "" meanwhile.
        if (gaid == null) {
            gaid = SaveData.getInstance().getData(SaveData.getInstance().gaid);
        }
        return gaid == null ? "" : gaid;
    }

    /**
     * Drops the cached GAID so the next read takes the stored one.
     */
    public void clearGaid() {
        gaid = null;
    }

    public String getOAID() {
        // Read from SaveData on every call, so a newly saved OAID shows at once.
        String oaid = SaveData.getInstance().getData(SaveData.getInstance().oaid);
        return oaid == null ? "" : oaid;
    }

    public String getAndroidId() {
        try {
            // Before init the context is null; the resulting exception is caught and "" returned.
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * md5 of the Android id, "" when there is none.
     */
    public String getDeviceKey() {
        String androidId = getAndroidId();
        // No Android id gives "" rather than the md5 of an empty string; otherwise the key is 32
        // hex characters.
        return TextUtils.isEmpty(androidId) ? "" : md5(androidId);
    }

    /**
     * iOS identifiers: none on Android.
     */
    public String getIDFA() {
        return "";
    }

    public String getIDFV() {
        return "";
    }

    public String getAds_json() {
        // Cached like the GAID; setAdsJson updates the field and SaveData together, so later reads
        // skip storage.
        if (adsJson == null) {
            adsJson = SaveData.getInstance().getData(ADS_JSON_KEY);
        }
        return adsJson == null ? "" : adsJson;
    }

    public void setAdsJson(String adsJson) {
        this.adsJson = adsJson;
        SaveData.getInstance().saveData(ADS_JSON_KEY, adsJson);
    }

    public String getPlatform() {
        return "android";
    }

    public String getOS() {
        return "Android";
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Logs of this SDK come from the client.
     */
    public String getDataSource() {
        return "client";
    }

    public String getBundleId() {
        return context == null ? "" : context.getPackageName();
    }

    public String getClientVersion() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public String getClientVersionCode() {
        PackageInfo info = packageInfo();
        if (info == null) {
            return "";
        }
        // From API 28 the long version code is read, below it the int versionCode; code 42 gives
        // "42", and missing package info gives "", not "0".
        return String.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? info.getLongVersionCode() : info.versionCode);
    }

    /**
     * First install time of the app in milliseconds, 0 when unknown.
     */
    public long getInstallTime() {
        PackageInfo info = packageInfo();
        // packageInfo gives null before init or when the lookup fails, which turns into 0.
        return info == null ? 0L : info.firstInstallTime;
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public String getSystemLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * Total size of the internal storage in bytes.
     */
    public String getDisk() {
        try {
            return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Total memory in bytes.
     */
    public String getRam() {
        try {
            // Before init the null context makes this throw, and "" is returned.
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(memoryInfo);
            return String.valueOf(memoryInfo.totalMem);
        } catch (Exception e) {
            return "";
        }
    }

    public int getScreenHeight() {
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getScreenWidth() {
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * WIFI, MOBILE, ETHERNET, NONE, or UNKNOWN without the network-state permission.
     */
    public String getNetworkType() {
        try {
            // Checked first because reading the active network without this permission throws;
            // before init every path here ends in UNKNOWN.
            if (!NetWorkObservable.hasPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
                return "UNKNOWN";
            }
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network gives null capabilities, hence NONE.
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            if (capabilities == null) {
                return "NONE";
            }
            // Checked in this order, so a network with both Wi-Fi and cellular transports reports
            // WIFI.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "WIFI";
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "MOBILE";
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ETHERNET";
            }
            return "UNKNOWN";
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }

    public String getNetWorkCarrier() {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = manager.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The system http user agent, "" when there is none.
     */
    public String getUA() {
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }

    /**
     * Lowercase hex md5 of the UTF-8 text, "" for null.
     */
    public String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masked to 0 to 255 so each byte prints as exactly two digits, e.g. -1 as ff and
                // 10 as 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
