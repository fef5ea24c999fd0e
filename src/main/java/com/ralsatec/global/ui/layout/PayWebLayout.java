/*
 * Hosts a web payment page in a WebView and turns where it navigates into payment results.
 * initData reads the start url, the success and failure prefixes and the order details from the
 * data map, and initView then loads that url. PayWebViewClient checks each navigated URL against
 * the two prefixes, turns load errors into failures and cancels loads that hit SSL errors.
 * PayWebChromeClient drives the progress bar. Back steps through web history and, when there is
 * none, shows a cancel dialog.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralsatec.global.R;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.ui.dialog.PayCancelTipDialog;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

public class PayWebLayout extends BaseLayout {

    public static final String ISPONIT = "isPoint";

    public static final String ISPAY = "ispay";
    /**
     * 地址重定向的
     */
    private String url;

    /**
     * 地址重定向的守护的回调地址
     */
    private String url_guard;

    /**
     * 地址重定向的失败回调地址
     */
    private String url_failed;

    /**
     * 订单号
     */
    private String hgOrderNum;
    /**
     * Amount and currency travel with the order number and goodsId into the success notifications.
     */
    private double hgOrderAmount;
    private String hgOrderCurrency;

    private String goodsId;

    private ProgressBar mProgressBar;

    /**
     * webview
     */
    private WebView mWebView;

    private final boolean DISABLE_SSL_CHECK_FOR_TESTING = false;
    private static final String UTF8 = "UTF-8";

    public PayWebLayout(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_layout_payweb;
    }

    @Override
    public void initData(Map<String, Object> datas) {
        super.initData(datas);
        url = (String) getDataParam("url");
        url_guard = (String) getDataParam("url_guard");
        url_failed = (String) getDataParam("url_failed");
        hgOrderNum = (String) getDataParam("hgOrderNum");
        // The value is unboxed from Double, so it must be a Double; a null here throws
        // NullPointerException.
        hgOrderAmount = (Double) getDataParam("amount");
        hgOrderCurrency = (String) getDataParam("currency");
        goodsId = (String) getDataParam("goodsId");
    }

    @Override
    protected void initView() {
        mProgressBar = (ProgressBar) findView(R.id.progressbar);

        mWebView = (WebView) findView(R.id.webview);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new PayWebViewClient());
        mWebView.setWebChromeClient(new PayWebChromeClient());

        // 加载地址url
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(url);

        // 自动填充密码的功能关闭
        mWebView.getSettings().setSavePassword(false);
    }

    /**
     * Always returns true, so back never closes the layout directly: it goes back one web page, or
     * with no history left shows the cancel dialog.
     */
    @Override
    public boolean onBackPressed() {
        if (this.mWebView.canGoBack()) {
            this.mWebView.goBack();
            return true;
        }

        PayCancelTipDialog.goCancelDialog(mContext);
        return true;
    }

    @Override
    protected int getToolbarId() {
        return 0;
    }

    /**
     * Intercepts navigation so that the success and failure redirects are handled in app and never
     * loaded as pages.
     */
    private class PayWebViewClient extends WebViewClient {

        /**
         * Returns true when the URL was consumed. The success prefix is checked first, so if both
         * prefixes match, success wins. A failure URL with query "error=timeout" reports
         * "timeout"; without an "error" key it reports "pay failed".
         */
        private boolean handleUrl(WebView view, String url) {
            Logger.d("Redirect URL: " + url);

            if (url_guard != null && url.startsWith(url_guard)) {
                Logger.d("交易成功：SUCCESS!");
                Bundle values = decodeUrlAll(url);// 解析
                sendSuccessToListener(values);
                return true;
            }

            if (url_failed != null && url.startsWith(url_failed)) {
                Logger.d("交易失败：Failed!");
                Bundle values = decodeUrlAll(url);
                String err = values.getString("error");
                err = StringUtils.isBlank(err) ? "pay failed" : err;
                sendErrorToListener(values, err);
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.d("onPageFinished");
            // Hides the progress bar once a page finishes loading.
            closeProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.d("onPageStarted url: " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.d("onReceivedError");
            // Any load error reports failure code -2 with the WebView's error description.
            Bundle values = decodeUrlAll(failingUrl);
            sendErrorToListener(values, description);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Cancelling stops the page load; the readable message is only written to the log.
            handler.cancel();
            String errorMessage = getSslErrorMessage(error);
            Logger.d(errorMessage);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("shouldOverrideUrlLoading url:" + url);
            // Navigations that handleUrl does not consume (return false) are loaded by the WebView
            // as usual.
            return handleUrl(view, url);
        }
    }

    private class PayWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (mProgressBar == null) {
                return;
            }
            // Progress below 20 is raised to 20, so a load reporting 5 shows 20. At 100 the bar
            // hides; any other value shows it again, for example when a new page starts loading.
            if (newProgress < 20) {
                newProgress = 20;
            }
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.INVISIBLE);
            } else {
                if (View.INVISIBLE == mProgressBar.getVisibility()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            }
        }
    }

    private int webProgress = 0;
    /* Utils */

    private String getSslErrorMessage(SslError error) {
        String message = "";
        // Maps the primary SSL error to a log message. SSL_INVALID and any unlisted code share the
        // default text, and the default's position in the middle does not change which case
        // matches.
        switch (error.getPrimaryError()) {
            case SslError.SSL_DATE_INVALID:
                message = "The certificate date is invalid.";
                break;
            case SslError.SSL_EXPIRED:
                message = "The certificate has expired";
                break;
            case SslError.SSL_IDMISMATCH:
                message = "The certificate hostname does not match.";
                break;
            case SslError.SSL_INVALID:
            default:
                message = "The SSL certificate is invalid.";
                break;
            case SslError.SSL_NOTYETVALID:
                message = "The certificate is not yet valid.";
                break;
            case SslError.SSL_UNTRUSTED:
                message = "The SSL certificate is issued by an untrusted authority.";
                break;
        }
        return message;
    }

    /**
     * Merges query and fragment parameters into one Bundle. Fragment keys overwrite query keys of
     * the same name through putAll, and an unparseable URL yields an empty Bundle.
     */
    private static Bundle decodeUrlAll(String urlStr) {
        Bundle parameters = null;
        try {
            URL url = new URL(urlStr);
            parameters = decodeUrl(url.getQuery());
            Bundle h = decodeUrl(url.getRef());
            if (h != null) {
                parameters.putAll(h);
            }
        } catch (MalformedURLException e) {
            parameters = new Bundle();
        }
        return parameters;
    }

    /**
     * Splits "a=1&b&c=x=y" into a="1" and b="", and skips c because it splits into three parts. A
     * trailing "=" as in "a=" splits to one part and gives a="". Null input gives an empty Bundle.
     * UTF-8 is a charset every Java platform supports, so the catch is not reached in practice.
     */
    public static Bundle decodeUrl(String s) {
        Bundle params = new Bundle();
        if (s != null) {
            String array[] = s.split("&");
            for (String parameter : array) {
                String v[] = parameter.split("=");
                try {
                    if (v.length == 2) {
                        params.putString(URLDecoder.decode(v[0], UTF8),
                                URLDecoder.decode(v[1], UTF8));
                    } else if (v.length == 1) {
                        params.putString(URLDecoder.decode(v[0], UTF8), "");
                    }
                } catch (UnsupportedEncodingException e) {
                    // empty block
                }
            }
        }
        return params;
    }

    private void sendSuccessToListener(Bundle values) {
        // Same tourist first-payment rule as the third-party layout: Global is told directly,
        // PayEmptyLayout is started and both flags are set to 1. Here notifyPaySuccess still runs
        // afterwards in every case.
        if (Global.getInstance().getLoginResult().getLoginType() == ThirdChannel.TOURIST.getValueInt()&&ConfigUtil.readConfigFromSharedPreferences(mContext, ISPONIT, 0)==0) {
            Global.getInstance().noticePaySuccess(hgOrderNum, hgOrderAmount,
                    hgOrderCurrency, goodsId, null, "MyCard");
            startLayout(PayEmptyLayout.class,true);
            ConfigUtil.writeConfig2SharedPreferences(mContext, ISPONIT, 1);
            ConfigUtil.writeConfig2SharedPreferences(mContext, ISPAY, 1);
        }
        notifyPaySuccess(hgOrderNum, hgOrderAmount, hgOrderCurrency, goodsId, null, "MyCard");
    }

    /**
     * Reports failure code -2 with the given message; the decoded parameters are not read.
     */
    private void sendErrorToListener(Bundle values, String err) {
        notifyPayResult(-2, err);
    }

    /**
     * The dialog is not cancelable, so the user must pick Exit, which dismisses it and finishes
     * the activity, or Retry, which dismisses it and reloads the current page.
     */
    private void showSslErrorDialog(String message) {
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton("Exit", (dialog, which) -> {
                    dialog.dismiss();
                    finishActivity();
                })
                .setNegativeButton("Retry", (dialog, which) -> {
                    dialog.dismiss();
                    mWebView.reload();
                })
                .setCancelable(false)
                .show();
    }
}
