/*
 * Declares the callback shapes that WebViewHandler hooks accept, each receiving the handler first:
 * URL and request filters, page lifecycle and error hooks, property getters and bridge tasks.
 */
package com.ralsatec.global.w0;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class Events {
    @FunctionalInterface
    public interface IFilterUrl {
        boolean shouldLoad(WebViewHandler owner, WebView view, String url);
    }
    @FunctionalInterface
    public interface IFilterRequest {
        /**
         * Consts.Filter_Hsdk returns a generated script response here and null for URLs it does
         * not serve.
         */
        WebResourceResponse shouldIntercept(WebViewHandler owner, WebView view, String url);
    }
    @FunctionalInterface
    public interface IOnPageStarted {
        boolean onPageStarted(WebViewHandler owner, WebView view, String url, Bitmap internalFavicon);
    }
    @FunctionalInterface
    public interface IOnPageFinished {
        boolean onPageFinished(WebViewHandler owner, WebView view, String url);
    }
    @FunctionalInterface
    public interface IOnReceivedError {
        boolean onReceivedError(WebViewHandler owner, int errorCode, String description, String failingUrl);
    }
    @FunctionalInterface
    public interface IGetProps {
        Object getProp(WebViewHandler owner, String name);
    }
    @FunctionalInterface
    public interface IInvokeSDK {
        Object task(WebViewHandler owner, String name, String params);
    }

    @FunctionalInterface
    public interface IInvokeSDKAsync {
        Object task(WebViewHandler owner, String name, String params);
    }

    @FunctionalInterface
    public interface IInvokeSDKManual {
        /**
         * Also receives a task id, matching FixOrderInterface's four-argument invokeSdkNetNew,
         * which answers later through callbackJsAsync with that id.
         */
        Object task(WebViewHandler owner, String name, String TaskId, String params);
    }
}
