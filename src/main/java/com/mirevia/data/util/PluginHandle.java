/*
 * Keeps a registry of plugin callbacks keyed by plugin name and fans SDK events out to them.
 * Registering a name replaces any callback already held under it, and removal works either by name
 * or for all entries at once. Each plugin* method wraps one PluginCallBack call in an action and
 * passes it to forEachPluginCallBack. The map is static, so every caller of getInstance shares the
 * same registry.
 */
package com.mirevia.data.util;

import android.text.TextUtils;

import com.mirevia.data.callback.PluginCallBack;

import java.util.HashMap;
import java.util.Map;

public class PluginHandle {
    private volatile static PluginHandle mInstance = null;

    public static synchronized PluginHandle getInstance() {
        if (mInstance == null) {
            synchronized (PluginHandle.class) {
                if (mInstance == null) {
                    mInstance = new PluginHandle();
                }
            }
        }
        return mInstance;
    }

    /**
     * This is a plain HashMap, so events reach callbacks in hash order rather than registration
     * order, and setPluginCallback accepts a null name as a key.
     */
    private static Map<String, PluginCallBack> pluginCallBackMap = new HashMap<>();

    /**
     * Each event method supplies only the call to make, while iteration and error handling stay in
     * one place.
     */
    private interface PluginCallbackAction {
        void apply(PluginCallBack pluginCallBack);
    }

    /**
     * Null values are skipped. The try wraps the whole loop, so an exception from one callback
     * stops that event from reaching the callbacks after it. A callback that changes the map
     * during iteration ends the loop the same way.
     */
    private void forEachPluginCallBack(PluginCallbackAction action) {
        try {
            for (String key : pluginCallBackMap.keySet()) {
                PluginCallBack callback = pluginCallBackMap.get(key);
                if (callback != null) {
                    action.apply(callback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removePluginCallback(String pluginName) {
        try {
            // Null and empty names are rejected here, and removing an unknown name only logs an
            // error.
            if (TextUtils.isEmpty(pluginName)) {
                MLog.error("移除插件：", " 移除插件时请勿传入空值。");
                return;
            }

            if (pluginCallBackMap.containsKey(pluginName)) {
                pluginCallBackMap.remove(pluginName);
                MLog.success("成功移除注册插件：", pluginName);
            } else {
                MLog.error("未注册过插件：", pluginName);
            }
        } catch (Exception e) {
            MLog.error("removePluginCallback", "接口发生异常");
            e.printStackTrace();
        }
    }

    public void removeAllPluginCallback() {
        try {
            // The count is logged before the map is cleared; info and success output appears only
            // when logging is allowed.
            MLog.info("开始移除所有注册插件，当前注册插件数量：", pluginCallBackMap.size() + "");
            pluginCallBackMap.clear();
            MLog.success("成功移除所有注册插件", "");
        } catch (Exception e) {
            MLog.error("removeAllPluginCallback", "接口发生异常");
            e.printStackTrace();
        }
    }

    public void setPluginCallback(String pluginName, PluginCallBack pluginCallback) {
        try {
            // A null callback is refused, and any existing registration for the name stays
            // untouched.
            if (pluginCallback == null) {
                MLog.error("注册插件为null：", pluginName + " 注册插件时请勿传入空值。");
                return;
            }
            MLog.info("注册插件：", pluginName);
            // Registering the same name twice keeps the newer callback. For example, registering A
            // and then B under one name leaves only B, and the error log notes the replacement.
            if (pluginCallBackMap.containsKey(pluginName)) {
                pluginCallBackMap.remove(pluginName);
                MLog.error("重复注册插件：", pluginName + " 已移除旧插件，保留本次新注册插件。");
            }
            pluginCallBackMap.put(pluginName, pluginCallback);
            MLog.info("注册插件成功：", pluginName);
        } catch (Exception e) {
            MLog.error("setPluginCallback", "接口发生异常");
            e.printStackTrace();
        }
    }

    /**
     * The boolean is final so that the anonymous action can capture it and pass it to every
     * callback.
     */
    public void pluginFirstLogUploadSuccess(final boolean ok) {
        forEachPluginCallBack(new PluginCallbackAction() {
            @Override
            public void apply(PluginCallBack pluginCallBack) {
                pluginCallBack.logUploadSuccess(ok);
            }
        });
    }

    public void pluginInit(final boolean ok) {
        forEachPluginCallBack(new PluginCallbackAction() {
            @Override
            public void apply(PluginCallBack pluginCallBack) {
                pluginCallBack.init(ok);
            }
        });
    }

    public void pluginOnLogin(final String loginID, final String extraInfo) {
        forEachPluginCallBack(new PluginCallbackAction() {
            @Override
            public void apply(PluginCallBack pluginCallBack) {
                pluginCallBack.onLogin(loginID, extraInfo);
            }
        });
    }

    public void pluginOnLogout() {
        forEachPluginCallBack(new PluginCallbackAction() {
            @Override
            public void apply(PluginCallBack pluginCallBack) {
                pluginCallBack.onLogout();
            }
        });
    }

    public void pluginOnTrack(final String event) {
        forEachPluginCallBack(new PluginCallbackAction() {
            @Override
            public void apply(PluginCallBack pluginCallBack) {
                pluginCallBack.onTrack(event);
            }
        });
    }

    public void pluginOnUsed(final String dataName, final String extraInfo) {
        forEachPluginCallBack(new PluginCallbackAction() {
            @Override
            public void apply(PluginCallBack pluginCallBack) {
                pluginCallBack.onUsed(dataName, extraInfo);
            }
        });
    }

    public void pluginSetGaid(final String gaid) {
        forEachPluginCallBack(new PluginCallbackAction() {
            @Override
            public void apply(PluginCallBack pluginCallBack) {
                pluginCallBack.setGaid(gaid);
            }
        });
    }

    public void pluginSetOAID(final String oaid) {
        forEachPluginCallBack(new PluginCallbackAction() {
            @Override
            public void apply(PluginCallBack pluginCallBack) {
                pluginCallBack.setOAID(oaid);
            }
        });
    }
}
