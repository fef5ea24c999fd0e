/*
 * Holds the SDK's settings as mutable fields that callers set and read through getters and
 * setters. Project and product ids fall back to the Consts values while they are unset.
 * setDebugMode also pushes the flag into TimeHttpURL. The Facebook, LINE and Twitter enable flags
 * can only be switched on.
 */
package com.pelnemex.sdk.mgr;

import com.pelnemex.sdk.data.Consts;
import com.pelnemex.sdk.http.service.TimeHttpURL;

import java.util.ArrayList;

public class SDKConfig {
    private String mProductId;
    private String mProjectId;
    private String[] mServer;
    private String mServerId;
    private String mHotLine;
    private String mAppKey;
    private String mServerEmail;
    private String mFacebookAppId;
    private String mGooglePlayKey;
    private String lineLoginChannelId;
    private String consumerKey;
    private String consumerSecret;


    /**
     * Starts true, but TimeHttpURL only learns the flag when setDebugMode runs, so this initial
     * value alone never reaches it.
     */
    private boolean isDebugMode=true;                   //调试模式
    private boolean isVisitorLogin;                     //游客模式
    private boolean isShowPayTouristDialog =true;        //是否显示支付游客模式
    private boolean isJinLiu=false;
    private boolean autoBackupAccount;

    /**
     * Starts as an empty list rather than null. The getter hands out this same list object, so a
     * caller that edits it changes this config, and setDefaultLoginTypes swaps the reference.
     */
    private ArrayList<Integer> defaultLoginTypes= new ArrayList<>();
    private String base64EncodedPublicKey;


    private boolean facebookEnable=false;
    private boolean lineEnable=false;
    private boolean twitterEnable=false;


    public ArrayList<Integer> getDefaultLoginTypes() {
        return defaultLoginTypes;
    }

    public void setDefaultLoginTypes(ArrayList<Integer> defaultLoginTypes) {
        this.defaultLoginTypes = defaultLoginTypes;
    }

    public String getBase64EncodedPublicKey() {
        return base64EncodedPublicKey;
    }

    public void setBase64EncodedPublicKey(String base64EncodedPublicKey) {
        this.base64EncodedPublicKey = base64EncodedPublicKey;
    }

    public boolean isShowPayTouristDialog() {
        return isShowPayTouristDialog;
    }

    public void setShowPayTouristDialog(boolean showPayTouristDialog) {
        isShowPayTouristDialog = showPayTouristDialog;
    }

    public boolean isJinLiu() {
        return isJinLiu;
    }

    public void setJinLiu(boolean jinLiu) {
        isJinLiu = jinLiu;
    }

    /**
     * Returns the stored array itself, so element changes made by a caller are seen by every later
     * reader.
     */
    public String[] getmServer() {
        return mServer;
    }

    public void setmServer(String[] mServer) {
        this.mServer = mServer;
    }

    /**
     * Any non-null stored value wins. Passing null to setmProjectId brings back the
     * Consts.projectId fallback on the next read.
     */
    public String getmProjectId() {
        if (mProjectId!=null) {
            return mProjectId;
        }else {
            return Consts.projectId;
        }

    }

    public void setmProjectId(String mProjectId) {
        this.mProjectId = mProjectId;
    }

    /**
     * Same fallback rule as the project id: only a null field yields Consts.productId.
     */
    public String getmProductId() {

        if (mProductId!=null) {
            return mProductId;
        }else {
            return Consts.productId;
        }
    }

    public void setmProductId(String mProductId) {
        this.mProductId = mProductId;
    }

    public String getmServerId() {
        return mServerId;
    }

    public void setmServerId(String mServerId) {
        this.mServerId = mServerId;
    }

    public String getmAppKey() {
        return mAppKey;
    }

    public void setmAppKey(String mAppKey) {
        this.mAppKey = mAppKey;
    }

    public String getmFacebookAppId() {
        return mFacebookAppId;
    }

    public void setmFacebookAppId(String mFacebookAppId) {
        this.mFacebookAppId = mFacebookAppId;
    }

    public String getmGooglePlayKey() {
        return mGooglePlayKey;
    }

    public void setmGooglePlayKey(String mGooglePlayKey) {
        this.mGooglePlayKey = mGooglePlayKey;
    }

    public String getmHotLine() {
        return mHotLine;
    }

    public void setmHotLine(String mHotLine) {
        this.mHotLine = mHotLine;
    }

    public String getmServerEmail() {
        return mServerEmail;
    }

    public void setmServerEmail(String mServerEmail) {
        this.mServerEmail = mServerEmail;
    }


    public boolean isAutoBackupAccount() {
        return autoBackupAccount;
    }

    public void setAutoBackupAccount(boolean autoBackupAccount) {
        this.autoBackupAccount = autoBackupAccount;
    }

    public String getLineLoginChannelId() {
        return lineLoginChannelId;
    }

    public void setLineLoginChannelId(String lineLoginChannelId) {
        this.lineLoginChannelId = lineLoginChannelId;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    public boolean isVisitorLogin() {
        return isVisitorLogin;
    }

    public void setVisitorLogin(boolean visitorLogin) {
        isVisitorLogin = visitorLogin;
    }

    public boolean isDebugMode() {
        return isDebugMode;
    }

    /**
     * The field is assigned first because initTimeHttpURL is passed the new value. It is re-run on
     * every call, even when the flag is unchanged.
     */
    public void setDebugMode(boolean debugMode) {
        isDebugMode = debugMode;
        TimeHttpURL.initTimeHttpURL(this.isDebugMode);
    }

    public boolean isFacebookEnable() {
        return facebookEnable;
    }

    /**
     * Takes no argument and only sets true, and no method here sets facebookEnable back to false.
     * The LINE and Twitter setters below follow the same rule.
     */
    public void setFacebookEnable() {
        this.facebookEnable = true;
    }

    public boolean isLineEnable() {
        return lineEnable;
    }

    public void setLineEnable() {
        this.lineEnable = true;
    }

    public boolean isTwitterEnable() {
        return twitterEnable;
    }

    public void setTwitterEnable() {
        this.twitterEnable = true;
    }
}
