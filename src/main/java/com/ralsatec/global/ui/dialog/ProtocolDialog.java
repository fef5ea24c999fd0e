/*
 * Loads one agreement page into a WebView and titles it by a type read from the dialog params.
 * initData stores the type, defaulting to the user agreement; initView picks the matching title
 * and URL (through getProtocolUrl), ties a progress bar to the page load and starts the load;
 * initViewAfter sizes the root layout. Back first steps through the WebView's history, and the
 * WebView is destroyed with the dialog.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;

import java.util.Map;

/**
 * Shows one agreement page in a WebView (layout hg_sdk_dialog_user_agreement). The param
 * "protocol_type" picks it: 0 user agreement, 1 privacy policy, 2 rules; the URLs come from Global
 * (filled by init).
 */
public class ProtocolDialog extends BaseDialog {
    public static final int TYPE_USER_AGREEMENT = 0;
    public static final int TYPE_PRIVACY = 1;
    public static final int TYPE_RULE = 2;

    private int protocolType;
    private View imgBack;
    private View imgClose;
    private ProgressBar progressBar;
    private WebView webView;

    public ProtocolDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.hg_sdk_dialog_user_agreement;
    }

    @Override
    public void initData(Map<String, Object> params) {
        super.initData(params);
        protocolType = getDataParam("protocol_type", TYPE_USER_AGREEMENT);
    }

    /**
     * The URL of the agreement for the type; an unknown type gives the user agreement.
     */
    public static String getProtocolUrl(int protocolType) {
        // Any type other than 1 or 2 falls through to the user agreement, so 5 gives
        // getUserAgrUrl().
        Global global = Global.getInstance();
        if (protocolType == TYPE_PRIVACY) {
            return global.getPrivacyAgrUrl();
        } else if (protocolType == TYPE_RULE) {
            return global.getRuleAgrUrl();
        }
        return global.getUserAgrUrl();
    }

    @Override
    protected void initView(Map<String, Object> params) {
        imgBack = findView(R.id.img_back);
        imgBack.setOnClickListener(this);
        imgClose = findView(R.id.img_close);
        imgClose.setOnClickListener(this);
        TextView txtTitle = findView(R.id.txt_title);
        // Same mapping as getProtocolUrl: 1 gives the personnel string, 2 the rule string,
        // anything else the user agreement.
        txtTitle.setText(getString(protocolType == TYPE_PRIVACY ? R.string.hg_str_personnel_agreement
                : protocolType == TYPE_RULE ? R.string.hg_str_rule_agreement : R.string.hg_str_user_agreement));
        progressBar = findView(R.id.progressbar);
        webView = findView(R.id.web_view);
        // Scripts and DOM storage are on for the loaded page; wide viewport with overview mode
        // scales the page to the view's width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links of the agreement open in the same WebView.
                view.loadUrl(url);
                // Returning true tells the WebView the load was already handled here.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows and tracks values below 100, such as 40, and hides at 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        String url = getProtocolUrl(protocolType);
        // Without a URL nothing is loaded and the bar is hidden at once, so it does not stay up
        // waiting for progress that never comes.
        if (TextUtils.isEmpty(url)) {
            progressBar.setVisibility(View.GONE);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initViewAfter(Map<String, Object> params) {
        super.initViewAfter(params);
        // Exactly the layout size, unscaled, centred in the full-screen window set up by
        // setContentView.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getLayoutWidth(), getLayoutHeight());
        layoutParams.gravity = Gravity.CENTER;
        findView(R.id.layout_root).setLayoutParams(layoutParams);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == imgBack || v == imgClose) {
            onClickBack();
        }
    }

    @Override
    public void onBackPressed() {
        // After following a link from the agreement, the first back press returns to the previous
        // page; back reaches onClickBack only when no history is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        onClickBack();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            // Cleared so the null check in onBackPressed skips the destroyed view.
            webView = null;
        }
    }
}
