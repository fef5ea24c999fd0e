/*
 * Mutable holder for the SDK's settings: game, product and project identifiers, server URLs, CDN
 * and direct addresses, channel ids, several UI and login flags, and a free-form map of extra
 * values for third-party integrations. Identifier setters return the instance so calls can be
 * chained, while flag and channel setters return nothing. copy overwrites one instance's fields
 * from another, and toString renders a subset of them as text.
 */
package com.ralsatec.global;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Config {
    private String gameId;
    private String productCode;
    private String productKey;
    private String projectId;
    private boolean log = false;
    /**
     * The array reference is stored as given, so setUrlServer, getUrlServer and copy all share one
     * array with the caller.
     */
    private String[] urlServer;
    private String cpUid;
    /**
     * Final and never reassigned; getThirdConfig and putThirdExtra expose this live map, so
     * entries added by callers are read back here.
     */
    private final Map<String, Object> thirdConfig = new HashMap<>();
    private String cdnAddress;
    /**
     * Can hold several addresses separated by newlines when built up with addDirectAddress.
     */
    private String directAddress;
    private boolean isSilentLogin = false;
    private boolean isDemoApp = false;
    private boolean isDemoBusiness = false;
    private boolean isGoldTheme = false;
    private boolean isPureUSDKVersion = false;
    private boolean isEnableRectangleLoginUI = false;
    /**
     * Defaults to true, unlike the other flags.
     */
    private boolean isEnableLoginModelOneUi = true;
    private String channelId;
    private String channelImageId;

    protected void rest() {
    }

    /**
     * Overwrites the identifier, server, log, third-party, address, silent-login, pure-version and
     * channel fields from source; the demo, gold-theme and both login-UI flags keep this
     * instance's values. A null source is ignored.
     */
    protected void copy(Config source) {
        if (source == null) return;
        // Copying from itself would clear thirdConfig before reading its own entries and leave it
        // empty, so it returns early.
        if (this == source) return;

        this.gameId = source.gameId;
        this.productCode = source.productCode;
        this.productKey = source.productKey;
        this.projectId = source.projectId;
        this.log = source.isLog();
        this.urlServer = source.urlServer;
        this.cpUid = source.cpUid;
        // Clearing first drops keys that exist only here; values are shared by reference, not
        // duplicated.
        this.thirdConfig.clear();
        for (Map.Entry<String, Object> entry : source.thirdConfig.entrySet()) {
            this.thirdConfig.put(entry.getKey(), entry.getValue());
        }
        this.cdnAddress = source.getCdnAddress();
        this.isSilentLogin = source.isSilentLogin();
        this.directAddress = source.getDirectAddress();
        this.isPureUSDKVersion = source.isPureUSDKVersion();
        this.channelId = source.getChannelId();
        this.channelImageId = source.getChannelImageId();
    }

    public boolean isSilentLogin() {
        return isSilentLogin;
    }

    public void setSilentLogin(boolean silentLogin) {
        isSilentLogin = silentLogin;
    }

    public String getCpUid() {
        return cpUid;
    }

    /**
     * String-field setters return this, so calls chain as in new
     * Config().setGameId(g).setProductCode(p).
     */
    public Config setCpUid(String cpUid) {
        this.cpUid = cpUid;
        return this;
    }

    public String[] getUrlServer() {
        return urlServer;
    }

    public Config setUrlServer(String[] urlServer) {
        this.urlServer = urlServer;
        return this;
    }

    public String getGameId() {
        return gameId;
    }

    public Config setGameId(final String gameId) {
        this.gameId = gameId;
        return this;
    }

    public String getProductCode() {
        return productCode;
    }

    public Config setProductCode(String productCode) {
        this.productCode = productCode;
        return this;
    }

    public String getProductKey() {
        return productKey;
    }

    public Config setProductKey(String productKey) {
        this.productKey = productKey;
        return this;
    }

    public String getProjectId() {
        return projectId;
    }

    public Config setProjectId(String projectId) {
        this.projectId = projectId;
        return this;
    }

    public boolean isLog() {
        return log;
    }

    public Config setLog(boolean log) {
        this.log = log;
        return this;
    }

    public Map<String, Object> getThirdConfig() {
        return thirdConfig;
    }

    public Config setCdnAddress(String cdnAddress) {
        this.cdnAddress = cdnAddress;
        return this;
    }

    public String getCdnAddress() {
        return cdnAddress;
    }

    public boolean isGoldTheme() {
        return isGoldTheme;
    }

    public void setGoldTheme(boolean goldTheme) {
        isGoldTheme = goldTheme;
    }

    public String getDirectAddress() {
        return directAddress;
    }

    public void setDirectAddress(String directAddress) {
        this.directAddress = directAddress;
    }

    public void addDirectAddress(String directAddress) {
        // A null or empty current value is replaced outright; otherwise the new address is
        // appended on a new line, so adding "a" then "b" yields "a\nb". A null argument appended
        // to existing text adds the word null.
        if (this.directAddress == null || this.directAddress.length() == 0) {
            this.directAddress = directAddress;
        } else {
            this.directAddress += "\n" + directAddress;
        }
    }

    /**
     * Returns the live map rather than this Config, so it cannot chain with the setters.
     */
    public Map<String, Object> putThirdExtra(String key, Object value) {
        thirdConfig.put(key, value);
        return thirdConfig;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelImageId() {
        return channelImageId;
    }

    public void setChannelImageId(String channelImageId) {
        this.channelImageId = channelImageId;
    }

    public boolean isPureUSDKVersion() {
        return isPureUSDKVersion;
    }

    public void setPureUSDKVersion(boolean pureUSDKVersion) {
        isPureUSDKVersion = pureUSDKVersion;
    }

    public boolean isDemoApp() {
        return isDemoApp;
    }

    public void setDemoApp(boolean demoApp) {
        isDemoApp = demoApp;
    }

    public boolean isDemoBusiness() {
        return isDemoBusiness;
    }

    public void setDemoBusiness(boolean demoBusiness) {
        isDemoBusiness = demoBusiness;
    }

    public boolean isEnableRectangleLoginUI() {
        return isEnableRectangleLoginUI;
    }

    public void setEnableRectangleLoginUI(boolean isEnableRectangleLoginUI) {
        this.isEnableRectangleLoginUI = isEnableRectangleLoginUI;
    }

    public boolean isEnableLoginModelOneUi() {
        return isEnableLoginModelOneUi;
    }

    public void setEnableLoginModelOneUi(boolean isEnableLoginModelOneUi) {
        this.isEnableLoginModelOneUi = isEnableLoginModelOneUi;
    }

    /**
     * Channel ids and the demo, theme, pure-version and login-UI flags are left out of the text.
     */
    @Override
    public String toString() {
        return "Config{" +
                "gameId='" + gameId + '\'' +
                ", productCode='" + productCode + '\'' +
                ", productKey='" + productKey + '\'' +
                ", projectId='" + projectId + '\'' +
                ", log=" + log +
                ", urlServer=" + Arrays.toString(urlServer) +
                ", cpUid='" + cpUid + '\'' +
                ", thirdConfig=" + thirdConfig +
                ", cdnAddress='" + cdnAddress + '\'' +
                ", directAddress='" + directAddress + '\'' +
                ", isSilentLogin=" + isSilentLogin +
                '}';
    }
}
