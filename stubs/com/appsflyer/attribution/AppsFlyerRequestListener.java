// Stand-in for the AppsFlyer SDK's com.appsflyer.attribution.AppsFlyerRequestListener (not served by any registry here).
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int errorCode, String errorDescription);
}
