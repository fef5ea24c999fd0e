/*
 * Tracks which startup stages have finished in a shared map keyed by InitType, and locks on that
 * map for every read and write.
 */
package com.ralsatec.global.global;

import java.util.HashMap;

/**
 * 记录全局初始化的模块状态
 */
public class GlobalInit {

    public enum InitType {
        Start, Init_Req_Succ, Config;
    }

    public static final HashMap<InitType, Boolean> hasInited = new HashMap<>();

    /**
     * True only once every InitType value has been marked; an unmarked stage counts as not done,
     * so any new enum constant must also be marked.
     */
    public static boolean isAllInited() {
        synchronized (hasInited) {
            Boolean b;
            for (InitType type : InitType.values()) {
                b = hasInited.get(type);
                if (b == null || !b.booleanValue()) return false;
            }
            return true;
        }
    }

    public static boolean isInited(InitType type) {
        synchronized (hasInited) {
            Boolean init = hasInited.get(type);
            return init != null && init;
        }
    }

    public static void markInited(InitType type) {
        synchronized (hasInited) {
            hasInited.put(type, true);
        }
    }
}
