/*
 * Looks up the optional ThirdLine class by name so the app can run without that module.
 */
package com.ralsatec.global.reflect;

import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.Logger;

public class LineUtil {
    private final static String TAG = "hgsdk." + LineUtil.class.getSimpleName();
    /**
     * Returns null when ThirdLine is missing from the classpath; any other Throwable is swallowed
     * and also leaves null.
     */
    public static Class<? extends BaseThird> getThirdLine(){
        Class<? extends BaseThird> line = null;
        try {
            Logger.d(TAG, "getThirdLine");
            line = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.line.ThirdLine");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdLine...return null");
            return null;
        } catch (Throwable e) {
            // ignore
        }
        return line;
    }
}
