/*
 * Contract for a third-party integration: it mirrors Activity lifecycle callbacks, logs purchases
 * and sends events, with start and getData defaults that do nothing or return null and a URL
 * request that fails by default.
 */
package com.syvinor.market.third.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syvinor.market.third.ThirdChannel;

public interface IThird {

    default void start() {
    }

    ThirdChannel getChannel();

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onRestart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    default Bundle getData(Activity activity) {
        return null;
    }

    /**
     * By default reports an error naming the channel tag, and does nothing when the listener is
     * null.
     */
    default void getUrl(Activity activity, Bundle data, OnResultListener onResultListener) {
        if (onResultListener != null) onResultListener.onError(getChannel().getTag() + " has no url");
    }

    void logPurchase(String productId, double value, String currency);

    /**
     * By default the Bundle is ignored and the call goes to the three-argument overload.
     */
    default void logPurchase(Bundle params, String productId, double value, String currency) {
        logPurchase(productId, value, currency);
    }

    void sendEvent(String eventName, Bundle params);

    void sendEvent(String eventName, Double eventValue, Bundle params);
}
