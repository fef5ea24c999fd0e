/*
 * Acts as a broadcast channel: instead of calling an SDK of its own, it forwards events and
 * purchases to every other IThird stored in ThirdManager. Lifecycle callbacks and init do nothing.
 * Each forwarding method skips null entries and any ThirdUnified instance, so a call never loops
 * back into itself.
 */
package com.syvinor.market.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvinor.market.third.interfaces.IThird;

import java.util.Collection;
import java.util.Map;

/**
 * 统一
 */
public class ThirdUnified extends BaseThird {

    public ThirdUnified(Context context) {
        super(context);
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.UNIFIED;
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int i, int i1, Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int i, String[] strings, int[] ints) {

    }

    @Override
    void init(Map<String, Object> map) {

    }

    @Override
    public void sendEvent(String eventName, Bundle bundle) {
        // getThirds returns the manager's live map values, so channels created lazily after init
        // are included. An exception from one channel stops this loop and propagates to the
        // caller.
        Collection<IThird> thirds = ThirdManager.getThirds();
        if (thirds != null && thirds.size() > 0) {
            for (IThird third : thirds) {
                if (third != null && !(third instanceof ThirdUnified)) {
                    third.sendEvent(eventName, bundle);
                }
            }
        }
    }

    @Override
    public void sendEvent(String eventName, Double doubleValue, Bundle bundle) {
        Collection<IThird> thirds = ThirdManager.getThirds();
        if (thirds != null && thirds.size() > 0) {
            for (IThird third : thirds) {
                if (third != null && !(third instanceof ThirdUnified)) {
                    third.sendEvent(eventName, doubleValue, bundle);
                }
            }
        }
    }

    @Override
    public void logPurchase(String currencyName, double revenue, String currency) {
        // currencyName receives the eventName that ThirdManager passes in and is forwarded
        // unchanged as each channel's first logPurchase argument.
        Collection<IThird> thirds = ThirdManager.getThirds();
        if (thirds != null && thirds.size() > 0) {
            for (IThird third : thirds) {
                if (third != null && !(third instanceof ThirdUnified)) {
                    third.logPurchase(currencyName, revenue, currency);
                }
            }
        }
    }
}
