package com.ralsatec.global.reflect;

import android.content.Context;

import com.ralsatec.global.utils.Logger;

import java.lang.reflect.Method;

/**
 * Reflective bridge to the optional AIHelp customer-service module
 * (com.ralsatec.global.third.aihelp.ThirdAiHelpUtil).
 */
public class AiHelpUtil {
    private static final String TAG = "hgsdk." + AiHelpUtil.class.getSimpleName();

    /**
     * Throwable is caught so linkage errors count as an absent module too. Returns null then.
     */
    public static Class<?> getThirdAiHelpUtil() {
        try {
            return Class.forName("com.ralsatec.global.third.aihelp.ThirdAiHelpUtil");
        } catch (Throwable e) {
            Logger.d(TAG, "getThirdAiHelpUtil...return null");
            return null;
        }
    }

    /**
     * Opens the AIHelp bot; false when the module is absent or failed, so the caller can fall
     * back to another help channel.
     */
    public static boolean showBotSupport() {
        try {
            Class<?> util = getThirdAiHelpUtil();
            if (util == null) {
                return false;
            }
            // Must be a no-argument static method declared on ThirdAiHelpUtil itself, since invoke
            // gets a null receiver.
            Method method = util.getDeclaredMethod("showBotSupport");
            Object ret = method.invoke(null);
            // Anything other than a Boolean, including null from a void method, counts as opened.
            // Only Boolean false gives false.
            return !(ret instanceof Boolean) || (Boolean) ret;
        } catch (Throwable e) {
            Logger.d(TAG, "showBotSupport: " + e);
            return false;
        }
    }

    /**
     * Gives the logged-in user's data to AIHelp (ThirdAiHelpUtil.updateUserInfo(Context)).
     */
    public static void updateUserInfo(Context context) {
        try {
            Class<?> util = getThirdAiHelpUtil();
            if (util == null) {
                return;
            }
            // Static method declared on ThirdAiHelpUtil taking exactly one Context.
            Method method = util.getDeclaredMethod("updateUserInfo", Context.class);
            method.invoke(null, context);
        } catch (Throwable e) {
            Logger.d(TAG, "updateUserInfo: " + e);
        }
    }
}
