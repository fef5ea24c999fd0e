package com.mirevia.data.callback;

/**
 * A plugin registered through HeroBDC.registerPluginCallback hears of the SDK's main steps.
 */
public interface PluginCallBack {
    /**
     * Each method mirrors one SDK step; ok says whether that step succeeded.
     */
    void init(boolean ok);

    void logUploadSuccess(boolean ok);

    void onLogin(String loginID, String extraInfo);

    void onLogout();

    void onTrack(String event);

    void onUsed(String dataName, String extraInfo);

    void setGaid(String gaid);

    void setOAID(String oaid);
}
