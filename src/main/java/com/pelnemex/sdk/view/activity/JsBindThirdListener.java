package com.pelnemex.sdk.view.activity;

/**
 * Result of a third-party account bind started from the web page.
 */
public interface JsBindThirdListener {
    void onResult(int code, String msg);
}
