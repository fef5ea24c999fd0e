/*
 * Keeps the process-wide Firebase Cloud Messaging state for the SDK: the current push token, the
 * last error text and one listener, all static and guarded by LOCK. Callers get a Firebase.Holder
 * from getHolder, and its methods forward to the static methods here. A token fetched by
 * refreshToken, or one pushed by the messaging service, goes into setToken. setToken stores it and
 * notifies the listener only when the token or error changed. Incoming messages from the service
 * reach the same listener through onMessageReceived. If the default app is not set up,
 * refreshToken and setAutoInitEnabled fail inside their try blocks and return false.
 */
package com.ralsatec.global.firebase;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralsatec.global.protocol.Firebase;
import com.ralsatec.global.utils.Logger;

import java.util.Map;

public class FirebaseUtil {
    public static final int STATUS_OK = 0;
    protected static final String TAG = "hgsdk.firebase";
    /**
     * Created lazily under LOCK; volatile so other threads see the published reference.
     */
    protected static volatile Firebase.Holder holder = null;
    protected static volatile Firebase.Listener listener = null;
    protected static final Object LOCK = new Object();
    /**
     * token and error are compared and replaced as a pair in setToken; token stays null until a
     * fetch or onNewToken delivers one.
     */
    protected static String token = null;
    protected static String error = null;

    /**
     * The null check runs under LOCK, so only one holder is ever created; every holder method
     * calls the matching static method, so all callers share the same token, error and listener.
     */
    public static Firebase.Holder getHolder() {
        synchronized (LOCK) {
            if (holder == null) {
                holder = new Firebase.Holder() {
                    @Override
                    public String getToken() {
                        return FirebaseUtil.getToken();
                    }

                    @Override
                    public boolean init(Context context) {
                        return FirebaseUtil.init(context);
                    }

                    @Override
                    public String lastError() {
                        return FirebaseUtil.lastError();
                    }

                    @Override
                    public boolean refreshToken() {
                        return FirebaseUtil.refreshToken();
                    }

                    @Override
                    public boolean setAutoInitEnabled(boolean enabled) {
                        return FirebaseUtil.setAutoInitEnabled(enabled);
                    }

                    @Override
                    public void setListener(Firebase.Listener l) {
                        FirebaseUtil.setListener(l);
                    }
                };
            }
        }
        return holder;
    }

    public static String getToken() {
        return token;
    }

    public static boolean init(Context context) {
        try {
            // A null app is reported as false without recording an error; only thrown failures
            // fill error.
            return FirebaseApp.initializeApp(context) != null;
        } catch (Throwable t) {
            Logger.w(TAG, "init failed:" + t.getMessage());
            error = t.getMessage();
        }
        return false;
    }

    /**
     * Returns true when the default FirebaseApp can be fetched; only missing-class and class-cast
     * errors are logged and turned into false.
     */
    public static boolean isValid() {
        try {
            FirebaseApp.getInstance();
            return true;
        } catch (NoClassDefFoundError noClassDefFoundError) {
            Logger.w(TAG, "check class:" + noClassDefFoundError.getMessage());
        } catch (ClassCastException classCastException) {
            Logger.w(TAG, "check class:" + classCastException.getMessage());
        }
        return false;
    }

    public static void event(Context context) {
    }

    public static String lastError() {
        return error;
    }

    /**
     * The listener is copied under LOCK and called outside it, so a slow callback never holds the
     * lock.
     */
    protected static void onMessageReceived(String from, Map<String, String> data, Object message) {
        Firebase.Listener l = null;
        synchronized (LOCK) {
            l = listener;
        }
        if(l != null)l.onMessageReceived(from, data, message);
    }

    /**
     * Returns true as soon as the token request is queued; the token arrives later in the task's
     * completion callback and goes through setToken, so callers learn the result from the
     * listener, not from this return value.
     */
    public static boolean refreshToken() {
        try {
            FirebaseOptions mFirebaseOptions = FirebaseApp.getInstance().getOptions();
            if(mFirebaseOptions != null)Logger.d(TAG, "options appId=" + mFirebaseOptions.getApplicationId() + " projectId=" + mFirebaseOptions.getProjectId());
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(completeTask -> {
                if (completeTask.isSuccessful()) {
                    setToken(completeTask.getResult(), null);
                } else {
                    Throwable e = completeTask.getException();
                    // A failed task with no exception still records a non-null error text, so the
                    // listener sees a failure.
                    setToken(null, e == null ? "get token failed." : e.getMessage());
                }
            });
            return true;
        } catch (Throwable t) {
            Logger.w(TAG, "refreshToken failed:" + t.getMessage());
            error = t.getMessage();
        }
        return false;
    }

    public static boolean setAutoInitEnabled(boolean enabled) {
        Logger.d(TAG, "setAutoInitEnabled:" + enabled);
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(enabled);
            return true;
        } catch (Throwable t) {
            Logger.w(TAG, "setAutoInitEnabled failed:" + t.getMessage());
            error = t.getMessage();
        }
        return false;
    }

    public static void setListener(Firebase.Listener l) {
        String t = null;
        String e = null;
        synchronized (LOCK) {
            // Setting the same listener again is a no-op, so it is not handed the token twice.
            if(l == listener)return;
            t = getToken();
            e = lastError();
            listener = l;
        }
        // A new listener gets the already known token at once, with the stored error; if no token
        // is known yet, it waits for the next setToken.
        if(t != null && l != null)l.onToken(t, e);
    }

    public static void setToken(String t, String e) {
        Logger.d(TAG, "setToken: token=" + t + ", error=" + e);
        Firebase.Listener l = null;
        synchronized (LOCK) {
            String ct = token;
            String ce = error;
            // Returns early when both token and error equal the stored pair, with null matching
            // only null; e.g. setToken("abc", null) twice notifies once, while a later
            // setToken(null, "x") replaces the pair and notifies.
            if((t == null && ct == null || t != null && t.equals(ct))
                    && (e == null && ce == null || e != null && e.equals(ce)))return;
            l = listener;
            token = t;
            error = e;
        }
        if(l != null)l.onToken(t, e);
    }
}
