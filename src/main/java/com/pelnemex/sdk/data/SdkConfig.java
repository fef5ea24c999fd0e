package com.pelnemex.sdk.data;

import android.content.Context;

import com.google.gson.Gson;
import com.misaza.time.wallet.basiclib.preference.BasiclibPreference;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's runtime state: the signed-in user's login data, the game's login switches and feature
 * switches from the server's game config, and the agreement, help and activity page URLs.
 */
public class SdkConfig {

    private static final SdkConfig INSTANCE = new SdkConfig();

    private LoginData loginData = new LoginData();
    private final UserInfo userInfo = new UserInfo();
    private final ActivityParams activityParams = new ActivityParams();
    private LoginSwitches gameLogin;
    private final Map<String, Boolean> switches = new HashMap<>();

    private String helpCenterUrl;
    private String userAgreementUrl;
    private String privacyPolicyUrl;
    private String extraAgreementUrl;
    private String activityUrl;
    private String activityId;

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    // region login data

    public static String getToken() {
        return INSTANCE.loginData.token;
    }

    public static int getLoginType() {
        return INSTANCE.loginData.loginType;
    }

    public static boolean isNewUser() {
        return INSTANCE.loginData.newUser;
    }

    public static void setNewUser(boolean newUser) {
        INSTANCE.loginData.newUser = newUser;
    }

    public static void setHasTradePwd(boolean hasTradePwd) {
        INSTANCE.userInfo.hasTradePwd = hasTradePwd;
    }

    /**
     * The login result handed to the game: {"timeId","token","loginType","newUser"} as JSON.
     */
    public static String getLoginInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("timeId", INSTANCE.loginData.timeId);
        info.put("token", INSTANCE.loginData.token);
        info.put("loginType", INSTANCE.loginData.loginType);
        info.put("newUser", INSTANCE.loginData.newUser);
        return new Gson().toJson(info);
    }

    public LoginData getLoginData() {
        return loginData;
    }

    /**
     * Replaces the login data after a successful login; the user code follows the time id.
     */
    public void setLoginData(LoginData loginData) {
        this.loginData = loginData == null ? new LoginData() : loginData;
        userInfo.userCode = this.loginData.timeId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Persists the login data (with the new-user flag) so a later start can restore it.
     */
    public void saveState(Context context) {
        if (context != null) {
            BasiclibPreference.getInstance().init(context);
        }
        BasiclibPreference.getInstance().saveLoginData(loginData);
    }

    // endregion

    // region game config

    /**
     * Login switches of the game; null until the game config is loaded or set.
     */
    public LoginSwitches getGameLogin() {
        return gameLogin;
    }

    public void setGameLogin(LoginSwitches gameLogin) {
        this.gameLogin = gameLogin;
    }

    /**
     * Same switches as getGameLogin, but never null: all off before the config is loaded.
     */
    public LoginSwitches getLoginSwitches() {
        return gameLogin != null ? gameLogin : new LoginSwitches();
    }

    public boolean isEnabled(String feature) {
        Boolean enabled = switches.get(feature);
        return enabled != null && enabled;
    }

    public void setEnabled(String feature, boolean enabled) {
        switches.put(feature, enabled);
    }

    public ActivityParams getActivityParams() {
        return activityParams;
    }

    // endregion

    // region URLs

    public static String getHelpCenterUrl() {
        return INSTANCE.helpCenterUrl;
    }

    public static void setHelpCenterUrl(String url) {
        INSTANCE.helpCenterUrl = url;
    }

    public static String getUserAgreementUrl() {
        return INSTANCE.userAgreementUrl;
    }

    public static void setUserAgreementUrl(String url) {
        INSTANCE.userAgreementUrl = url;
    }

    public static String getPrivacyPolicyUrl() {
        return INSTANCE.privacyPolicyUrl;
    }

    public static void setPrivacyPolicyUrl(String url) {
        INSTANCE.privacyPolicyUrl = url;
    }

    public static String getExtraAgreementUrl() {
        return INSTANCE.extraAgreementUrl;
    }

    public static void setExtraAgreementUrl(String url) {
        INSTANCE.extraAgreementUrl = url;
    }

    public static String getActivityUrl() {
        return INSTANCE.activityUrl;
    }

    public static String getActivityId() {
        return INSTANCE.activityId;
    }

    public static void setActivity(String activityUrl, String activityId) {
        INSTANCE.activityUrl = activityUrl;
        INSTANCE.activityId = activityId;
    }

    // endregion

    /**
     * What the login reply's data holds about the signed-in user.
     */
    public static class LoginData {
        private String token;
        private String timeId;
        private int loginType;
        private boolean newUser;
        private int haveLoginPassword;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public int getLoginType() {
            return loginType;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }

        public boolean isNewUser() {
            return newUser;
        }

        public void setNewUser(boolean newUser) {
            this.newUser = newUser;
        }

        public int getHaveLoginPassword() {
            return haveLoginPassword;
        }

        public void setHaveLoginPassword(int haveLoginPassword) {
            this.haveLoginPassword = haveLoginPassword;
        }

        /**
         * Forgets the signed-in user.
         */
        public void clear() {
            token = null;
            timeId = null;
            loginType = 0;
            newUser = false;
            haveLoginPassword = 0;
        }
    }

    public static class UserInfo {
        private String userCode;
        private boolean hasTradePwd;

        public String getUserCode() {
            return userCode;
        }

        public boolean hasTradePwd() {
            return hasTradePwd;
        }
    }

    /**
     * Which login platforms the game enables: 1 on, 0 off.
     */
    public static class LoginSwitches {
        private int twitter;
        private int line;
        private int google;
        private int facebook;
        private int password;
        private int visitor;

        public int getTwitter() {
            return twitter;
        }

        public int getLine() {
            return line;
        }

        public int getGoogle() {
            return google;
        }

        public int getFacebook() {
            return facebook;
        }

        public int getPassword() {
            return password;
        }

        public int getVisitor() {
            return visitor;
        }
    }
}
