/*
 * Keeps the app key, endpoint, access key pair, log project and store names and debug mode in one
 * process-wide instance. getInstance builds that instance on first use. setBdcConfig can swap it
 * out, and getBdcConfig returns the current one without creating it. The configured flag is
 * static, so setConfig and getIsConfig share a single value across every instance.
 */
package com.zenlemex.bean;

public class BdcConfig {

    private String appKey;
    private String endpoint;
    private String AccesskeyID;
    private String AccessKeySecret;
    private String logProjectName;
    private String logStoreName;
    /**
     * The debug mode is kept as a String rather than a boolean, so callers compare text to read
     * it.
     */
    private String debugMode;

    private static volatile BdcConfig bdcConfig = null;

    //是否已配置，默认未配置
    private static boolean isConfig = false;

    /**
     * Since the whole method is synchronized, only one thread at a time enters it. The first
     * caller creates the instance, and later callers get that same object until setBdcConfig
     * replaces it.
     */
    public static synchronized BdcConfig getInstance() {
        if (bdcConfig == null) {
            synchronized (BdcConfig.class) {
                if (bdcConfig == null) {
                    bdcConfig = new BdcConfig();
                }
            }
        }
        return bdcConfig;
    }

    @Override
    public String toString() {
        return "{" +
                "appKey='" + appKey + '\'' +
                ", endpoint='" + endpoint + '\'' +
                ", AccesskeyID='" + AccesskeyID + '\'' +
                ", AccessKeySecret='" + AccessKeySecret + '\'' +
                ", logProjectName='" + logProjectName + '\'' +
                ", logStoreName='" + logStoreName + '\'' +
                ", debugMode='" + debugMode + '\'' +
                '}';
    }

    /**
     * Unlike getInstance, this returns the current field as it is, which is null if neither
     * getInstance nor setBdcConfig has run yet.
     */
    public static BdcConfig getBdcConfig() {
        return bdcConfig;
    }

    /**
     * Later getInstance and getBdcConfig calls see the replacement; passing null makes the next
     * getInstance create a fresh, empty instance.
     */
    public static void setBdcConfig(BdcConfig bdcConfig) {
        BdcConfig.bdcConfig = bdcConfig;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public String getAccesskeyID() {
        return AccesskeyID;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDebugMode() {
        return debugMode;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public boolean getIsConfig() {
        return isConfig;
    }

    public String getLogProjectName() {
        return logProjectName;
    }

    public String getLogStoreName() {
        return logStoreName;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        AccessKeySecret = accessKeySecret;
    }

    public void setAccesskeyID(String accesskeyID) {
        AccesskeyID = accesskeyID;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * This writes the static flag, so the value applies to every instance, not only this one.
     */
    public void setConfig(boolean isConfig) {
        BdcConfig.isConfig = isConfig;
    }

    public void setDebugMode(String debugMode) {
        this.debugMode = debugMode;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setLogProjectName(String logProjectName) {
        this.logProjectName = logProjectName;
    }

    public void setLogStoreName(String logStoreName) {
        this.logStoreName = logStoreName;
    }
}
