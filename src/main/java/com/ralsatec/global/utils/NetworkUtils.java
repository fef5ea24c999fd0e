/*
 * Reports the device's connectivity for callers that only hold a Context. getNetworkType returns
 * an int constant from the legacy NetworkInfo. networkType builds a label ("WIFI", "2G" to "5G" or
 * "NULL") in stages: first the ACCESS_NETWORK_STATE check through checkHasPermission, then the
 * active network's capabilities, and for a non-WiFi network the telephony network type. Errors
 * along these paths become UNKNEOWN or "NULL" rather than being thrown.
 */
package com.ralsatec.global.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * 如何获取网络状态相关信息
 */
public class NetworkUtils {
    public final static int UNKNEOWN = 0;
    public final static int WIFI = 1;
    public final static int MOBILE = 2;

    //检查网络
    public final static int DISCONNECTED = -1;

    /**
     * Caches only permissions found granted, so a denied one is checked again on every call; the
     * cache lasts for the process.
     */
    private static final Set<String> mPermissionGrantedSet = new HashSet<String>();

    /**
     * 是否已获取权限Granted
     *
     * @param context
     * @param permission android.Manifest.permission
     * @return
     */
    public static boolean checkHasPermission(Context context, String permission) {
        // Checks through reflection, trying the support-library ContextCompat first and then the
        // androidx one. When no class is found, or anything at all is thrown, the permission
        // counts as granted, so a true result does not prove the grant.
        try {
            if (mPermissionGrantedSet.contains(permission))
                return true;
            Method checkSelfMethod = null;
            Class<?> clazz = null;
            int permissionGranted = PackageManager.PERMISSION_DENIED; // default

            try {
                clazz = Class.forName("android.support.v4.content.ContextCompat");
            } catch (Exception ignored) {
            }

            // Loading androidx ContextCompat when it is absent raises an Error, which the inner
            // Exception handler does not catch, so it reaches the outer Throwable handler and true
            // is returned.
            if (clazz == null) {
                try {
                    // touching the class fails when androidx is not available
                    clazz = ContextCompat.class;
                } catch (Exception ignored) {
                }
            }

            if (clazz == null) {
                mPermissionGrantedSet.add(permission);
                return true;
            }
            checkSelfMethod = clazz.getMethod("checkSelfPermission", Context.class, String.class);
            permissionGranted = (int) checkSelfMethod.invoke(null, context, permission);

            boolean result = (permissionGranted == PackageManager.PERMISSION_GRANTED);
            if (result) {
                mPermissionGrantedSet.add(permission);
            }

            return result;
        } catch (Throwable e) {
            return true;
        }
    }

    /**
     * Works from the legacy active NetworkInfo: no network or an unavailable one gives
     * DISCONNECTED, and mobile and WiFi map to their constants. Any other type, such as Ethernet,
     * or any Throwable, including one from a null manager, falls through to UNKNEOWN.
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getActiveNetworkInfo();
            if (network == null || !network.isAvailable())
                return DISCONNECTED;

            int netType = network.getType();
            if (netType == ConnectivityManager.TYPE_MOBILE)
                return MOBILE;
            else if (netType == ConnectivityManager.TYPE_WIFI)
                return WIFI;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return UNKNEOWN;
    }

    /**
     * 检测网络是否可用
     *
     * @return
     */
    private static boolean isNetworkAvailable(ConnectivityManager connectivity) {
        // Needs an active network with readable capabilities; a missing manager, network or
        // capability set gives false.
        if (connectivity != null) {
            Network network = connectivity.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities networkCapabilities = connectivity.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    return isNetworkValid(networkCapabilities);
                }
            }
        }
        return false;
    }

    /**
     * 检测网络可用性
     *
     * @param networkCapabilities
     * @return true 网络可用
     */
    @SuppressLint({"NewApi", "WrongConstant"})
    public static boolean isNetworkValid(NetworkCapabilities networkCapabilities) {
        // Any single listed transport is enough, and the validated capability alone also counts,
        // so a network with a listed transport is accepted even before it is validated.
        if (networkCapabilities == null) {
            return false;
        }
        // 检查 WIFI/Ethernet/蜂窝网络 连接
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                || networkCapabilities.hasTransport(7)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                || networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * 检测网络是否是WiFi
     *
     * @param connectivity
     * @return
     */
    private static boolean isWiFiNetwork(ConnectivityManager connectivity) {
        // The manager must not be null; networkType calls this only after its own null check.
        Network activeNetwork = connectivity.getActiveNetwork();
        if (activeNetwork != null) {
            NetworkCapabilities networkCapabilities = connectivity.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities != null) {
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }
        }
        return false;

    }

    /**
     * 获得移动网络的类型
     *
     * @param telephonyManager
     * @return
     */
    @SuppressLint("MissingPermission")
    private static String mobileNetworkType(Context context, TelephonyManager telephonyManager, ConnectivityManager connectivity) {
        // 0 stands for an unknown type here and in the fallback below.
        int netType = 0;
        if (null != telephonyManager) {
            //最新API写法，30以上仅能获取自身帐号的数据
            if (Build.VERSION.SDK_INT >= 30
                    && (NetworkUtils.checkHasPermission(context, Manifest.permission.READ_PHONE_STATE)
                    || telephonyManager.hasCarrierPrivileges())) {
                netType = telephonyManager.getDataNetworkType(); //仅能获取自身用户里面的数据类型。
            } else {
                // Taken below API 30, and on API 30 or above without the permission or carrier
                // privileges; any exception, such as a SecurityException, leaves the type at 0.
                try {
                    netType = telephonyManager.getNetworkType();
                } catch (Exception e) {
                    netType = 0;
                }
            }
        }
        if (netType == 0) {
            // On API 30 or above an unknown type ends here as "NULL"; only older versions try the
            // active NetworkInfo's subtype.
            if (Build.VERSION.SDK_INT >= 30) {
                return "NULL";
            }
            //低版本获取不到会变量0的情况。也增加补充方式，优先走原始的写法。
            if (null != connectivity) {
                NetworkInfo netWorkinfo = connectivity.getActiveNetworkInfo();
                if (netWorkinfo != null) {
                    netType = netWorkinfo.getSubtype();
                }
            }
        }

        String networkClass;
        // Maps the numeric type to a generation label: NETWORK_TYPE_LTE gives "4G" and
        // NETWORK_TYPE_HSPA gives "3G", while any code without a case, including 0, gives "NULL".
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:         // api< 8 : replace by 11
                networkClass = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:       // api< 9 : replace by 14
            case TelephonyManager.NETWORK_TYPE_EHRPD:        // api< 11: replace by 12
            case TelephonyManager.NETWORK_TYPE_HSPAP:        // api< 13: replace by 15
                networkClass = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:          // api< 11: replace by 13
            case TelephonyManager.NETWORK_TYPE_IWLAN:        //18
            case 19:                                         // api< 11: replace by 19(19的真正名是叫LTE_CA载波聚合)
                networkClass = "4G";
                break;
            case 20:                                         //部分机型的最新制式
                networkClass = "5G";
                break;
            default:
                networkClass = "NULL";
                break;
        }
        return networkClass;
    }

    /**
     * 获取网络连接类型
     * 4G/5G/3G/2G
     * WIFI
     * NULL 无网络
     *
     * @param context
     * @return
     */
    public static String networkType(Context context) {
        String networkType;
        try {
            // Without ACCESS_NETWORK_STATE the connectivity checks are skipped and "NULL" is
            // returned, though checkHasPermission also answers yes when its own check fails.
            if (!NetworkUtils.checkHasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                networkType = "NULL";
                return networkType;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // A null manager skips both checks and goes straight to the telephony type.
            if (null != connectivityManager) {
                //检测网络可用性
                if (!isNetworkAvailable(connectivityManager)) {
                    networkType = "NULL";
                    return networkType;
                }

                //检测是否是WiFi
                if (isWiFiNetwork(connectivityManager)) {
                    networkType = "WIFI";
                    return networkType;
                }
            }

            // Reached for any available non-WiFi network, including Ethernet or VPN, whose label
            // then comes from the telephony type alone.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            networkType = mobileNetworkType(context, tm, connectivityManager);
            return networkType;
        } catch (Exception e) {
            networkType = "NULL";
        }
        return networkType;
    }
}
