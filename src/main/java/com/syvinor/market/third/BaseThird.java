/*
 * Shared base for the third-party channel adapters: it keeps the context and a Handler on that
 * context's main looper, and declares the config-driven init step; the overridden IThird methods
 * only call the interface defaults.
 */
package com.syvinor.market.third;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.syvinor.market.third.interfaces.IThird;
import com.syvinor.market.third.interfaces.OnResultListener;

import java.util.Map;

abstract public class BaseThird implements IThird {

    /**
     * SDK 的 Handler
     */
    protected Handler handler;

    /**
     * SDK 的 Context
     */
    protected Context context;

    public BaseThird(Context context) {
        this.context = context;
        // Needs a non-null context; anything posted through this Handler runs on the main thread.
        this.handler = new Handler(context.getMainLooper());
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Package-private, so only adapters in this package implement it; the map carries each
     * channel's settings.
     */
    abstract void init(Map<String, Object> data);

    @Override
    public void start() {
        IThird.super.start();
    }

    @Override
    public Bundle getData(Activity activity) {
        return IThird.super.getData(activity);
    }

    @Override
    public void getUrl(Activity activity, Bundle bundle, OnResultListener onResultListener) {
        IThird.super.getUrl(activity, bundle, onResultListener);
    }

    @Override
    public void logPurchase(Bundle bundle, String s, double v, String s1) {
        IThird.super.logPurchase(bundle, s, v, s1);
    }
    
}
