package com.misaza.time.wallet.basiclib.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The library's saved state (login data, re-login flag) in its own SharedPreferences file. Until
 * init gives it a context, values are kept in memory only.
 */
public class BasiclibPreference {

    private static final String FILE = "time_basiclib_preference";
    private static final String KEY_LOGIN_DATA = "login_data";
    private static final String KEY_NEED_RELOGIN = "need_relogin";

    private static final BasiclibPreference INSTANCE = new BasiclibPreference();

    private SharedPreferences preferences;
    private String loginData;
    private boolean needReLogin;

    public static BasiclibPreference getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        // Stored values win. Values saved before init survive only when the file has no entry for
        // them, and they are not written back.
        loginData = preferences.getString(KEY_LOGIN_DATA, loginData);
        needReLogin = preferences.getBoolean(KEY_NEED_RELOGIN, needReLogin);
    }

    /**
     * Stores the login data as JSON; null removes it.
     */
    public void saveLoginData(Object data) {
        // Putting null removes the key from the preferences file.
        loginData = data == null ? null : new Gson().toJson(data);
        if (preferences != null) {
            preferences.edit().putString(KEY_LOGIN_DATA, loginData).apply();
        }
    }

    public <T> T getLoginData(Class<T> type) {
        // null when nothing is stored; type must match the object that was saved.
        return loginData == null ? null : new Gson().fromJson(loginData, type);
    }

    public void saveNeedReLogin(boolean need) {
        needReLogin = need;
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_NEED_RELOGIN, need).apply();
        }
    }
}
