/*
 * Full-screen web page that loads the logout URL from Global with the current session and app
 * details added as query parameters, and exposes an asynchronous invokeSdkMethod bridge to the
 * page's scripts. Pressing back reports the outcome of an account deletion through Global's
 * listener before closing.
 */
package com.ralsatec.global;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralsatec.global.constants.URLConstants;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.w0.CustomWebInterface;
import com.ralsatec.global.w0.Events;
import com.ralsatec.global.w0.WebViewHandler;
import com.ralsatec.global.widget.fancybuttons.Utils;

public class CustomWebActivity extends BaseActivity {

    private WebViewHandler         webViewHandler;
    private WebView                webView;
    private String                 customUrl;

    /**
     * If CustomWebInterface.isAccountCancellation is set, the flag is cleared, the stored login
     * result is dropped, listeners get 0 and the caller gets RESULT_OK; otherwise, if an automatic
     * deletion was in progress, listeners get -1.
     */
    @Override
    public void onBackPressed() {
        if (CustomWebInterface.isAccountCancellation) {
            CustomWebInterface.isAccountCancellation = false;

            Global.getInstance().setLoginResult(null);

            Global.getInstance().noticeOnDeleteAccountListener(0);
            setResult(RESULT_OK);

        } else {
            if (ConstantUtils.sIsAutoAccountDelete) {
                Global.getInstance().noticeOnDeleteAccountListener(-1);
            }
        }
        // Reset on every exit so the next opening starts without a pending automatic deletion.
        ConstantUtils.sIsAutoAccountDelete = false;
        finish();
    }

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view are looked up by name at runtime, so these resources must exist in the
        // host package.
        setContentView(getResources().getIdentifier("hg_sdk_custom_web", "layout", getPackageName()));

        customUrl = Global.getInstance().getLogoutUrl();
        Logger.d("base logout url: " + customUrl);

        String url = URLConstants.getCurrentRequestUrl();
        // Guarantees a trailing slash, e.g. host/api becomes host/api/ while host/api/ is kept as
        // is.
        String link = !url.endsWith("/") ? url + "/" : url;
        // Requires a login result to be present, since its access token is read here.
        customUrl =
                Uri.parse(customUrl)
                        .buildUpon()
                        .appendQueryParameter("accessToken", Global.getInstance().getLoginResult().getAccessToken())
                        .appendQueryParameter("lang", Utils.getLanguage(this))
                        .appendQueryParameter("platform", "android")
                        .appendQueryParameter("gameName", Utils.getAppName(this))
                        .appendQueryParameter("link", link)
                        .appendQueryParameter("pcode", Global.getInstance().getConfig().getProductCode())
                        .build()
                        .toString();

        Logger.d("final logout url built for link: " + link);
        webView = findViewById(getResources().getIdentifier("custom_web", "id", getPackageName()));
        webViewHandler = new WebViewHandler(this, this, webView);
        webViewHandler.initNormalSettings()
                .addFilterOnReceivedError("", new Events.IOnReceivedError() {
                    @Override
                    public boolean onReceivedError(WebViewHandler handler, int errorCode, String description, String failingUrl) {
                        webView.loadUrl("");
                        return false;
                    }
                })
                .addInvokeAsync("invokeSdkMethod", CustomWebInterface::invokeSdkMethodNew,
                                CustomWebInterface.invokeSdkMethod_params);
        webViewHandler.loadUrl(customUrl);
    }
}
