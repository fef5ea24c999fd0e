/*
 * Turns the server's login-configuration payload into flags and help strings that other code reads
 * through getters. Integer switches come from the nested "control" object, contact and agreement
 * strings from the nested "helpInfo" object, and marketInfo from the top level. The static parse
 * builds a fresh instance, while the overriding parseJson refreshes an existing one after the base
 * Result parsing. Both push the three agreement URLs into the Global singleton as a side effect.
 * toJson writes the same three-part layout back, so its output can be fed to either reader.
 */
package com.ralsatec.global.domain;

import com.ralsatec.global.global.Global;

import org.json.JSONObject;

public class HelpInfo  extends Result {

    /**
     * Login-method switches follow one pattern: each is read as an int from a "control" key and is
     * 0 when that key is absent. The key names differ from the field names, for example quLogin
     * comes from "qk_login" and hmsLogin from "huawei_login".
     */
    private int quLogin;
    private int fbLogin;
    private int googleLogin;
    private int playGameLogin;
    private int vkLogin;
    private int tiktokLogin;
    private int discordLogin;
    private int twitterLogin;
    private int lineLogin;
    private int hmsLogin;
    private int oppoLogin;
    private int unameLogin;
    private int showLoginBind;
    private int accountLogin;
    /**
     * Unlike the other display switches, this one falls back to 1 when "show_help_dialog" is
     * missing, so the help dialog stays enabled by default.
     */
    private int showHelpDialog;
    private int showRegister;
    private int showProtocol;//是否绑定弹窗展示用户协议
    private int gameWithLogin;
    private int emailLogin;
    private int showLoginSwitch;//快速登录界面的切换按钮
    private int enableUnbind;//绑定切换功能开关（1开0关）
    private int mailIsForceBind;//是否强制绑定邮箱 0可以跳过 1强制
    private int showMailBindCenter;//是否有绑定邮箱入口 0没有 1有
    private int quickLoginSwitch; //快捷登陆弹窗开关 0关闭，1打开
    /**
     * Strings from "helpInfo" are "" when their own key is missing, but stay null on a fresh
     * object when the whole "helpInfo" object is absent.
     */
    private String tellNumber;
    private String email;
    private String userAgrUrl; //用户协议
    private String privacyAgrUrl;// 隐私协议
    private String ruleAgrUrl; // 功能介绍协议
    private String facebook;
    private String logoutUrl; // 注销跳转连接
    /**
     * Read from the top level of the payload rather than from "control" or "helpInfo", and set to
     * "" when absent, as long as "control" was present so that reading got this far.
     */
    private String marketInfo;
    /**
     * These four default to 1. parse gets that through optInt's fallback, while parseJson only
     * assigns them when the key exists, so on a fresh object this initializer supplies the 1.
     */
    private int device_m = 1;
    private int recovery_user = 1;
    private int deletion_user = 1;
    private int access_control = 1;
    /**
     * Kept as the raw string, "" when missing, rather than parsed into an int like the other
     * switches.
     */
    private String kfSwitch;
    private String kfUrl;
    private int ageVerify;//年龄测量是否开启（1开启）

    /**
     * Requires a non-null payload. Returns null when "control" is absent or not a JSON object,
     * without reading anything else or touching Global. It does not call Result.parseJson, so
     * whatever that base method fills stays unset on the returned object. Example:
     * {"control":{"fb_login":1}} yields fbLogin 1, showHelpDialog 1, the four device_m-style
     * fields 1, every other int 0, all helpInfo strings null and marketInfo "".
     */
    public static HelpInfo parse(JSONObject jdata){

        JSONObject jControl = jdata.optJSONObject("control");
        if(null == jControl){
            return null;
        }

       HelpInfo info =  new HelpInfo();
       info.quLogin = jControl.optInt("qk_login",0);
       info.fbLogin = jControl.optInt("fb_login",0);
       info.googleLogin = jControl.optInt("google_login",0);
       info.playGameLogin = jControl.optInt("googlePlay_login",0);
       info.vkLogin = jControl.optInt("vk_login",0);
       info.tiktokLogin = jControl.optInt("tk_login",0);
       info.discordLogin = jControl.optInt("dd_login",0);
       info.twitterLogin = jControl.optInt("twitter_login",0);
       info.lineLogin = jControl.optInt("line_login",0);
       info.hmsLogin = jControl.optInt("huawei_login",0);
       info.oppoLogin = jControl.optInt("oppo_login",0);
       info.unameLogin = jControl.optInt("uname_login",0);
       info.gameWithLogin = jControl.optInt("gamewith_login",0);
       info.emailLogin = jControl.optInt("email_login",0);
       info.showLoginBind = jControl.optInt("show_login_bind",0);
       info.showLoginSwitch = jControl.optInt("float_login_switch",0);
       info.accountLogin = jControl.optInt("ext_login",0);
       info.showRegister = jControl.optInt("show_register_tip",0);
       info.showHelpDialog = jControl.optInt("show_help_dialog",1);
       info.showProtocol = jControl.optInt("show_agr",0);
       info.quickLoginSwitch = jControl.optInt("qk_switch",0);
       info.showMailBindCenter = jControl.optInt("show_mail_bind_center",0);
       info.mailIsForceBind = jControl.optInt("mail_is_force_bind",0);
       info.enableUnbind = jControl.optInt("unbind_flag",0);
       info.ageVerify = jControl.optInt("age_verify",0);
       info.device_m = jControl.optInt("device_m",1);
       info.recovery_user = jControl.optInt("recovery_user",1);
       info.deletion_user = jControl.optInt("deletion_user",1);
       info.access_control = jControl.optInt("access_control",1);
       // A missing "helpInfo" leaves all nine strings null, and those nulls are then passed to the
       // Global setters below.
       JSONObject temp = jdata.optJSONObject("helpInfo");
       if(null != temp){
           info.tellNumber = temp.optString("tel","");
           info.email = temp.optString("email","");
           info.userAgrUrl = temp.optString("userAgrUrl","");
           info.privacyAgrUrl = temp.optString("privacyAgrUrl","");
           info.ruleAgrUrl = temp.optString("ruleAgrUrl","");
           info.facebook = temp.optString("facebook","");
           info.logoutUrl = temp.optString("logoutUrl","");
           info.kfSwitch = temp.optString("kfSwitch","");
           info.kfUrl = temp.optString("kfUrl","");
       }
        info.marketInfo = jdata.optString("marketInfo","");
       // Each successful parse overwrites the agreement URLs held by Global, so the most recently
       // parsed payload wins even when its URLs are "" or null.
       Global instance = Global.getInstance();
       instance.setUserAgrUrl(info.userAgrUrl);
       instance.setPrivacyAgrUrl(info.privacyAgrUrl);
       instance.setRuleAgrUrl(info.ruleAgrUrl);
       return info;
    }

    public int getQuLogin() {
        return quLogin;
    }

    public int getFbLogin() {
        return fbLogin;
    }

    public int getGoogleLogin() {
        return googleLogin;
    }

    public int getPlayGameLogin() {
        return playGameLogin;
    }

    public int getVkLogin() {
        return vkLogin;
    }

    public int getTiktokLogin() {
        return tiktokLogin;
    }

    public int getDiscordLogin() {
        return discordLogin;
    }

    public int getTwitterLogin() {
        return twitterLogin;
    }

    public int getLineLogin() {
        return lineLogin;
    }

    public int getHmsLogin() {
        return hmsLogin;
    }

    public int getOppoLogin() {
        return oppoLogin;
    }
    public int getUnameLogin() {
        return unameLogin;
    }

    public int getAccountLogin() { return accountLogin; }

    public int getShowLoginBind() { return showLoginBind; }

    public int getShowMailBindCenter() {
        return showMailBindCenter;
    }

    public void setShowMailBindCenter(int showMailBindCenter) {
        this.showMailBindCenter = showMailBindCenter;
    }

    public int getShowRegister() {
        return showRegister;
    }

    public int getShowProtocol() {
        return showProtocol;
    }

    public String getUserAgrUrl() {
        return userAgrUrl;
    }

    public String getPrivacyAgrUrl() {
        return privacyAgrUrl;
    }

    public String getRuleAgrUrl() {
        return ruleAgrUrl;
    }

    public String getTellNumber() {
        return tellNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebook() {
        return facebook;
    }

    public int getShowHelpDialog() {
        return showHelpDialog;
    }

    public int getGameWithLogin() {
        return gameWithLogin;
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    /**
     * 是否跳过
     * 1 不可跳过 0可以跳过
     */
    public int getMailIsForceBind() {
        return mailIsForceBind;
    }

    public void setMailIsForceBind(int mailIsForceBind) {
        this.mailIsForceBind = mailIsForceBind;
    }

    public int getEmailLogin() {
        return emailLogin;
    }

    /**
     * Returns the same oppoLogin field as getOppoLogin.
     */
    public int getOPPOLogin() {
        return oppoLogin;
    }


    public int getEnableUnbind() {
        return enableUnbind;
    }

    /**
     * Returns this so calls can be chained.
     */
    public HelpInfo setEnableUnbind(int enableUnbind) {
        this.enableUnbind = enableUnbind;
        return this;
    }

    public int getShowLoginSwitch() {
        return showLoginSwitch;
    }

    public int getQuickLoginSwitch() {
        return quickLoginSwitch;
    }

    public String getMarketInfo() {
        return marketInfo;
    }

    public void setTiktokLogin(int tiktokLogin) {
        this.tiktokLogin = tiktokLogin;
    }

    public int getDevice_m() {
        return device_m;
    }

    public void setDevice_m(int device_m) {
        this.device_m = device_m;
    }

    public int getRecovery_user() {
        return recovery_user;
    }

    public int getDeletion_user() {
        return deletion_user;
    }

    public int getAccess_control() {
        return access_control;
    }

    public void setRecovery_user(int recovery_user) {
        this.recovery_user = recovery_user;
    }

    public void setDeletion_user(int deletion_user) {
        this.deletion_user = deletion_user;
    }

    public void setAccess_control(int access_control) {
        this.access_control = access_control;
    }

    public String getKfSwitch() {
        return kfSwitch;
    }

    public void setKfSwitch(String kfSwitch) {
        this.kfSwitch = kfSwitch;
    }

    public String getKfUrl() {
        return kfUrl;
    }
    public void setKfUrl(String kfUrl) {
        this.kfUrl = kfUrl;
    }
    public int getAgeVerify() {
        return ageVerify;
    }

    public void setAgeVerify(int ageVerify) {
        this.ageVerify = ageVerify;
    }

    @Override
    public String toString() {
        return "HelpInfo{" +
                "quLogin=" + quLogin +
                ", fbLogin=" + fbLogin +
                ", googleLogin=" + googleLogin +
                ", playGameLogin=" + playGameLogin +
                ", vkLogin=" + vkLogin +
                ", tiktokLogin=" + tiktokLogin +
                ", discordLogin=" + discordLogin +
                ", twitterLogin=" + twitterLogin +
                ", lineLogin=" + lineLogin +
                ", hmsLogin=" + hmsLogin +
                ", oppoLogin=" + oppoLogin +
                ", unameLogin=" + unameLogin +
                ", showLoginBind=" + showLoginBind +
                ", accountLogin=" + accountLogin +
                ", showHelpDialog=" + showHelpDialog +
                ", showRegister=" + showRegister +
                ", showProtocol=" + showProtocol +
                ", gameWithLogin=" + gameWithLogin +
                ", emailLogin=" + emailLogin +
                ", showLoginSwitch=" + showLoginSwitch +
                ", enableUnbind=" + enableUnbind +
                ", mailIsForceBind=" + mailIsForceBind +
                ", showMailBindCenter=" + showMailBindCenter +
                ", quickLoginSwitch=" + quickLoginSwitch +
                ", tellNumber='" + tellNumber + '\'' +
                ", email='" + email + '\'' +
                ", userAgrUrl='" + userAgrUrl + '\'' +
                ", privacyAgrUrl='" + privacyAgrUrl + '\'' +
                ", ruleAgrUrl='" + ruleAgrUrl + '\'' +
                ", facebook='" + facebook + '\'' +
                ", logoutUrl='" + logoutUrl + '\'' +
                ", marketInfo='" + marketInfo + '\'' +
                ", device_m=" + device_m +
                ", recovery_user=" + recovery_user +
                ", deletion_user=" + deletion_user +
                ", access_control=" + access_control +
                ", kfSwitch=" + kfSwitch +
                ", kfUrl=" + kfUrl +
                '}';
    }

    /**
     * Refreshes this instance in place, running the base Result parsing first. If "control" is
     * missing it returns right after that, leaving every field of this class, marketInfo and
     * Global unchanged. Otherwise the switches read with fallbacks are overwritten using the same
     * defaults as parse.
     */
    @Override
    public void parseJson(JSONObject jdata) {
        super.parseJson(jdata);

        JSONObject jControl = jdata.optJSONObject("control");
        if(null == jControl){
            return;
        }
        quLogin = jControl.optInt("qk_login",0);
        fbLogin = jControl.optInt("fb_login",0);
        googleLogin = jControl.optInt("google_login",0);
        playGameLogin = jControl.optInt("googlePlay_login",0);
        vkLogin = jControl.optInt("vk_login",0);
        tiktokLogin = jControl.optInt("tk_login",0);
        discordLogin = jControl.optInt("dd_login",0);
        twitterLogin = jControl.optInt("twitter_login",0);
        lineLogin = jControl.optInt("line_login",0);
        hmsLogin = jControl.optInt("huawei_login",0);
        oppoLogin = jControl.optInt("oppo_login",0);
        unameLogin = jControl.optInt("uname_login",0);
        gameWithLogin = jControl.optInt("gamewith_login",0);
        emailLogin = jControl.optInt("email_login",0);
        showLoginBind = jControl.optInt("show_login_bind",0);
        showLoginSwitch = jControl.optInt("float_login_switch",0);
        accountLogin = jControl.optInt("ext_login",0);
        showRegister = jControl.optInt("show_register_tip",0);
        showHelpDialog = jControl.optInt("show_help_dialog",1);
        showProtocol = jControl.optInt("show_agr",0);
        quickLoginSwitch = jControl.optInt("qk_switch",0);
        mailIsForceBind = jControl.optInt("mail_is_force_bind",0);
        showMailBindCenter = jControl.optInt("show_mail_bind_center",0);
        enableUnbind = jControl.optInt("unbind_flag",0);
        ageVerify = jControl.optInt("age_verify",0);
        // The four 1-by-default fields are only replaced when their key exists, so a later payload
        // that omits them keeps the earlier value instead of resetting to 1. For instance,
        // device_m 0 from a first response stays 0 after a second response without "device_m".
        // When the key exists but is not numeric, optInt without a fallback gives 0.
        if(jControl.has("device_m")){
            device_m = jControl.optInt("device_m");
        }

        if(jControl.has("recovery_user")){
            recovery_user = jControl.optInt("recovery_user");
        }
        if(jControl.has("deletion_user")){
            deletion_user = jControl.optInt("deletion_user");
        }
        if(jControl.has("access_control")){
            access_control = jControl.optInt("access_control");
        }

        // Unlike parse, a missing "helpInfo" keeps the strings from the previous call rather than
        // leaving them null.
        JSONObject temp = jdata.optJSONObject("helpInfo");
        if(null != temp){
            tellNumber = temp.optString("tel","");
            email = temp.optString("email","");
            userAgrUrl = temp.optString("userAgrUrl","");
            privacyAgrUrl = temp.optString("privacyAgrUrl","");
            ruleAgrUrl = temp.optString("ruleAgrUrl","");
            facebook = temp.optString("facebook","");
            logoutUrl = temp.optString("logoutUrl","");
            kfSwitch = temp.optString("kfSwitch","");
            kfUrl = temp.optString("kfUrl","");
        }

        marketInfo = jdata.optString("marketInfo","");
        // Global receives the current field values, which may be carried over from an earlier call
        // when this payload had no "helpInfo".
        Global instance = Global.getInstance();
        instance.setUserAgrUrl(userAgrUrl);
        instance.setPrivacyAgrUrl(privacyAgrUrl);
        instance.setRuleAgrUrl(ruleAgrUrl);
    }

    /**
     * Rebuilds the layout that parse and parseJson read: int switches under "control", the nine
     * strings under "helpInfo" and marketInfo at the top level. Feeding the result back therefore
     * restores the same switch values.
     */
    public JSONObject toJson(){
        JSONObject jdata = new JSONObject();
        JSONObject jControl = new JSONObject();
        JSONObject temp = new JSONObject();
        // A put failure is caught and printed. Because the nested objects are attached to jdata
        // only at the end, an exception in the nested puts returns an empty object.
        try {
            jControl.put("qk_login",quLogin);
            jControl.put("show_register_tip",showRegister);
            jControl.put("qk_switch",quickLoginSwitch);
            jControl.put("oppo_login",oppoLogin);
            jControl.put("huawei_login",hmsLogin);
            jControl.put("ext_login",accountLogin);
            jControl.put("show_login_bind",showLoginBind);
            jControl.put("uname_login",unameLogin);
            jControl.put("show_help_dialog",showHelpDialog);
            jControl.put("twitter_login",twitterLogin);
            jControl.put("line_login",lineLogin);
            jControl.put("show_agr",showProtocol);
            jControl.put("google_login",googleLogin);
            jControl.put("googlePlay_login",playGameLogin);
            jControl.put("vk_login",vkLogin);
            jControl.put("tk_login",tiktokLogin);
            jControl.put("dd_login",discordLogin);
            jControl.put("fb_login",fbLogin);
            jControl.put("float_login_switch",showLoginSwitch);
            jControl.put("gamewith_login",gameWithLogin);
            jControl.put("email_login",emailLogin);
            jControl.put("mail_is_force_bind",mailIsForceBind);
            jControl.put("show_mail_bind_center",showMailBindCenter);
            jControl.put("unbind_flag",enableUnbind);
            jControl.put("access_control",access_control);
            jControl.put("deletion_user",deletion_user);
            jControl.put("recovery_user",recovery_user);
            jControl.put("device_m",device_m);

            // JSONObject.put with a null value removes the key, so a null string is omitted here
            // and reads back as "" through optString.
            temp.put("tel",tellNumber);
            temp.put("email",email);
            temp.put("userAgrUrl",userAgrUrl);
            temp.put("privacyAgrUrl",privacyAgrUrl);
            temp.put("ruleAgrUrl",ruleAgrUrl);
            temp.put("facebook",facebook);
            temp.put("logoutUrl",logoutUrl);
            temp.put("kfSwitch",kfSwitch);
            temp.put("kfUrl",kfUrl);
            // age_verify is written under "control", where parseJson reads it.
            jControl.put("age_verify",ageVerify);
            jdata.put("control",jControl);
            jdata.put("helpInfo",temp);
            jdata.put("marketInfo",marketInfo);
        }catch (Exception e){
            e.printStackTrace();
        }
        return jdata;
    }
}
