package com.ralsatec.global.reflect;

import android.content.Context;

import com.ralsatec.global.protocol.Firebase;
import com.ralsatec.global.utils.Logger;

import java.util.Map;

/**
 * Core side of push messaging: finds the optional Firebase module
 * (com.ralsatec.global.firebase.FirebaseUtil.getHolder()) by reflection, starts it and keeps the
 * latest push token. Without the module every call is a no-op and the token stays "".
 */
public class FirebaseUtil {
    private static final String TAG = "hgsdk.firebase";

    /**
     * Both fields are volatile and shared across threads. getHolder is not synchronized, so two
     * first calls may both look the module up.
     */
    private static volatile Firebase.Holder sHolder;
    private static volatile String sToken = "";

    private static Firebase.Holder getHolder() {
        // While the module is absent, sHolder stays null and the lookup runs again on every call.
        if (sHolder == null) {
            try {
                Class<?> clz = Class.forName("com.ralsatec.global.firebase.FirebaseUtil");
                sHolder = (Firebase.Holder) clz.getMethod("getHolder").invoke(null);
            } catch (Throwable e) {
                Logger.d(TAG, "firebase module absent: " + e);
            }
        }
        return sHolder;
    }

    /**
     * Initialises Firebase and asks for the push token (called from SDKManager.init).
     */
    public static void prepare(Context context) {
        Firebase.Holder holder = getHolder();
        if (holder == null) {
            return;
        }
        try {
            // A failed init is only logged. The listener and token request still run.
            if (!holder.init(context.getApplicationContext())) {
                Logger.w(TAG, "firebase init failed: " + holder.lastError());
            }
            // Set before refreshToken so the token callback has a receiver when it arrives.
            holder.setListener(new Firebase.Listener() {
                @Override
                public void onMessageReceived(String from, Map<String, String> data, Object message) {
                    Logger.d(TAG, "message from " + from);
                }

                @Override
                public void onToken(String token, String error) {
                    // A failed fetch keeps the previous token rather than clearing it.
                    if (token != null) {
                        sToken = token;
                    } else {
                        Logger.w(TAG, "get token failed: " + error);
                    }
                }
            });
            holder.refreshToken();
        } catch (Throwable e) {
            Logger.w(TAG, "prepare: " + e);
        }
    }

    /**
     * The latest push token, "" when there is none.
     */
    public static String getToken() {
        Firebase.Holder holder = getHolder();
        try {
            // The holder's current token replaces the kept one. A null or failing holder leaves
            // the kept one, which is "" until a token arrives.
            String token = holder == null ? null : holder.getToken();
            if (token != null) {
                sToken = token;
            }
        } catch (Throwable e) {
            Logger.d(TAG, "getToken: " + e);
        }
        return sToken;
    }
}
