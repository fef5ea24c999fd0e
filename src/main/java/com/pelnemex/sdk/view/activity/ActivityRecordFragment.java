/*
 * Shows a web page inside a fragment and gives its script two bridge methods: one returns the
 * session token, the other builds an encrypted paging request for records. onViewCreated
 * configures the WebView, attaches the clients and the "messageHandlers" bridge, loads the page,
 * and then stores the view so the resume, pause and destroy callbacks can forward to it. The
 * bridge reads shared state from SdkConfig, the SDKTool config and KeyManager.
 */
package com.pelnemex.sdk.view.activity;

import android.app.Fragment;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.misaza.time.wallet.basiclib.util.AESCipher;
import com.misaza.time.wallet.basiclib.util.KeyManager;
import com.pelnemex.sdk.R;
import com.pelnemex.sdk.data.Consts;
import com.pelnemex.sdk.data.SdkConfig;
import com.pelnemex.sdk.http.AESEncryptRequestBuilder;
import com.pelnemex.sdk.http.service.TimeHttpURL;
import com.pelnemex.sdk.mgr.SDKTool;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Fragment that hosts the activity-record WebView.
 */
public class ActivityRecordFragment extends Fragment {
    /**
     * Assigned only at the end of onViewCreated, so it is null before that; each lifecycle method
     * checks for null first.
     */
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pelnemex_fragment_activity_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        WebView webView = (WebView) view.findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= 21) {
            // The mixed-content setting exists only from API 21; it stops an https page from
            // loading http subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new SafeWebViewClient());
        // Returning false from onJsAlert leaves alert handling to the WebView default.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return false;
            }
        });
        // The page reaches JsMessageHandler as window.messageHandlers, and only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(new JsMessageHandler(), "messageHandlers");
        loadUrl(webView, TimeHttpURL.H5_URL + "activityRecordApp", Consts.language);
        mWebView = webView;
    }

    private void loadUrl(WebView webView, String targetURL, String language) {
        // For example, language "en" gives H5_URL + "activityRecordApp?source=android&lang=en".
        String byteCodeHtml = targetURL + "?source=" + "android" + "&lang=" + language;
        webView.loadUrl(byteCodeHtml);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // The WebView is destroyed before super.onDestroyView, while the fragment still holds
            // it.
            mWebView.destroy();
        }
        super.onDestroyView();
    }

    private static class SafeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            // The super result is ignored.
            super.shouldOverrideUrlLoading(webView, request);
            // Returning true cancels every navigation the page starts, so the WebView stays on the
            // loaded page.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Any certificate error cancels the load instead of proceeding.
            sslErrorHandler.cancel();
        }
    }

    private static class JsMessageHandler {
        @JavascriptInterface
        public String getUserToken() {
            // Returns an empty string instead of null, so the script always receives a string.
            return SdkConfig.getToken() == null ? "" : SdkConfig.getToken();
        }

        @JavascriptInterface
        public String getRecordsRequestParams(int currentPageIndex) {
            Map<String, String> params = new HashMap<>();
            params.put("token", SdkConfig.getToken());
            params.put("gameId", SDKTool.getInstance().getMconfig().getmProductId());
            params.put("projectId", SDKTool.getInstance().getMconfig().getmProjectId());
            params.put("pageSize", "10");
            params.put("pageIndex", String.valueOf(currentPageIndex));
            String serializedParams = AESEncryptRequestBuilder.params2String(params);
            try {
                AESCipher.getInstance();
                String results1 = AESCipher.aesEncryptString(serializedParams, KeyManager.getInstance().getsTradeKey());
                // The ciphertext string is encoded and decoded again with the platform default
                // charset before it is returned.
                byte[] mybyte = results1.getBytes();

                return new String(mybyte);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Reached only after one of the exceptions above has been caught and printed.
            return "";
        }
    }
}
