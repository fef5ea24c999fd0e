/*
 * Forwards network connectivity changes to one observer held in a static field.
 * registerNetWorkReceiver stores the observer and then registers a default-network callback on
 * Android N and later, or a broadcast receiver on older releases. Both paths route events through
 * notifyObservers, which maps an integer code to the matching observer method. The observer is
 * read when each event is delivered, so a later registration sends the events of every earlier
 * callback to the newest observer.
 */
package com.mirevia.data.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

public class NetWorkObservable {
    private volatile static NetWorkObservable mInstance = null;
    /**
     * Only one observer is kept, and each successful registerNetWorkReceiver call overwrites it.
     */
    private static NetWorkObserver mObservers = null;

    public static synchronized NetWorkObservable getInstance() {
        if (mInstance == null) {
            synchronized (NetWorkObservable.class) {
                if (mInstance == null) {
                    mInstance = new NetWorkObservable();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns false for a null context or when the permission check throws, and true only when the
     * platform reports PERMISSION_GRANTED.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean has = false;
        try {
            if (context == null) return false;
            has = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }catch (Exception e){
            e.printStackTrace();
        }
        return has;
    }

    /**
     * On N and later only the first three methods are called, and onChange comes only from the
     * broadcast path, with no network details.
     */
    public interface NetWorkObserver{
        void onAvailable(Network network);
        void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities);
        void onLost(Network network);
        void onChange();
    }

    /**
     * Status codes are 1 available, 2 lost, 3 capabilities changed and 4 generic change; any other
     * code does nothing. Exceptions thrown by the observer are caught and logged, so they do not
     * escape into the system callback.
     */
    private void notifyObservers(int status,Network network, NetworkCapabilities capabilities){
        try {
            if (mObservers == null){
                MLog.error("NetWorkObservable","notifyObservers observers is null");
                return;
            }
            switch (status){
                case 1:
                    mObservers.onAvailable(network);
                    break;
                case 2:
                    mObservers.onLost(network);
                    break;
                case 3:
                    mObservers.onCapabilitiesChanged(network,capabilities);
                    break;
                case 4:
                    mObservers.onChange();
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
            MLog.error("NetWorkObservable","notifyObservers error: " + e.getMessage());
        }
    }

    public void registerNetWorkReceiver(Context context, NetWorkObserver observers){
        // Both null checks return before the observer is stored, so a failed call leaves any
        // earlier observer in place.
        if (context == null){
            MLog.error("NetWorkObservable","registerNetWorkReceiver context is null");
            return;
        }
        if (observers == null){
            MLog.error("NetWorkObservable","registerNetWorkReceiver observer is null");
            return;
        }
        mObservers = observers;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // This tracks only the system default network, and each callback passes the
                // platform's Network object through unchanged.
                connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        notifyObservers(1,network,null);
                    }

                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                        notifyObservers(3,network,networkCapabilities);
                    }

                    @Override
                    public void onLost(Network network) {
                        notifyObservers(2,network,null);
                    }
                });

            } else {
                // On releases before N the filter names only CONNECTIVITY_ACTION, and each
                // matching broadcast yields code 4 with a null network and null capabilities.
                context.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction()) ||
                                ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                            notifyObservers(4,null,null);
                        }
                    }
                }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }catch (Exception e){
            // Registration failures are logged and not rethrown, and the observer field has
            // already been set above.
            e.printStackTrace();
            MLog.error("NetWorkObservable","registerNetWorkReceiver error: " + e.getMessage());
        }
    }
}
