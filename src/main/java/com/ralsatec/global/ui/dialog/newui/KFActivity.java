/*
 * Shows the customer service page in a WebView. onCreate wires the back and close buttons, sets up
 * the WebView and connects the progress bar to page loading, then loads the URL. An empty URL ends
 * the activity before anything loads. onDestroy stops and destroys the WebView and clears the
 * field, so onBackPressed checks it for null.
 */
package com.ralsatec.global.ui.dialog.newui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralsatec.global.BaseActivity;
import com.ralsatec.global.R;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;

/**
 * The customer service page: Global.getKfUrl() in a WebView (layout hg_sdk_activity_kf). Back
 * goes back in the page history first; close leaves at once.
 */
public class KFActivity extends BaseActivity implements View.OnClickListener {
    private View btnBack;
    private View btnClose;
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.id(this, R.layout.hg_sdk_activity_kf));
        btnBack = findViewById(ResUtils.id(this, R.id.activity_kf_back));
        btnBack.setOnClickListener(this);
        btnClose = findViewById(ResUtils.id(this, R.id.activity_kf_close));
        btnClose.setOnClickListener(this);
        progressBar = findViewById(ResUtils.id(this, R.id.activity_kf_progress_bar));
        webView = findViewById(ResUtils.id(this, R.id.activity_kf_web_view));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport together with overview mode lays the page out at its own viewport width
        // and zooms it out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar shows at every page start, including pages reached by going back in the
                // history.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The progress value runs from 0 to 100 and moves the bar while the bar is
                // visible.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        String url = Global.getInstance().getKfUrl();
        Logger.d("hgsdk", "kf url:" + url);
        if (TextUtils.isEmpty(url)) {
            // The service is off: there is nothing to show.
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            // The on-screen back button takes the same path as the system back key.
            onBackPressed();
        } else if (v == btnClose) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press after onDestroy has cleared webView.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading stops before destroy, and both happen before super.onDestroy.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
