package com.ralsatec.global.protocol;

import android.content.Context;

import java.util.Map;

/**
 * Contract between core code and the optional Firebase Cloud Messaging module
 * (firebase/FirebaseUtil.getHolder()), so core code never touches Firebase classes.
 */
public interface Firebase {

    /**
     * The module's push functions. The boolean results are false when Firebase cannot run;
     * lastError then tells why.
     */
    interface Holder {
        /**
         * FirebaseUtil treats null as no token and keeps the last one it had.
         */
        String getToken();

        boolean init(Context context);

        String lastError();

        /**
         * Asks for the token; it arrives later through Listener.onToken.
         */
        boolean refreshToken();

        boolean setAutoInitEnabled(boolean enabled);

        void setListener(Listener listener);
    }

    /**
     * Callbacks from the module. onToken sets the token FirebaseUtil keeps.
     */
    interface Listener {
        void onMessageReceived(String from, Map<String, String> data, Object message);

        /**
         * @param token the push token, null when getting it failed
         * @param error the failure text, null on success
         */
        void onToken(String token, String error);
    }
}
