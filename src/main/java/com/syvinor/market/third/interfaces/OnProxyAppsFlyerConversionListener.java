package com.syvinor.market.third.interfaces;

import java.util.Map;

/**
 * Receives the AppsFlyer conversion and attribution callbacks that MarketSDK forwards (or replays
 * from its buffers once the listener is set).
 */
public interface OnProxyAppsFlyerConversionListener {

    /**
     * Conversion values are Objects while attribution values are Strings, matching the forwarded
     * callbacks.
     */
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
