package com.ralsatec.global.bean;

import com.ralsatec.global.domain.LoginResult;

import java.io.Serializable;

/**
 * An account that logged in on this device, as kept in the login history cache
 * ("loginSwitchAccount"): ids, login type, credentials and tokens for a later quick login, and
 * flags of the history list UI.
 */
public class SdkUser implements Serializable {

    /**
     * Fixed at 1, so cached entries still deserialise after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /** The SUID. */
    public String sdkUserId;

    /** Name shown for the account (nickname, user name or email). */
    public String loginName;

    /**
     * Needed for a later quick login and passed on by getLoginResult. toString leaves it out.
     */
    public String password;

    /** ThirdChannel value of the login. */
    public int loginType;

    public String openid;

    public String thirdToken;

    public String accessToken;

    public String extra;

    public String emailToken;

    /** The game's user id. */
    public String cUid;

    public long lastLoginTime;

    public boolean isLatestLoginUser;

    public boolean isCommonUse;

    public boolean showDeleteImg;

    /** 1 = may log in automatically. */
    public int autoLogin;

    /**
     * A login result carrying this account's stored identity and tokens, for calls that need the
     * current login when the global one is missing.
     */
    public LoginResult getLoginResult() {
        // Only the fields below are carried over. openid, thirdToken, lastLoginTime and the UI
        // flags are not.
        LoginResult result = new LoginResult();
        result.setSuid(sdkUserId);
        result.setcUid(cUid);
        result.setAccessToken(accessToken);
        result.setLoginType(loginType);
        result.setUsername(loginName);
        result.setPassWord(password);
        result.setExtra(extra);
        result.emailToken = emailToken;
        return result;
    }

    @Override
    public String toString() {
        // The password and tokens are left out on purpose: this text goes to the log.
        return "SdkUser{sdkUserId=" + sdkUserId + ", loginName=" + loginName + ", loginType=" + loginType
                + ", cUid=" + cUid + ", lastLoginTime=" + lastLoginTime + ", isLatestLoginUser=" + isLatestLoginUser
                + ", isCommonUse=" + isCommonUse + '}';
    }
}
