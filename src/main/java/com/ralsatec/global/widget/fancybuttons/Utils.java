/*
 * Static helpers that read device and app facts from a Context, the Build fields and the system
 * settings. Lookups wrapped in try blocks return an empty string, 0 or null instead of throwing,
 * so callers test for empty values. getDeviceID is the only helper with state: it caches one id
 * per process in a volatile field and keeps it in private preferences across runs.
 */
package com.ralsatec.global.widget.fancybuttons;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.MultiLanguageUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Device and app facts sent with requests and reports (kept in this package by the SDK layout).
 */
public class Utils {

    /**
     * Preference file and key that hold the device id for every call of getDeviceID.
     */
    private static final String SP_NAME = "hg_sdk_device";
    private static final String KEY_DEVICE_ID = "device_id";
    /** An ANDROID_ID value that many old devices share, so it identifies nothing. */
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";
    /**
     * Volatile so a thread that skips the lock in getDeviceID sees the id only after it has been
     * fully assigned.
     */
    private static volatile String sDeviceId;

    /**
     * The app's current language as "ll" or "ll-CC" (e.g. "ko-KR", "en").
     */
    public static String getLanguage(Context context) {
        // A null context falls back to the JVM default locale instead of the app locale.
        Locale locale = context == null ? Locale.getDefault() : MultiLanguageUtils.getAppLocale(context);
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // An empty country gives the language alone, so no trailing hyphen appears.
        return TextUtils.isEmpty(country) ? language : language + "-" + country;
    }

    /**
     * A stable id for this install: the ANDROID_ID when usable, otherwise a random UUID; both are
     * kept in preferences so the value never changes afterwards.
     */
    public static String getDeviceID(Context context) {
        // Fast path without locking once the id has been cached.
        if (sDeviceId != null) {
            return sDeviceId;
        }
        synchronized (Utils.class) {
            // Checked again under the lock, since another thread may have stored the id while this
            // one waited.
            if (sDeviceId != null) {
                return sDeviceId;
            }
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            // A stored id wins over everything else, so the id picked on the first run is returned
            // on every later run.
            String id = sp.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(id)) {
                id = getAndroidId(context);
                if (TextUtils.isEmpty(id) || BAD_ANDROID_ID.equals(id)) {
                    // The random UUID loses its four hyphens, leaving 32 hex characters.
                    id = UUID.randomUUID().toString().replace("-", "");
                }
                // apply writes in the background; the cached field below serves later calls in
                // this process even before the write lands.
                sp.edit().putString(KEY_DEVICE_ID, id).apply();
            }
            sDeviceId = id;
            return id;
        }
    }

    /**
     * Same id as getDeviceID(Context), also handed to the listener when one is given.
     */
    public static String getDeviceID(Context context, IResultListener listener) {
        String id = getDeviceID(context);
        if (listener != null) {
            // The listener is called on the caller's thread, before the id is returned.
            listener.onRet(id);
        }
        return id;
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Null and any exception both become an empty string, which getDeviceID treats as
            // unusable.
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = context.getPackageManager().getApplicationLabel(info);
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Pixels read from the display metrics of the context's resources.
     */
    public static int getWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Apps may not read the IMEI on current Android versions, so this is always empty.
     */
    public static String getIMEI(Context context) {
        return "";
    }

    /**
     * Apps may not read the IMSI on current Android versions, so this is always empty.
     */
    public static String getIMSI(Context context) {
        return "";
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Empty when the package info cannot be read or has no version name.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static long getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return 0;
        }
        // From Android P on, getLongVersionCode is used, which also carries versionCodeMajor in
        // its upper 32 bits; older versions only have the int versionCode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    /**
     * Configuration.ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isEmulator() {
        // String.valueOf turns a null Build field into the text "null", so the checks below never
        // throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        // Any single match marks the device as an emulator; the BRAND and DEVICE test needs both
        // to start with "generic".
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator") || model.contains("google_sdk")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || model.startsWith("sdk_gphone") || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || hardware.contains("goldfish") || hardware.contains("ranchu")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25 and becomes 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static boolean checkPermission(Context context, String permission) {
        // A null context gives false without calling ConfigUtil.
        return context != null && ConfigUtil.checkPermission(context, permission);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flag 0 asks for the basic package info only; a failure returns null, which the
            // version getters turn into an empty string or 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
