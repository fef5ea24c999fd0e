/*
 * Looks up the optional ThirdPlayGame class by name so the app can run without that module.
 */
package com.ralsatec.global.reflect;

import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.Logger;

public class PlayGameUtil {
    private final static String TAG = "hgsdk." + PlayGameUtil.class.getSimpleName();
    /**
     * Returns ThirdPlayGame, or null when the class is missing from the classpath or loading
     * throws any other Throwable.
     */
    public static Class<? extends BaseThird> getThirdPlayGame(){
        Class<? extends BaseThird> google = null;
        try {
            Logger.d(TAG, "getThirdGoogle");
            google = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.playgame.ThirdPlayGame");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdGoogle...return null");
            return null;
        } catch (Throwable e) {
            // ignore
        }
        return google;
    }
}
