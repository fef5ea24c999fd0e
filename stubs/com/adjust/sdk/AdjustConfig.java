// Stand-in for the Adjust Android SDK's com.adjust.sdk.AdjustConfig (not served by any registry here).
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final String appToken;
    private final String environment;
    private LogLevel logLevel = LogLevel.INFO;
    private String processName;
    private boolean sendInBackground;

    /**
     * The context is dropped here, whereas the real AdjustConfig keeps it for the SDK.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getProcessName() {
        return processName;
    }

    public void enableSendingInBackground() {
        sendInBackground = true;
    }

    public boolean isSendingInBackgroundEnabled() {
        return sendInBackground;
    }
}
