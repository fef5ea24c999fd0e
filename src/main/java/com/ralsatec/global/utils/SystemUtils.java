/*
 * Reports whether the device has a connected active network, treating a null context or a missing
 * ConnectivityManager as offline.
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SystemUtils {

    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            // getActiveNetworkInfo is null when there is no default network, which counts as not
            // connected.
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            // Without ACCESS_NETWORK_STATE the state is unknown; let the request try.
            return true;
        }
    }
}
