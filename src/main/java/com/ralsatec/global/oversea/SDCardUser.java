/*
 * Holds one saved login, namely account, password, last login time and SDK user id. It converts
 * that login to and from SdkUser and to and from a compact JSON object whose keys are single
 * letters. value gives the JSON text and key gives a case-insensitive key built from the account.
 * compareTo orders users by login time, newest first.
 */
package com.ralsatec.global.oversea;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the user want to save to SDcard
 *
 */
public class SDCardUser implements Comparable<SDCardUser> {

    static final String K_ACCOUNT = "a";          // 账号
    static final String K_PASS_WORD = "b";        // 密码
    static final String K_LOGIN_TIME = "c";       // 最后登录时间
    static final String K_SDK_USER_ID = "d";      // sdk用户的id

    public String account;
    public String passwd;
    public long loginTime;
    public String sdkUserId;

    public SDCardUser(SdkUser user) {
        this.account = user.loginName;
        this.passwd = user.password;
        this.loginTime = user.lastLoginTime;
        this.sdkUserId = user.sdkUserId;
    }

    /**
     * 获得当前user的key值
     */
    public String key() {
        // A null account gives ""; uppercasing makes "Alice" and "alice" share one key.
        return this.account == null ? "" : this.account.toUpperCase();
    }

    public SDCardUser(JSONObject json) {
        // Missing keys give "" from optString and 0 from optLong, so a partial object still
        // builds.
        this.account = json.optString(K_ACCOUNT);
        this.passwd = json.optString(K_PASS_WORD);
        this.loginTime = json.optLong(K_LOGIN_TIME);
        this.sdkUserId = json.optString(K_SDK_USER_ID);
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(K_ACCOUNT, this.account);
        json.put(K_PASS_WORD, this.passwd);
        json.put(K_LOGIN_TIME, this.loginTime);
        json.put(K_SDK_USER_ID, this.sdkUserId);
        return json;
    }

    public SdkUser toUser() {
        SdkUser user = new SdkUser();
        user.loginName = this.account;
        user.sdkUserId = this.sdkUserId;
        // Every user restored from stored data is marked for auto-login with the value 1.
        user.autoLogin = 1;
        user.lastLoginTime = this.loginTime;
        user.password = this.passwd;
        return user;
    }

    public String value() {
        try {
            return toJSON().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Serialization failure is printed and turned into an empty string.
        return "";
    }

    @Override
    public int compareTo(SDCardUser o) {
        if (o == null) {
            // A null argument sorts after this user.
            return -1;
        }
        // 值大在前
        if (this.loginTime == o.loginTime) {
            return 0;
        } else if (this.loginTime > o.loginTime) {
            return -1;
        } else
            return 1;
    }
}
