/*
 * Holds the account state carried by a login response. parseJson runs the base Result parsing,
 * keeps the raw payload text, then copies identifiers, token, password and binding flags,
 * cancellation details and first-registration status from one flat JSON object. The two protocol
 * results are built from the "agr" and "pushAgr" arrays and each receives the parsed access token.
 * getBlurrySuid and isFixOrderAccount derive display and routing answers from the parsed strings.
 */
package com.ralsatec.global.domain;

import android.text.TextUtils;

import org.json.JSONObject;

public class LoginResult extends Result {

    public int status;// 账号状态

    public String suid;//SUID

    public String cUid;//游戏中的userId

    public String uid;//自定义的账号uid

    public String accessToken;//登录凭证access_token

    public String username;//账号

    /**
     * Filled from the "userType" key, not from a key named after the field.
     */
    public int loginType;//登录方式

    public String passWord;//密码

    public int pwdStatus;//密码状态 1设置  0未设置

    public int bind; // 账号是否绑定任意一种投放渠道相关应用（fb、guest绑定邮件）；
    /**
     * Private, unlike the neighbouring flags, so outside code reaches it only through getMailBind
     * and setMailBind.
     */
    private int mailBind; // 邮箱是否绑定 1是 0否

    public int payBind;//支付绑定账号 0 未绑定 1已绑定

    public int emailPdLoginRisk; // 邮箱是否能够密码登录 0 不需要验证邮箱密码登录 1验证邮箱密码登录

    public String nickName;

    public String extra;

    // 针对 Fix Order
    public String refundFixOrderPageUrl;

    // 邮箱登录凭证更新的Token
    public String emailToken;

    /**
     * Both protocol results are null until parseJson runs, and each parseJson call replaces them.
     */
    private ProtocolResult protocolResult;

    private PushProtocolResult pushProtocolResult;

    com.ralsatec.global.third.domain.LoginResult thirdLoginRet;

    public long logoutSubActionTime; // 当前走注销流程时间戳

    public long logoutCreateTime; // 当前走注销流程时间戳

    /**
     * Holds the whole payload text as received, including keys this class does not read.
     */
    private String loginJsonString;

    public boolean isAccountCancellation = false; //账号是否是注销状态

    public boolean isFirstLogin = false; //是否为首次登录

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSuid() {
        return suid;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    public String getcUid() {
        return cUid;
    }

    public void setcUid(String cUid) {
        this.cUid = cUid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getLoginType() {
        return loginType;
    }

    public LoginResult setLoginType(int loginType) {
        this.loginType = loginType;
        return this;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public int getPwdStatus() {
        return pwdStatus;
    }

    public void setPwdStatus(int pwdStatus) {
        this.pwdStatus = pwdStatus;
    }

    public int getBind() {
        return bind;
    }

    public void setBind(int bind) {
        this.bind = bind;
    }

    public int getMailBind() {
        return mailBind;
    }

    public void setMailBind(int mailBind) {
        this.mailBind = mailBind;
    }

    public String getEmailToken() {
        return emailToken;
    }

    public int getEmailPdLoginRisk() {
        return emailPdLoginRisk;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getRefundFixOrderPageUrl() {
        return refundFixOrderPageUrl;
    }

    public void setRefundFixOrderPageUrl(String refundFixOrderPageUrl) {
        this.refundFixOrderPageUrl = refundFixOrderPageUrl;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. This is false before parseJson and after a
     * payload without "refundFixOrderPageUrl", and true for any non-empty URL.
     */
    public boolean isFixOrderAccount() {
        return !TextUtils.isEmpty(refundFixOrderPageUrl);
    }

    public boolean isAccountCancellation() {
        return isAccountCancellation;
    }

    public void setAccountCancellation(boolean accountCancellation) {
        isAccountCancellation = accountCancellation;
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public ProtocolResult getProtocolResult() {
        return this.protocolResult;
    }

    public PushProtocolResult getPushProtocolResult() {
        return this.pushProtocolResult;
    }

    public void setThirdLoginRet(com.ralsatec.global.third.domain.LoginResult thirdLoginRet) {
        this.thirdLoginRet = thirdLoginRet;
    }

    public com.ralsatec.global.third.domain.LoginResult getThirdLoginRet() {
        return thirdLoginRet;
    }

    public String getLoginJsonString() {
        return loginJsonString;
    }

    public long getLogoutSubActionTime() {
        return logoutSubActionTime;
    }

    public long getLogoutCreateTime() {
        return logoutCreateTime;
    }

    public void setPayBind(int payBind) {
        this.payBind = payBind;
    }

    public int getPayBind() {
        return payBind;
    }

    /**
     * Keeps the first three characters, replaces characters 3 to 6 with four asterisks and keeps
     * the rest, so "123456789" becomes "123****89". Ids of seven characters or fewer come back
     * unchanged, including "". suid must be set before this is called.
     */
    public String getBlurrySuid() {
        if (suid.length() <= 7) {
            return suid;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(suid.substring(0, 3)).append("****").append(suid.substring(7));
        return sb.toString();
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        this.loginJsonString = json.toString();
        this.suid = json.optString("suid", "");
        this.uid = json.optString("uid", "");
        this.cUid = json.optString("cuid", "");
        this.accessToken = json.optString("accessToken", "");
        this.status = json.optInt("status", 0);
        this.loginType = json.optInt("userType", 0);
        this.pwdStatus = json.optInt("pwdStatus", 0);
        this.bind = json.optInt("bind", 0);
        this.mailBind = json.optInt("mailBind", 0);

        this.emailToken = json.optString("emailToken", "");
        this.emailPdLoginRisk = json.optInt("emailPdLoginRisk", 0);
        this.nickName = json.optString("nickName", "");
        this.refundFixOrderPageUrl = json.optString("refundFixOrderPageUrl", "");
        // The cancellation fields are only touched when a "logout" object is present, so otherwise
        // they keep their earlier values. Only status exactly 1 marks the account as cancelled,
        // and missing timestamps read as 0.
        JSONObject logoutJson = json.optJSONObject("logout");
        if (null != logoutJson) {
            // 1 为已申请注销，0为未注销
            isAccountCancellation = logoutJson.optInt("status", 0) == 1;
            this.logoutSubActionTime = logoutJson.optLong("logoutSubActionTime");
            this.logoutCreateTime = logoutJson.optLong("logoutCreateTime");
        }
        this.payBind = json.optInt("payBind", 0);

        try {
            // optBoolean also accepts the strings "true" and "false"; any other value gives false.
            isFirstLogin = json.optBoolean("firstReg", false);
        } catch (Throwable ignored) {

        }

        // The access token is copied onto each protocol result after it is built, which relies on
        // accessToken having been parsed earlier in this method.
        this.protocolResult = ProtocolResult.parseJson(json.optJSONArray("agr"));
        this.protocolResult.setAccessToken(accessToken);

        this.pushProtocolResult = PushProtocolResult.parseJson(json.optJSONArray("pushAgr"));
        this.pushProtocolResult.setAccessToken(accessToken);
    }

}
