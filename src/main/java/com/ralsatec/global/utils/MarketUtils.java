package com.ralsatec.global.utils;

import android.os.Bundle;

import com.syvinor.market.MarketSDK;

/**
 * Hands purchase and event reports of the main SDK to the market SDK (com.syvinor.market). The
 * market SDK may be left out of the game or not be started; a report then only logs.
 */
public class MarketUtils {
    private static final String TAG = "hgsdk." + MarketUtils.class.getSimpleName();

    private static volatile MarketUtils instance;

    private MarketUtils() {
    }

    public static MarketUtils getInstance() {
        // volatile plus the second check under the lock makes other threads see a fully built
        // instance, and only one is ever created.
        if (instance == null) {
            synchronized (MarketUtils.class) {
                if (instance == null) {
                    instance = new MarketUtils();
                }
            }
        }
        return instance;
    }

    /**
     * A completed payment: revenue to the attribution channels (AppsFlyer, Adjust, Firebase and,
     * when the event config asks for it, Facebook).
     *
     * @param currency currency code of the amount
     */
    public void purchaseSuccess(String orderId, double amount, String currency) {
        // Throwable, not Exception, so a NoClassDefFoundError from a market SDK left out of the
        // game is logged instead of reaching the caller.
        try {
            Logger.d(TAG, "purchaseSuccess orderId:" + orderId + " amount:" + amount + " currency:" + currency);
            MarketSDK.trackRevenue(orderId, amount, currency);
        } catch (Throwable e) {
            Logger.w(TAG, "purchaseSuccess: " + e);
        }
    }

    public void setAppsflyerEvent(String eventName, Bundle params) {
        try {
            // Same guard: the event is dropped with a warning when the market SDK is absent or
            // fails.
            MarketSDK.sendAppsflyerEvent(eventName, params);
        } catch (Throwable e) {
            Logger.w(TAG, "setAppsflyerEvent " + eventName + ": " + e);
        }
    }
}
