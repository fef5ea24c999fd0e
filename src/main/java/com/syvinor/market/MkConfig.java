/*
 * Mutable settings passed to MarketSDK.init: a log flag, a debug flag, and a free-form map of
 * channel extras such as af_dev_key and fb_app_id.
 */
package com.syvinor.market;

import java.util.HashMap;
import java.util.Map;

public class MkConfig implements Cloneable {
    private boolean debug = false;
    private boolean log = false;
    /**
     * Because clone() is shallow, this one map is shared between copies, so putThirdExtra on
     * either is seen by both.
     */
    private final Map<String, Object> thirdConfig = new HashMap<>();

    @Override
    protected Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
        // 浅拷贝
    }

    public Map<String, Object> getThirdConfig() {
        return thirdConfig;
    }

    public Object getThirdExtra(String key) {
        return thirdConfig.get(key);
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isLog() {
        return log;
    }

    /**
     * Returns the live map, so chained puts land in the same map.
     */
    public Map<String, Object> putThirdExtra(String key, Object val) {
        thirdConfig.put(key, val);
        return thirdConfig;
    }

    /**
     * Clears log and all extras but leaves debug unchanged.
     */
    public void reset() {
        log = false;
        thirdConfig.clear();
    }

    /**
     * 默认false
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * 默认false，true开启日志
     */
    public void setLog(boolean log) {
        this.log = log;
    }

}
