/*
 * Forwards WebView loading callbacks to the listener maps held on the shared WebViewHandler. Page
 * start, page finish and load-error events go to every registered listener. Request interception
 * and URL overriding stop at the first listener that claims the URL. Both kinds of load error are
 * also reported to event tracking under one event name, with the callback name as a field. The
 * request-object overloads pull out the URL and delegate to the string-URL overloads, so both API
 * levels share one filter path.
 */
package com.ralsatec.global.w0;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsatec.global.analyze.TrackEvent;
import com.ralsatec.global.utils.Logger;

import java.util.Map;

public class HandlerWebViewClient extends WebViewClient {
    private final WebViewHandler handler;

    public HandlerWebViewClient(WebViewHandler handler) {
        this.handler = handler;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Every registered listener is told, in the map's key iteration order; an empty map
        // returns early.
        Map<String, Events.IOnPageFinished> map = this.handler.filterOnPageFinished;
        if (map.isEmpty()) return;
        for (String key : map.keySet()) {
            Events.IOnPageFinished value = map.get(key);
            value.onPageFinished(this.handler, view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Map<String, Events.IOnPageStarted> map = this.handler.filterOnPageStarted;
        if (map.isEmpty()) return;
        for (String key : map.keySet()) {
            Events.IOnPageStarted value = map.get(key);
            value.onPageStarted(this.handler, view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.d("onReceivedHttpError2 code=" + errorCode + " url=" + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Tracking is sent before the listeners run, so it happens even when no listener is
        // registered.
        TrackEvent.track(view.getContext(), "g_p_web_err"
                , "method", "onReceivedError"
                , "errorCode", errorCode + ""
                , "description", description
                , "failingUrl", failingUrl
        );
        Map<String, Events.IOnReceivedError> map = this.handler.filterOnReceivedError;
        if (map.isEmpty()) return;
        for (String key : map.keySet()) {
            Events.IOnReceivedError value = map.get(key);
            value.onReceivedError(this.handler, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view
            , WebResourceRequest request
            , WebResourceResponse errorResponse) {
        Logger.d("onReceivedHttpError");
        // Each field falls back to fixed text when the request or response is null, so building
        // the fields reads neither null object. This callback tracks and logs only and notifies no
        // handler listener.
        TrackEvent.track(view.getContext(), "g_p_web_err"
                , "method", "onReceivedHttpError"
                , "errorCode", errorResponse != null ? errorResponse.getStatusCode() + "" : "errorResponse is null"
                , "description", errorResponse != null ? errorResponse.getReasonPhrase() : "errorResponse is null"
                , "failingUrl", request != null ? request.getUrl() : "request is null"
        );
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(
            WebView view,
            WebResourceRequest request
    ) {
        // Delegating to the string overload lets interception listeners work against a plain URL
        // string whichever overload the WebView calls.
        return this.shouldInterceptRequest(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return this.shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Logger.d("request url=" + url);
        Map<String, Events.IFilterRequest> map = this.handler.filterRequests;
        // The first listener returning a non-null response wins and later listeners are not asked;
        // null from a listener means it passes.
        if (map != null && !map.isEmpty()) {
            for (String key : map.keySet()) {
                Events.IFilterRequest handle = map.get(key);
                if (handle == null) continue;
                WebResourceResponse ret = handle.shouldIntercept(handler, view, url);
                if (ret == null) continue;

                Logger.d("\tintercept request url=" + url);
                return ret;
            }
        }
        // With no intercepting listener, the WebView loads the resource itself.
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Map<String, Events.IFilterUrl> map = this.handler.filterUrls;
        if (!map.isEmpty()) {
            for (String key : map.keySet()) {
                Events.IFilterUrl fn = map.get(key);
                // True tells the WebView that a listener took over this navigation, so the URL is
                // not loaded; the first true ends the loop.
                if (fn.shouldLoad(handler, view, url)) return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
