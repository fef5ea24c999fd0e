/*
 * Shows an agreement page full screen in a WebView. The URL comes from "protocol_url", with the
 * app language added as a LANG query parameter. A rotating spinner is shown until the page starts
 * loading, and then the WebView takes its place. The constructor and showAfter bracket the display
 * with DataAnalyzeUtils start and end calls. Cancelling the dialog cancels pending requests for
 * the context and goes back.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.utils.ConnectionUtils;
import com.ralsatec.global.utils.MultiLanguageUtils;

import java.util.Map;

public class ProtocolsDialog extends BaseFullscreenDialog implements DialogInterface.OnCancelListener {
    private ImageView progress_img;
    private String url;

    private WebView webView;

    public ProtocolsDialog(Activity context) {
        super(context);
        DataAnalyzeUtils.popUserDealStart(mContext);
    }

    /**
     * Strips trailing '&' characters, then appends LANG. For example, "a?x=1&&" becomes "a?x=1",
     * then "a?x=1&LANG=en" when the locale language is "en". A null url throws inside the try and
     * is returned as it is.
     */
    private String dealUrl(String url) {
        Log.d("ProtocolsDialog", "origin url:" + url);
        try {
            while (url.endsWith("&")) {
                url = url.substring(0, url.length() - 1);
            }
            Uri parsed = Uri.parse(url);
            Uri.Builder builder = parsed.buildUpon();
            builder.appendQueryParameter("LANG", getLocal());
            Log.d("ProtocolsDialog", "return after deal url:" + builder);
            return builder.toString();
        } catch (Exception e) {
            Log.d("ProtocolsDialog", "return origin url:" + url);
            return url;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_protocols;
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        url = (String) getDataParam("protocol_url");
    }

    @Override
    protected void initView(Map<String, Object> params) {
        super.initView(params);
        findView(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });
        webView = findView(R.id.protocol_web_view);
        // A transparent WebView background works with the script run in onPageFinished, which
        // clears the page body's background.
        webView.setBackgroundColor(0);
        progress_img = findView(R.id.progress_img);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // The spinner is shown before the client is set and before loading. onPageStarted then
        // swaps it for the WebView.
        showLoading();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (webView != null) {
                    showWebView();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs inline JavaScript that sets the first body element's background to fully
                // transparent rgba, so the dialog's own background shows through.
                webView.loadUrl("javascript:function getSub(){document.getElementsByTagName('body')[0].style.background='rgba(255,255,255,0)'};getSub();");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView instead of being handed to
                // another app.
                view.loadUrl(url);
                return true;
            }
        });

        // url is replaced by the processed form before loading, so the field holds the URL with
        // LANG.
        url = dealUrl(url);
        loadUrl(url);
    }

    @Override
    protected void initViewAfter(Map<String, Object> params) {
        super.initViewAfter(params);
        setDisplayHomeAsUpEnabled(false);
    }

    private void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels outstanding requests for this context, then leaves through the same path as the
        // back button.
        ConnectionUtils.cancelRequests(mContext, true);
        onClickBack();
    }

    @Override
    public void showAfter() {
        super.showAfter();
        DataAnalyzeUtils.popUserDealEnd(mContext);
    }

    public void showLoading() {
        webView.setVisibility(View.GONE);
        progress_img.setVisibility(View.VISIBLE);
        // Rotates around the image's center, one full turn every 2 seconds at constant speed,
        // repeating without end until showWebView clears it.
        Animation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        progress_img.startAnimation(rotateAnimation);
    }

    private String getLocal() {
        try {
            // If reading the app locale throws, the method falls back to "en".
            return MultiLanguageUtils.getAppLocale(mContext).getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "en";
    }

    public void showWebView() {
        // Stops the spinner and reveals the WebView. It can run on each page start, including
        // redirects, and has no effect once the spinner is already hidden.
        if (progress_img != null) {
            progress_img.clearAnimation();
            progress_img.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }
}
