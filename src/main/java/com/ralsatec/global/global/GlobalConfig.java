/*
 * Holds the SDK Config in one static field that setConfig writes and the getters read. The string
 * getters return an empty string instead of null when no config is set or the value is empty, so
 * callers can compare or concatenate without null checks.
 */
package com.ralsatec.global.global;

import android.text.TextUtils;

import com.ralsatec.global.Config;

import java.util.HashMap;
import java.util.Map;

public class GlobalConfig {
    private static Config config;

    public static Config getConfig() {
        return config;
    }

    public static String getGameId() {
        return (config == null || TextUtils.isEmpty(config.getGameId())) ? "" : config.getGameId();
    }

    public static String getProductCode() {
        return (config == null || TextUtils.isEmpty(config.getProductCode())) ? "" : config.getProductCode();
    }

    public static String getProductKey() {
        return (config == null || TextUtils.isEmpty(config.getProductKey())) ? "" : config.getProductKey();
    }

    public static String getProjectId() {
        return (config == null || TextUtils.isEmpty(config.getProjectId())) ? "" : config.getProjectId();
    }

    public static Map<String, Object> getThirdConfig() {
        // With no config, a new empty map is returned on each call, so entries put into it are not
        // kept.
        return config == null ? new HashMap<>() : config.getThirdConfig();
    }

    public static void setConfig(Config config) {
        GlobalConfig.config = config;
    }
}
