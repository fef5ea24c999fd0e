/*
 * Stores SDK settings in one private SharedPreferences file and, optionally, in files on external
 * storage. String values are encrypted with EncryptUtil, using the entry's own key as the key
 * argument. getSharedPreferences caches the preferences instance in a static field, and every
 * preference read and write goes through it, so the first Context passed decides the instance kept
 * for the process. Per-account or per-product entries are named by appending a suffix or product
 * code to a fixed prefix, and each save, get and clear helper must be given the same suffix to
 * reach the same entry. Int values use separate overloads and are stored unencrypted.
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.ralsatec.global.constants.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ConfigUtil {
    /**
     * Prefix of the suid entry: callers append a suffix, so suffix "_1" gives the key "g_1".
     */
    public static final String SAVE_SUID_KEY = "g";
    public static final String SAVE_LOGIN_SUID_KEY = "loginsuid";

    public static final String SAVE_THIRD_DISPLAY_NAME = "tdname";
    public static final String SAVE_LINE_TOKEN = "linetoken";

    /**
     * Directory under the external storage root used by the two-argument SD card read and write
     * helpers.
     */
    private static final String DEF_SD_CONFIG = "/" + Constants.Path.SDK_DIR + "/data/sharedpref";

    public static final String TAG = "HGSDK";
    private static final String DEF_SHARED_FILE = "HGSDK";

    /**
     * Filled on the first call to getSharedPreferences and never reset; a null Context on that
     * first call throws.
     */
    private static SharedPreferences sharedPreferences = null;

    public static SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(DEF_SHARED_FILE,
                    Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Returns def for null or any text parseInt rejects, e.g. "12" gives 12, while "12a" or " 12"
     * gives def.
     */
    public static int str2int(String str, int def) {
        if (null != str) {
            try {
                return Integer.parseInt(str);
            } catch (Exception e) {
                return def;
            }
        } else {
            return def;
        }
    }

    /**
     * 获取元信息 String
     */
    public static String get_metaData(Context context, String key) {
        // Reads this app's manifest meta-data Bundle. Bundle.getString returns null for a
        // non-String value (such as a numeric meta-data entry), so null means absent, wrong type,
        // no bundle, or a failed lookup.
        String value = null;
        try {
            ApplicationInfo appi = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appi != null) {
                Bundle bundle = appi.metaData;
                if (bundle != null)
                    value = bundle.getString(key);
            }
        } catch (Exception e) {
            Log.d(TAG, "read " + key + " error!");
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取元信息 int
     */
    public static int get_metaData_int(Context context, String key) {
        // Same lookup through getInt, so 0 stands for absent, not an int, or a failed lookup, and
        // callers cannot tell these from a real 0.
        int result = 0;
        try {
            ApplicationInfo appi = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appi != null) {
                Bundle bundle = appi.metaData;
                if (bundle != null)
                    result = bundle.getInt(key);
            }
        } catch (Exception e) {
            Log.d(TAG, "read " + key + " error!");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 安卓权限是否开启
     */
    public static boolean checkPermission(Context context, String pem) {
        // Asks PackageManager whether this package currently holds the permission; any exception
        // yields false.
        boolean result = false;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(pem, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean checkPermission_ReceiveSMS(Context context) {
        return checkPermission(context, "android.permission.RECEIVE_SMS");
    }

    public static boolean checkPermission_SendSMS(Context context) {
        return checkPermission(context, "android.permission.SEND_SMS");
    }

    /**
     * A non-null value is encrypted and committed synchronously. A null value removes an existing
     * entry, and returns false if there was none. An empty string is not null, so it is stored as
     * encrypted empty text rather than removed. Any exception gives false.
     */
    public static synchronized boolean writeConfig2SharedPreferences(Context context, String key, String value) {
        try {
            SharedPreferences spf = getSharedPreferences(context);
            if (value != null) {
                return spf.edit().putString(key, EncryptUtil.encrypt(value, key)).commit();
            } else {
                if (spf.contains(key)) {
                    return spf.edit().remove(key).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the raw getAll map, so string values are still encrypted. A null or empty qualifier
     * returns everything; otherwise a new map holds only keys starting with it, e.g. "tdname"
     * keeps "tdnameA" and "tdnameB".
     */
    public static Map<String, ?> getConfig(Context context, String qualifier) {
        Map<String, ?> result = getSharedPreferences(context).getAll();
        if (qualifier == null || qualifier.length() < 1) {
            return result;
        }

        Map<String, Object> datas = new HashMap<String, Object>();
        for (String key : result.keySet()) {
            if (key.startsWith(qualifier)) {
                datas.put(key, result.get(key));
            }
        }
        return datas;
    }

    /**
     * Returns null when the key is absent, when decryption throws, or when the entry was written
     * by the int overload, because getString then throws ClassCastException, which is caught here.
     */
    public static synchronized String readConfigFromSharedPreferences(Context context, String key) {
        try {
            SharedPreferences spf = getSharedPreferences(context);
            String v = spf.getString(key, null);
            if (null == v) {
                return null;
            } else {
                return EncryptUtil.decrypt(v, key);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The suid becomes encrypted empty text rather than being removed. The int literals select the
     * int overload, so "ispay" and "isPoint" are stored unencrypted as 0. The login suid is left
     * untouched; clearLoginSuid resets it.
     */
    public static void clear(Context context, String suffix) {
        writeConfig2SharedPreferences(context, SAVE_SUID_KEY + suffix, "");
        writeConfig2SharedPreferences(context, "ispay", 0);
        writeConfig2SharedPreferences(context, "isPoint", 0);
    }

    public static void clearLoginSuid(Context context, String suffix) {
        writeConfig2SharedPreferences(context, SAVE_LOGIN_SUID_KEY + suffix, "");
    }

    public static String getLoginSuid(Context context, String suffix) {
        return readConfigFromSharedPreferences(context, ConfigUtil.SAVE_LOGIN_SUID_KEY + suffix);
    }

    /**
     * Writes the same suid under both the suid and login-suid keys, while saveTouristSuid writes
     * only the suid key.
     */
    public static void saveConfigInfo(Context context, String suffix, String suid) {
        writeConfig2SharedPreferences(context, SAVE_SUID_KEY + suffix, suid);
        saveLoginSuid(context, suffix, suid);
    }

    public static void saveTouristSuid(Context context, String suffix, String suid) {
        writeConfig2SharedPreferences(context, SAVE_SUID_KEY + suffix, suid);
    }

    public static void saveLoginSuid(Context context, String suffix, String suid) {
        writeConfig2SharedPreferences(context, ConfigUtil.SAVE_LOGIN_SUID_KEY + suffix, suid);
    }

    public static void saveThirdDisplayName(Context context, String productCode, String display) {
        writeConfig2SharedPreferences(context, SAVE_THIRD_DISPLAY_NAME + productCode, display);
    }

    public static String getThirdDisplayName(Context context, String productCode) {
        return readConfigFromSharedPreferences(context, SAVE_THIRD_DISPLAY_NAME + productCode);
    }

    public static String getSuid(Context context, String suffix) {
        return readConfigFromSharedPreferences(context, SAVE_SUID_KEY + suffix);
    }

    /**
     * The parameter is named suffix here but productCode in saveLineToken; both are appended to
     * the same prefix, so the same string must be passed to each.
     */
    public static String getLineToken(Context context, String suffix) {
        return readConfigFromSharedPreferences(context, SAVE_LINE_TOKEN + suffix);
    }

    public static void saveLineToken(Context context, String productCode, String token) {
        writeConfig2SharedPreferences(context, SAVE_LINE_TOKEN + productCode, token);
    }

    public static void clearLineToken(Context context, String productCode) {
        // Leaves the entry in place holding encrypted empty text instead of removing it.
        writeConfig2SharedPreferences(context, SAVE_LINE_TOKEN + productCode, "");
    }

    public static boolean writeConfig2SDCard(Context context, String key, String value) {
        return writeConfig2SDCard(context, DEF_SD_CONFIG, key, value);
    }

    public static String readConfigFromSDCard(Context context, String key) {
        return readConfigFromSDCard(context, DEF_SD_CONFIG, key);
    }

    /**
     * 从手机SD卡上读取加密数据，文件名为key的MD5
     *
     * @param keypath 要存取的目录
     */
    public static synchronized String readConfigFromSDCard(Context context, String keypath, String key) {
        // Unlike the write path, this does not check that storage is mounted. The file sits under
        // keypath and is named by the MD5 of the key's bytes. Files of 2,097,152 bytes or more are
        // refused with null.
        File sd = Environment.getExternalStorageDirectory();

        File jsonf = new File(sd, keypath);
        String fileName = EncryptUtil.MD5Encode(key.getBytes());
        File f = new File(jsonf, fileName);
        if (f.exists() && f.isFile() && f.canRead()) {
            long len = f.length();
            if (len >= 2 * 1024 * 1024)// 2M
            {
                return null;
            }
            String str = null;
            try {
                byte[] buff = new byte[(int) len];
                int c = -1;
                InputStream is = new FileInputStream(f);
                // A single read call; if it returns fewer bytes than the file length, the buffer
                // is trimmed to the count c. Bytes become text in the platform default charset.
                if ((c = is.read(buff, 0, buff.length)) != -1) {
                    if (c != buff.length) {
                        byte[] temp = new byte[c];
                        System.arraycopy(buff, 0, temp, 0, temp.length);
                        buff = temp;
                        str = new String(buff);
                    } else {
                        str = new String(buff);
                    }
                }
                is.close();
                buff = null;
                str = EncryptUtil.decrypt(str, key);
                return new String(str);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 加密后写入数据到SD卡上，文件名为key的MD5
     */
    public static synchronized boolean writeConfig2SDCard(Context context, String dir, String key, String value) {
        // Writes proceed only while external storage is MEDIA_MOUNTED; otherwise the method
        // returns false.
        String sd_state = Environment.getExternalStorageState();
        if (null != sd_state && sd_state.equals(Environment.MEDIA_MOUNTED)) {
            File sd = Environment.getExternalStorageDirectory();
            File jsonf = new File(sd, dir);
            boolean result = false;
            // If the directory path exists as a plain file, that file is deleted first. The path
            // must then already be a directory, or mkdirs must create it. If either step fails,
            // nothing is written and false is returned.
            if ((!(jsonf.isFile()) || (result = jsonf.delete()))
                    && ((jsonf.exists() && (!(jsonf.isFile())))
                    || (result = jsonf.mkdirs()))) {
                String fileName = EncryptUtil.MD5Encode(key.getBytes());
                File f = new File(jsonf, fileName);
                // Any old file is removed before writing, so a null value acts as a delete and
                // still returns true.
                if (f.exists()) {
                    f.delete();
                }
                try {
                    if (null == value) {
                        return true;
                    }
                    OutputStream os = new FileOutputStream(f);
                    // The value is encrypted with the key as the key argument and written in the
                    // platform default charset, which the read path decodes the same way.
                    value = EncryptUtil.encrypt(value, key);
                    os.write(value.getBytes());
                    os.close();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 从手机SharedPreferences读取int数据
     */
    public static synchronized int readConfigFromSharedPreferences(Context context, String key, int v) {
        try {
            SharedPreferences spf = getSharedPreferences(context);
            return spf.getInt(key, v);
        } catch (Exception e) {
            e.printStackTrace();
            return v;
        }
    }

    /**
     * 写入int数据到手机SharedPreferences
     */
    public static synchronized boolean writeConfig2SharedPreferences(Context context, String key, int value) {
        try {
            SharedPreferences spf = getSharedPreferences(context);
            return spf.edit().putInt(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the entry whatever its type. The result comes from commit, not from whether the key
     * existed.
     */
    public static synchronized boolean removeConfigFromSharedPreferences(Context context, String key) {
        try {
            SharedPreferences spf = getSharedPreferences(context);
            return spf.edit().remove(key).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
