// Stand-in for the Kuaishou (Kwai) SDK's com.kwai.monitor.log.TurboConfig (not served by any registry here).
package com.kwai.monitor.log;

import android.content.Context;

public class TurboConfig {
    private final String appId;
    private final String appName;
    private final String appChannel;
    private final boolean enableDebug;

    private TurboConfig(TurboConfigBuilder b) {
        appId = b.appId;
        appName = b.appName;
        appChannel = b.appChannel;
        enableDebug = b.enableDebug;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public boolean isEnableDebug() {
        return enableDebug;
    }

    public static class TurboConfigBuilder {
        private String appId;
        private String appName;
        private String appChannel;
        private boolean enableDebug;

        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TurboConfigBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public TurboConfigBuilder setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean enableDebug) {
            this.enableDebug = enableDebug;
            return this;
        }

        public TurboConfig build() {
            return new TurboConfig(this);
        }
    }
}
